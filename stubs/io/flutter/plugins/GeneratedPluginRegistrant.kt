// Stand-in for the GeneratedPluginRegistrant that the flutter tool writes: this app has no pub
// plugins, so it registers none.
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {

    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
