/*
 * Runs one compression by hand, taking the video, its duration and an optional quality and output
 * path from system properties. Each callback prints its event, so the console shows progress, then
 * the output path or the error.
 */
package com.selvoro.v_video_compressor

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Run by the README's command alone. */
@RunWith(RobolectricTestRunner::class)
class CompressExample {

    @Test
    fun compress() = runBlocking {
        val video = File(System.getProperty("video"))
        // Only the properties that are set enter the map, so unset keys fall back to the config's
        // defaults.
        val map = listOf("quality", "outputPath").mapNotNull { key -> System.getProperty(key)?.let { key to it } }.toMap()
        // An unset durationMillis gives 0, which turns off the time-based part of the progress
        // estimate.
        VVideoCompressionEngine(RuntimeEnvironment.getApplication()).compressVideo(
            VVideoInfo(video.path, System.getProperty("durationMillis", "0").toLong(), video.length()),
            VVideoCompressionConfig.fromMap(map),
            object : VVideoCompressionEngine.CompressionCallback {
                override fun onProgress(progress: Float) = println("progress: $progress")
                override fun onComplete(outputPath: String) = println("compressed: $outputPath")
                override fun onError(message: String) = println("error: $message")
            }
        )
    }
}
