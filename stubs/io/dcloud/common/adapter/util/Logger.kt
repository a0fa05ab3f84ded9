// Stand-in for DCloud's Logger: its lines go to android.util.Log.
package io.dcloud.common.adapter.util

object Logger {

    @JvmStatic
    fun e(message: String) {
        android.util.Log.e("DCloud", message)
    }
}
