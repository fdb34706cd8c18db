package com.selvoro.v_video_compressor

/** Lower-cased text of a stack frame, used when checking for codec capacity errors. */
internal object VVideoCompressionEngineIsCodecCapacityErrorStackTrace {
    /**
     * Lower-casing lets callers match frame text without regard to case.
     */
    operator fun invoke(ste: StackTraceElement): CharSequence = ste.toString().lowercase()
}
