/*
 * Carries a predicted output size, compression ratio and bitrate, and turns them into a
 * string-keyed map.
 */
package com.selvoro.v_video_compressor

data class VVideoCompressionEstimate(
    val estimatedSizeBytes: Long,
    val estimatedSizeFormatted: String,
    val compressionRatio: Float,
    val bitrateMbps: Float
) {
    /**
     * The keys match the property names, and the values keep their Long, String and Float types.
     */
    fun toMap(): Map<String, Any> {
        return mapOf(
            "estimatedSizeBytes" to estimatedSizeBytes,
            "estimatedSizeFormatted" to estimatedSizeFormatted,
            "compressionRatio" to compressionRatio,
            "bitrateMbps" to bitrateMbps
        )
    }
}
