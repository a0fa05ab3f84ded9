// Stand-in for Flutter's MethodChannel, over the in-process BinaryMessenger of this folder.
package io.flutter.plugin.common

/**
 * There is no codec here, so arguments pass through as plain objects, whereas Flutter's channel
 * encodes them with StandardMethodCodec by default.
 */
class MethodChannel(private val messenger: BinaryMessenger, val name: String) {

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        if (handler == null) messenger.handlers.remove(name) else messenger.handlers[name] = handler
    }

    /** Sends a call to the Dart side; its reply, if any is wanted, comes back to [callback]. */
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        if (!messenger.attached) return
        val dart = BinaryMessenger.dartSide ?: return callback?.notImplemented() ?: Unit
        dart(name, MethodCall(method, arguments), callback ?: object : Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
    }
}
