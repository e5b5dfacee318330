/*
 * LogoCustomization is a mutable data class holding a logo image, its size and two positions, with
 * vertical defaulting to 100 and horizontal to 0. Its toString replaces the generated one and
 * joins four label strings with the image, size, vertical and horizontal values. Each label comes
 * from the companion's decode, which writes its result into a one-slot array. decode fetches two
 * reflective methods through MethodCache, loading one when no cached copy exists. It uses one to
 * transform each char and the other to step a shared DecodeState, and methodName builds the name
 * passed to each load.
 */
package com.zenmebex.liveness.sdk.customization

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.Size
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method

/**
 * Holds customization settings for the logo.
 *
 * @property image logo image
 * @property size logo size
 * @property verticalPosition vertical position of the logo
 * @property horizontalPosition horizontal position of the logo
 */
data class LogoCustomization(
    var image: Image,
    var size: Size,
    var verticalPosition: Int = 100,
    var horizontalPosition: Int = 0,
) {

    override fun toString(): String {
        // Each decode call fills slot 0 of a fresh one-element array, which is then cast to String
        // and interned. The four labels are built in the order they appear in the output.
        val first = arrayOfNulls<Any>(1)
        decode(
            19 - KeyEvent.getModifierMetaStateMask().toByte(),
            false,
            TextUtils.getOffsetBefore("", 0) + 195,
            24 - (ViewConfiguration.getEdgeSlop() shr 16),
            "",
            first
        )
        val imagePart = (first[0] as String).intern()
        val imageText = image.toString()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The sign of elapsedRealtime, folded to -1, 0 or 1, is added to the length passed to
        // decode, so this label's length follows that reading.
        val elapsedSign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        val second = arrayOfNulls<Any>(1)
        decode(
            3 - TextUtils.getTrimmedLength(""),
            false,
            177 - ExpandableListView.getPackedPositionType(0L),
            elapsedSign + 6,
            "",
            second
        )
        val sizePart = (second[0] as String).intern()
        val sizeText = size.toString()

        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Here the folded sign of the scroll friction is subtracted from the offset rather than
        // the length.
        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
        val third = arrayOfNulls<Any>(1)
        decode(
            9 - View.combineMeasuredStates(0, 0),
            true,
            193 - frictionSign,
            (KeyEvent.getMaxKeyCode() shr 16) + 19,
            "",
            third
        )
        val verticalPart = (third[0] as String).intern()
        val vertical = verticalPosition

        val fourth = arrayOfNulls<Any>(1)
        decode(
            -16777204 - Color.rgb(0, 0, 0),
            true,
            View.combineMeasuredStates(0, 0) + 194,
            21 - KeyEvent.keyCodeFromString(""),
            "",
            fourth
        )
        // The output order is label, image, label, size, label, vertical, label, horizontal. Image
        // and size go through their own toString.
        return imagePart + imageText + sizePart + sizeText + verticalPart + vertical +
                (fourth[0] as String).intern() + horizontalPosition + ""
    }

    companion object {
        private val NAME_TABLE = byteArrayOf()
        private const val CHAR_KEY = 1255640689

        /**
         * Restores an encoded string: shifts and transforms each char, then optionally
         * rotates and reverses the result. The result is stored in [out] at index 0.
         */
        private fun decode(
            rotation: Int,
            reverse: Boolean,
            offset: Int,
            length: Int,
            encoded: String?,
            out: Array<Any?>
        ) {
            // If encoded is null and length is positive, the !! on the next read throws
            // NullPointerException before any char is produced.
            val source = encoded?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                state.current = source!![state.index]
                // Each output char starts as offset plus the source char's code. It is then
                // replaced by the reflected transform applied to that value together with
                // CHAR_KEY.
                result[state.index] = (offset + state.current.code).toChar()
                val index = state.index
                val value = result[index]
                val transformed: Char
                try {
                    // On a cache miss, loadMethod is asked for a method taking two ints. The
                    // method is invoked with a null receiver, so it is used as a static method.
                    var method = MethodCache.getCachedMethod(2116983379)
                    if (method == null) {
                        method = MethodCache.loadMethod(
                            5326 - Color.red(0),
                            42 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (View.getDefaultSize(0, 0) + 29029).toChar(),
                            -1796223383,
                            false,
                            methodName(0, 0, 0),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    transformed = (method as Method).invoke(null, value.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception in an InvocationTargetException, so
                    // the cause is rethrown when present and the caller sees the original error.
                    throw e.cause ?: e
                }
                result[index] = transformed
                try {
                    // Nothing in this loop body changes state.index, so the loop only ends if this
                    // call, given state twice, moves index up to length.
                    var method = MethodCache.getCachedMethod(97372616)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
                        method = MethodCache.loadMethod(
                            1218 - TextUtils.lastIndexOf("", '0', 0, 0),
                            56 - volumeSign,
                            (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                            -284385806,
                            false,
                            methodName(0, 1, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This is a left rotation by rotation chars. With length 5, rotation 2 and chars
            // abcde, the copies produce cdeab. A rotation larger than length makes arraycopy
            // throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal runs after rotation, so cdeab becomes baedc. Here too, index advances only
            // through the reflected call.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        var method = MethodCache.getCachedMethod(97372616)
                        if (method == null) {
                            method = MethodCache.loadMethod(
                                1218 - MotionEvent.axisFromString(""),
                                56 - Color.argb(0, 0, 0, 0),
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                -284385806,
                                false,
                                methodName(0, 1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The finished chars become a new String in out[0], which is the only way callers
            // receive the result.
            out[0] = String(result)
        }

        /** Builds a method name from [NAME_TABLE]; each byte becomes one char. */
        private fun methodName(start: Int, seed: Int, count: Int): String {
            // With count 0, last is 0, so the loop writes a single byte, seed*6+102, and returns
            // before reading the table. Each call shown passes count 0, so NAME_TABLE is never
            // read.
            var value = seed * 6 + 102
            val last = count * 2
            val table = NAME_TABLE
            var position = 3 - start * 4
            val bytes = ByteArray(last + 1)
            var i = 0
            while (true) {
                // The byte is stored before the exit check, so the returned name always has last+1
                // chars, each taken as an unsigned byte.
                bytes[i] = value.toByte()
                position++
                val next = i + 1
                if (i == last) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // position starts at 3 - start*4 and is incremented before this read, so the first
                // table index used is 4 - start*4. Each later char is the previous value minus
                // that table byte.
                value += -table[position]
                i = next
            }
        }
    }
}
