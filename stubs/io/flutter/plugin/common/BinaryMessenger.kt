// Stand-in for the Flutter embedding (not served by any registry here): a messenger that keeps the
// handlers registered per channel name, so that the stand-in Dart driver can reach them.
package io.flutter.plugin.common

open class BinaryMessenger {
    val methodHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    val streamHandlers = HashMap<String, EventChannel.StreamHandler>()
}
