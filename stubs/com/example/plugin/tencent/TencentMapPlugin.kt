// Stand-in for the app's Tencent map Flutter plugin: the map SDK's renderer can't run here, so it
// only attaches to and detaches from the engine, and logs that.
package com.example.plugin.tencent

import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin

class TencentMapPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("TencentMapPlugin", "attached to engine")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Log.d("TencentMapPlugin", "detached from engine")
    }
}
