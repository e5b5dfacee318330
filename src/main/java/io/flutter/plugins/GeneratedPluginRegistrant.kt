package io.flutter.plugins

import com.zenmebex.liveness.zenmebex_flutter_plugin.ZenmebexFlutterPlugin
import io.flutter.embedding.engine.FlutterEngine

/** Registers the app's Flutter plug-ins with the engine. */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(ZenmebexFlutterPlugin())
    }
}
