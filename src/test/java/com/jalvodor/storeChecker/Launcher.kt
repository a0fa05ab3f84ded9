/*
 * Reads the script one line at a time. Each line is trimmed and $EXTERNAL is replaced; blank lines
 * and lines starting with # are skipped. The command and the rest of the line go to runLine, then
 * the main looper is drained so posted work runs before the next line. A line that throws prints
 * its exception and the run goes on. main holds the current MainActivity controller, which start,
 * call and tap share; reply holds the answer for native-to-Dart calls and is set by the reply
 * command.
 */
package com.jalvodor.storeChecker

import android.content.Intent
import android.os.Looper
import io.dcloud.feature.sdk.DCUniMPSDK
import io.dcloud.feature.unimp.DCUniMPJSCallback
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/**
 * The start: runs MainActivity under Robolectric and plays the far sides (the Dart code, the mini
 * app, the notification tap) from the script file that -Dscript names, a command a line (see the
 * README). $EXTERNAL in a line stands for the app's external files dir. Run only when named:
 * mvn -q test -Dtest=Launcher -Dscript=FILE
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    private var main: ActivityController<MainActivity>? = null
    private var reply: (MethodChannel.Result) -> Unit = { it.success(null) }

    @Test
    fun run() {
        // Robolectric's Log output goes to stdout, mixed in with the printed trace.
        ShadowLog.stream = System.out
        BinaryMessenger.dartSide = { channel, call, result ->
            println("  -> Dart $channel: ${call.method} ${call.arguments}")
            reply(result)
        }
        val external = RuntimeEnvironment.getApplication().getExternalFilesDir(null)!!.path
        for (raw in File(System.getProperty("script")).readLines()) {
            val line = raw.trim().replace("\$EXTERNAL", external)
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            try {
                // For the line `call ch m {"a":1}`, the command is "call" and the rest is `ch m
                // {"a":1}`; a command standing alone gets an empty rest.
                runLine(line.split(Regex("\\s+"), limit = 2)[0], line.substringAfter(' ', "").trim())
                shadowOf(Looper.getMainLooper()).idle()
            } catch (e: Throwable) {
                println("  ! $e")
            }
        }
    }

    private fun runLine(command: String, rest: String) {
        // A limit of 3 keeps the third word whole, so JSON or a message containing spaces stays
        // one piece; "error E1 bad input" gives words error, E1 and "bad input".
        val words = rest.split(Regex("\\s+"), limit = 3)
        // "call" needs an earlier start, or main!! throws and run prints the error. "reply none"
        // never answers, "reply error CODE MSG" answers with an error, and any other rest is
        // parsed as one JSON value to answer with. "download" copies a local file into the
        // external files dir under a new name, overwriting. "event" and "menu" fire the SDK
        // callbacks MainActivity registered, so they fail if it never started.
        when (command) {
            "start" -> {
                // A start after an earlier one is a relaunch: the user left the running activity first.
                main?.takeIf { !it.get().isDestroyed }?.pause()?.stop()?.destroy()
                // setup takes the new activity through create, start and resume.
                main = Robolectric.buildActivity(MainActivity::class.java).setup()
            }
            "call" -> main!!.get().flutterEngine!!.dartExecutor.binaryMessenger.callFromDart(
                words[0], words[1], words.getOrNull(2)?.let { toJava(json(it)) }, printer
            )
            "reply" -> reply = when (words[0]) {
                "none" -> { _ -> }
                "error" -> { r -> r.error(words[1], words.getOrNull(2), null) }
                else -> json(rest).let { value -> { r -> r.success(toJava(value)) } }
            }
            "download" -> File(words[0]).copyTo(File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), words[1]), true)
            "event" -> DCUniMPSDK.getInstance().eventCallBack!!(words[0], words[1], words.getOrNull(2)?.let { json(it) },
                DCUniMPJSCallback { println("  mini app callback got: $it") })
            "menu" -> DCUniMPSDK.getInstance().menuClickCallBack!!(words[0], words[1])
            "tap" -> tap(JSONObject(rest))
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(rest.toLong()))
            else -> println("  ! unknown command $command")
        }
    }

    /**
     * Plays a notification tap. PushActivity is built with the JSON object's values as string
     * extras, and the test prints whether it finishes and follows the intent it starts. A live
     * MainActivity receives that intent through onNewIntent; otherwise a new one is created with
     * it as its launch intent.
     */
    private fun tap(extras: JSONObject) {
        val intent = Intent(RuntimeEnvironment.getApplication(), PushActivity::class.java)
        extras.keys().forEach { intent.putExtra(it, extras.getString(it)) }
        val push = Robolectric.buildActivity(PushActivity::class.java, intent).create()
        println("  PushActivity finishing: ${push.get().isFinishing}")
        // If PushActivity started nothing, the tap ends here.
        val next = shadowOf(push.get()).nextStartedActivity ?: return
        println("  starts ${next.component?.shortClassName} push_payload=${next.getStringExtra("push_payload")}")
        val running = main
        // A destroyed activity cannot take a new intent, so it counts as not running.
        if (running != null && !running.get().isDestroyed) {
            running.newIntent(next)
        } else {
            main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        }
    }

    /**
     * Prints what native code answers to script calls, marked <-, next to the Dart-bound calls
     * marked ->.
     */
    private val printer = object : MethodChannel.Result {
        override fun success(result: Any?) = println("  <- $result")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            println("  <- error $errorCode: $errorMessage")
        override fun notImplemented() = println("  <- notImplemented")
    }

    /**
     * Parses a single JSON value: an object, array, string, number, boolean or JSONObject.NULL.
     */
    private fun json(text: String): Any? = JSONTokener(text).nextValue()

    /**
     * Converts org.json values into plain maps, lists and nulls before they are passed on;
     * {"a":[1,null]} becomes mapOf("a" to listOf(1, null)).
     */
    private fun toJava(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { toJava(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { toJava(value.get(it)) }
        // Matched by equality, not by type, because NULL is a sentinel object.
        JSONObject.NULL -> null
        else -> value
    }
}
