/*
 * Lazily starts three named HandlerThreads (monitor, log and dump), wraps each looper and the main
 * looper in a Handler, and posts or removes Runnables on them. Each looper is built once, under a
 * lock on the ThreadHandlers class, with a double check of its volatile field. Handlers are
 * created unlocked on first post. Removal exists only for the monitor and main handlers, and it
 * does nothing before their first post.
 */
package com.tencent.bugly.proguard

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

class ThreadHandlers {

  companion object {

    @Volatile
    private var monitorLooper: Looper? = null
    @Volatile
    private var logLooper: Looper? = null
    @Volatile
    private var dumpLooper: Looper? = null
    @Volatile
    private var mainHandler: Handler? = null
    @Volatile
    private var monitorHandler: Handler? = null
    @Volatile
    private var dumpHandler: Handler? = null
    @Volatile
    private var logHandler: Handler? = null

    @JvmStatic
    fun isOnMonitorThread(): Boolean {
      // Calling this starts the monitor thread if it is not yet running.
      return Thread.currentThread() == obtainMonitorLooper().thread
    }

    @JvmStatic
    fun postToLog(task: Runnable) {
      if (logHandler == null) {
        logHandler = Handler(obtainLogLooper())
      }
      // Log tasks always get a zero delay.
      postWithDelay(task, 0L, logHandler)
    }

    // A zero delay posts immediately; otherwise the task is posted delayed.
    fun postWithDelay(task: Runnable, delay: Long, handler: Handler?) {
      if (delay == 0L) {
        handler?.post(task)
      } else {
        handler?.postDelayed(task, delay)
      }
    }

    @JvmStatic
    fun postToMain(task: Runnable, delay: Long) {
      if (mainHandler == null) {
        mainHandler = Handler(Looper.getMainLooper())
      }
      postWithDelay(task, delay, mainHandler)
    }

    @JvmStatic
    fun postToMonitor(task: Runnable, delay: Long) {
      if (monitorHandler == null) {
        monitorHandler = Handler(obtainMonitorLooper())
      }
      postWithDelay(task, delay, monitorHandler)
    }

    @JvmStatic
    fun postToDump(task: Runnable, delay: Long) {
      if (dumpHandler == null) {
        dumpHandler = Handler(obtainDumpLooper())
      }
      postWithDelay(task, delay, dumpHandler)
    }

    @JvmStatic
    fun removeFromMonitor(task: Runnable) {
      // Only the same Runnable instance that was given to postToMonitor is removed.
      monitorHandler?.removeCallbacks(task)
    }

    @JvmStatic
    fun removeFromMain(task: Runnable) {
      mainHandler?.removeCallbacks(task)
    }

    @JvmStatic
    fun obtainMonitorLooper(): Looper {
      if (monitorLooper == null) {
        synchronized(ThreadHandlers::class.java) {
          // This second check, made inside the lock, stops two threads that both saw null from
          // each starting a HandlerThread.
          if (monitorLooper == null) {
            val monitorThread = HandlerThread("RMonitor_Monitor")
            monitorThread.start()
            // getLooper waits until the started thread has prepared its looper, which is why start
            // must come first; before start it would return null.
            monitorLooper = monitorThread.looper
          }
        }
      }
      return monitorLooper!!
    }

    fun obtainLogLooper(): Looper {
      if (logLooper == null) {
        synchronized(ThreadHandlers::class.java) {
          if (logLooper == null) {
            val logThread = HandlerThread("RMonitor_Log")
            logThread.start()
            logLooper = logThread.looper
          }
        }
      }
      return logLooper!!
    }

    fun obtainDumpLooper(): Looper {
      if (dumpLooper == null) {
        synchronized(ThreadHandlers::class.java) {
          if (dumpLooper == null) {
            val dumpThread = HandlerThread("RMonitor_Dump")
            dumpThread.start()
            dumpLooper = dumpThread.looper
          }
        }
      }
      return dumpLooper!!
    }
  }
}
