/*
 * Two callbacks that report a page, named by a nullable string, entering and leaving.
 */
package com.tencent.bugly.proguard

/**
 * 页面进出记录
 */
interface PageTracker {

  fun onEnter(name: String?)

  fun onExit(name: String?)
}
