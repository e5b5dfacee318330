/*
 * SslPin holds a pin hash and its expiry date and hands them out through getters, destructuring,
 * copies, equality, hashing and a text form. Nearly every accessor also advances two counters,
 * mediaSlot and containerSlot, which live in the companion object and are therefore shared by
 * every instance, each kept within 0 to 127 by % 128. toString builds its text by calling
 * decryptText twice. decryptText resolves helper methods through MethodCache by reflection and
 * returns a String in a one-element out array. The companion's init block must run initKeys before
 * decryptText or buildString read keySeed and keyBytes.
 */
package com.zenmebex.liveness.sdk.network

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import com.zenmebex.internal.CharCursor
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import java.util.Date

/**
 * Gson's SerializedName sits on the backing fields, so the JSON keys hash and expired_at map onto
 * hashValue and expiredAtValue when Gson deserializes.
 */
class SslPin(
    @field:SerializedName("hash") private val hashValue: String,
    @field:SerializedName("expired_at") private val expiredAtValue: Date
) {
    val hash: String
        get() {
            // Both slot counters are companion fields, so this read-modify-write affects the
            // counters seen by every SslPin instance.
            val step = containerSlot + 35
            var slot = step % 128
            mediaSlot = slot
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val value = hashValue
            slot += 27
            containerSlot = slot % 128
            return value
        }

    val expiredAt: Date
        get() {
            // containerSlot is read once, so both writes to mediaSlot come from the same start
            // value; for example, container 1 gives 62 and then 56.
            val container = containerSlot
            mediaSlot = (container + 61) % 128
            val value = expiredAtValue
            mediaSlot = (container + 55) % 128
            return value
        }

    /**
     * Backs the first position of a destructuring such as val (h, e) = pin and returns the same
     * field as the hash getter.
     */
    operator fun component1(): String {
        val step = mediaSlot + 75
        val slot = step % 128
        containerSlot = slot
        val value = hashValue
        val after = slot + 53
        mediaSlot = after % 128
        if (after % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Backs the second destructuring position and returns the same Date object as the expiredAt
     * getter.
     */
    operator fun component2(): Date {
        val container = containerSlot
        mediaSlot = (container + 57) % 128
        val value = expiredAtValue
        mediaSlot = (container + 73) % 128
        return value
    }

    /**
     * The defaults are the current fields, so copy(hash = x) keeps this pin's expiry; the new pin
     * holds the same Date reference, not a clone.
     */
    fun copy(hash: String = hashValue, expiredAt: Date = expiredAtValue): SslPin {
        val pin = SslPin(hash, expiredAt)
        val step = containerSlot + 91
        mediaSlot = step % 128
        return pin
    }

    override fun toString(): String {
        // Each shift comes from a platform query and is passed to decryptText, and each decoded
        // text is read back from out[0].
        val firstShift = View.MeasureSpec.getSize(0) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decryptText(null, firstShift, null, "", firstOut)
        val firstText = (firstOut[0] as String).intern()
        val secondShift = 127 - (ViewConfiguration.getScrollBarSize() shr 8)
        val secondOut = arrayOfNulls<Any>(1)
        decryptText(null, secondShift, null, "", secondOut)
        // The Date is appended through Date.toString, so its rendering follows the default time
        // zone.
        val text = firstText + hashValue + (secondOut[0] as String).intern() + expiredAtValue + ""
        val step = containerSlot + 13
        mediaSlot = step % 128
        return text
    }

    override fun hashCode(): Int {
        val step = containerSlot + 31
        mediaSlot = step % 128
        // This is the usual 31-multiplier combination; for example, field hashes 2 and 5 give
        // 2*31+5 = 67, and larger products wrap silently on Int overflow.
        val hashCode = hashValue.hashCode() * 31 + expiredAtValue.hashCode()
        val after = mediaSlot + 41
        containerSlot = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return hashCode
    }

    override fun equals(other: Any?): Boolean {
        val step = mediaSlot + 27
        containerSlot = step % 128
        if (step % 2 == 0) {
            // Always throws ArithmeticException.
            10 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        // The is-check smart-casts other, which lets the lines below read the other pin's private
        // fields.
        if (other !is SslPin) {
            return false
        }
        // String != compares content, so two distinct String objects with equal text count as a
        // match.
        if (hashValue != other.hashValue) {
            val mismatch = containerSlot + 115
            mediaSlot = mismatch % 128
            return false
        }
        // Date equality compares the millisecond values through Date.equals.
        if (expiredAtValue != other.expiredAtValue) {
            val mismatch = containerSlot + 119
            mediaSlot = mismatch % 128
            return mismatch % 2 != 0
        }
        return true
    }

    companion object {
        /**
         * These are declared before the init block so their own initializers run first; declared
         * after it, the null and 0 initializers would overwrite what initKeys set, because
         * companion initializers run in source order.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed = 0

        init {
            initKeys()
        }

        /**
         * stateSlotA and stateSlotB are written only inside decryptText's loops, and isReversed
         * and isForward choose which input decryptText reads.
         */
        private var stateSlotA = 0
        private var stateSlotB = 1
        private var mediaSlot = 0
        private var containerSlot = 1
        /**
         * When this is non-null, decryptText passes each of its chars through a reflected method
         * and uses the result as a lookup table.
         */
        private var mediaChars: CharArray? = charArrayOf()
        private var analysisKey = 1898751141
        private var isReversed = true
        private var isForward = true

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 205
        }

        /**
         * The result comes back through out[0] rather than as a return value. Only one of
         * bytesText, chars or codes is used, chosen by isForward first and then isReversed. The
         * unused inputs may be null, but the chosen one is dereferenced with !!.
         */
        private fun decryptText(chars: String?, shift: Int, codes: IntArray?, bytesText: String?, out: Array<Any?>) {
            val bytes = bytesText?.toByteArray(charset(""))
            val textChars = chars?.toCharArray()
            val cursor = CharCursor()
            var table = mediaChars
            if (table != null) {
                val length = table.size
                // The converted array replaces table only for this call, and mediaChars itself is
                // left unchanged.
                val converted = CharArray(length)
                var position = 0
                while (position < length) {
                    val c = table[position]
                    val charValue: Char
                    try {
                        // getCached is tried first, and the load arguments are computed and
                        // MethodCache.load is called only when it returns null.
                        var method = MethodCache.getCached(-1689325443)
                        if (method == null) {
                            val first = 4373 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val second = TextUtils.indexOf("", "", 0, 0) + 45
                            val third = (29075 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                            val start: Byte = 2
                            val offset = (start - 3).toByte()
                            method = MethodCache.load(
                                first, second, third, 1905239111, false,
                                buildString(start.toInt(), offset.toInt(), (offset + 1).toByte().toInt()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException, so rethrowing cause surfaces the original
                        // exception and falls back to e when there is no cause.
                        throw e.cause ?: e
                    }
                    converted[position] = charValue
                    position++
                    val step = stateSlotB + 47
                    stateSlotA = step % 128
                }
                table = converted
            }
            val factor: Int
            try {
                var method = MethodCache.getCached(-1695856741)
                if (method == null) {
                    val first = TextUtils.indexOf("", "") + 2074
                    val second = Color.alpha(0) + 88
                    val maxVolume = AudioTrack.getMaxVolume()
                    val third = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 64398).toChar()
                    val start: Byte = 0
                    val offset = (start - 1).toByte()
                    method = MethodCache.load(
                        first, second, third, 1881805729, false,
                        buildString(start.toInt(), offset.toInt(), (offset + 1).toByte().toInt()),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                // factor is obtained once per call from analysisKey and then applied to every
                // output char.
                factor = (method as Method).invoke(null, analysisKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // With isForward set, only bytesText is read, and in both branches the loop advances
            // cursor.index only through the reflected method that receives cursor twice.
            if (isForward) {
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val step = stateSlotB + 85
                    stateSlotA = step % 128
                    if (step % 2 != 0) {
                        decoded[cursor.index] =
                            (table!![bytes[cursor.length shl cursor.index].toInt() shl shift].code * factor).toChar()
                        // The cursor step is done by a reflectively resolved method.
                        try {
                            var method = MethodCache.getCached(13928228)
                            if (method == null) {
                                val first = 3188 - TextUtils.getOffsetAfter("", 0)
                                val second = (ViewConfiguration.getScrollBarSize() shr 8) + 44
                                val third = (TextUtils.indexOf("", '0', 0) + 9569).toChar()
                                val start = (keySeed and 3).toByte()
                                val offset = (-start).toByte()
                                method = MethodCache.load(
                                    first, second, third, -367668450, false,
                                    buildString(start.toInt(), offset.toInt(), (offset + 1).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // This reads the bytes from the end, so output order is reversed; for
                        // length 3, decoded[0] uses bytes[2] and decoded[2] uses bytes[0], and
                        // shift is added before indexing table.
                        decoded[cursor.index] =
                            (table!![bytes[cursor.length - 1 - cursor.index] + shift].code - factor).toChar()
                        try {
                            var method = MethodCache.getCached(13928228)
                            if (method == null) {
                                val first = (ViewConfiguration.getPressedStateDuration() shr 16) + 3188
                                val second = 44 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                val third = (Color.rgb(0, 0, 0) + 16786784).toChar()
                                val start = (keySeed and 3).toByte()
                                val offset = (-start).toByte()
                                method = MethodCache.load(
                                    first, second, third, -367668450, false,
                                    buildString(start.toInt(), offset.toInt(), (offset + 1).toByte().toInt()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    val after = stateSlotB + 99
                    stateSlotA = after % 128
                }
                out[0] = String(decoded)
                return
            }
            // This path runs only when isForward is false, and it reads chars in reverse and
            // subtracts shift from each char code before indexing.
            if (isReversed) {
                cursor.length = textChars!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    decoded[cursor.index] =
                        (table!![textChars[cursor.length - 1 - cursor.index].code - shift].code - factor).toChar()
                    try {
                        var method = MethodCache.getCached(13928228)
                        if (method == null) {
                            val first = 3188 - (KeyEvent.getMaxKeyCode() shr 16)
                            val second = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 44
                            val third = (9568 - TextUtils.getTrimmedLength("")).toChar()
                            val start = (keySeed and 3).toByte()
                            val offset = (-start).toByte()
                            method = MethodCache.load(
                                first, second, third, -367668450, false,
                                buildString(start.toInt(), offset.toInt(), (offset + 1).toByte().toInt()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(decoded)
                return
            }
            // When neither flag is set, codes are read in reverse, and unlike the other two loops
            // this one advances cursor.index itself.
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                decoded[cursor.index] =
                    (table!![codes[cursor.length - 1 - cursor.index] - shift].code - factor).toChar()
                cursor.index++
                val step = stateSlotA + 5
                stateSlotB = step % 128
            }
            out[0] = String(decoded)
        }

        /**
         * The length of the byte string built here is 1 - countSeed*3. For example, callers
         * passing offset -1 give countSeed 0 and count 1, so the loop writes only the first byte,
         * start + 114, and returns before keyBytes is read.
         */
        private fun buildString(start: Int, offset: Int, countSeed: Int): String {
            var index = offset + 4
            var value = start + 114
            val count = 1 - countSeed * 3
            val source = keyBytes
            val result = ByteArray(count)
            var position = 0
            // When keyBytes is null, the first byte is lowered by count instead.
            if (source == null) {
                value -= count
            }
            while (true) {
                index++
                val next = position + 1
                result[position] = value.toByte()
                if (next == count) {
                    // Each byte maps to the char of the same low 8 bits.
                    return String(result, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value minus a keyBytes entry, and because index
                // is incremented before each write, the first entry read is at offset + 5.
                value -= source!![index]
                position = next
            }
        }
    }
}
