/*
 * Answers whether the sdkInt value held by the PrivacyInformation singleton has reached a given
 * Android API level. There is one companion function per level, and each compares that value
 * against the matching Build.VERSION_CODES constant. Every call reads the value again through
 * getInstance(), so nothing is cached here. @JvmStatic lets Java callers skip the Companion
 * qualifier.
 */
package com.tencent.bugly.proguard

import android.os.Build

class AndroidVersions {

  companion object {

    @JvmStatic
    fun isSdkAtLeast14(): Boolean {
      // ICE_CREAM_SANDWICH is level 14, and the comparison is inclusive: a value of exactly 14
      // returns true, while 13 returns false.
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
    }

    @JvmStatic
    fun isSdkAtLeast16(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.JELLY_BEAN
    }

    @JvmStatic
    fun isSdkAtLeast17(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1
    }

    @JvmStatic
    fun isSdkAtLeast18(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2
    }

    @JvmStatic
    fun isSdkAtLeast19(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.KITKAT
    }

    @JvmStatic
    fun isSdkAtLeast21(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.LOLLIPOP
    }

    @JvmStatic
    fun isSdkAtLeast23(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.M
    }

    @JvmStatic
    fun isSdkAtLeast24(): Boolean {
      // Levels 25, 27 and 29 have no function of their own, so a value of 25 passes isSdkAtLeast24
      // but fails isSdkAtLeast26.
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.N
    }

    @JvmStatic
    fun isSdkAtLeast26(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.O
    }

    @JvmStatic
    fun isSdkAtLeast28(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.P
    }

    @JvmStatic
    fun isSdkAtLeast30(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.R
    }

    @JvmStatic
    fun isSdkAtLeast34(): Boolean {
      return PrivacyInformation.getInstance().sdkInt >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }
  }
}
