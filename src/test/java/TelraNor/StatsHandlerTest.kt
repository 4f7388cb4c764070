/*
 * Robolectric tests for StatsPlugin's "pg_stats" channel, driven through EngineHost. Each test
 * calls methods by name and then reads what the analytics, crash and Unity objects recorded. The
 * stat methods answer false until initReportSdk has run, and a second initReportSdk adds no
 * further events. Replies that arrive later are awaited with host.await(5000) on a condition.
 */
package TelraNor

import android.os.Looper
import bigdata.BigDataSdk
import com.growingio.android.sdk.collection.AbstractGrowingIO
import com.tencent.bugly.crashreport.CrashReport
import example.EngineHost
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unity.embed.UnityViewManager

@RunWith(RobolectricTestRunner::class)
class StatsHandlerTest {
    private val host = EngineHost(listOf(StatsPlugin()))

    private fun call(method: String, args: Any? = null) = host.call("pg_stats", method, args).value

    @Test
    fun getPlatformVersion() {
        assertTrue((call("getPlatformVersion") as String).startsWith("Android "))
    }

    @Test
    fun initReportSdkRunsTheInitsOnceAndGatesTheStats() {
        // Resets the shared UnityViewManager so that the readiness and pause checks at the end
        // reflect this test's init.
        UnityViewManager.destroy()
        val stat = mapOf("event" to "e", "attributes" to hashMapOf("k" to "v"))
        assertEquals(false, call("growingStat", stat))
        assertEquals(false, call("bigDataStat", stat))
        // The BigData count is taken after the refused stat calls, so the later equality shows
        // that neither init call adds a BigData event.
        val tracked = BigDataSdk.tracked.size
        assertEquals(true, call("initReportSdk"))
        val platformEvents = AbstractGrowingIO.getInstance().tracked.count { it.startsWith("platform ") }
        // The second init must leave the count of "platform " events unchanged, so the one-time
        // work is not repeated.
        assertEquals(true, call("initReportSdk"))
        assertEquals(platformEvents, AbstractGrowingIO.getInstance().tracked.count { it.startsWith("platform ") })
        assertEquals(tracked, BigDataSdk.tracked.size)
        assertTrue(BigDataSdk.started)
        assertEquals("official", CrashReport.strategy.appChannel)

        assertEquals(true, call("growingStat", stat))
        // One event is recorded in two formats: GrowingIO gets the attributes as JSON, while the
        // BigData log gets them as key=value text.
        assertEquals("e {\"k\":\"v\"}", AbstractGrowingIO.getInstance().tracked.last())
        assertEquals("e k=v", BigDataSdk.tracked.last())
        // The Unity manager becomes ready only later, hence the await; after that the test expects
        // it to be paused.
        host.await(5000) { UnityViewManager.isReady }
        assertTrue(UnityViewManager.isPaused)
    }

    @Test
    fun bigDataStatJoinsTheAttributesWithCommas() {
        call("initReportSdk")
        assertEquals(true, call("bigDataStat", mapOf("event" to "two", "attributes" to hashMapOf("a" to "1", "b" to "2"))))
        assertEquals("two a=1,b=2", BigDataSdk.tracked.last())
        call("bigDataStat", mapOf("event" to "none", "attributes" to hashMapOf<String, String>()))
        // An empty attribute map still leaves the space after the event name, giving "none ".
        assertEquals("none ", BigDataSdk.tracked.last())
    }

    @Test
    fun reportCrashHandsTheErrorToBugly() {
        // The error text becomes the CrashReport user-data key, and the stack trace becomes its
        // value.
        host.call("pg_stats", "reportCrash", mapOf("error" to "StateError", "stackTrace" to "main.dart:1"), 0)
        assertEquals("main.dart:1", CrashReport.userData["StateError"])
    }

    @Test
    fun initOaidAnswersFalseOnTheMainThreadWhenTheCertificateIsRefused() {
        var answer: Any? = null
        var onMain = false
        // Calls straight through the messenger so that the Result can record both the answer and
        // the thread it arrived on.
        host.messenger.invokeMethod("pg_stats", MethodCall("initOAID", null), object : MethodChannel.Result {
            override fun success(result: Any?) {
                answer = result
                onMain = Looper.myLooper() == Looper.getMainLooper()
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}

            override fun notImplemented() {}
        })
        // Nothing has answered when invokeMethod returns, so the reply comes asynchronously.
        assertEquals(null, answer)
        host.await(5000) { answer != null }
        assertEquals(false, answer)
        assertTrue(onMain)
        // After a false answer, no OAID is stored in the STATS preferences.
        assertFalse(host.activity.getSharedPreferences("STATS", 0).contains("OAID"))
    }
}
