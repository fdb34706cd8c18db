/*
 * Wraps a map of untyped options; fromMap gives null for a null map.
 */
package com.selvoro.v_video_compressor

data class VVideoAdvancedConfig(
    val options: Map<String, Any>
) {

    companion object {
        fun fromMap(map: Map<String, Any>?): VVideoAdvancedConfig? {
            return map?.let { VVideoAdvancedConfig(options = it) }
        }
    }
}
