/*
 * Delivers frames from an ImageReader to a callback on a private handler thread, wrapping each
 * newest frame in a DetectionResult that shares one session state. It also logs the reader's
 * creation stack trace and the plane sizes of the first frame. Construction creates the reader,
 * starts the thread and then attaches the listener, in that order. release detaches the listener,
 * closes the reader on the same thread and only then stops the thread. A companion helper builds
 * strings from input through a character table, a key and methods found by reflection, and one
 * such string names the handler thread.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import com.zenmebex.liveness.sdk.customization.OzConfig
import java.lang.reflect.Method
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Owns an ImageReader whose frames are handled on a dedicated handler thread.
 * Every acquired frame is wrapped in a [DetectionResult] and passed to the callback.
 *
 * [release] stops frame delivery and blocks the caller until the ImageReader
 * has been closed on the handler thread.
 */
class FrameReaderSession(
    width: Int,
    height: Int,
    private val config: OzConfig,
    private val onResult: (DetectionResult) -> Unit,
) {
    /**
     * The thread name is written by decodeString into a one-element array and then interned; the
     * companion is initialized at class load, before this initializer runs.
     */
    private val handlerThread = HandlerThread(
        (arrayOfNulls<Any>(1).also {
            decodeString(null, TextUtils.indexOf("", '0') + 128, null, "", it)
        }[0] as String).intern()
    )
    private val imageReader: ImageReader
    /**
     * Set to true by the first frame and never reset, so plane sizes are logged once per session.
     */
    private val processing = AtomicBoolean(false)
    /**
     * The same state object goes into every DetectionResult, so results from successive frames
     * share it.
     */
    private val sessionState = DetectionResult.SessionState()

    /**
     * Read on every access; hand this surface to the frame producer after construction.
     */
    val surface: Surface get() = imageReader.surface

    /**
     * The thread must be started before its looper is read for the listener's Handler, since an
     * unstarted HandlerThread returns a null looper.
     */
    init {
        imageReader = createImageReader(width, height)
        handlerThread.start()
        imageReader.setOnImageAvailableListener(
            { reader -> handleImageAvailable(reader) },
            Handler(handlerThread.looper)
        )
    }

    fun release() {
        // Detaching first stops new frame callbacks from being queued.
        imageReader.setOnImageAvailableListener(null, null)

        val latch = CountDownLatch(1)
        // Posting the close to the handler thread queues it behind any callback already waiting
        // there, so close never runs in the middle of handleImageAvailable.
        Handler(handlerThread.looper).post {
            runCatching { imageReader.close() }
            latch.countDown()
        }
        // Waits until the close has run. Do not call this on the handler thread: the posted close
        // could never run there. Call it once, because after the thread quits, post is refused and
        // this wait would not return.
        latch.await()

        // quitSafely lets already queued messages finish, and join waits for the thread to end.
        handlerThread.quitSafely()
        handlerThread.join()
    }

    private fun createImageReader(width: Int, height: Int): ImageReader {
        // The reader can hold at most two images at once, which acquireLatestImage needs so it can
        // drop older frames.
        val reader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 2)
        logCreationStackTrace()
        return reader
    }

    private fun handleImageAvailable(reader: ImageReader) {
        // Returns null when no new frame is ready. Older pending frames are closed by
        // acquireLatestImage, so only the newest frame is handled.
        val image = reader.acquireLatestImage() ?: return
        // use closes the image after the block returns, so onResult runs on the handler thread
        // while the Image is still open.
        image.use {
            runCatching {
                // Plane sizes are reported only for the first frame
                if (processing.compareAndSet(false, true)) {
                    // Failures inside processImage stay in its Result, so they never stop the
                    // DetectionResult from being built.
                    processImage(it)
                }

                // If the DetectionResult constructor throws, onResult is skipped and the stack
                // trace is logged instead.
                DetectionResult(it, config, sessionState)
            }

                .onSuccess(onResult)
                .onFailure { e -> DiagnosticsLog.logStackTrace(e.stackTraceToString()) }

        }
    }

    /**
     * joinToString puts its default ", " separator between the "Class.method\n" entries. Any
     * failure is swallowed, so logging can never make reader creation fail.
     */
    private fun logCreationStackTrace() {
        runCatching {
            DiagnosticsLog.logStackTrace(
                Thread.currentThread().stackTrace.joinToString { "${it.className}.${it.methodName}\n" }
            )
        }
    }

    private fun processImage(image: Image): Result<Unit> {
        return runCatching {
            // remaining() counts the bytes from each buffer's current position. For YUV_420_888,
            // planes 0, 1 and 2 are Y, U and V.
            val y = image.planes[0].buffer.remaining()
            val u = image.planes[1].buffer.remaining()
            val v = image.planes[2].buffer.remaining()
            val rowStride = image.planes[0].rowStride
            // Example: a 640x480 frame logs area=307200, and y may exceed that when rowStride adds
            // padding to each row.
            val area = image.width * image.height

            DiagnosticsLog.logPlaneSizes(area, y, u, v, rowStride)
        }
    }

    private companion object {
        /**
         * Both values are set by initKeys when the companion is initialized, before any call to
         * decodeName.
         */
        private var nameSeed: Int = 0

        private var nameBytes: ByteArray? = null

        init {
            initKeys()
        }

        private fun initKeys() {
            nameBytes = ByteArray(0)
            nameSeed = 0
        }

        /** Builds a reflective method name from [nameBytes]. */
        private fun decodeName(offset: Short, seed: Byte, halfLength: Byte): String {
            var index = offset + 4
            var value = 116 - seed
            val source = nameBytes
            // The output has halfLength*2+1 chars, so halfLength 2 gives 5. The first char is 116
            // minus seed, and each later char adds nameBytes at the next index to a running value,
            // truncated to a byte.
            val length = halfLength * 2 + 1
            val bytes = ByteArray(length)

            if (source == null) {
                value += index
            }

            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                i++
                index++

                if (i == length) {
                    // Masking each byte to 0..255 keeps values above 127 as Latin-1 chars instead
                    // of negative codes.
                    return String(CharArray(bytes.size) {
                        bytes[it].toInt().and(0xFF).toChar()
                    })
                }

                value += source!![index]
            }
        }

        /**
         * When non-null, each entry is passed through a reflected method before use. The mapped
         * copy is local, so charTable itself never changes.
         */
        private var charTable: CharArray? = CharArray(0)
        private const val decodeKey = 1898751322
        /**
         * These flags choose the input. If useByteInput is true, byteString is read and must be
         * non-null. Otherwise useCharInput selects chars. If both are false, codes is used.
         */
        private var useByteInput = true
        private var useCharInput = true

        /**
         * Decodes a string from [byteString], [chars] or [codes] (checked in that
         * order of the mode flags) through [charTable] and writes it to out[0].
         */
        private fun decodeString(
            chars: String?,
            offset: Int,
            codes: IntArray?,
            byteString: String?,
            out: Array<Any?>
        ) {
            val bytes = byteString?.toByteArray(Charsets.ISO_8859_1)
            val charArray = chars?.toCharArray()
            val cursor = CharCursor()
            var table = charTable

            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    mapped[index] = try {
                        // getMaskUnix is tried first with an id. Only if it returns null is
                        // setFontUri asked for a static Method that takes one int and is named by
                        // decodeName.
                        var method: Any? = Base64Reader.getMaskUnix(-1689325443)
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtime()
                            method = Base64Reader.setFontUri(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 4373,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 44,
                                (TextUtils.getOffsetBefore("", 0) + 29075).toChar(),
                                1905239111,
                                false,
                                decodeName((nameSeed - 1).toByte().toShort(), nameSeed.toByte(), nameSeed.toByte()),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException, so rethrowing
                        // the cause shows callers the original exception.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }

            // The key is the value the reflected int method returns for decodeKey. It is
            // subtracted from every table char below.
            val key = try {
                var method: Any? = Base64Reader.getMaskUnix(-1695856741)
                if (method == null) {
                    val seed = (nameSeed - 1).toByte()
                    method = Base64Reader.setFontUri(
                        2073 - MotionEvent.axisFromString(""),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 88,
                        (View.resolveSize(0, 0) + 64399).toChar(),
                        1881805729,
                        false,
                        decodeName(seed.toShort(), (seed + 3).toByte(), nameSeed.toByte()),
                        arrayOf<Class<*>>(Integer.TYPE)
                    )
                }
                (method as Method).invoke(null, decodeKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (useByteInput) {
                // Input is read back to front: output char i comes from byte length-1-i. Bytes are
                // signed, so offset must lift them into the table's range; for example, byte -3
                // with offset 128 gives index 125.
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    decoded[cursor.position] =
                        (table!![bytes[cursor.length - 1 - cursor.position] + offset].code - key).toChar()
                    try {
                        var method: Any? = Base64Reader.getMaskUnix(13928228)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val uptime = SystemClock.uptimeMillis()
                            val seed = (nameSeed - 1).toByte()
                            method = Base64Reader.setFontUri(
                                3188 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                44 - View.resolveSize(0, 0),
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 9567).toChar(),
                                -367668450,
                                false,
                                decodeName(seed.toShort(), (-seed).toByte(), nameSeed.toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        // The resolved method steps the cursor forward
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(decoded)
                return
            }

            if (useCharInput) {
                // Same as the byte branch, except that offset is subtracted from each char's code;
                // for example, code 200 with offset 128 gives index 72.
                cursor.length = charArray!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    decoded[cursor.position] =
                        (table!![charArray[cursor.length - 1 - cursor.position].code - offset].code - key).toChar()
                    try {
                        var method: Any? = Base64Reader.getMaskUnix(13928228)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val seed = (nameSeed - 1).toByte()
                            method = Base64Reader.setFontUri(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3188,
                                45 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                                (9568 - TextUtils.indexOf("", "")).toChar(),
                                -367668450,
                                false,
                                decodeName(seed.toShort(), (-seed).toByte(), nameSeed.toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        // The resolved method steps the cursor forward
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(decoded)
                return
            }

            // The int branch also subtracts offset, but advances the cursor itself rather than
            // through a reflected method.
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            cursor.position = 0
            while (cursor.position < cursor.length) {
                decoded[cursor.position] =
                    (table!![codes[cursor.length - 1 - cursor.position] - offset].code - key).toChar()
                cursor.position++
            }
            out[0] = String(decoded)
        }
    }
}

/** Diagnostics of the frame reader, written to the SDK log. */
internal object DiagnosticsLog {
    /**
     * Every entry from this object goes to the SDK logger under this single tag.
     */
    private const val TAG = "FrameReaderSession"

    @JvmStatic
    fun logStackTrace(trace: String) = OzLivenessSDK.getLogger().log(TAG, trace)

    @JvmStatic
    fun logPlaneSizes(area: Int, y: Int, u: Int, v: Int, rowStride: Int) =
        OzLivenessSDK.getLogger().log(TAG, "area=$area y=$y u=$u v=$v rowStride=$rowStride")
}
