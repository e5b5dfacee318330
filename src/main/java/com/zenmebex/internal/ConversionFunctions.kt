/*
 * Groups three function objects that callers can pass wherever a plain Kotlin function type is
 * expected. ExceptionMapper wraps any Throwable in an OzException with code 0, keeping its message
 * and the throwable as cause. ByteFormatter narrows a number to a byte and formats it with a
 * pattern that decodeChars rebuilds on every call from the shared table and key state, using
 * helper methods found through ReflectionCache. NonNegative narrows a number to Int and compares
 * it with zero. ByteFormatter's init fills its key and table before formatByte can run, and
 * decodeChars and buildName both read that state.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method
import java.util.Locale
import kotlin.math.sign

internal object ConversionFunctions {
    /**
     * The fixed code 0 carries no detail, so callers that need to tell failures apart must read
     * the message or the cause.
     */
    object ExceptionMapper : (Throwable) -> OzException {
        private fun toOzException(e: Throwable) = OzException(0, e.message, e)

        override fun invoke(e: Throwable) = toOzException(e)
    }

    object ByteFormatter : (Any?) -> CharSequence {
        /**
         * buildName reads this array to step each generated byte, and a null array makes buildName
         * add the name length to its start value.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Only the low three bits are used, as the seed for the name passed to the first lookup in
         * decodeChars.
         */
        private var keyIndex = 0
        /**
         * decodeChars first maps these characters one by one through a reflected Int-to-Char
         * method and then slices them by offset and length.
         */
        private var table: CharArray? = null

        /**
         * keyIndex is reset, then initKey overwrites it, then the table is set, so the first
         * formatByte call sees both already filled.
         */
        init {
            keyIndex = 0
            initKey()
            initTable()
        }

        private fun formatByte(bt: Byte): CharSequence {
            // the format pattern is kept encoded
            val out = arrayOfNulls<Any>(1)
            // decodeChars writes its result into out[0] instead of returning it, and the cast
            // below holds because it always stores a String there.
            decodeChars(false, "", intArrayOf(), out)
            val pattern = (out[0] as String).intern()
            // Locale.ROOT keeps the output the same whatever the device locale is.
            return String.format(Locale.ROOT, pattern, bt)
        }

        /**
         * Any Number is accepted and narrowed, so values above 127 wrap: 200 becomes -56; a
         * non-Number argument fails the cast with an exception.
         */
        override fun invoke(bt: Any?) = formatByte((bt as Number).toByte())

        /**
         * params holds offset, length, delta and left rotation, in that order. The steps run as
         * map table, slice, chain-mix by flags, rotate, reverse, then subtract delta.
         */
        private fun decodeChars(reverse: Boolean, encoded: String?, params: IntArray, out: Array<Any?>) {
            // ISO-8859-1 gives one byte per character, so flag positions line up with character
            // positions.
            val encBytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val h = IndexHolder()
            val offset = params[0]
            val length = params[1]
            val delta = params[2]
            val leftShift = params[3]
            var source = table
            if (source != null) {
                val decodedTable = CharArray(source.size)
                for (i in source.indices) {
                    decodedTable[i] = try {
                        // Each reflective step asks ReflectionCache by integer key first and loads
                        // only on a miss, so later iterations reuse the found Method.
                        var method = ReflectionCache.find(-1472096497)
                        if (method == null) {
                            val nameSeed = (keyIndex and 7).toByte()
                            val nameLength = (nameSeed - 1).toByte()
                            method = ReflectionCache.load(
                                4876 - KeyEvent.normalizeMetaState(0),
                                37 - android.os.Process.getElapsedCpuTime().sign,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                1115734837, false, buildName(nameSeed.toShort(), nameLength.toInt(), nameLength),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                        }
                        (method as Method).invoke(null, source[i].code) as Char
                    } catch (th: Throwable) {
                        // Method.invoke wraps the callee's exception, so rethrowing the cause
                        // surfaces the original error.
                        throw th.cause ?: th
                    }
                }
                source = decodedTable
            }
            var mixedChars = CharArray(length)
            // offset plus length past the table size throws IndexOutOfBoundsException.
            source!!.copyInto(mixedChars, 0, offset, offset + length)
            if (encBytes != null) {
                val mixed = CharArray(length)
                h.value = 0
                var prev = '\u0000'
                while (h.value < length) {
                    val index = h.value
                    val current = mixedChars[h.value]
                    // A flag byte of 1 selects the first helper and any other value the second.
                    // Both get the current character and the previous output character, so each
                    // result depends on the one before, starting from U+0000.
                    if (encBytes[h.value] == 1.toByte()) {
                        mixed[index] = try {
                            var method = ReflectionCache.find(-1252299814)
                            if (method == null) {
                                method = ReflectionCache.load(
                                    (KeyEvent.getMaxKeyCode() shr 16) + 40,
                                    ExpandableListView.getPackedPositionForGroup(0).sign + 40,
                                    Color.green(0).toChar(),
                                    1603944416, false, "",
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType))
                            }
                            (method as Method).invoke(null, current.code, prev.code) as Char
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                    } else {
                        mixed[index] = try {
                            var method = ReflectionCache.find(-785313474)
                            if (method == null) {
                                method = ReflectionCache.load(
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3908,
                                    52 - ExpandableListView.getPackedPositionType(0L),
                                    (android.os.Process.getElapsedCpuTime().sign - 1).toChar(),
                                    1005602052, false, "",
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType))
                            }
                            (method as Method).invoke(null, current.code, prev.code) as Char
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                    }
                    prev = mixed[h.value]
                    // moves the cursor on
                    try {
                        // Nothing else in this loop changes h.value, so the loop ends only if this
                        // call advances it.
                        var method = ReflectionCache.find(494981385)
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            method = ReflectionCache.load(
                                (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 2893,
                                72 - Color.alpha(0),
                                ((android.os.Process.myPid() shr 22) + 54703).toChar(),
                                -146701005, false, buildName(0, 0, 0),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, h, h)
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                }
                mixedChars = mixed
            }
            // Rotates left by leftShift: with length 5 and leftShift 2, "abcde" becomes "cdeab".
            if (leftShift > 0) {
                val shifted = CharArray(length)
                mixedChars.copyInto(shifted, 0, 0, length)
                val split = length - leftShift
                shifted.copyInto(mixedChars, split, 0, leftShift)
                shifted.copyInto(mixedChars, 0, leftShift, length)
            }
            // Reverses in place of the rotated text, so "cdeab" becomes "baedc".
            if (reverse) {
                val flipped = CharArray(length)
                h.value = 0
                while (h.value < length) {
                    flipped[h.value] = mixedChars[(length - h.value) - 1]
                    ++h.value
                }
                mixedChars = flipped
            }
            if (delta > 0) {
                h.value = 0
                while (h.value < length) {
                    // params[2] is the same value as delta, so with delta 3 the character 'd'
                    // becomes 'a'.
                    mixedChars[h.value] = mixedChars[h.value] - params[2]
                    ++h.value
                }
            }
            out[0] = String(mixedChars)
        }

        /**
         * Builds size*4+1 bytes: the first is 106 minus twice seed, and each next one adds the key
         * byte read from index 4 minus twice start onward.
         */
        private fun buildName(seed: Short, size: Int, start: Byte): String {
            var index = 3 - start * 2
            var value = 106 - seed * 2
            val last = size * 4
            val source = keyBytes
            val bytes = ByteArray(last + 1)
            if (source == null) {
                value += last
            }
            var pos = 0
            while (true) {
                bytes[pos] = value.toByte()
                if (pos == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                index++
                value += source!![index]
                pos++
            }
        }

        private fun initKey() {
            keyBytes = ByteArray(0)
            keyIndex = 161
        }

        private fun initTable() {
            // A non-null empty table still makes decodeChars take its mapping branch, which then
            // runs zero times.
            table = CharArray(0)
        }
    }

    object NonNegative : (Any?) -> Boolean {
        private fun isNonNegative(i: Int) = i >= 0

        /**
         * toInt wraps out-of-range Longs, so 2147483648L becomes -2147483648 and gives false,
         * while -0.5 truncates to 0 and gives true.
         */
        override fun invoke(num: Any?) = isNonNegative((num as Number).toInt())
    }
}
