/*
 * Handles a tap on a pass-through push without showing any screen. onCreate reads the payload
 * extra, reports the click to PushManager, hands the payload on, and then finishes. The payload is
 * stored in PushMessageCache, sent straight to a running Flutter engine if one is cached under
 * MainActivity.ENGINE_ID, and also passed to MainActivity as an extra. Every failure or empty
 * payload falls back to a plain launch of MainActivity.
 */
package com.jalvodor.storeChecker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.igexin.sdk.PushManager
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID

/**
 * 个推透传消息处理Activity
 * 
 * 功能：
 * 1. 接收个推透传消息点击事件
 * 2. 解析payload数据
 * 3. 缓存payload并启动MainActivity传递数据
 * 4. 立即关闭自身，不显示界面
 */
class PushActivity : Activity() {
    
    /**
     * FlutterNotifyResult also logs under this tag through its activity reference.
     */
    val LOG_TAG = "个推PushActivity"
    /**
     * Method channel name; the Dart side must listen on the same name to receive
     * onNotificationResponseFromLaunch.
     */
    val UNIMP_MINI_APPS = "UniMP_mini_apps"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(LOG_TAG, "PushActivity onCreate")

        try {
            // With a null intent nothing is launched, and the activity just finishes.
            if (intent != null) {
                // 获取透传参数
                val payload = intent.getStringExtra("payload")
                Log.d(LOG_TAG, "接收到payload数据: $payload")

                // 上报点击统计
                reportClickStatistic(intent)

                // 处理推送payload
                handlePushPayload(payload)
            }
        } catch (e: Exception) {
            // The fallback still opens the app so the tap leads somewhere; finish below runs on
            // every path.
            Log.e(LOG_TAG, "处理推送参数异常: ${e.message}")
            e.printStackTrace()

            // 发生异常时启动主Activity
            launchMainActivity()
        }

        // 关闭当前Activity
        finish()
    }

    /**
     * 处理推送payload数据
     * @param payload 推送携带的数据
     */
    fun handlePushPayload(payload: String?) {
        // A null or empty payload still opens MainActivity, but nothing is cached or sent to
        // Flutter.
        if (payload.isNullOrEmpty()) {
            Log.e(LOG_TAG, "payload为空，无法处理")
            launchMainActivity()
            return
        }

        // Caching comes first, so if the channel call or startActivity throws, the payload is
        // still available through takeCachedMessage.
        try {
            // 将推送消息缓存到PushMessageCache
            PushMessageCache.cachePushMessage(payload, "Android_PushActivity")
            Log.d(LOG_TAG, "已将推送消息缓存到PushMessageCache")
            
            // 创建通知数据
            val notifyData = HashMap<String, Any>()
            notifyData["payload"] = payload
            notifyData["source"] = "Android_Push"
            // Epoch milliseconds are sent as a Double, the same type PushMessageCache stores.
            notifyData["timestamp"] = System.currentTimeMillis().toDouble()

            // Flutter引擎运行中时直接通知Flutter
            FlutterEngineCache.getInstance().get(MainActivity.ENGINE_ID)?.let { engine ->
                MethodChannel(engine.dartExecutor.binaryMessenger, UNIMP_MINI_APPS).invokeMethod(
                    "onNotificationResponseFromLaunch", notifyData, FlutterNotifyResult().also { it.activity = this })
            }

            // 启动MainActivity并传递数据
            val mainIntent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP removes activities above an existing MainActivity in its task instead of
            // stacking another copy on top.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The same payload now travels three ways: the cache, the direct channel call, and
            // this extra under the key push_payload.
            mainIntent.putExtra("push_payload", payload)
            startActivity(mainIntent)
            
            Log.d(LOG_TAG, "成功启动MainActivity并传递payload数据")
        } catch (e: Exception) {
            // The fallback launch has no extra; the cache may already hold the payload if the
            // failure came after caching.
            Log.e(LOG_TAG, "处理payload异常: ${e.message}")
            launchMainActivity()
        }
    }

    /**
     * 启动主Activity
     */
    fun launchMainActivity() {
        // Serves every error path and the empty-payload path; it carries no extras, so
        // MainActivity gets no payload from this intent.
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * 上报点击统计
     * @param intent Intent对象
     * @return 上报是否成功
     */
    fun reportClickStatistic(intent: Intent): Boolean {
        // Returns true only when both a task id and an action are present and sendFeedbackMessage
        // reports success; in every other case it returns false.
        try {
            val taskId = intent.getStringExtra("gttask")
            val action = intent.getStringExtra("gtaction")

            // Without a task id nothing is computed or sent.
            if (taskId.isNullOrEmpty()) {
                return false
            }

            val clientId = PushManager.getInstance().getClientid(this)
            val uuid = UUID.randomUUID().toString()
            // The sign input is the task id, client id and a dash-free random UUID joined
            // together, so each call produces a different sign.
            val content = taskId + clientId + uuid.replace("-", "")

            val md5 = MessageDigest.getInstance("MD5")
            val md5Bytes = md5.digest(content.toByteArray(StandardCharsets.UTF_8))
            // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so the hex
            // string can be shorter than 32 characters.
            val sign = BigInteger(1, md5Bytes).toString(16)

            // With an empty action the sign is computed, but nothing is sent and the result is
            // false.
            if (!action.isNullOrEmpty()) {
                // A non-numeric action throws NumberFormatException, which is caught below, so the
                // method returns false.
                val actionId = action.toInt()
                val success = PushManager.getInstance().sendFeedbackMessage(
                    this, taskId, sign, actionId
                )
                Log.d(LOG_TAG, "点击统计上报结果: $success, actionid: $actionId")
                return success
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "上报点击统计异常: ${e.message}")
            e.printStackTrace()
        }
        return false
    }


}
