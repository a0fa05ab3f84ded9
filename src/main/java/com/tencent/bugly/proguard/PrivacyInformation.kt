/*
 * A single shared instance, reached through getInstance, gives the device's SDK level by reading
 * Build.VERSION.SDK_INT.
 */
package com.tencent.bugly.proguard

import android.os.Build

/**
 * 设备信息的统一读取入口
 */
class PrivacyInformation {

  /**
   * The device's SDK level, read anew on each access.
   */
  val sdkInt: Int
    get() = Build.VERSION.SDK_INT

  companion object {

    private val instance = PrivacyInformation()

    @JvmStatic
    fun getInstance(): PrivacyInformation = instance
  }
}
