// Stand-in for the Dart side of the app (no Dart code is in the tree): reads channel calls from a file,
// one JSON object a line, sends each to the engine and prints each reply and each event.
//   {"channel": "...", "method": "...", "args": {...}}   a method call
//   {"listen": "<event channel>", "args": "..."}          subscribe; {"cancel": ...} likewise
package io.flutter.stub

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.PrintStream

class DartDriver(
    private val engine: FlutterEngine,
    private val out: PrintStream = System.out,
    private val timeoutMs: Long = 10_000,
    /** Runs the app's pending main-thread work; the driver calls it while it waits for a reply. */
    private val idle: () -> Unit = {},
) {
    fun run(calls: File) = calls.readLines().filter { it.isNotBlank() && !it.startsWith("#") }.forEach { run(JSONObject(it)) }

    fun run(line: JSONObject) {
        val args = plain(line.opt("args"))
        when {
            line.has("listen") -> handler(line.getString("listen"))?.onListen(args, sink(line.getString("listen")))
            line.has("cancel") -> handler(line.getString("cancel"))?.onCancel(args)
            else -> call(line.getString("channel"), line.getString("method"), args)
        }
        idle()
    }

    /** Sends one call and waits for its reply; returns the line it printed. */
    fun call(channel: String, method: String, args: Any?): String {
        var reply: String? = null
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success: ${text(result)}" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error: $errorCode ${errorMessage ?: ""}".trimEnd()
            }
            override fun notImplemented() { reply = "not implemented" }
        }
        val handler = engine.dartExecutor.methodHandlers[channel]
        // As Flutter's channel does, a RuntimeException thrown by the handler is replied as error "error".
        if (handler == null) reply = "error: no handler on $channel"
        else try { handler.onMethodCall(MethodCall(method, args), result) } catch (e: RuntimeException) { reply = "error: error ${e.message ?: e}" }
        // An Error would end a real app; the driver reports it as a crash and goes on with the next call.
        catch (e: Error) { reply = "crash: $e${e.cause?.let { " caused by $it" } ?: ""}" }
        val end = System.currentTimeMillis() + timeoutMs
        while (reply == null && System.currentTimeMillis() < end) { idle(); Thread.sleep(10) }
        return "$channel.$method -> ${reply ?: "no reply"}".also { out.println(it) }
    }

    private fun handler(name: String) = engine.dartExecutor.streamHandlers[name]
        ?: null.also { out.println("$name: no stream handler") }

    private fun sink(name: String) = object : EventChannel.EventSink {
        override fun success(event: Any?) = out.println("event $name: ${text(event)}")
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
            out.println("event $name: error $errorCode ${errorMessage ?: ""}".trimEnd())
        override fun endOfStream() = out.println("event $name: end")
    }

    private fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        JSONObject.NULL -> null
        else -> v
    }

    private fun text(v: Any?): String = when (v) {
        is Map<*, *> -> JSONObject(v).toString()
        is List<*> -> JSONArray(v).toString()
        is ByteArray -> "${v.size} bytes"
        else -> v.toString()
    }
}
