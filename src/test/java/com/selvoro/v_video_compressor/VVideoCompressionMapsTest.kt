package com.selvoro.v_video_compressor

import org.junit.Assert.assertEquals
import org.junit.Test

class VVideoCompressionMapsTest {

    @Test
    fun configReadsEveryKeyOfAFullMap() {
        val advanced = mapOf<String, Any>("bitrate" to 1000)
        assertEquals(
            VVideoCompressionConfig(VVideoCompressQuality.HIGH, "/o.mp4", true, VVideoAdvancedConfig(advanced)),
            VVideoCompressionConfig.fromMap(
                mapOf("quality" to "high", "outputPath" to "/o.mp4", "deleteOriginal" to true, "advanced" to advanced)
            )
        )
    }

    @Test
    fun configFallsBackToDefaultsForMissingWrongOrUnknownValues() {
        val default = VVideoCompressionConfig(VVideoCompressQuality.MEDIUM)
        assertEquals(default, VVideoCompressionConfig.fromMap(emptyMap()))
        assertEquals(default, VVideoCompressionConfig.fromMap(
            mapOf("quality" to 1, "outputPath" to 2, "deleteOriginal" to "yes", "advanced" to "x")
        ))
        assertEquals(default, VVideoCompressionConfig.fromMap(mapOf("quality" to "ultra")))
    }

    @Test
    fun estimateToMapKeepsNamesAndTypes() {
        assertEquals(
            mapOf<String, Any>("estimatedSizeBytes" to 2048L, "estimatedSizeFormatted" to "2 KB",
                "compressionRatio" to 0.5f, "bitrateMbps" to 1.5f),
            VVideoCompressionEstimate(2048L, "2 KB", 0.5f, 1.5f).toMap()
        )
    }
}
