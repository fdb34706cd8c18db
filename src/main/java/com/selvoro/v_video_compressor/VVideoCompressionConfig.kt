/*
 * Holds one compression request's settings and builds them from an untyped map, defaulting entries
 * that are missing or of the wrong type.
 */
package com.selvoro.v_video_compressor

data class VVideoCompressionConfig(
    val quality: VVideoCompressQuality,
    val outputPath: String? = null,
    val deleteOriginal: Boolean = false,
    val advanced: VVideoAdvancedConfig? = null
) {
    
    companion object {
        /**
         * A missing or non-string quality becomes "MEDIUM", a non-Boolean deleteOriginal becomes
         * false, and a non-map advanced entry reaches fromMap as null.
         */
        fun fromMap(map: Map<String, Any>): VVideoCompressionConfig {
            return VVideoCompressionConfig(
                quality = VVideoCompressQuality.fromString(
                    map["quality"] as? String ?: "MEDIUM"
                ),
                outputPath = map["outputPath"] as? String,
                deleteOriginal = map["deleteOriginal"] as? Boolean ?: false,
                advanced = VVideoAdvancedConfig.fromMap(
                    map["advanced"] as? Map<String, Any>
                )
            )
        }
    }
}
