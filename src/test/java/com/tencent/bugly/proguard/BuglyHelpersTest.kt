/*
 * Checks helpers of the Bugly code. These are SDK level checks under a forced
 * Build.VERSION.SDK_INT, ClassUtils type checks by class name, PageTrackerImpl's newest-first
 * records and its cap of thirty, and the ThreadHandlers threads with removal of a delayed
 * main-thread post.
 */
package com.tencent.bugly.proguard

import android.os.Build
import android.os.Looper
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BuglyHelpersTest {

    /**
     * Overwrites SDK_INT by reflection for the block only and restores it in finally, so a failing
     * assertion does not leak the level into later tests.
     */
    private fun <T> atSdk(level: Int, block: () -> T): T {
        val real = Build.VERSION.SDK_INT
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", level)
        try {
            return block()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", real)
        }
    }

    @Test
    fun sdkChecksAreInclusive() {
        // The checks are inclusive: at 28, isSdkAtLeast28 is true and isSdkAtLeast30 false; 34
        // passes isSdkAtLeast34 and 33 does not.
        assertEquals(listOf(true, false), atSdk(28) { listOf(AndroidVersions.isSdkAtLeast28(), AndroidVersions.isSdkAtLeast30()) })
        assertTrue(atSdk(34) { AndroidVersions.isSdkAtLeast34() })
        assertFalse(atSdk(33) { AndroidVersions.isSdkAtLeast34() })
    }

    @Test
    fun classUtils() {
        // The type is matched by name, including supertypes such as CharSequence; an unknown class
        // name or a null object gives false.
        assertTrue(ClassUtils.isInstanceOf("s", "java.lang.CharSequence"))
        assertFalse(ClassUtils.isInstanceOf("s", "no.such.Type"))
        assertFalse(ClassUtils.isInstanceOf(null, "java.lang.Object"))
        // describeClass appends [n] after the class name when a number is given, and nothing for
        // null.
        assertEquals("java.lang.String[7]", ClassUtils.describeClass("s", 7))
        assertEquals("java.lang.String", ClassUtils.describeClass("s", null))
    }

    @Test
    fun pageTrackerRecordsNewestFirst() {
        val tracker = PageTrackerImpl()
        val page = Any()
        tracker.onEnter("Home")
        tracker.onResumed(page)
        tracker.onCreated(page)
        tracker.onDestroyed(page)
        tracker.recordEvent("", "", "background")
        tracker.onExit(null)

        val stack = JSONArray()
        val body = ArrayList<String>()
        tracker.collectEntries(stack, body)
        // Each record reads "date time text", so splitting at the first two spaces separates the
        // text.
        val records = (0 until stack.length()).map { stack.getString(it).split(' ', limit = 3) }
        assertTrue(records.all { (date, time) -> "$date $time".matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")) })
        // Records are newest first. onCreated and onExit(null) leave none, recordEvent with empty
        // fields reads "app switch to background", and an object shows as its class and hash code.
        assertEquals(listOf("app switch to background", "java.lang.Object{${page.hashCode()}} destroyed",
            "java.lang.Object{${page.hashCode()}} resumed", "Home enter"), records.map { it[2] })
        // body receives each record followed by a separate newline entry, in the same order as
        // stack.
        assertEquals((0 until stack.length()).flatMap { listOf(stack.getString(it), "\n") }, body)
    }

    @Test
    fun pageTrackerKeepsTheNewestThirty() {
        val tracker = PageTrackerImpl()
        repeat(35) { tracker.onEnter("P$it") }
        val body = ArrayList<String>()
        // A null stack is accepted; only body is filled.
        tracker.collectEntries(null, body)
        val pages = body.filter { it != "\n" }.map { it.split(' ')[2] }
        // Thirty-five entries are made and thirty kept, P34 down to P5, so the oldest five are
        // dropped.
        assertEquals((34 downTo 5).map { "P$it" }, pages)
    }

    @Test
    fun threadHandlersRunOnTheirThreads() {
        val ran = CountDownLatch(3)
        val threads = ArrayList<String>()
        val onMonitor = ArrayList<Boolean>()
        fun task() = Runnable {
            synchronized(threads) { threads.add(Thread.currentThread().name); onMonitor.add(ThreadHandlers.isOnMonitorThread()) }
            ran.countDown()
        }
        ThreadHandlers.postToMonitor(task(), 0)
        ThreadHandlers.postToDump(task(), 0)
        ThreadHandlers.postToLog(task())
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        // Each post runs on its own named thread; only the one on RMonitor_Monitor sees
        // isOnMonitorThread true, and the test thread does not.
        assertEquals(setOf("RMonitor_Monitor", "RMonitor_Dump", "RMonitor_Log"), threads.toSet())
        assertEquals(1, onMonitor.count { it })
        assertFalse(ThreadHandlers.isOnMonitorThread())

        // A delayed post removed before it runs never runs.
        var mainRan = 0
        val mainTask = Runnable { mainRan++ }
        ThreadHandlers.postToMain(mainTask, 100)
        ThreadHandlers.removeFromMain(mainTask)
        // Only this immediate post runs, so mainRan ends at 10, not 11.
        ThreadHandlers.postToMain({ mainRan += 10 }, 0)
        // Idling 200 ms passes the 100 ms at which the removed task would have been due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(10, mainRan)
    }
}
