/*
 * Collects log lines and journal events from callers and moves them through two blocking queues to
 * background coroutines: one writes lines to a log file, the other serializes events, stores them
 * encrypted in LogStorage and can forward them. start launches both coroutines once per instance
 * and then starts a LogsUploader over the same storage. log feeds the line queue, Logcat and the
 * journal according to the current logging settings; logJournal filters events by level, notifies
 * observers and queues them. Session, analysis and container ids are copied into each event when
 * it is built, so setting them later does not change events already queued.
 */
package com.zenmebex.internal

import android.content.Context
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.core.StatusListener
import com.zenmebex.liveness.sdk.exceptions.OzException
import com.zenmebex.liveness.sdk.logging.OzLogging
import java.io.BufferedWriter
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.text.DateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

class ErrorLogger(private val scope: CoroutineScope, private val settings: DispatcherProvider) {
    /**
     * A random UUID at construction; it also seeds analysisId, so both ids are equal until
     * setAnalysisId is called.
     */
    private var sessionId = UUID.randomUUID().toString()
    private var analysisId = sessionId

    /**
     * Read and written only inside the synchronized block in start, which makes the check-and-set
     * a single step.
     */
    @Volatile
    private var initialized = false
    /**
     * Held so clear can cancel the current file writer and wait for it before a new one starts.
     */
    private var writerJob: Job? = null
    /**
     * Unbounded, so put in log never blocks the caller; entries wait here until the file writer
     * takes them.
     */
    private val pending = LinkedBlockingQueue<Pair<String, String>>()
    /**
     * Drained by the coroutine started in launchUploader; like pending, it is unbounded.
     */
    private val events = LinkedBlockingQueue<LogEvent>()
    private var containerId: String? = null
    /**
     * When true, each event the storage loop handles is also sent through the container builder
     * under the sessionId current at that moment.
     */
    private var onError = false
    /**
     * Replaced from any thread by applySettings and read on every log call, hence volatile.
     */
    @Volatile
    private var logging = OzLogging()
    private var logLevel = LogLevel.INFO

    fun applySettings(logging: OzLogging) {
        this.logging = logging
    }

    fun getLogging(): OzLogging = logging

