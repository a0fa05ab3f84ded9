/*
 * Drives the UniMP_mini_apps channel against the DCUniMPSDK stub. A fake .wgt is written where the
 * Dart side would download it, then opened, queried, sent an event and closed, and opened again.
 * Other tests check the error code for each bad argument or missing app, and that clearCache
 * removes .wgt files but leaves other files. They also check that mini app events reach Dart and
 * each kind of Dart answer returns to the JS callback in a set shape, and that only the about menu
 * item is forwarded, even after a relaunch.
 */
package com.jalvodor.storeChecker

import io.dcloud.feature.sdk.DCUniMPSDK
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class MiniAppTest : DartSideTest() {

    /** Downloads a .wgt as the Dart side does: <external files>/<appid>.wgt. */
    private fun MainActivity.downloadWgt(appid: String, versionName: String, versionCode: Int): String {
        val wgt = File(getExternalFilesDir(null), "$appid.wgt")
        // The stub reads only the version from manifest.json, so a zip with that one entry is
        // enough.
        ZipOutputStream(wgt.outputStream()).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            it.write("""{"id":"$appid","version":{"name":"$versionName","code":$versionCode}}""".toByteArray())
        }
        return wgt.path
    }

    @Test
    fun openReleasesTheWgtThenTheMiniAppRunsUntilClosed() {
        val activity = startMain().get()
        val wgtPath = activity.downloadWgt("__UNI__A", "1.2.0", 120)
        assertEquals(false, activity.miniApps("isExistsApp", mapOf("AppID" to "__UNI__A")))

        // true means only that the request was accepted; the stub reports the release through a
        // main-looper post, which runMainLooper delivers.
        assertEquals(true, activity.miniApps("open", mapOf("AppID" to "__UNI__A", "wgtPath" to wgtPath)))
        runMainLooper()
        assertEquals(true, activity.miniApps("isExistsApp", mapOf("AppID" to "__UNI__A")))
        // The code is written as a JSON number in manifest.json but reaches Dart as the string
        // "120".
        assertEquals(mapOf("name" to "1.2.0", "code" to "120"), activity.miniApps("getAppVersionInfo", mapOf("AppID" to "__UNI__A")))

        System.gc()
        assertEquals("成功: 事件已发送到小程序", activity.miniApps("sendEventToUniMP", mapOf("eventName" to "refresh", "data" to 7)))
        // The stub's sendUniMPEvent logs "<appid> received <event>: <data>" under the UniMP tag,
        // and that log line is what this checks.
        assertTrue(ShadowLog.getLogsForTag("UniMP").any { it.msg == "__UNI__A received refresh: 7" })
        assertEquals("成功: 小程序已关闭", activity.miniApps("closeUniMP"))
        // onUniMPClose comes from the SDK's close callback, which the stub fires only when
        // closeUniMP removed a running app.
        assertEquals(listOf(mapOf("appid" to "__UNI__A")), callsOf("onUniMPClose").map { it.arguments })

        // Released once, it opens again without a wgtPath.
        assertEquals(true, activity.miniApps("open", mapOf("AppID" to "__UNI__A")))
        assertEquals("成功: 小程序已关闭", activity.miniApps("closeUniMP"))
        // One close report from each of the two runs.
        assertEquals(2, callsOf("onUniMPClose").size)
    }

    @Test
    fun callsThatTheCodeChecksAnswerErrors() {
        val activity = startMain().get()
        // Nothing is open yet, so both close and send find no instance.
        assertEquals("error NO_INSTANCE", activity.miniApps("closeUniMP"))
        assertEquals("error NO_INSTANCE", activity.miniApps("sendEventToUniMP", mapOf("eventName" to "x")))
        // An empty name gives INVALID_EVENT even though no instance exists, while "x" gave
        // NO_INSTANCE, so the event name is checked before the instance.
        assertEquals("error INVALID_EVENT", activity.miniApps("sendEventToUniMP", mapOf("eventName" to "")))
        // A missing or empty AppID is a PARAM_ERROR.
        assertEquals("error PARAM_ERROR", activity.miniApps("getAppVersionInfo", emptyMap<String, Any>()))
        assertEquals("error PARAM_ERROR", activity.miniApps("isExistsApp", mapOf("AppID" to "")))
        assertEquals("error METHOD_NOT_FOUND", activity.miniApps("launch"))
        // An app that was never released is not opened.
        assertEquals("error OPEN_ERROR", activity.miniApps("open", mapOf("AppID" to "__UNI__NONE")))
        // A wgt that cannot be released opens nothing, and the failure does not crash the app.
        assertEquals(true, activity.miniApps("open", mapOf("AppID" to "__UNI__B", "wgtPath" to "/missing.wgt")))
        // The stub deletes the run path when a release fails, so afterwards the app neither exists
        // nor is open.
        runMainLooper()
        assertEquals(false, activity.miniApps("isExistsApp", mapOf("AppID" to "__UNI__B")))
        assertEquals("error NO_INSTANCE", activity.miniApps("closeUniMP"))
        // An app that was never released answers an empty map, not an error.
        assertEquals(emptyMap<String, String>(), activity.miniApps("getAppVersionInfo", mapOf("AppID" to "__UNI__NONE")))
    }

    @Test
    fun clearCacheDeletesOneWgtOrAll() {
        val activity = startMain().get()
        val dir = activity.getExternalFilesDir(null)!!
        activity.downloadWgt("__UNI__A", "1", 1)
        activity.downloadWgt("__UNI__B", "1", 1)
        File(dir, "notes.txt").writeText("kept")

        // Given an AppID, only <appid>.wgt is deleted; asking again answers a message that the
        // cache file does not exist instead of an error.
        activity.miniApps("clearCache", mapOf("AppID" to "__UNI__A"))
        assertEquals(setOf("__UNI__B.wgt", "notes.txt"), dir.list()!!.toSet())
        assertEquals("小程序__UNI__A的缓存文件不存在", activity.miniApps("clearCache", mapOf("AppID" to "__UNI__A")))
        // Without an AppID every .wgt file is removed, but other files stay.
        activity.miniApps("clearCache")
        assertEquals(setOf("notes.txt"), dir.list()!!.toSet())
    }

    @Test
    fun miniAppEventGoesToDartAndItsReplyToTheCallback() {
        startMain()
        val got = ArrayList<Any?>()
        // fire plays the mini app raising getToken; its JS callback collects whatever native code
        // passes back, before fire returns.
        fun fire() = DCUniMPSDK.getInstance().eventCallBack!!("__UNI__A", "getToken", "d", { got.add(it) })

        reply = { it.success(mapOf("token" to "t")) }
        fire()
        assertEquals(mapOf("eventName" to "getToken", "appid" to "__UNI__A", "data" to "d"), callsOf("onUniMPEvent")[0].arguments)
        reply = { it.success(null) }
        fire()
        reply = { it.success(5) }
        fire()
        reply = { it.error("E1", "bad", null) }
        fire()
        reply = { it.notImplemented() }
        fire()

        // The mini app gets Dart's answer reshaped: a map becomes a JSONObject, null becomes "", a
        // plain value passes through unchanged, an error becomes a JSONObject with state fail plus
        // errorCode and errorMsg, and notImplemented gives state fail.
        assertEquals("t", (got[0] as JSONObject).getString("token"))
        assertEquals(listOf("", 5), got.subList(1, 3))
        assertEquals("fail/E1/bad", (got[3] as JSONObject).let { "${it["state"]}/${it["errorCode"]}/${it["errorMsg"]}" })
        assertEquals("fail", (got[4] as JSONObject)["state"])
    }

    @Test
    fun onlyTheAboutMenuItemReachesDartAlsoAfterARelaunch() {
        // Relaunched in the same process: the SDK callbacks, set once, reach the new activity.
        startMain().pause().stop().destroy()
        startMain()
        // share is ignored; only the about item is forwarded to Dart.
        DCUniMPSDK.getInstance().menuClickCallBack!!("__UNI__A", "share")
        DCUniMPSDK.getInstance().menuClickCallBack!!("__UNI__A", "about")
        assertEquals(listOf(mapOf("appid" to "__UNI__A", "identifier" to "about")), callsOf("onUniMPMenuClicked").map { it.arguments })
        // No Dart call at all carries share in its arguments.
        assertFalse(dartCalls.any { it.arguments.toString().contains("share") })
    }
}
