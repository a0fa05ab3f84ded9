/*
 * Four callbacks that each receive an untyped, nullable activity: created, paused, resumed and
 * destroyed.
 */
package com.tencent.bugly.proguard

/**
 * Activity 生命周期回调
 */
interface LifecycleListener {

  fun onCreated(activity: Any?)

  fun onPaused(activity: Any?)

  fun onResumed(activity: Any?)

  fun onDestroyed(activity: Any?)
}
