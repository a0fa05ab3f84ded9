/*
 * Keeps the 30 most recent page and activity events as timestamped strings in a ring buffer and
 * reads them back newest first. The enter, exit, resumed and destroyed callbacks call recordEvent,
 * which builds one line and passes it to addEntry. onCreated and onPaused record nothing.
 * collectEntries walks the slots backward from the latest write.
 */
package com.tencent.bugly.proguard

import android.text.TextUtils
import java.util.Date
import org.json.JSONArray

class PageTrackerImpl : PageTracker, LifecycleListener {

    private var writeIndex = 0
    private val dateFormatHolder = ThreadLocalDateFormat()
    /**
     * 操作队列
     */
    private val entries = Array(30) { "" }

    private fun addEntry(entry: String) {
        // The slot is the running count mod 30, so writeIndex 31 writes slot 1 and overwrites the
        // oldest entry.
        val index = this.writeIndex++ % 30
        if (index in 0 until 30) {
            entries[index] = entry
        }
        // If the counter wraps to a negative value, counting restarts at slot 0.
        if (this.writeIndex < 0) {
            this.writeIndex = 0
        }
    }

    /**
     * 从最新到最旧遍历最近 30 条记录
     */
    fun collectEntries(stack: JSONArray?, body: ArrayList<String>?) {
        try {
            // end limits the walk to at most 30 items. With writeIndex 45, the walk goes from 44
            // down to 15. With writeIndex 0, index is -1, so nothing is collected.
            val end = if (this.writeIndex > 30) this.writeIndex - 30 else 0
            var index = this.writeIndex - 1
            if (index >= end) {
                while (true) {
                    val i = index % 30
                    if (i in 0 until 30) {
                        val item = entries[i]
                        // Either target may be null. body gets each entry followed by a newline.
                        body?.add(item)
                        body?.add("\n")
                        stack?.put(item)
                    }
                    if (index == end) {
                        break
                    }
                    index--
                }
            }
        } catch (e: Throwable) {
            LogUtil.instance.logException("OperationLog", e)
        }
    }

    override fun onEnter(name: String?) {
        name?.also { recordEvent(it, "", "enter") }

    }

    override fun onExit(name: String?) {
        name?.also { recordEvent(it, "", "exit") }

    }

    override fun onCreated(activity: Any?) {

    }

    override fun onPaused(activity: Any?) {

    }

    override fun onResumed(activity: Any?) {
        activity?.also {
            // The hashCode is used as the id, which tells apart instances of the same class.
            val className = it::class.java.name
            val hashCode = it.hashCode().toString()
            recordEvent(className, hashCode, "resumed")
        }

    }

    override fun onDestroyed(activity: Any?) {
        activity?.also {
            val className = it::class.java.name
            val hashCode = it.hashCode().toString()
            recordEvent(className, hashCode, "destroyed")
        }

    }

    /**
     * 写入操作列表
     *
     * @param className 类名
     * @param id        id
     * @param method    方法
     */
    fun recordEvent(className: String, id: String, method: String) {
        val format = dateFormatHolder.get()
        // If the holder yields no formatter, the template prints "null" as the date.
        val dateString = format?.format(Date())

        // An empty className gives "date app switch to enter". An empty id gives "date Foo exit".
        // Otherwise the line reads "date Foo{123} resumed".
        val record = when {
            TextUtils.isEmpty(className) -> {
                "${dateString} app switch to ${method}"
            }
            TextUtils.isEmpty(id) -> {
                "$dateString $className $method"
            }
            else -> {
                "$dateString $className{$id} $method"
            }
        }
        addEntry(record)
    }
}
