// Stand-in for Flutter's FlutterFragmentActivity: an Activity that makes a FlutterEngine in onCreate
// and hands it to configureFlutterEngine. No Dart VM runs and nothing is rendered here.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

/**
 * Extends Activity here, not FragmentActivity as Flutter's does.
 */
open class FlutterFragmentActivity : Activity() {

    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    }

    override fun onDestroy() {
        flutterEngine?.destroy()
        super.onDestroy()
    }
}
