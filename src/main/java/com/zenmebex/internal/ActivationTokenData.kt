/*
 * Holds one nullable activation token that Gson reads and writes under the JSON key
 * activationToken, with equality and hashing based only on that token. toString builds a prefix by
 * passing a literal to the companion's decryptString and then appends the token. decryptString
 * works on characters in pairs through 16 rounds. Each half-round calls a static helper that
 * MethodCache resolves by reflection and caches by numeric id. After each pair it invokes a second
 * resolved method with the shared BlockCounter, which must advance counter.index for the loop to
 * end. decodeBytes builds a name argument for each resolution from the companion's byte array.
 */
package com.zenmebex.internal

import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The private constructor leaves no public way to build an instance from outside this class, and
 * Gson fills the field by its serialized name.
 */
data class ActivationTokenData private constructor(
    @SerializedName("activationToken") val activationToken: String?
) {

    override fun toString(): String {
        // The sign of the timeout is -1, 0 or 1, so the length passed below is 40, 41 or 42; a
        // positive timeout gives 42.
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // If the token is null, the concatenation appends the text "null" rather than failing.
        return decryptString("", globalActionKeyTimeout.sign + 41).intern() + activationToken + ""
    }

    /**
     * The nullable hashCode extension returns 0 for a null token, which matches equals treating
     * two null tokens as equal.
     */
    override fun hashCode(): Int = activationToken.hashCode()

    override fun equals(other: Any?): Boolean =
        if (this === other) true
        else other is ActivationTokenData &&
                activationToken == other.activationToken

    private companion object {
        private val encodedBytes: ByteArray? = byteArrayOf()
        private val decodeSeed = 109
        /**
         * roundKeyA and roundKeyC are XORed with a 64-bit constant and cut down to a char before
         * mixing, while roundKeyB and roundKeyD go to the helper as raw char codes.
         */
        private val roundKeyA = '\u57ba'
        private val roundKeyB = '\uc4b8'
        private val roundKeyC = '\u9a41'
        private val roundKeyD = '\u60f4'

        // Decodes an obfuscated literal two chars at a time over 16 rounds, using reflectively resolved helpers.
        private fun decryptString(encoded: String, length: Int): String {
            val input = encoded.toCharArray()
            val counter = BlockCounter()
            val output = CharArray(input.size)
            counter.index = 0
            val block = CharArray(2)
            // Each step reads index and index + 1, so the input needs an even length.
            while (counter.index < input.size) {
                block[0] = input[counter.index]
                block[1] = input[counter.index + 1]
                // sum falls by 40503 per round as a plain Int, so after 16 rounds it is 58224 - 16
                // * 40503 = -589824, and it restarts for every pair.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (roundKeyA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val keyB = roundKeyB
                    val newRight: Char = try {
                        val args = arrayOf<Any?>(right.code, leftMix, leftShift, keyB.code)
                        // The resolution arguments are computed only when the id 1588842985 is
                        // missing from the cache.
                        var method = MethodCache.getCached(1588842985)
                        if (method == null) {
                            val first = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1601
                            val second = 43 - MotionEvent.axisFromString("")
                            val third = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                            // 109 and 3 is 1, so seed is 1 and seedLow is 0.
                            val seed = (decodeSeed and 3).toByte()
                            val seedLow = (seed - 1).toByte()
                            method = MethodCache.resolveMember(
                                first, second, third, -1267563053, false,
                                decodeBytes(seed, seedLow.toShort(), seedLow.toShort()),
                                arrayOf<Class<*>>(
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!
                                )
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap failures in InvocationTargetException, so
                        // rethrowing the cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    // The new right half is stored before the left half is mixed, so the second
                    // half-round uses the updated value; swapping these steps changes every output
                    // pair.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (roundKeyC.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val keyD = roundKeyD
                    val newLeft: Char = try {
                        val args = arrayOf<Any?>(currentLeft.code, rightMix, rightShift, keyD.code)
                        var method = MethodCache.getCached(1588842985)
                        if (method == null) {
                            val first = 1601 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                            val second = 43 - TextUtils.indexOf("", '0', 0)
                            val third = TextUtils.getOffsetAfter("", 0).toChar()
                            val seed = (decodeSeed and 3).toByte()
                            val seedLow = (seed - 1).toByte()
                            method = MethodCache.resolveMember(
                                first, second, third, -1267563053, false,
                                decodeBytes(seed, seedLow.toShort(), seedLow.toShort()),
                                arrayOf<Class<*>>(
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!
                                )
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both halves are replaced in place in block, and the next round reads them
                    // from there.
                    block[0] = newLeft
                    sum -= 40503
                }
                output[counter.index] = block[0]
                output[counter.index + 1] = block[1]
                try {
                    // The same BlockCounter is passed as both arguments, so whatever the resolved
                    // method does to it decides the next value of index.
                    val args = arrayOf<Any?>(counter, counter)
                    var method = MethodCache.getCached(606158476)
                    if (method == null) {
                        val first = 4373 - (KeyEvent.getMaxKeyCode() shr 16)
                        val second = 45 - View.MeasureSpec.getMode(0)
                        val third = (29075 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                        // With seed 0, decodeBytes is called with all three arguments set to zero.
                        val seed: Byte = 0
                        val seedLow: Byte = seed
                        method = MethodCache.resolveMember(
                            first, second, third, -824153418, false,
                            decodeBytes(seed, seedLow.toShort(), seedLow.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters of output form the result.
            return String(output, 0, length)
        }

        /**
         * When n2 is 0, span and last are 0 and the array holds one byte, so the loop stores value
         * once and returns before it reads source.
         */
        private fun decodeBytes(n: Byte, n2: Short, n3: Short): String {
            var value = 120 - n
            var index = 3 - n3 * 4
            val source = encodedBytes
            val span = n2 * 3
            val array = ByteArray(1 - span)
            val last = 0 - span
            var position: Int
            if (source == null) {
                position = 0
                value = index + -last
            } else {
                position = 0
            }
            while (true) {
                index++
                array[position] = value.toByte()
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the result has as many
                    // characters as the array has bytes.
                    return String(array, Charsets.ISO_8859_1)
                }
                position++
                value += -source!![index]
            }
        }
    }
}
