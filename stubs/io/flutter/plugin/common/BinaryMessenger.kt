// Stand-in for Flutter's BinaryMessenger. There is no Dart VM here, so calls stay in process: a
// Dart-side call (callFromDart) reaches the handler that a MethodChannel set on this messenger, and
// a call from native code reaches dartSide, which the launcher or a test sets, and whose reply goes
// back to the caller's Result.
package io.flutter.plugin.common

/**
 * A class here, whereas Flutter's BinaryMessenger is an interface.
 */
class BinaryMessenger {

    internal val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
    /** False once its engine is destroyed: calls from native code are then dropped, as Flutter drops them. */
    internal var attached = true

    /** A call made by the Dart side on [channel]; no handler there answers notImplemented. */
    fun callFromDart(channel: String, method: String, arguments: Any?, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        handler.onMethodCall(MethodCall(method, arguments), result)
    }

    companion object {
        /** The Dart side: each call from native code with its channel; null answers notImplemented. */
        @JvmStatic
        var dartSide: ((channel: String, call: MethodCall, result: MethodChannel.Result) -> Unit)? = null
    }
}
