package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

/** Registers the app's Flutter plug-ins with the engine. */
object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
    }
}
