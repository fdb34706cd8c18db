package com.selvoro.v_video_compressor

import android.app.ActivityManager
import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VVideoCompressionEngine(private val context: Context) {

    interface CompressionCallback {
        fun onProgress(progress: Float)
        fun onComplete(outputPath: String)
        fun onError(message: String)
    }

    internal val isCompressionActive = AtomicBoolean(false)
    internal val isCancelled = AtomicBoolean(false)
    internal val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    internal val memoryInfo = ActivityManager.MemoryInfo()

    private var cachedFileSize: Long = 0
    private var lastFileSizeRead: Long = 0

    /** The file's length, read again at most every 500 ms. */
    internal fun getCachedFileSize(file: File): Long {
        val now: Long = System.currentTimeMillis()
        if (now - lastFileSizeRead >= 500) {
            cachedFileSize = file.length()
            lastFileSizeRead = now
        }
        return cachedFileSize
    }

    /** Output: config.outputPath, else a new file in the cache dir; callbacks run on the main thread. */
    suspend fun compressVideo(
        inputInfo: VVideoInfo,
        config: VVideoCompressionConfig,
        callback: CompressionCallback
    ) {
        val outputFile: File = config.outputPath?.let { File(it) }
            ?: File(context.cacheDir, "compressed_${System.currentTimeMillis()}.mp4")
        isCancelled.set(false)
        isCompressionActive.set(true)
        val error: String? = try {
            coroutineScope {
                val tracker = launch { startProgressTracking(inputInfo, this@VVideoCompressionEngine, outputFile, callback) }
                try {
                    withContext(Dispatchers.IO) { VVideoEncoder.encode(File(inputInfo.path), outputFile, config) }
                } finally {
                    isCompressionActive.set(false)
                    tracker.cancelAndJoin()
                }
            }
            if (isCancelled.get()) "Compression cancelled" else null
        } catch (e: Exception) {
            if (isCodecCapacityError(e)) "The device's video codec has no capacity for this video" else e.message ?: e.toString()
        }
        if (error != null) outputFile.delete() else if (config.deleteOriginal) File(inputInfo.path).delete()
        withContext(Dispatchers.Main) {
            if (error != null) {
                callback.onError(error)
            } else {
                callback.onProgress(1.0f)
                callback.onComplete(outputFile.path)
            }
        }
    }

    fun cancelCompression() {
        isCancelled.set(true)
    }

    internal fun isCodecCapacityError(e: Throwable): Boolean {
        return e.stackTrace.any { VVideoCompressionEngineIsCodecCapacityErrorStackTrace(it).contains("mediacodec") } ||
            e.message?.contains("capacity", ignoreCase = true) == true
    }
}
