/*
 * Base class for Robolectric tests of MainActivity. Before each test it resets static state and
 * installs a handler on BinaryMessenger.dartSide. That handler records calls on UniMP_mini_apps in
 * dartCalls and answers every call, on any channel, through reply. Tests start the activity with
 * startMain, call native code as Dart would through call and miniApps, then advance queued
 * main-thread work with runMainLooper.
 */
package com.jalvodor.storeChecker

import android.content.Intent
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Plays the Dart side: records each call from native code and answers it with [reply]. */
abstract class DartSideTest {

    val dartCalls = ArrayList<MethodCall>()
    /**
     * Tests reassign this before triggering a native-to-Dart call to choose the answer; by default
     * every call succeeds with null.
     */
    var reply: (MethodChannel.Result) -> Unit = { it.success(null) }

    @Before
    fun playDartSide() {
        // Robolectric keeps static state between tests: each test starts the app as a new process.
        MainActivity.sdkInitialized = false
        // The result is dropped: the call only clears any push message an earlier test left
        // cached, so it is not delivered again.
        PushMessageCache.takeCachedMessage()
        BinaryMessenger.dartSide = { channel, call, result ->
            if (channel == "UniMP_mini_apps") dartCalls.add(call)
            reply(result)
        }
    }

    /**
     * setup drives the activity through create, start and resume; a given intent becomes its
     * launch intent.
     */
    fun startMain(intent: Intent? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Only calls on UniMP_mini_apps are recorded, so this filters just those by method name.
     */
    fun callsOf(method: String) = dartCalls.filter { it.method == method }

    /** A Dart call on [channel]: what native code answered, errors as "error CODE". */
    fun MainActivity.call(channel: String, method: String, arguments: Any? = null): Any? {
        // The value stays "no answer" when native code does not answer before callFromDart
        // returns, for example when it answers later from the looper.
        var answer: Any? = "no answer"
        flutterEngine!!.dartExecutor.binaryMessenger.callFromDart(channel, method, arguments, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        return answer
    }

    fun MainActivity.miniApps(method: String, arguments: Any? = null) = call("UniMP_mini_apps", method, arguments)

    /**
     * idleFor moves the clock forward by millis and runs everything due by then, so delayed posts
     * can be reached; 0 runs only what is already due.
     */
    fun runMainLooper(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}
