// Stand-in for Flutter's io.flutter.Log (its a and b are the debug and error levels): Flutter's
// engine can't run here, so the lines go to android.util.Log.
package io.flutter

object Log {

    @JvmStatic
    fun a(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }

    @JvmStatic
    fun b(tag: String, message: String) {
        android.util.Log.e(tag, message)
    }
}
