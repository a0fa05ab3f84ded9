/*
 * Covers the notification tap and how its payload reaches Dart. PushActivity always finishes: it
 * caches the payload, reports the click to the push SDK and starts MainActivity, or notifies a
 * live engine directly. MainActivity sends a payload at once on a warm start through onNewIntent,
 * and after a delay on a cold start. Click reports are read from the PushManager stub's
 * feedbackReports list.
 */
package com.jalvodor.storeChecker

import android.content.Intent
import com.igexin.sdk.PushManager
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest : DartSideTest() {

    /** A notification tap: PushActivity started with these extras; returns the intent it starts. */
    private fun tap(vararg extras: Pair<String, String>): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), PushActivity::class.java)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        val push = Robolectric.buildActivity(PushActivity::class.java, intent).create().get()
        assertTrue(push.isFinishing)
        return shadowOf(push).nextStartedActivity
    }

    private fun reports() = PushManager.getInstance().feedbackReports

    @Test
    fun tapCachesThePayloadStartsMainActivityAndReportsTheClick() {
        startMain()
        val started = tap("payload" to "{\"page\":1}", "gttask" to "task1", "gtaction" to "60002")

        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals("{\"page\":1}", started.getStringExtra("push_payload"))
        // Both flags must be set and no others, since flags is compared whole.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        assertEquals("{\"page\":1}", PushMessageCache.takeCachedMessage()!!["payload"])
        val (task, sign, action) = reports().last()
        assertEquals("task1" to 60002, task to action)
        // The message id is not taken from the extras; it must be 1 to 32 lowercase hex digits.
        assertTrue(sign.matches(Regex("[0-9a-f]{1,32}")))
        // The push SDK logs through the logger that MainActivity set.
        assertTrue(ShadowLog.getLogsForTag("PUSH_LOG").any { it.msg.contains("sendFeedbackMessage taskId=task1") })
    }

    @Test
    fun tapBranches() {
        val before = reports().size
        // With no extras, no payload is forwarded and nothing is cached.
        assertNull(tap().getStringExtra("push_payload"))
        assertFalse(PushMessageCache.hasCachedMessage())
        // A report needs a task id and a numeric action: gttask missing here, and "abc" below
        // fails as a number, so neither sends one.
        tap("payload" to "p", "gtaction" to "1")
        tap("payload" to "p", "gttask" to "t", "gtaction" to "abc")
        assertEquals(before, reports().size)
    }

    @Test
    fun tapNotifiesARunningEngineDirectly() {
        startMain()
        // An error answer from Dart is only logged; the tap still completes.
        reply = { it.error("E2", "nope", null) }
        tap("payload" to "direct")
        assertEquals("direct", (callsOf("onNotificationResponseFromLaunch").single().arguments as Map<*, *>)["payload"])
        assertTrue(ShadowLog.getLogsForTag("个推PushActivity").any { it.msg == "直接通知Flutter错误: E2, nope" })

        dartCalls.clear()
        // With no engine cached under ENGINE_ID, the tap cannot reach Dart directly.
        FlutterEngineCache.getInstance().put(MainActivity.ENGINE_ID, null)
        tap("payload" to "direct")
        assertTrue(dartCalls.isEmpty())
    }

    @Test
    fun warmStartSendsThePayloadAsANotificationResponse() {
        val main = startMain()
        // newIntent on a running activity goes through onNewIntent, and the payload is sent at
        // once with source Android_Push and a timestamp.
        main.newIntent(Intent().putExtra("push_payload", "warm"))
        val data = callsOf("onNotificationResponseFromLaunch").single().arguments as Map<*, *>
        assertEquals("warm" to "Android_Push", data["payload"] to data["source"])
        // The timestamp arrives as a Double, not a Long.
        assertTrue(data["timestamp"] is Double)
    }

    @Test
    fun coldStartSendsThePayloadAndTheCachedMessageOnceAfterTheDelay() {
        // A message cached beforehand, as a tap without a live engine would leave it.
        PushMessageCache.cachePushMessage("cached", "Android_PushActivity")
        startMain(Intent().putExtra("push_payload", "cold"))
        // Nothing is sent by 1400 ms, but both calls have gone by 1500 ms, so the delay falls
        // between the two.
        runMainLooper(1400)
        assertTrue(dartCalls.isEmpty())
        runMainLooper(100)
        // The launch intent's payload goes as onPushMessageReceived, and the cached message as
        // onNotificationResponseFromLaunch.
        assertEquals(listOf<Any?>("cold"), callsOf("onPushMessageReceived").map { it.arguments })
        assertEquals("cached", (callsOf("onNotificationResponseFromLaunch").single().arguments as Map<*, *>)["payload"])

        // The cache was taken by the first start, so a second start sends no further notification
        // response.
        startMain()
        runMainLooper(1500)
        assertEquals(1, callsOf("onNotificationResponseFromLaunch").size)
    }
}
