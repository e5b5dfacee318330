/*
 * Holds an error code, message and details bound to JSON keys, and defines toString, hashCode and
 * equals by hand over all three fields. toString joins the field values with labels produced by
 * decode. decode runs each character of its input through a method fetched from MethodCache by id,
 * XORs the result with two constants, then narrows each value to a char. A shared CipherState
 * carries the key and index between those reflective calls, and both decode loops rely on the
 * advance method to move state.index forward.
 */
package com.zenmebex.internal

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration

import com.google.gson.annotations.SerializedName

import java.lang.reflect.Method

/**
 * The constructor is private, so code outside the class cannot call it; each SerializedName gives
 * the JSON key its property binds to.
 */
internal data class ErrorResponse private constructor(
    @SerializedName("error_code") val errorCode: Int?,
    @SerializedName("error_message") val errorMessage: String?,
    @SerializedName("error_details") private val errorDetails: String?
) {
    override fun toString(): String {
        val prefix = decode("", 31469 - TextUtils.getTrimmedLength("")).intern()
        val errorCodeText = errorCode.toString()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val messageLabel = decode(
            "",
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 36696
        ).intern()
        val errorMessage = errorMessage
        val detailsLabel = decode("", AndroidCharacter.getMirror('0').code + 55613).intern()
        // Kotlin string templates render null as "null", so a missing field still yields text
        // rather than an exception.
        return "$prefix$errorCodeText$messageLabel${errorMessage}$detailsLabel${errorDetails}"
    }

    override fun hashCode(): Int {
        // For a null field, the nullable hashCode extension gives 0, so code 1 with null message
        // and details hashes to (1*31+0)*31+0 = 961.
        return ((errorCode.hashCode() * 31 + errorMessage.hashCode()) * 31 + errorDetails.hashCode())
    }

    /**
     * Compares the same three fields that hashCode combines, using null-safe ==, so equal objects
     * always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ErrorResponse) {
            return false
        } else if (errorCode != other.errorCode) {
            return false
        } else if (errorMessage != other.errorMessage) {
            return false
        } else {
            if (errorDetails != other.errorDetails) {
                return false
            }
            return true
        }
    }

    companion object {
        private const val CIPHER_KEY = -2136777112117575240L

        // 0x9d5ceff070c11a6c as a signed long
        private const val CIPHER_MASK = -0x62a3100f8f3ee594L

        /**
         * With a count of 0, decodeName writes one byte and returns before reading this table.
         */
        private val NAME_TABLE = byteArrayOf()

        // Decodes an encoded literal; the per-character transform and the index step are resolved reflectively.
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = CipherState()
            state.key = key
            val length = chars.size
            // Each transformed character is held as a Long until the second pass narrows it.
            val codes = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[state.index]
                val transformed = try {
                    // The transform is looked up by id first; only when that lookup gives null is
                    // it resolved from computed arguments.
                    var transform = MethodCache.get(112962522)
                    if (transform == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        transform = MethodCache.resolve(
                            621 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            37 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 46770).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    (transform as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a thrown exception in an InvocationTargetException, so
                    // the cause is rethrown to surface the original error.
                    throw e.cause ?: e
                }
                codes[index] = transformed xor (CIPHER_KEY xor CIPHER_MASK)
                try {
                    // The loop ends only when this call moves state.index past the last character;
                    // if the index never changes, the loop never finishes.
                    var advance = MethodCache.get(-1628893784)
                    if (advance == null) {
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        advance = MethodCache.resolve(
                            4164 - TextUtils.indexOf("", ""),
                            40 - KeyEvent.normalizeMetaState(0),
                            (36013 - (android.os.Process.myPid() shr 22)).toChar(),
                            1948801426,
                            false,
                            decodeName(zero, minusOne, (minusOne + 1).toByte().toShort()),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            // The first pass leaves the index at the end, so it is reset before the narrowing
            // pass.
            state.index = 0
            while (state.index < chars.size) {
                // Converting Long to Int and then to Char keeps only the low 16 bits, so 0x10041
                // becomes 0x41.
                result[state.index] = codes[state.index].toInt().toChar()
                try {
                    var advance = MethodCache.get(-1628893784)
                    if (advance == null) {
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        advance = MethodCache.resolve(
                            TextUtils.indexOf("", '0', 0) + 4165,
                            (ViewConfiguration.getTapTimeout() shr 16) + 40,
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeName(zero, minusOne, (minusOne + 1).toByte().toShort()),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Builds the reflective method name from the lookup table.
        private fun decodeName(seed: Byte, offset: Byte, count: Short): String {
            var value = 121 - seed * 2
            val table = NAME_TABLE
            val scaled = count * 4
            var position = offset + 4
            // With count 0, scaled is 0, so the output is one byte long and the loop returns on
            // its first pass, when i equals last.
            val out = ByteArray(1 - scaled)
            val last = 0 - scaled
            var i = 0
            while (true) {
                position++
                out[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes a char with a zero high byte.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                i++
                value += table[position]
            }
        }
    }
}
