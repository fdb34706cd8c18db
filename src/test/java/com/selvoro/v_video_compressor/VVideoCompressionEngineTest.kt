package com.selvoro.v_video_compressor

import android.app.ActivityManager
import android.os.Looper
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VVideoCompressionEngineTest {

    private val engine = VVideoCompressionEngine(RuntimeEnvironment.getApplication())
    private val events = LinkedBlockingQueue<String>()
    private val callback = object : VVideoCompressionEngine.CompressionCallback {
        override fun onProgress(progress: Float) {
            events.add("progress $progress main=${Looper.myLooper() == Looper.getMainLooper()}")
        }
        override fun onComplete(outputPath: String) { events.add("complete $outputPath") }
        override fun onError(message: String) { events.add("error $message") }
    }
    private val output = File.createTempFile("out", ".mp4").apply { writeBytes(ByteArray(200)) }

    private fun track(check: () -> Unit) = runBlocking {
        engine.isCompressionActive.set(true)
        val tracker = launch(Dispatchers.IO) {
            startProgressTracking(VVideoInfo("in.mp4", 60_000, 1000), engine, output, callback)
        }
        check()
        engine.isCompressionActive.set(false)
        withTimeout(5000) { tracker.join() }
    }

    @Test
    fun trackerReportsFileSizeProgressOnMainThreadUntilInactive() = track {
        assertEquals("progress 0.28 main=true", events.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun trackerReportsNothingUnderLowMemory() {
        shadowOf(engine.activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { lowMemory = true })
        track { assertNull(events.poll(2, TimeUnit.SECONDS)) }
    }
}
