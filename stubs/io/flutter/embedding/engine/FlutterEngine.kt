// Stand-in for Flutter's FlutterEngine: no Dart VM runs here. Its dart executor's messenger carries
// channel calls in process, and its plugin registry attaches plugins and detaches them on destroy.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {

    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry()
    private val binding = FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger)

    fun destroy() {
        plugins.removeAll()
        dartExecutor.binaryMessenger.attached = false
    }

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }

    inner class PluginRegistry {
        private val attached = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

        fun add(plugin: FlutterPlugin) {
            // A second plugin of the same class replaces the first here without detaching it,
            // whereas Flutter's engine keeps the first and ignores the second.
            attached[plugin.javaClass] = plugin
            plugin.onAttachedToEngine(binding)
        }

        fun has(pluginClass: Class<out FlutterPlugin>): Boolean = attached.containsKey(pluginClass)

        fun removeAll() {
            attached.values.forEach { it.onDetachedFromEngine(binding) }
            attached.clear()
        }
    }
}
