// Stand-in for DCloud's DCUniMPJSCallback: the mini app's side of an event's reply.
package io.dcloud.feature.unimp

fun interface DCUniMPJSCallback {
    fun invoke(data: Any?)
}
