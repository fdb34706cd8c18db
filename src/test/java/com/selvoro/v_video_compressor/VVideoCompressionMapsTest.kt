/*
 * Checks that the config reads every key of a full map and falls back to the MEDIUM-only config
 * for missing, wrongly typed or unknown values, and that an estimate becomes a map keeping each
 * field's name and type.
 */
package com.selvoro.v_video_compressor

import org.junit.Assert.assertEquals
import org.junit.Test

class VVideoCompressionMapsTest {

    private fun config(vararg entries: Pair<String, Any>) = VVideoCompressionConfig.fromMap(mapOf(*entries))

    @Test
    fun configReadsEveryKeyOfAFullMap() {
        val advanced = mapOf("crf" to 28)
        assertEquals(
            VVideoCompressionConfig(VVideoCompressQuality.HIGH, "/o.mp4", true, VVideoAdvancedConfig(advanced)),
            config("quality" to "high", "outputPath" to "/o.mp4", "deleteOriginal" to true, "advanced" to advanced)
        )
    }

    @Test
    fun configFallsBackToDefaultsForMissingWrongOrUnknownValues() {
        val default = VVideoCompressionConfig(VVideoCompressQuality.MEDIUM)
        assertEquals(default, config())
        // Every value here has the wrong type, so each key is ignored.
        assertEquals(default, config("quality" to 1, "outputPath" to 2, "deleteOriginal" to "yes", "advanced" to 3))
        // An unknown quality name gives MEDIUM.
        assertEquals(default, config("quality" to "ultra"))
    }

    @Test
    fun estimateToMapKeepsNamesAndTypes() {
        assertEquals(
            mapOf("estimatedSizeBytes" to 9L, "estimatedSizeFormatted" to "9 B", "compressionRatio" to 0.5f, "bitrateMbps" to 1.5f),
            VVideoCompressionEstimate(9L, "9 B", 0.5f, 1.5f).toMap()
        )
    }
}
