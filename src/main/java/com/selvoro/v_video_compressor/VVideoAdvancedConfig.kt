package com.selvoro.v_video_compressor

data class VVideoAdvancedConfig(
    val options: Map<String, Any>
) {

    companion object {
        /** A null map gives no advanced config; otherwise the map is kept as it is. */
        fun fromMap(map: Map<String, Any>?): VVideoAdvancedConfig? {
            return map?.let { VVideoAdvancedConfig(options = it) }
        }
    }
}
