/*
 * Holds four optional timing values in milliseconds, each bound by Gson's SerializedName to a
 * snake_case JSON key, and gives the class value semantics by hand. toString builds its four
 * labels at run time through the companion's decode. decode first remaps an alphabet and derives a
 * mask through static methods fetched from ReflectionCache, whose names come from methodName. It
 * then walks the input back to front, so output slot i is built from input slot length-1-i. One
 * DecodeState per call carries the length and the loop index, which the reflective advance method
 * is passed.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

internal data class CheckTimings(
        @field:SerializedName("float_dot_check_time_ms")
        val floatDotCheckTimeMs: Long?,
        @field:SerializedName("recursion_check_time_ms")
        val recursionCheckTimeMs: Long?,
        @field:SerializedName("cache_check_time_ms")
        val cacheCheckTimeMs: Long?,
        @field:SerializedName("rng_check_time_ms")
        val rngCheckTimeMs: Long?
) {

    public override fun toString(): String {
        // Gravity.getAbsoluteGravity(0, 0) returns 0 because no relative flags are set, so this
        // offset is 127; the other three label calls also reduce to 127.
        val floatDotLabel = decode(null, Gravity.getAbsoluteGravity(0, 0) + 127, null, "").intern()
        val floatDotText = floatDotCheckTimeMs.toString()
        val recursionLabel = decode(null, 127 - View.resolveSize(0, 0), null, "").intern()
        val recursionText = recursionCheckTimeMs.toString()
        // Any tap timeout under 65536 ms shifted right by 16 is 0, which again leaves 127.
        val cacheLabel = decode(null, 127 - (ViewConfiguration.getTapTimeout() shr 16), null, "").intern()
        val cacheText = cacheCheckTimeMs.toString()
        val rngLabel = decode(null, 127 - ExpandableListView.getPackedPositionType(0L), null, "").intern()
        // A null property prints as "null", because both the explicit toString calls and string
        // concatenation treat a null Long that way.
        return floatDotLabel + floatDotText + recursionLabel + recursionText + cacheLabel + cacheText + rngLabel + rngCheckTimeMs + ""
    }

    public override fun hashCode(): Int {
        // Uses the usual multiply-by-31 fold, with 0 for a null property; for example (1, null,
        // null, null) gives 1*31*31*31 = 29791, and all nulls give 0.
        return (((floatDotCheckTimeMs?.hashCode() ?: 0) * 31 + (recursionCheckTimeMs?.hashCode() ?: 0)) * 31 + (cacheCheckTimeMs?.hashCode() ?: 0)) * 31 + (rngCheckTimeMs?.hashCode() ?: 0)
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CheckTimings) {
            return false
        }
        // Kotlin's != on Long? is null-aware, so two null values count as equal here.
        if (floatDotCheckTimeMs != other.floatDotCheckTimeMs) {
            return false
        }
        if (recursionCheckTimeMs != other.recursionCheckTimeMs) {
            return false
        }
        return if (cacheCheckTimeMs != other.cacheCheckTimeMs) {
            false
        } else if (rngCheckTimeMs == other.rngCheckTimeMs) {
            true
        } else {
            false
        }
    }

    private companion object {
        private val nameBytes = byteArrayOf()
        private val nameSeed = 222
        private val alphabet = charArrayOf()
        private val key = 1898751346
        private val useCharInput = true
        private val useByteInput = true

        // Decodes an obfuscated string; the alphabet and key are first mapped through reflectively loaded methods.
        private fun decode(chars: String?, offset: Int, codes: IntArray?, bytesText: String?): String {
            val bytes = if (bytesText != null) (bytesText as java.lang.String).getBytes("") else null
            val charInput = chars?.toCharArray()
            val state = DecodeState()
            var table = alphabet
            val mapped = CharArray(table.size)
            // Each character of the alphabet is passed as an int to a static method, and the char
            // that method returns replaces it; the results replace table before any lookups are
            // made.
            for (index in table.indices) {
                try {
                    // find is tried first with a fixed id; load is called only when it returns
                    // null, and it gets a name from methodName and a single int parameter type.
                    var mapChar = ReflectionCache.find(-1689325443)
                    if (mapChar == null) {
                        val seed: Byte = 0
                        val step = (seed - 1).toByte()
                        mapChar = ReflectionCache.load(
                                Drawable.resolveOpacity(0, 0) + 4373,
                                TextUtils.indexOf("", "") + 45,
                                (29075 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                1905239111, false, methodName(seed.toShort(), step, (step + 1).toShort()),
                                arrayOf<Class<*>>(Integer.TYPE))
                    }
                    mapped[index] = (mapChar as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps the target's exception in InvocationTargetException,
                    // so rethrowing the cause surfaces the original exception.
                    throw e.cause ?: e
                }
            }
            table = mapped

            val mask: Int
            try {
                var maskMethod = ReflectionCache.find(-1695856741)
                if (maskMethod == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    // AudioTrack.getMinVolume() returns 0.0f, so the sign term is 0, giving first
                    // = 2074 and second = 88.
                    val first = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2074
                    val minVolume1 = AudioTrack.getMinVolume()
                    val second = (if (minVolume1 > 0.0f) 1 else if (minVolume1 == 0.0f) 0 else -1) + 88
                    val symbol = (64399 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                    // 222 and 3 is 2, so step is -1 and the lengthBase passed to methodName is 0.
                    val seed = (nameSeed and 3).toByte()
                    val step = (seed - 3).toByte()
                    maskMethod = ReflectionCache.load(first, second, symbol, 1881805729, false,
                            methodName(seed.toShort(), step, (step + 1).toShort()),
                            arrayOf<Class<*>>(Integer.TYPE))
                }
                // The mask is whatever int the loaded method returns for key, and every decoded
                // char is reduced by it.
                mask = (maskMethod as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (useByteInput) {
                state.length = bytes!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // The byte is signed, so the offset moves it into a table index; for example
                    // byte -5 with offset 127 reads table[122].
                    decoded[state.index] = (table[bytes[state.length - 1 - state.index] + offset].code - mask).toChar()
                    try {
                        var advance = ReflectionCache.find(13928228)
                        if (advance == null) {
                            val first = 3187 - ImageFormat.getBitsPerPixel(0)
                            val second = 44 - Color.alpha(0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val symbol = ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 9568).toChar()
                            val seed: Byte = 1
                            val step = (-seed).toByte()
                            advance = ReflectionCache.load(first, second, symbol, -367668450, false,
                                    methodName(seed.toShort(), step, (step + 1).toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(decoded)
            }

            if (useCharInput) {
                state.length = charInput!!.size
                val decoded = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    // Here the offset is subtracted from the char code, where the byte path above
                    // adds it.
                    decoded[state.index] = (table[charInput[state.length - 1 - state.index].code - offset].code - mask).toChar()
                    try {
                        var advance = ReflectionCache.find(13928228)
                        if (advance == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val first = 3188 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            val length = PointF.length(0.0f, 0.0f)
                            val second = 44 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                            val symbol = (ExpandableListView.getPackedPositionGroup(0L) + 9568).toChar()
                            val seed: Byte = 1
                            val step = (-seed).toByte()
                            advance = ReflectionCache.load(first, second, symbol, -367668450, false,
                                    methodName(seed.toShort(), step, (step + 1).toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(decoded)
            }

            // This path uses the int codes and advances state.index directly, without reflection.
            state.length = codes!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                decoded[state.index] = (table[codes[state.length - 1 - state.index] - offset].code - mask).toChar()
                state.index++
            }
            return String(decoded)
        }

        // Builds a method name from the seed values and the encoded name bytes.
        private fun methodName(seed: Short, offset: Byte, lengthBase: Short): String {
            // index is incremented at the top of each pass, so the first read from nameBytes is at
            // offset + 5.
            var index = offset + 4
            val source = nameBytes
            var value = 116 - seed
            // Every call in decode passes lengthBase 0, giving length 1, so only the first value
            // (116 - seed) is stored and the method returns before reading source.
            val length = 1 - lengthBase * 3
            val out = ByteArray(length)
            var position = 0
            while (true) {
                index++
                val next = position + 1
                out[position] = value.toByte()
                if (next == length) {
                    // This String constructor takes an hibyte argument and builds each char from
                    // one byte with that high byte, here 0.
                    return java.lang.String(out, 0).toString()
                }
                // Each further byte of the name is the previous one plus the next delta from
                // nameBytes.
                value += source[index]
                position = next
            }
        }
    }
}
