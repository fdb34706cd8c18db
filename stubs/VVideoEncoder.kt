// A stand-in for the device's video encoder (a hardware codec, which is not rebuilt here).
package com.selvoro.v_video_compressor

import java.io.File

internal object VVideoEncoder {
    /** Copies the input; the config is what a real encoder would read. */
    fun encode(input: File, output: File, config: VVideoCompressionConfig) {
        input.copyTo(output, overwrite = true)
    }
}
