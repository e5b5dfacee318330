/*
 * Scores a bitmap with a TensorFlow Lite interpreter. score hands the bitmap to inferScore, which
 * waits for the interpreter from loadInterpreter, fits the bitmap to the input tensor's width and
 * height, converts it with BitmapTensorConverter and returns the first float of the output. The
 * model name is not stored as text but rebuilt on each read by decode, which turns each source
 * char into a new char through a method fetched via ReflectionCache and then may rotate and
 * reverse the result. The decode loops rely on a reflected method to advance the shared
 * DecodeState index, and methodName supplies the names of those methods.
 */
package com.zenmebex.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.FloatBuffer
import java.util.concurrent.TimeUnit
import org.tensorflow.lite.Interpreter

class BitmapScoreModel(logger: EventLogger) : InterpreterModel<Bitmap, Float>(logger) {

    private val manager = BitmapTensorConverter

    override fun score(liveArg: Bitmap): Float = inferScore(liveArg)

    // Runs the model on the bitmap; falls back to 1.0 when no interpreter or bitmap is available.
    private fun inferScore(liveArg: Bitmap?): Float {
        // Waits at most five seconds for the interpreter; a null result ends scoring with the
        // neutral score 1.0 before any tensor is read.
        val runner = loadInterpreter().get(5L, TimeUnit.SECONDS) as Interpreter?
        if (runner == null) {
            return 1.0f
        }
        // Index 2 of the input shape is read as width and index 1 as height, which fits a batch,
        // height, width, channels layout.
        val width = runner.getInputTensor(0).shape()[2]
        val height = runner.getInputTensor(0).shape()[1]
        if (liveArg == null) {
            return 1.0f
        }
        // Room for four floats is allocated, but only the first is returned.
        val output = FloatBuffer.allocate(4)
        val resized: Bitmap
        // A bitmap no larger than the input on both sides is stretched to exactly width by height
        // without filtering, for example 100x80 into 224x224. If either side is larger, say
        // 300x200, it goes to centerCrop, which takes height before width.
        if (liveArg.height <= height) {
            if (liveArg.width <= width) {
                resized = Bitmap.createScaledBitmap(liveArg, width, height, false)
            } else {
                resized = BitmapResizer.centerCrop(liveArg, height, width)
            }
        } else {
            resized = BitmapResizer.centerCrop(liveArg, height, width)
        }
        runner.run(BitmapTensorConverter.toFloatPixels(resized), output)
        // An absolute read of index 0, so the buffer position left by run does not matter.
        return output.get(0)
    }

    override val modelName: String
        get() {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // The key added to every source char and the rotation amount both come from fixed
            // values mixed with platform constants.
            val key = -16777073 - Color.rgb(0, 0, 0)
            val shift = 5 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val result = arrayOfNulls<Any>(1)
            // The length passed is 27 plus the sign of the elapsed-time reading, so it is 28
            // whenever the clock reading is positive.
            decode(
                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 27,
                true,
                key,
                "",
                shift,
                result
            )
            // Interning returns the canonical instance, so repeated reads yield the same String
            // object.
            return (result[0] as String).intern()
        }

    companion object {
        /**
         * Byte table read by methodName; when it is null, methodName lowers its starting byte by
         * the name length.
         */
        private var nameTable: ByteArray? = byteArrayOf()
        /**
         * Passed as the second argument to every char transform call.
         */
        private val charKey = 1255640606

        // Decodes an obfuscated literal into result[0]: shifts each char by the key, transforms it and
        // advances the index through reflectively loaded methods, then optionally rotates and reverses.
        private fun decode(length: Int, reverse: Boolean, key: Int, source: String?, shift: Int, result: Array<Any?>) {
            val chars = source?.toCharArray()
            val state = DecodeState()
            var decoded = CharArray(length)
            state.index = 0
            // The loop never increments state.index itself. It ends only because the reflected
            // advance method moves the index forward, so a method that fails to do so leaves it
            // spinning.
            while (state.index < length) {
                // A null source throws here through the non-null assertion, and a source shorter
                // than length fails at the first missing index.
                state.current = chars!![state.index]
                // The sum is cut to 16 bits by toChar, so large keys wrap around.
                decoded[state.index] = (key + state.current.code).toChar()
                val position = state.index
                val c = decoded[position]
                val transformed = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = charKey
                    args[0] = c.code
                    // The transform Method is cached under a fixed id and loaded only on a miss,
                    // using a name from methodName and two int parameters. It is then called
                    // statically with the char code and charKey, and its Char result replaces the
                    // char.
                    var transform = ReflectionCache.lookup(2116983379)
                    if (transform == null) {
                        val first = ((Process.getThreadPriority(0) + 20) shr 6) + 5326
                        val second = 42 - TextUtils.indexOf("", '0', 0, 0)
                        val third = (ExpandableListView.getPackedPositionType(0L) + 29029).toChar()
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        transform = ReflectionCache.load(
                            first, second, third, -1796223383, false,
                            methodName(zero, minusOne.toShort(), (-minusOne).toByte()),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        )
                    }
                    (transform as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown inside the target, so the cause is
                    // rethrown to surface the real failure; other errors are rethrown as they are.
                    throw e.cause ?: e
                }
                decoded[position] = transformed
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    // Both arguments are the same DecodeState, letting the advance method read and
                    // update the index in place.
                    var advance = ReflectionCache.lookup(97372616)
                    if (advance == null) {
                        val first = 1219 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val second = 56 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        val third = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        advance = ReflectionCache.load(
                            first, second, third, -284385806, false,
                            methodName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab"; a shift
            // greater than length makes arraycopy throw.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                // The copy is needed because the two moves would otherwise overwrite chars that
                // are still to be read.
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
            }
            // Reverses the chars, so "cdeab" becomes "baedc". The index again advances only
            // through the reflected method, looked up under the same id as in the first loop.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = decoded[length - state.index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var advance = ReflectionCache.lookup(97372616)
                        if (advance == null) {
                            val first = ExpandableListView.getPackedPositionGroup(0L) + 1219
                            val second = 56 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val third = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            advance = ReflectionCache.load(
                                first, second, third, -284385806, false,
                                methodName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                decoded = reversed
            }
            result[0] = String(decoded)
        }

        // Builds the name of a reflectively loaded method from the name table.
        private fun methodName(b: Byte, s: Short, b1: Byte): String {
            // Callers here always pass b = 0, so length is 1 and the loop returns after writing
            // the first byte, before reading the table.
            val length = b * 2 + 1
            var tableIndex = s + 4
            val table = nameTable
            // The first byte depends only on b1, dropping by 6 for each unit of b1.
            var value = 108 - b1 * 6
            val out = ByteArray(length)
            var pos: Int
            if (table == null) {
                value += -length
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                // tableIndex grows before each read, so the first entry read is at s + 5.
                tableIndex++
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == length) {
                    // ISO-8859-1 maps each byte to one char of the same value.
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each following byte is the previous one minus the next table entry.
                value += -table!![tableIndex]
                pos = next
            }
        }
    }
}
