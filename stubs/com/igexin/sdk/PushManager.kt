// Stand-in for Getui's push SDK: no push service is reached here. It makes a client id once per
// install, records click reports, and logs its calls through the debug logger that the app sets.
package com.igexin.sdk

import android.content.Context
import java.util.UUID

class PushManager private constructor() {

    private var logger: ((String) -> Unit)? = null
    /** The click reports taken: taskId, messageId and actionId. */
    val feedbackReports = ArrayList<Triple<String, String, Int>>()

    fun setDebugLogger(context: Context, logger: (String) -> Unit) {
        this.logger = logger
        log("debug logger set for ${context.packageName}")
    }

    fun getClientid(context: Context): String {
        val prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE)
        val clientId = prefs.getString("clientid", null)
            ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("clientid", it).apply() }
        log("getClientid: $clientId")
        return clientId
    }

    /** Taken, and true, unless the task or message id is empty. */
    fun sendFeedbackMessage(context: Context, taskId: String, messageId: String, actionId: Int): Boolean {
        val taken = taskId.isNotEmpty() && messageId.isNotEmpty()
        if (taken) feedbackReports.add(Triple(taskId, messageId, actionId))
        log("sendFeedbackMessage taskId=$taskId messageId=$messageId actionId=$actionId taken=$taken")
        return taken
    }

    private fun log(message: String) {
        logger?.invoke("[GT-PUSH] $message")
    }

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance(): PushManager = instance
    }
}
