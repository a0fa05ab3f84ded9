// Stand-in for DCloud's UniMP SDK, which runs uni-app mini apps. The file work is real: a .wgt (a zip
// with manifest.json at its root) is released into the app's run path, <files>/apps/<appid>, and the
// version is read from there. No mini app is rendered: an open one is a UniMP that the SDK holds
// until it closes, and the mini app's own side (its events and capsule menu clicks) is fired by the
// launcher and tests through the callbacks registered here.
package io.dcloud.feature.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.dcloud.feature.unimp.DCUniMPJSCallback
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration
import org.json.JSONObject
import java.io.File
import java.util.zip.ZipInputStream

class DCUniMPSDK private constructor() {

    private var context: Context? = null
    var initConfig: DCSDKInitConfig? = null
        private set
    var menuClickCallBack: ((appid: String, identifier: String) -> Unit)? = null
        private set
    var closeCallBack: ((appid: String) -> Unit)? = null
        private set
    var eventCallBack: ((appid: String, event: String, data: Any?, callback: DCUniMPJSCallback?) -> Unit)? = null
        private set
    private val running = HashMap<String, UniMP>()

    fun initialize(context: Context, config: DCSDKInitConfig) {
        this.context = context.applicationContext
        initConfig = config
    }

    fun setDefMenuButtonClickCallBack(callback: (appid: String, identifier: String) -> Unit) {
        menuClickCallBack = callback
    }

    fun setUniMPOnCloseCallBack(callback: (appid: String) -> Unit) {
        closeCallBack = callback
    }

    fun setOnUniMPEventCallBack(callback: (appid: String, event: String, data: Any?, callback: DCUniMPJSCallback?) -> Unit) {
        eventCallBack = callback
    }

    private fun runPath(appid: String) = File(context!!.filesDir, "apps/$appid")

    /** Calls back on the main looper, after returning: 1, or -1 and what failed. */
    fun releaseWgtToRunPath(appid: String?, config: UniMPReleaseConfiguration, callback: (code: Int, message: Any?) -> Unit) {
        var dir: File? = null
        val failure = try {
            dir = runPath(appid!!)
            dir.deleteRecursively()
            ZipInputStream(File(config.wgtPath!!).inputStream()).use { zip ->
                generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach {
                    val file = File(dir, it.name)
                    file.parentFile!!.mkdirs()
                    file.outputStream().use { out -> zip.copyTo(out) }
                }
            }
            if (File(dir, "manifest.json").isFile) null else "no manifest.json in ${config.wgtPath}"
        } catch (e: Exception) {
            e.toString()
        }
        if (failure != null) dir?.deleteRecursively()
        Handler(Looper.getMainLooper()).post { callback(if (failure == null) 1 else -1, failure) }
    }

    fun isExistsApp(appid: String): Boolean = runPath(appid).isDirectory

    /** The "version" of the released manifest.json, with name and code; null when not released. */
    fun getAppVersionInfo(appid: String): JSONObject? {
        val manifest = File(runPath(appid), "manifest.json")
        return if (manifest.isFile) JSONObject(manifest.readText()).optJSONObject("version") else null
    }

    fun openUniMP(context: Context, appid: String?): UniMP {
        if (appid == null || !isExistsApp(appid)) throw IllegalStateException("mini app $appid is not released")
        return running.getOrPut(appid) { UniMP(appid) }
    }

    /** A running mini app. */
    inner class UniMP(val appid: String) {

        fun closeUniMP(): Boolean {
            if (running.remove(appid) == null) return false
            closeCallBack?.invoke(appid)
            return true
        }

        fun sendUniMPEvent(event: String, data: Any?): Boolean {
            if (running[appid] !== this) return false
            Log.i("UniMP", "$appid received $event: $data")
            return true
        }
    }

    companion object {
        private val instance = DCUniMPSDK()

        @JvmStatic
        fun getInstance(): DCUniMPSDK = instance
    }
}
