/*
 * Logs the outcome of a direct method-channel call to Flutter, using the log tag of its
 * PushActivity; activity must be assigned before any callback runs, or the lateinit access throws.
 */
package com.jalvodor.storeChecker

import android.util.Log
import io.flutter.plugin.common.MethodChannel

/**
 * 推送直接通知的Flutter Result
 */
class FlutterNotifyResult : MethodChannel.Result {
    lateinit var activity : PushActivity
    override fun success(result: Any?) {
        Log.d(activity.LOG_TAG, "直接通知Flutter成功: $result")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        Log.e(activity.LOG_TAG, "直接通知Flutter错误: $errorCode, $errorMessage")
    }

    override fun notImplemented() {
        Log.e(activity.LOG_TAG, "直接通知Flutter方法未实现")
    }
}
