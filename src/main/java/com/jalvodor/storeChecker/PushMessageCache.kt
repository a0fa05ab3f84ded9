/*
 * Holds at most one push message in process memory. Each cachePushMessage call overwrites the
 * previous message. takeCachedMessage returns the message once as a map and then clears all three
 * fields.
 */
package com.jalvodor.storeChecker

import android.util.Log

/**
 * 推送消息缓存管理类
 * 
 * 功能：
 * 1. 缓存推送消息数据
 * 2. 提供消息获取和清除接口
 */
object PushMessageCache {
    
    private const val LOG_TAG = "个推PushCache"
    
    // 缓存的消息数据
    private var cachedPayload: String? = null
    private var cachedSource: String? = null
    private var cachedTimestamp: Double? = null
    
    /**
     * 缓存推送消息
     * @param payload 推送消息内容
     * @param source 消息来源
     */
    fun cachePushMessage(payload: String, source: String) {
        Log.d(LOG_TAG, "缓存推送消息: $payload, 来源: $source")
        cachedPayload = payload
        cachedSource = source
        cachedTimestamp = System.currentTimeMillis().toDouble()
    }
    
    /**
     * 检查是否有缓存的消息
     * @return 是否有缓存消息
     */
    fun hasCachedMessage(): Boolean {
        // An empty payload counts as absent here, while takeCachedMessage checks only for null, so
        // an empty payload can still be taken.
        return !cachedPayload.isNullOrEmpty()
    }
    
    /**
     * 获取并清除缓存的消息
     * @return 包含消息数据的Map，如果没有缓存消息则返回null
     */
    fun takeCachedMessage(): HashMap<String, Any>? {
        if (cachedPayload == null) {
            Log.d(LOG_TAG, "没有缓存的推送消息")
            return null
        }
        
        // The keys match the notifyData map PushActivity sends over the channel, so both paths
        // give Flutter the same map shape.
        return hashMapOf<String, Any>().apply {
            put("payload", cachedPayload!!)
            put("source", cachedSource ?: "Android_Push")
            put("timestamp", cachedTimestamp ?: System.currentTimeMillis().toDouble())
        }.also {
            Log.d(LOG_TAG, "获取并清除缓存的推送消息: ${it["payload"]}")
            // 清除缓存
            cachedPayload = null
            cachedSource = null
            cachedTimestamp = null
        }
    }
}
