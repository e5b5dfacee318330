/*
 * LicenseActivation holds one activation's id, product id, account id and an increment count, with
 * Gson field names fixed by @SerializedName. Its toString assembles text from four strings made by
 * decrypt, placed between the property values. decrypt walks the source characters one at a time.
 * At each step it fetches three methods from ReflectionCache by a fixed int id, resolving them
 * only when the lookup returns null, and invokes them with a shared CipherState to get table
 * indices and a mixed char that feed an XOR with the data. The companion keeps mutable static
 * state that init sets once and decrypt updates on every call, with no synchronization. equals and
 * hashCode cover all four properties.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor is internal, so code outside this module cannot call it directly, and increment
 * defaults to 1 when a Kotlin caller omits it.
 */
public data class LicenseActivation internal constructor(
    @SerializedName("activationId") val activationId: String,
    @SerializedName("productId") val productId: String,
    @SerializedName("accountId") val accountId: String,
    @SerializedName("increment") val increment: Int = 1
) {
    private companion object {
        /**
         * Each of keyLong, keyInt and keyChar is XORed with this mask before it joins the
         * per-character XOR in decrypt.
         */
        private const val KEY_MASK = -0x2deba3888abdeb8eL

        /**
         * decodeName reads this array, and decrypt reads keyOffset, so both must be set before
         * either runs.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var cursorB: Int = 0
        private var cursorA: Int = 0
        private var keyInt: Int = 0
        private var keyChar: Char = 0.toChar()
        private var keyLong: Long = 0L

        /**
         * initKeys runs after keyOffset is set to 0 and overwrites it, so keyOffset ends at 56.
         * The later decodeName arguments keyOffset - 4 and keyOffset - 5 are therefore 52 and 51.
         */
        init {
            keyOffset = 0
            initKeys()
            cursorB = 0
            cursorA = 1
            keyLong = -1320435576537685925L
            keyInt = 1967264882
            keyChar = '\u1472'
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 56
        }

        // Builds a reflective member name from the key bytes.
        private fun decodeName(first: Byte, second: Byte, third: Byte): String {
            // The first byte is 117 - first. Each following byte is the previous value minus
            // keyBytes[offset], with offset starting at third * 2 + 4, and the result is second *
            // 4 + 1 bytes long.
            var value = 117 - first
            var offset = third * 2 + 4
            val last = second * 4
            val bytes = keyBytes
            val result = ByteArray(last + 1)
            var position = 0
            // A null array flips the start value and moves offset forward by one. The loop would
            // then throw when it reads bytes!! for any name longer than one byte.
            if (bytes == null) {
                value = -value + last
                offset++
            }
            while (true) {
                result[position] = value.toByte()
                // When second is 0, last is 0, so the loop stores one byte and returns before it
                // reads keyBytes. Every call in this class passes 0 for second.
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                position++
                value = -bytes!![offset] + value
                offset++
            }
        }

        // Decodes an obfuscated string and stores it in out[0].
        private fun decrypt(shift: Int, tableSource: String, keySource: String, keyMask: Char, source: String, out: Array<Any?>) {
            // The cursors step modulo 128, so they stay within 0..127. The output computation
            // never reads them.
            val entry = cursorA + 87
            cursorB = entry % 128
            val data = source.toCharArray()
            val next = cursorB + 125
            cursorA = next % 128
            val keyChars = keySource.toCharArray()
            val tableChars = tableSource.toCharArray()
            val state = CipherState()
            val key = CharArray(keyChars.size)
            val table = CharArray(tableChars.size)
            System.arraycopy(keyChars, 0, key, 0, keyChars.size)
            System.arraycopy(tableChars, 0, table, 0, tableChars.size)
            key[0] = (key[0].code xor keyMask.code).toChar()
            table[2] = table[2] + shift
            val output = CharArray(data.size)
            // state.index is both the loop counter and the position in data and output, and it is
            // passed to every reflective call.
            state.index = 0
            while (state.index < data.size) {
                val firstIndex: Int
                val secondIndex: Int
                try {
                    // Each lookup id is fixed. On a cache miss, resolve gets arguments built from
                    // platform calls and a name from decodeName, and the returned Method is
                    // invoked as a static method with state.
                    var firstMethod: Any? = ReflectionCache.lookup(2041468518)
                    if (firstMethod == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        firstMethod = ReflectionCache.resolve(
                            5370 - elapsedCpuTime.compareTo(0L),
                            40 - View.MeasureSpec.getMode(0),
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 5590).toChar(),
                            -1821441444,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    firstIndex = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod: Any? = ReflectionCache.lookup(292433533)
                    if (secondMethod == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        secondMethod = ReflectionCache.resolve(
                            4606 - complexToFraction.compareTo(0.0f),
                            46 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (ImageFormat.getBitsPerPixel(0) + 26523).toChar(),
                            -72385977,
                            false,
                            decodeName((keyOffset - 4).toByte(), 0, 0),
                            arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    secondIndex = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflective wrapper so callers see the
                    // underlying exception. If there is no cause, the wrapper itself is thrown.
                    throw e.cause ?: e
                }
                // key[state.index % 4] cycles through the first four key characters as the loop
                // advances.
                val keyProduct = key[state.index % 4].code * 32718
                val tableChar = table[firstIndex]
                try {
                    var updateMethod: Any? = ReflectionCache.lookup(-913819564)
                    if (updateMethod == null) {
                        updateMethod = ReflectionCache.resolve(
                            405 - (ViewConfiguration.getScrollBarSize() shr 8),
                            42 - TextUtils.indexOf("", "", 0),
                            (TextUtils.indexOf("", "", 0, 0) + 17866).toChar(),
                            592014446,
                            false,
                            "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (updateMethod as Method).invoke(null, state, keyProduct, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondProduct = key[secondIndex].code * 32718
                val secondTableChar = table[firstIndex]
                val mixed: Char
                try {
                    var mixMethod: Any? = ReflectionCache.lookup(-140328202)
                    if (mixMethod == null) {
                        mixMethod = ReflectionCache.resolve(
                            2469 - TextUtils.indexOf("", '0', 0, 0),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 43,
                            TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
                            493065932,
                            false,
                            decodeName((keyOffset - 5).toByte(), 0, 0),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    mixed = (mixMethod as Method).invoke(null, secondProduct, secondTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing mixed back into the table and state.value into the key changes both
                // arrays for the next characters. Each output character therefore depends on every
                // step before it.
                table[secondIndex] = mixed
                key[secondIndex] = state.value
                val position = state.index
                // The output character is key[secondIndex] XOR the data character, further XORed
                // with the three masked key fields, then narrowed back to a Char.
                output[position] = ((key[secondIndex].code xor data[state.index].code).toLong()
                        xor (keyLong xor KEY_MASK)
                        xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                        xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
                val step = cursorB + 3
                cursorA = step % 128
            }
            // The result goes out through out[0] rather than a return value, so callers must cast
            // it to String.
            out[0] = String(output)
        }
    }

    /**
     * Each of the four decrypt calls gets a shift and key char from platform calls and fills its
     * own one-slot array. The interned results alternate with activationId, productId, accountId
     * and increment, in that order.
     */
    override fun toString(): String {
        val firstShift = -1 - TextUtils.indexOf("", '0', 0)
        val firstKey = (TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 48931).toChar()
        val first = arrayOfNulls<Any>(1)
        decrypt(firstShift, "", "", firstKey, "", first)
        val prefix = (first[0] as String).intern()
        val secondShift = -1 - KeyEvent.getModifierMetaStateMask().toByte()
        val secondKey = (ViewConfiguration.getTouchSlop() shr 8).toChar()
        val second = arrayOfNulls<Any>(1)
        decrypt(secondShift, "", "", secondKey, "", second)
        val productLabel = (second[0] as String).intern()
        val thirdShift = -1 - android.os.Process.getGidForName("")
        val thirdKey = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
        val third = arrayOfNulls<Any>(1)
        decrypt(thirdShift, "", "", thirdKey, "", third)
        val accountLabel = (third[0] as String).intern()
        val fourthShift = ViewConfiguration.getEdgeSlop() shr 16
        val fourthKey = (android.os.Process.getElapsedCpuTime().compareTo(0L) - 1).toChar()
        val fourth = arrayOfNulls<Any>(1)
        decrypt(fourthShift, "", "", fourthKey, "", fourth)
        return prefix + activationId + productLabel + productId + accountLabel + accountId + (fourth[0] as String).intern() + increment + ""
    }

    /**
     * Uses the usual 31 multiplier over the same four properties that equals compares, so equal
     * instances always hash the same.
     */
    override fun hashCode(): Int {
        return ((((activationId.hashCode() * 31) + productId.hashCode()) * 31) + accountId.hashCode()) * 31 + increment.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // An identity match returns true before any property is compared. A non-LicenseActivation
        // or null argument fails the is check.
        if (this === other) return true
        return other is LicenseActivation && this.activationId == other.activationId && this.productId == other.productId && this.accountId == other.accountId && this.increment == other.increment
    }
}
