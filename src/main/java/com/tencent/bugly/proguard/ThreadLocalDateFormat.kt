/*
 * Each thread's first get() calls initialValue to build its formatter for millisecond timestamps,
 * and that thread reuses it afterwards.
 */
package com.tencent.bugly.proguard

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * SimpleDateFormat is not thread-safe, so each thread gets its own.
 */
class ThreadLocalDateFormat : ThreadLocal<SimpleDateFormat>() {

  override fun initialValue(): SimpleDateFormat {
    // Locale.US keeps the digits and separators the same whatever the device locale is.
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
  }
}
