/*
 * Holds the SDK's logging settings: two flags, for default and file logging, and two optional
 * observers, one of them deprecated in favour of the other. The class overrides equals, hashCode
 * and toString itself. toString builds its text from labels made by the companion's decode, which
 * sends each character through reflectively resolved methods and calls advance after each one.
 * advance may call decodeName to build a member name, and both of decode's loops share one
 * DecoderState.
 */
package com.zenmebex.liveness.sdk.logging

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.DecoderState
import com.zenmebex.internal.ReflectionCache
import java.lang.reflect.Method

data class OzLogging @JvmOverloads constructor(
    val allowDefaultLogging: Boolean = true,
    val allowFileLogging: Boolean = true,
    @Deprecated("Use eventObserver instead.", ReplaceWith("eventObserver"))
    val journalObserver: JournalObserver? = null,
    val eventObserver: EventObserver? = null
) {
    companion object {

        private val NAME_BYTES = byteArrayOf()
        private const val STRING_KEY: Long = 5958719369614241458L

        /**
         * Decodes an encoded string: every character is mixed through a reflectively
         * resolved helper and xored with the string key.
         */
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = DecoderState()
            state.key = key
            val length = chars.size
            // The first pass stores each mixed value here by its index, so the second pass can
            // turn the values into characters after the position is reset.
            val values = LongArray(length)
            state.position = 0
            try {
                while (state.position < chars.size) {
                    // The index is read before the helper and advance run, because both of them
                    // receive state.
                    val index = state.position
                    val c = chars[state.position]
                    var mixChar = ReflectionCache.find(112962522)
                    if (mixChar == null) {
                        mixChar = ReflectionCache.resolve(
                            KeyEvent.getDeadChar(0, 0) + 620,
                            36 - Color.red(0),
                            (View.resolveSizeAndState(0, 0, 0) + 46770).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                        )
                    }
                    // When ReflectionCache.find yields null, the helper is fetched through
                    // resolve; either way it gets the character code plus state twice and returns
                    // a Long.
                    val value = (mixChar as Method).invoke(null, c.code, state, state) as Long
                    values[index] = value xor (STRING_KEY xor 0x9d5ceff070c11a6cUL.toLong())
                    advance(state)
                }
                val result = CharArray(length)
                // The position is reset so that the second pass starts again at the first
                // character.
                state.position = 0
                while (state.position < chars.size) {
                    // toInt().toChar() keeps only the low 16 bits, so a value of 0x10041 becomes
                    // 'A'.
                    result[state.position] = values[state.position].toInt().toChar()
                    advance(state)
                }
                return String(result)
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in another exception, so the cause is
                // rethrown when there is one.
                throw e.cause ?: e
            }
        }

        // Moves the decoder state on to the next character.
        private fun advance(state: DecoderState) {
            var step = ReflectionCache.find(-1628893784)
            if (step == null) {
                val length = PointF.length(0.0f, 0.0f)
                // sign is -1, 0 or 1, following the sign of the length, and it shifts the second
                // argument to resolve.
                val sign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
                val seed = (NAME_BYTES[3] - 1).toByte()
                step = ReflectionCache.resolve(
                    View.getDefaultSize(0, 0) + 4164,
                    40 - sign,
                    ((ViewConfiguration.getJumpTapTimeout() shr 16) + 36013).toChar(),
                    1948801426,
                    false,
                    decodeName(seed.toInt(), seed.toInt(), seed),
                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                )
            }
            (step as Method).invoke(null, state, state)
        }

        // Builds a member name from the running sum of NAME_BYTES.
        private fun decodeName(lengthSeed: Int, valueSeed: Int, offsetSeed: Byte): String {
            val source = NAME_BYTES
            var current = valueSeed * 2 + 121
            val doubled = lengthSeed * 2
            var offset = 4 - offsetSeed * 3
            // The output holds 1 - 2*lengthSeed bytes; with lengthSeed -1 it holds three, written
            // at i = 0, 1, 2 before i reaches last = 2.
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var i = 0
            while (true) {
                out[i] = current.toByte()
                val next = i + 1
                if (i == last) {
                    // Masking with 0xff maps each byte to a character from 0 to 255, so bytes
                    // above 127 do not become negative codes.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                val b = source[offset]
                offset++
                current = b + current
                i = next
            }
        }
    }

    override fun hashCode(): Int {
        // The fields are folded in declaration order with multiplier 31, and a null observer
        // counts as 0; with both flags true and no observers the result is 31*(31*32) = 30752.
        val b = (if (allowDefaultLogging) 1 else 0) * 31
        val z = if (allowFileLogging) 1 else 0
        return 31 * (31 * (z + b) + (journalObserver?.hashCode() ?: 0)) + (eventObserver?.hashCode()
            ?: 0)
    }

    override fun toString(): String {
        val first = decode("", TextUtils.lastIndexOf("", '0', 0) + 57458).intern()
        val second = decode("", (ViewConfiguration.getScrollBarSize() shr 8) + 25301).intern()
        val third = decode("", (ViewConfiguration.getPressedStateDuration() shr 16) + 43649).intern()
        // On a nullable receiver, toString gives "null" when there is no observer.
        val journal = journalObserver.toString()
        val fourth = decode("", 46349 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()
        return first + allowDefaultLogging + second + allowFileLogging + third + journal + fourth + eventObserver + ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is OzLogging) {
            return false
        }
        // The same four fields decide hashCode, so equal objects always hash alike.
        return when {
            allowDefaultLogging != other.allowDefaultLogging -> false
            allowFileLogging != other.allowFileLogging -> false
            journalObserver != other.journalObserver -> false
            eventObserver != other.eventObserver -> false
            else -> true
        }
    }
}
