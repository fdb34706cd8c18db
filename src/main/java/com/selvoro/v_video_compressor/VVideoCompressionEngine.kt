package com.selvoro.v_video_compressor

import android.app.ActivityManager
import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class VVideoCompressionEngine(private val context: Context) {

    interface CompressionCallback {
        fun onProgress(progress: Float)
        fun onComplete(outputPath: String)
        fun onError(message: String)
    }

    internal val isCompressionActive: AtomicBoolean = AtomicBoolean(false)
    internal val isCancelled: AtomicBoolean = AtomicBoolean(false)
    internal val activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    internal val memoryInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()

    private var cachedFileSize: Long = 0
    private var lastFileSizeRead: Long = 0

    /** The file's length, read again at most every 500 ms; between reads, the last length read. */
    internal fun getCachedFileSize(file: File): Long {
        val now: Long = System.currentTimeMillis()
        if (now - lastFileSizeRead >= 500) {
            cachedFileSize = file.length()
            lastFileSizeRead = now
        }
        return cachedFileSize
    }
}
