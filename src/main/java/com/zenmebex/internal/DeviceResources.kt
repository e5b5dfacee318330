package com.zenmebex.internal

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

internal data class DeviceResources(
    @SerializedName("total_ram")
    val totalRam: Long,
    @SerializedName("total_storage")
    val totalStorage: Long,
) {

    override fun toString(): String {
        // TextUtils.indexOf finds nothing in an empty string and returns -1, so the requested
        // length is 19 - (-1) = 20.
        val sb = deobfuscate(IntArray(0), 19 - TextUtils.indexOf("", '0', 0)).intern()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The sign of the timeout maps to -1, 0 or 1, so the length is 13, 14 or 15; a positive
        // timeout gives 15.
        val separator = deobfuscate(
            IntArray(0),
            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 14,
        ).intern()
        // The result is the prefix, totalRam, the separator, totalStorage and a closing
        // parenthesis.
        return sb + this.totalRam + separator + this.totalStorage + ")"
    }

    /**
     * Both arrays are shared by every decode and are read-only, so repeated toString calls give
     * the same key material.
     */
    internal companion object {
        // Bytes from which the names of the reflected decoding methods are built.
        private val nameBytes = byteArrayOf()

        // Key schedule of the string cipher.
        private val keySchedule = intArrayOf()

        /**
         * Each int in data yields two chars, so output has data.size * 2 slots; length must not
         * exceed that, or the final String call throws.
         */
        private fun deobfuscate(data: IntArray, length: Int): String {
            val state = CipherState()
            val block = CharArray(4)
            val output = CharArray(data.size * 2)

            // The first pass over the key schedule only determines the key size.
            val sizingKeys = IntArray(keySchedule.size)
            for (i in keySchedule.indices) {
                sizingKeys[i] = try {
                    // A cache miss loads the method with arguments computed from platform values,
                    // then keeps using the same cache id.
                    var method = MethodCache.find(135063419)
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val minVolume = AudioTrack.getMinVolume()
                        method = MethodCache.load(
                            1800 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            85 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            -489835711,
                            false,
                            methodName(0, 3, 0),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                        )
                    }
                    (method as Method).invoke(null, keySchedule[i]) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the original error.
                    throw e.cause ?: e
                }
            }

            // sizingKeys has the same size as keySchedule, so the copy below moves all transformed
            // keys into keys.
            val keys = IntArray(sizingKeys.size)
            val transformedKeys = IntArray(keySchedule.size)
            for (i in keySchedule.indices) {
                transformedKeys[i] = try {
                    var method = MethodCache.find(135063419)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = MethodCache.load(
                            1799 - View.resolveSizeAndState(0, 0, 0),
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 84,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            -489835711,
                            false,
                            methodName(0, 3, 0),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                        )
                    }
                    (method as Method).invoke(null, keySchedule[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            System.arraycopy(transformedKeys, 0, keys, 0, sizingKeys.size)

            // Feistel rounds over each pair of input words.
            state.index = 0
            while (state.index < data.size) {
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The keys are rotated once before the block and once after it, so each block
                // starts from a different key order.
                CipherState.rotateKeys(keys)
                // Each round XORs the left word with a round key, mixes it and gets a new word
                // from a reflected call, then shifts right into left; rounds use keys[0] to
                // keys[15].
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = CipherState.mix(state.left)
                    val next = try {
                        var method = MethodCache.find(-1001374723)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            method = MethodCache.load(
                                TextUtils.indexOf("", "") + 2470,
                                44 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                781283271,
                                false,
                                methodName(0, 2, 0),
                                arrayOf<Class<*>>(Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java),
                            )
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // This undoes the swap from the last round; keys[16] and keys[17] are then XORed
                // in, so keys needs at least 18 entries.
                val swapped = state.left
                state.left = state.right
                state.right = swapped
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                // ushr is needed here because shr would copy the sign bit into the high char for
                // negative words.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                CipherState.rotateKeys(keys)
                // Input word pair at state.index lands at output positions index*2 to index*2+3,
                // so pair 0 fills slots 0 to 3.
                output[state.index * 2] = block[0]
                output[state.index * 2 + 1] = block[1]
                output[state.index * 2 + 2] = block[2]
                output[state.index * 2 + 3] = block[3]
                // Nothing else in the loop changes state.index, so the loop depends on this call
                // to move it forward.
                try {
                    var method = MethodCache.find(-2063145078)
                    if (method == null) {
                        method = MethodCache.load(
                            1522 - TextUtils.indexOf("", '0'),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 41,
                            (Color.argb(0, 0, 0, 0) + 35846).toChar(),
                            1875358640,
                            false,
                            methodName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(output, 0, length)
        }

        /**
         * With start 0 and position 0, count is 0 and index is 4. The loop then stores one byte,
         * 70 - offset, and returns before it reads nameBytes. For example, offset 3 gives the
         * single code 67.
         */
        private fun methodName(start: Byte, offset: Byte, position: Byte): String {
            val count = start * 4
            var value = 70 - offset
            var index = 4 - position * 2
            // The array length 1 - count and the stop index 0 - count both depend on start alone.
            val bytes = ByteArray(1 - count)
            val last = 0 - count
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                val next = i + 1
                if (i == last) {
                    // Each byte becomes one character with a zero high byte.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // Each later byte is the previous value minus the next nameBytes entry.
                val b = nameBytes[index]
                index++
                value = -b + value
                i = next
            }
        }
    }
}
