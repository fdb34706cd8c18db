/*
 * Runs one video compression on the IO dispatcher while a sibling coroutine estimates and reports
 * progress, then deletes files as needed and reports the outcome on the main thread. compressVideo
 * resets the cancel flag, raises the active flag, launches the tracker and then calls the encoder.
 * The tracker loops only while the active flag is up and the cancel flag is down, so clearing the
 * active flag ends it. cancelCompression only sets the flag that both read, and the file-size
 * cache fields keep their values from one run to the next.
 */
package com.selvoro.v_video_compressor

import android.app.ActivityManager
import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

class VVideoCompressionEngine(private val context: Context) {

    interface CompressionCallback {
        fun onProgress(progress: Float)
        fun onComplete(outputPath: String)
        fun onError(message: String)
    }

    /**
     * Raised for the span of one encode; the progress loop stops once it falls.
     */
    internal val isCompressionActive = AtomicBoolean(false)
    private val isCancelled = AtomicBoolean(false)
    internal val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val memoryInfo = ActivityManager.MemoryInfo()

    /**
     * Cache for getCachedFileSize; a lastFileSizeRead of zero forces a fresh read on the first
     * call.
     */
    private var cachedFileSize: Long = 0
    private var lastFileSizeRead: Long = 0

    /** The file's length, read again at most every 500 ms. */
    private fun getCachedFileSize(file: File): Long {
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
        // An explicit output path is used as given; otherwise the current millisecond time names a
        // new file in the cache directory.
        val outputFile: File = config.outputPath?.let { File(it) }
            ?: File(context.cacheDir, "compressed_${System.currentTimeMillis()}.mp4")
        // Both flags are set before the tracker launches, so its loop starts on an active,
        // uncancelled run.
        isCancelled.set(false)
        isCompressionActive.set(true)
        // error is null on success, a cancel message, or the text of a thrown exception; it
        // decides both the cleanup and which callback fires.
        val error: String? = try {
            coroutineScope {
                val tracker = launch { startProgressTracking(inputInfo, outputFile, callback) }
                try {
                    withContext(Dispatchers.IO) { VVideoEncoder.encode(File(inputInfo.path), outputFile, config) }
                } finally {
                    // Clearing the flag first lets the tracker leave its loop, and cancelAndJoin
                    // waits for it so no progress update can follow the final callback.
                    isCompressionActive.set(false)
                    tracker.cancelAndJoin()
                }
            }
            // The cancel flag is read only after the encode has returned, so a cancelled run still
            // finishes encoding before it is reported as an error.
            if (isCancelled.get()) "Compression cancelled" else null
        } catch (e: Exception) {
            // An exception with no message falls back to its toString text.
            if (isCodecCapacityError(e)) "The device's video codec has no capacity for this video" else e.message ?: e.toString()
        }
        // On failure the output file is deleted; on success the input file is deleted only if the
        // config asks for it.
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

    /**
     * Reports estimated progress from elapsed time and output file size growth
     * while the compression is active and not cancelled.
     */
    internal suspend fun startProgressTracking(
        inputInfo: VVideoInfo,
        outputFile: File,
        progressCallback: CompressionCallback
    ) {
        val startTime: Long = System.currentTimeMillis()
        val estimatedDuration: Long = inputInfo.durationMillis
        val originalSize: Long = inputInfo.fileSizeBytes

        var lastMemoryCheck: Long = 0
        val memoryCheckInterval: Long = 5000
        val checkDelay: Long = 1000

        // The first estimate is sent no sooner than one second after tracking starts.
        delay(checkDelay)

        while (isCompressionActive.get() && !isCancelled.get()) {
            try {
                val currentTime: Long = System.currentTimeMillis()
                val elapsed: Long = currentTime - startTime

                // Memory is queried once more than five seconds have passed since the last check;
                // while the system reports low memory, the check repeats every 300 ms and sends no
                // progress, because lastMemoryCheck is not updated.
                if (currentTime - lastMemoryCheck > memoryCheckInterval) {
                    activityManager.getMemoryInfo(memoryInfo)
                    if (memoryInfo.lowMemory) {
                        delay(300L)
                        continue
                    }
                    lastMemoryCheck = currentTime
                }

                // Time-based progress (conservative estimate: assume encoding takes 2x video duration)
                val timeBasedProgress: Float = if (estimatedDuration > 0) {
                    // Example: a 10 s video allows 20 s, so 4 s elapsed gives 0.2; the value never
                    // passes 0.95.
                    val estimatedTotalTime: Long = estimatedDuration * 2
                    (elapsed.toFloat() / estimatedTotalTime.toFloat()).coerceAtMost(0.95f)
                } else {
                    0.0f
                }

                // File-size-based progress (check if file exists yet)
                var fileSizeProgress: Float = 0.0f
                if (outputFile.exists() && originalSize > 0) {
                    val currentSize: Long = getCachedFileSize(outputFile)
                    // Example: a 10 MB input targets 5 MB, so 4 MB written gives 0.8, which is
                    // scaled to 0.56 below and beats a time estimate of 0.2.
                    val estimatedTargetSize: Float = originalSize * 0.5f // Assume 50% compression
                    if (estimatedTargetSize > 0) {
                        fileSizeProgress = (currentSize.toFloat() / estimatedTargetSize).coerceAtMost(0.95f)
                    }
                }

                // Combine both indicators; file-size progress is scaled to 70%
                val hybridProgress: Float = max(timeBasedProgress, fileSizeProgress * 0.7f)

                // Don't send 100% until we actually know it's done
                val finalProgress: Float = hybridProgress.coerceIn(0.0f, 0.98f)

                // Updates are posted on the main thread, about every 100 ms plus the time the loop
                // itself takes.
                withContext(Dispatchers.Main) {
                    progressCallback.onProgress(finalProgress)
                }
                delay(100L)
            } catch (e: OutOfMemoryError) {
                // After an OutOfMemoryError, the loop asks for a garbage collection and waits a
                // second before trying again.
                System.gc()
                delay(checkDelay)
            } catch (e: Exception) {
                delay(100L)
                // Continue tracking despite errors
            }
        }
    }

    fun cancelCompression() {
        isCancelled.set(true)
    }

    /**
     * True when any stack frame's lower-cased text contains mediacodec, or when the message
     * contains capacity in any case.
     */
    internal fun isCodecCapacityError(e: Throwable): Boolean {
        return e.stackTrace.any { StackFrameText(it).contains("mediacodec") } ||
            e.message?.contains("capacity", ignoreCase = true) == true
    }

    /** Lower-cased text of a stack frame, used when checking for codec capacity errors. */
    private object StackFrameText {
        operator fun invoke(ste: StackTraceElement): CharSequence = ste.toString().lowercase()
    }
}
