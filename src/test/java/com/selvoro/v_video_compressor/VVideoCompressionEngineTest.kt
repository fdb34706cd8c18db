/*
 * Tests the engine under Robolectric: what the progress tracker reports and on which thread, what
 * stops it, where output goes, when the original is deleted, and how errors are reported.
 * Callbacks record each event as text in a blocking queue that tests poll.
 */
package com.selvoro.v_video_compressor

import android.app.ActivityManager
import android.os.Looper
import java.io.File
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VVideoCompressionEngineTest {

    private val app = RuntimeEnvironment.getApplication()
    private val engine = VVideoCompressionEngine(app)
    private val events = LinkedBlockingQueue<String>()
    private val callback = object : VVideoCompressionEngine.CompressionCallback {
        override fun onProgress(progress: Float) {
            events.add("progress $progress main=${Looper.myLooper() == Looper.getMainLooper()}")
        }
        override fun onComplete(outputPath: String) { events.add("complete $outputPath") }
        override fun onError(message: String) { events.add("error $message") }
    }
    /**
     * This 200-byte temp file is the compression input and also the file the tracker watches.
     */
    private val input = File.createTempFile("video", ".mp4").apply { writeBytes(ByteArray(200)) }
    private val output = File(input.path + ".out")

    /**
     * Sets the active flag, runs the tracker on an IO thread for a 60 s, 1000-byte video, runs
     * check, then stop, and waits at most 5 s for the tracker to end.
     */
    private fun track(stop: () -> Unit = { engine.isCompressionActive.set(false) }, check: () -> Unit) = runBlocking {
        engine.isCompressionActive.set(true)
        val tracker = launch(Dispatchers.IO) {
            engine.startProgressTracking(VVideoInfo("in.mp4", 60_000, 1000), input, callback)
        }
        check()
        stop()
        try { withTimeout(5000) { tracker.join() } } finally { engine.isCompressionActive.set(false) }
    }

    private fun compress(video: File, map: Map<String, Any>) = runBlocking {
        engine.compressVideo(VVideoInfo(video.path, 0, video.length()), VVideoCompressionConfig.fromMap(map), callback)
    }

    @Test
    fun trackerReportsFileSizeProgressOnMainThread() = track {
        // After the 1 s first delay, time gives about 1000/120000 ≈ 0.008, while 200 of a 500-byte
        // target gives 0.4, scaled to 0.28, which wins.
        assertEquals("progress 0.28 main=true", events.poll(5, SECONDS))
    }

    @Test
    fun trackerReportsNothingUnderLowMemory() {
        shadowOf(engine.activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        track { assertNull(events.poll(2, SECONDS)) }
    }

    @Test
    fun cancelCompressionEndsTheTracker() = track({ engine.cancelCompression() }) { events.poll(5, SECONDS) }

    @Test
    fun compressWritesOutputPathOrCacheDirAndDeletesOriginalOnlyWhenAsked() {
        compress(input, emptyMap())
        assertEquals(app.cacheDir, File(events.last().removePrefix("complete ")).parentFile)
        assertTrue(input.exists())
        events.clear()
        compress(input, mapOf("outputPath" to output.path, "deleteOriginal" to true))
        assertEquals(200L, output.length())
        assertFalse(input.exists())
        // The 200-byte copy finishes before the tracker's first one-second delay ends, so only the
        // final 1.0 and the completion arrive.
        assertEquals(listOf("progress 1.0 main=true", "complete $output"), events.toList())
    }

    @Test
    fun missingInputReportsErrorAndLeavesNoOutput() {
        compress(File("missing.mp4"), mapOf("outputPath" to output.path))
        assertTrue(events.single().startsWith("error "))
        // A failed copy deletes the output and still clears the active flag.
        assertFalse(output.exists() || engine.isCompressionActive.get())
    }

    @Test
    fun codecFramesAreCapacityErrorsAndPlainIoErrorsAreNot() {
        val codec = Exception().apply { stackTrace = arrayOf(StackTraceElement("android.media.MediaCodec", "start", null, 0)) }
        assertTrue(engine.isCodecCapacityError(codec))
        assertFalse(engine.isCodecCapacityError(IOException()))
    }
}
