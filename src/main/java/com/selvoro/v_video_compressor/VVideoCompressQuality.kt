package com.selvoro.v_video_compressor

enum class VVideoCompressQuality {
    HIGH,
    MEDIUM,
    LOW;

    companion object {
        /** The name is matched regardless of case; any other value gives MEDIUM. */
        fun fromString(value: String): VVideoCompressQuality {
            return entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: MEDIUM
        }
    }
}
