package com.selvoro.v_video_compressor

enum class VVideoCompressQuality {
    HIGH,
    MEDIUM,
    LOW;

    companion object {
        /** Any case; an unknown name gives MEDIUM. */
        fun fromString(value: String): VVideoCompressQuality {
            return entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: MEDIUM
        }
    }
}