    fun setLevel(level: LogLevel) {
        this.logLevel = level
    }

    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }

    fun getSessionId(): String = sessionId

    fun setAnalysisId(analysisId: String) {
        this.analysisId = analysisId
    }

    /**
     * Only the first call does any work; later calls return before creating a second storage,
     * worker set or uploader.
     */
    fun start(context: Context) {
        synchronized(this) {
            if (initialized) return
            initialized = true
        }
        val logger = LogStorage(context)
        // The storage worker and the uploader share this one LogStorage instance.
        launchUploader(logger)
        val logsUploader = LogsUploader(scope, settings, logger)
        logsUploader.startUploading()
    }

    /**
     * Starts the file writer first, then a loop that turns queued events into encrypted storage
     * records.
     */
    private fun launchUploader(logger: LogStorage) {
        startFileWriter()
        scope.launch(settings.dispatcher) {
            while (isActive) {
                // take blocks the dispatcher thread until an event arrives, so cancellation is
                // noticed only after the next event is handled.
                val event = events.take()
                // A failure in serializing, sending, encrypting or saving drops only that event;
                // the loop keeps running.
                runCatching {
                    val eventJson = GsonProvider.gson().toJson(event)
                    // onError is read per event, so toggling it affects the next event taken, not
                    // events already stored.
                    if (onError) {
                        OzLivenessSDK.containerBuilder.sendEvent(sessionId, eventJson)
                    }
                    // Events are stored locally as Base64 of the encrypted Base64 JSON.
                    val encoded = Base64.encode(eventJson.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                    val encrypted = Base64.encode(LogEncryption.encryptLogData(encoded), Base64.DEFAULT)
                    // Each record is stored under the event's own timestamp, which may be a
                    // caller-supplied value from logError.
                    logger.save(event.timestamp, String(encrypted, Charsets.UTF_8))
                }
                // Lets other coroutines on the dispatcher run and gives cancellation a chance
                // between events.
                yield()
            }
        }
    }

    // Writes queued lines to the log file; the file is opened on the first line and retried while it fails.
    private fun startFileWriter() {
        // Assigned before the loop starts, so clear can cancel this job.
        writerJob = scope.launch(settings.dispatcher) {
            // Stays null until opening succeeds; every new line retries the open, and lines taken
            // while it fails are dropped.
            var output: Pair<BufferedWriter, FileDescriptor>? = null
            while (isActive) {
                val (tag, line) = pending.take()
                if (output == null) {
                    output = runCatching {
                        // FileOutputStream without an append flag truncates the file, so each new
                        // writer starts with an empty file.
                        val stream = FileOutputStream(LogFileProvider.logFile())
                        BufferedWriter(OutputStreamWriter(stream)) to stream.fd
                    }.getOrNull()
                }
                // Each written line is the formatted date, a separator, the tag, another separator
                // and the line; both separators come from decodeChars.
                output?.let { (writer, descriptor) ->
                    runCatching {
                        val builder = StringBuilder().append(dateFormat.format(Date()))
                        builder.append(
                            decodeChars(
                                1 - SystemClock.elapsedRealtime().sign, "", "",
                                (58726 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(), ""
                            )
                        ).append(tag)
                        builder.append(
                            decodeChars(View.getDefaultSize(0, 0), "", "", (6611 - android.graphics.Color.alpha(0)).toChar(), "")
                        ).append(line)
                        // Flushing and syncing after every line puts each line on disk before the
                        // next one is taken, at the cost of one sync per line.
                        writer.write(builder.toString())
                        writer.newLine()
                        writer.flush()
                        descriptor.sync()
                    }
                }
                // Gives cancellation from clear a point to take effect between lines.
                yield()
            }
        }
    }

    /**
     * Prefixes the message with the calling thread's description and a decoded separator; that
     * prefixed line, not the raw message, is what Logcat, the file and the journal receive.
     */
    fun log(tag: String, message: String) {
        val line = "" + Thread.currentThread() +
            decodeText(intArrayOf(36238468, -1688573805), TextUtils.getOffsetBefore("", 0) + 2) + message
        if (logging.allowDefaultLogging) Log.d(tag, line)
        if (logging.allowFileLogging) {
            // Queued only when file logging is allowed; turning it off later does not remove lines
            // already queued.
            pending.put(Pair(tag, line))
        }
        // The comparison tag is decoded again on every call; lines logged under that tag reach
        // Logcat and the file but never the journal.
        if (tag != decodeText(intArrayOf(), 5 - TextUtils.lastIndexOf("", '0', 0, 0))) {
            logJournal(LogEvent.Type.LOG, LogEvent.Data(message = line))
        }
    }

    /**
     * Records an ERROR event; a given timestamp replaces the current time both in the event and as
     * its storage key.
     */
    fun logError(message: String? = null, error: LogEvent.Data.ErrorInfo? = null, timestamp: Long? = null) {
        logJournal(LogEvent.Type.ERROR, LogEvent.Data(message = message, error = error), timestamp)
    }

    /**
     * Builds the event with a fresh UUID and the current ids, maps its type to a level (LOG to
     * DEBUG, ERROR to ERROR, anything else to INFO) and drops it unless force is set or logLevel
     * allows that level.
     */
    fun logJournal(
        type: LogEvent.Type,
        data: Any?,
        timestamp: Long? = null,
        force: Boolean = false,
        notify: Boolean = true
    ) {
        val event = LogEvent(
            UUID.randomUUID().toString(),
            timestamp ?: System.currentTimeMillis(),
            type.value,
            data,
            sessionId,
            analysisId,
            containerId
        )
        val level = when (event.type) {
            LogEvent.Type.LOG.value -> LogLevel.DEBUG
            LogEvent.Type.ERROR.value -> LogLevel.ERROR
            else -> LogLevel.INFO
        }
        if (!force && !logLevel.allows(level)) return
        // notify only controls observers; an event that passes the level check is queued for
        // storage either way.
        if (notify) {
            val journalObserver = logging.journalObserver
            val eventObserver = logging.eventObserver
            if (journalObserver != null || eventObserver != null) {
                // Observers get the JSON on a separate coroutine, so they may see an event after
                // later log calls have returned; both observers get the same string.
                scope.launch(settings.dispatcher) {
                    val eventJson = GsonProvider.gson().toJson(event)
                    journalObserver?.update(eventJson)
                    eventObserver?.update(eventJson)
                }
            }
        }
        events.put(event)
    }

    /**
     * Bypasses the level filter, observers, queue and local storage; the single event goes
     * straight to the service, and the call suspends until the service answers, with the success
     * flag discarded.
     */
    suspend fun uploadEvent(type: LogEvent.Type, data: LogEvent.Data) {
        uploadEvents(
            listOf(
                LogEvent(
                    UUID.randomUUID().toString(),
                    System.currentTimeMillis(),
                    type.value,
                    data,
                    sessionId,
                    analysisId,
                    containerId
                )
            )
        )
    }

    fun setOnError(isEnabled: Boolean) {
        this.onError = isEnabled
    }

    /**
     * Only events created after this call carry the new id.
     */
    fun setContainerId(id: String?) {
        containerId = id
    }

    /**
     * Reads the whole file as one string in a charset whose name is decoded at runtime; any
     * failure, such as a missing file or unknown charset, yields an empty string.
     */
    fun getLog(): String = runCatching {
        String(LogFileProvider.logFile().readBytes(), Charset.forName(decodeText(intArrayOf(), 5 - (ViewConfiguration.getTouchSlop() shr 8))))
    }.getOrDefault("")

    // Restarting the writer reopens the log file from scratch.
    fun clear() {
        // Cancels the current writer and waits for it to finish; invokeOnCompletion then starts a
        // new writer even if this coroutine was itself cancelled.
        scope.launch(settings.dispatcher) {
            writerJob?.cancelAndJoin()
            // Lines still in pending are not dropped here; the new writer takes them and writes
            // them into the reopened file.
            writerJob = null
        }.invokeOnCompletion { startFileWriter() }
    }

    companion object {
        /**
         * Shared by every instance; it uses the default locale, a short date and a medium time.
         */
        private val dateFormat: DateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM)

        // Tables and keys of the runtime string decoders below.
        private val keyTable: IntArray? = intArrayOf()
        private val keyNameBytes: ByteArray? = byteArrayOf()
        private val charNameBytes: ByteArray? = byteArrayOf()
        private const val DECODE_KEY = -3308918158072343438L
        private const val DECODE_OFFSET = 1967264882
        private const val DECODE_SEED = '\u98e6'
        private val DECODE_MASK = 0xd2145c7775421472uL.toLong()

        // Hidden call: the key pair -1571076259/1571076261 stands for logger.log(tag, message) on args[0..2].
        @JvmStatic
        fun dispatch(noiseA: Int, keyA: Int, noiseB: Int, args: Array<Any?>, noiseC: Int, noiseD: Int, keyB: Int): Any? {
            // The result depends only on keyA and keyB; any other pair throws
            // NoSuchMethodException carrying keyA.
            if (keyA == -1571076259 && keyB == 1571076261) {
                (args[0] as ErrorLogger).log(args[1] as String, args[2] as String)
                return null
            }
            throw NoSuchMethodException(keyA.toString())
        }

        /**
         * Forwards every argument unchanged to dispatch, so it accepts the same key pair and
         * throws on the same mismatches.
         */
        @JvmStatic
        fun log(noiseA: Int, keyA: Int, noiseB: Int, args: Array<Any?>, noiseC: Int, noiseD: Int, keyB: Int): Any? =
            dispatch(noiseA, keyA, noiseB, args, noiseC, noiseD, keyB)

        /**
         * Another unchanged forward to dispatch.
         */
        @JvmStatic
        fun call(noiseA: Int, keyA: Int, noiseB: Int, args: Array<Any?>, noiseC: Int, noiseD: Int, keyB: Int): Any? =
            dispatch(noiseA, keyA, noiseB, args, noiseC, noiseD, keyB)

        /**
         * Turns the service callback into a suspend result: true on success, false on any
         * OzException; the caller stays suspended until one callback fires.
         */
        private suspend fun uploadEvents(list: List<LogEvent>): Boolean = suspendCoroutine { continuation ->
            OzLivenessSDK.service.uploadEvents(list, object : StatusListener<Unit> {
                override fun onSuccess(result: Unit) {
                    continuation.resume(true)
                }

                override fun onError(error: OzException) {
                    continuation.resume(false)
                }
            })
        }

        /**
         * Looks up a reflected static method by id, loads it on a cache miss and invokes it with
         * value; rethrowing the cause strips the InvocationTargetException wrapper that reflection
         * adds.
         */
        private fun transformKey(value: Int): Int {
            try {
                var method = MethodCache.get(135063419)
                if (method == null) {
                    method = MethodCache.load(
                        1799 - (ViewConfiguration.getTouchSlop() shr 8),
                        SystemClock.elapsedRealtime().sign + 84,
                        (SystemClock.uptimeMillis().sign - 1).toChar(),
                        -489835711, false, keyMethodName(3, -1, 0),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                return (method as Method).invoke(null, value) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Decodes text blockwise: each pair of ints is split into four 16-bit chars, joined into
         * two 32-bit halves, run through 16 rounds with subkeys derived from keyTable, then
         * written back as four chars; length chars of the output are kept.
         */
        private fun decodeText(data: IntArray, length: Int): String {
            val state = BlockCipherState()
            val block = CharArray(4)
            val out = CharArray(data.size * 2)
            var sizeSource = keyTable
            if (sizeSource != null) {
                val transformed = IntArray(sizeSource.size)
                for (i in sizeSource.indices) {
                    transformed[i] = transformKey(sizeSource[i])
                }
                sizeSource = transformed
            }
            // Subkeys are as many as keyTable entries; each entry first passes through
            // transformKey.
            val size = sizeSource!!.size
            val subkeys = IntArray(size)
            var keys = keyTable
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    transformed[i] = transformKey(keys[i])
                }
                keys = transformed
            }
            System.arraycopy(keys, 0, subkeys, 0, size)
            state.index = 0
            // Nothing in this loop increments state.index directly, so the loop ends only through
            // the reflected call at the end of each block.
            while (state.index < data.size) {
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Subkeys are reordered before the rounds and again after each block, so every
                // block starts from the same order.
                BlockCipherState.swapKeys(subkeys)
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    // Each round xors the left half with its subkey, passes it through feistel,
                    // and the reflected call combines that result with the state to form the new
                    // right half.
                    val mixed = BlockCipherState.feistel(state.left)
                    val next = try {
                        var method = MethodCache.get(-1001374723)
                        if (method == null) {
                            method = MethodCache.load(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2470,
                                42 - MotionEvent.axisFromString(""),
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                781283271, false, keyMethodName(2, -1, 0),
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // Undoes the swap from the last round before the final whitening with subkeys 16
                // and 17.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor subkeys[16]
                state.left = state.left xor subkeys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.swapKeys(subkeys)
                // Every two input ints yield four output chars at twice the input index.
                out[state.index * 2] = block[0]
                out[state.index * 2 + 1] = block[1]
                out[state.index * 2 + 2] = block[2]
                out[state.index * 2 + 3] = block[3]
                try {
                    var method = MethodCache.get(-2063145078)
                    if (method == null) {
                        method = MethodCache.load(
                            1523 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            41 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (TextUtils.indexOf("", '0') + 35847).toChar(),
                            1875358640, false, keyMethodName(0, -1, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out, 0, length)
        }

        /**
         * Produces one char per data char: a rotor copied from seed, with its first char xored
         * with mask, and a table copied from key, with its third char shifted by offset, both
         * change at every step.
         */
        private fun decodeChars(offset: Int, key: String, seed: String, mask: Char, data: String): String {
            val encoded = data.toCharArray()
            val seedChars = seed.toCharArray()
            val keyChars = key.toCharArray()
            val state = CharCipherState()
            val rotor = seedChars.copyOf()
            val table = keyChars.copyOf()
            rotor[0] = (rotor[0].code xor mask.code).toChar()
            table[2] = table[2] + offset
            val decoded = CharArray(encoded.size)
            state.index = 0
            while (state.index < encoded.size) {
                try {
                    var first = MethodCache.get(2041468518)
                    if (first == null) {
                        first = MethodCache.load(
                            ImageFormat.getBitsPerPixel(0) + 5370,
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 40,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 5590).toChar(),
                            -1821441444, false, charMethodName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    // Two reflected calls read a table index and a rotor index from the state for
                    // this step.
                    val left = (first as Method).invoke(null, state) as Int
                    var second = MethodCache.get(292433533)
                    if (second == null) {
                        second = MethodCache.load(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 4606,
                            View.MeasureSpec.getMode(0) + 46,
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 26522).toChar(),
                            -72385977, false, charMethodName(52, 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    val right = (second as Method).invoke(null, state) as Int
                    // The rotor char for index modulo 4 is scaled by a fixed factor and passed
                    // with the table char to a call that updates state, including state.value.
                    val product = rotor[state.index % 4].code * 32718
                    val tableChar = table[left]
                    var third = MethodCache.get(-913819564)
                    if (third == null) {
                        third = MethodCache.load(
                            KeyEvent.keyCodeFromString("") + 405,
                            42 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (17866 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (third as Method).invoke(null, state, product, tableChar.code)
                    val nextProduct = rotor[right].code * 32718
                    val nextTableChar = table[left]
                    var fourth = MethodCache.get(-140328202)
                    if (fourth == null) {
                        fourth = MethodCache.load(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 2470,
                            SystemClock.elapsedRealtime().sign + 42,
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            493065932, false, charMethodName(51, 0, 0),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    // The table entry at the rotor index is replaced by the reflected call's char
                    // result, and the rotor entry by the new state.value.
                    val swapped = (fourth as Method).invoke(null, nextProduct, nextTableChar.code) as Char
                    table[right] = swapped
                    rotor[right] = state.value
                    // The constant part of this xor is the same for every char; only the rotor
                    // char and the input char vary.
                    val code = rotor[right].code.toLong() xor
                        encoded[state.index].code.toLong() xor
                        (DECODE_KEY xor DECODE_MASK) xor
                        (DECODE_OFFSET.toLong() xor DECODE_MASK).toInt().toLong() xor
                        (DECODE_SEED.code.toLong() xor DECODE_MASK).toInt().toChar().code.toLong()
                    decoded[state.index] = code.toInt().toChar()
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.index++
            }
            return String(decoded)
        }

        /**
         * Builds a name one byte per char, starting from 70 minus s and subtracting table bytes;
         * with i1 0, as every call passes, the loop returns after the first byte without reading
         * the table.
         */
        private fun keyMethodName(s: Int, i: Int, i1: Int): String {
            var position = i + 4
            val bytes = keyNameBytes
            val last = i1 * 3
            var value = 70 - s
            val out = ByteArray(last + 1)
            var index = -1
            if (bytes == null) {
                value = -value + position
                index = -1
            }
            while (true) {
                index++
                out[index] = value.toByte()
                position++
                if (index == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value = -bytes!![position] + value
            }
        }

        /**
         * Like keyMethodName but starting from 117 minus i and adding table bytes; with s 0, as
         * every call passes, the result is one char and the table is not read.
         */
        private fun charMethodName(i: Int, i1: Int, s: Int): String {
            val bytes = charNameBytes
            val doubled = s * 2
            var value = 117 - i
            var position = 4 - i1 * 3
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index: Int
            if (bytes == null) {
                value = last + value
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                out[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                value += bytes!![position]
                position++
                index = next
            }
        }
    }
}

/**
 * SdkLogger, EventLogger and StaticDispatcher are plain aliases for ErrorLogger and add no
 * behavior.
 */
typealias SdkLogger = ErrorLogger
typealias EventLogger = ErrorLogger
typealias StaticDispatcher = ErrorLogger
