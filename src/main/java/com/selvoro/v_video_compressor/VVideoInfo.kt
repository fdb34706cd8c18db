/*
 * Holds a video's path, duration in milliseconds and size in bytes.
 */
package com.selvoro.v_video_compressor

data class VVideoInfo(
    val path: String,
    val durationMillis: Long,
    val fileSizeBytes: Long
)
