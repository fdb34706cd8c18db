package com.selvoro.v_video_compressor

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * Reports estimated progress from elapsed time and output file size growth
 * while the compression is active and not cancelled.
 */
internal suspend fun startProgressTracking(
    inputInfo: VVideoInfo,
    engine: VVideoCompressionEngine,
    outputFile: File,
    progressCallback: VVideoCompressionEngine.CompressionCallback
) {
        val startTime: Long = System.currentTimeMillis()
        val estimatedDuration: Long = inputInfo.durationMillis
        val originalSize: Long = inputInfo.fileSizeBytes

        // Starting at zero makes the first pass always check memory.
        var lastMemoryCheck: Long = 0
        val memoryCheckInterval: Long = 5000
        val checkDelay: Long = 1000

        delay(1000L)

        while (engine.isCompressionActive.get() && !engine.isCancelled.get()) {
            try {
                val currentTime: Long = System.currentTimeMillis()
                val elapsed: Long = currentTime - startTime

                if (currentTime - lastMemoryCheck > memoryCheckInterval) {
                    engine.activityManager.getMemoryInfo(engine.memoryInfo)
                    if (engine.memoryInfo.lowMemory) {
                        // Under low memory, nothing is reported; lastMemoryCheck is not updated,
                        // so memory is checked again on the next pass.
                        delay(300L)
                        continue
                    }
                    lastMemoryCheck = currentTime
                }

                // Time-based progress (conservative estimate: assume encoding takes 2x video duration)
                val timeBasedProgress: Float = if (estimatedDuration > 0) {
                    // Example: a 60000 ms video expects 120000 ms, so after 30000 ms progress is
                    // 0.25.
                    val estimatedTotalTime: Long = estimatedDuration * 2
                    (elapsed.toFloat() / estimatedTotalTime.toFloat()).coerceAtMost(0.95f)
                } else {
                    0.0f
                }

                // File-size-based progress (check if file exists yet)
                var fileSizeProgress: Float = 0.0f
                if (outputFile.exists() && originalSize > 0) {
                    val currentSize: Long = engine.getCachedFileSize(outputFile)
                    val estimatedTargetSize: Float = originalSize * 0.5f // Assume 50% compression
                    if (estimatedTargetSize > 0) {
                        // Example: a 100 MB source targets 50 MB; 20 MB written gives 0.4, which
                        // becomes 0.28 after the 70% scaling.
                        fileSizeProgress = (currentSize.toFloat() / estimatedTargetSize).coerceAtMost(0.95f)
                    }
                }

                // Combine both indicators; file-size progress is scaled to 70%
                val hybridProgress: Float = max(timeBasedProgress, fileSizeProgress * 0.7f)

                // Don't send 100% until we actually know it's done
                val finalProgress: Float = hybridProgress.coerceIn(0.0f, 0.98f)

                // The callback always runs on the main thread.
                withContext(Dispatchers.Main) {
                    progressCallback.onProgress(finalProgress)
                }
                delay(100L)
            } catch (e: OutOfMemoryError) {
                // Requests a GC and waits one second before the next pass.
                System.gc()
                delay(checkDelay.toLong())
            } catch (e: Exception) {
                delay(100L)
                // Continue tracking despite errors
            }
        }
}
