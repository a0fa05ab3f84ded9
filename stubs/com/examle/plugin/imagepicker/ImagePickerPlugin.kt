// Stand-in for the app's image picker Flutter plugin: there is no device gallery here, so it
// only attaches to and detaches from the engine, and logs that.
package com.examle.plugin.imagepicker

import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin

class ImagePickerPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("ImagePickerPlugin", "attached to engine")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("ImagePickerPlugin", "detached from engine")
    }
}
