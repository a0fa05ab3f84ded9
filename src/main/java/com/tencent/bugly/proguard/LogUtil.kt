/*
 * Logs a throwable at error level through android.util.Log, using one shared instance.
 */
package com.tencent.bugly.proguard

import android.util.Log

class LogUtil {

  fun logException(tag: String, throwable: Throwable) {
    Log.e(tag, throwable.toString(), throwable)
  }

  companion object {

    @JvmStatic
    val instance = LogUtil()
  }
}
