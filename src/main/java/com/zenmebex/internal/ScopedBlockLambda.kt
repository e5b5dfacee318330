/*
 * Runs a stored suspend block as a two-argument coroutine lambda and builds the error text for an
 * unexpected resume state. invoke casts its arguments and hands them to runInScope. runInScope
 * calls create for a fresh instance bound to the given continuation, then starts it through
 * invokeSuspend with a successful Unit result. invokeSuspend is a two-state machine over label:
 * the first pass calls the block, and a later resume returns the value it was resumed with.
 * Companion counters are shared by every instance and rewritten modulo 128 on each entry and exit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zenmebex.internal

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// Coroutine body that runs a suspend block; state 0 starts the block, state 1 resumes with its result.
internal class ScopedBlockLambda(
    private val block: Function1<Any?, Any?>,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    /**
     * Resume state: 0 before the block runs, 1 once it has been called; any other value makes
     * invokeSuspend throw.
     */
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Each entry and exit step rewrites one shared counter from the other modulo 128, so both
        // stay in 0..127 and depend on call order across all instances.
        val entryStep = containerSlot + 13
        intervalSlot = entryStep % 128
        val suspended = COROUTINE_SUSPENDED
        var outcome: Any?
        val state = label
        if (state != 0) {
            if (state != 1) {
                // Color.rgb(0, 0, 0) is opaque black, -16777216, so the sum is 47, the number of
                // chars asked of decryptString.
                val messageLength = Color.rgb(0, 0, 0) + 16777263
                val output = arrayOfNulls<Any>(1)
                decryptString("",
                    messageLength, output)
                val message = (output[0] as String).intern()
                throw IllegalStateException(message)
            }
            // State 1 is a resume after the block suspended: the resume value becomes the outcome,
            // or its exception is rethrown.
            outcome = result.getOrThrow()
        } else {
            // getOrThrow rethrows a failure passed in before the block has run.
            result.getOrThrow()
            // label is set before the call so that, if the block suspends, the next invokeSuspend
            // takes the state-1 branch instead of running the block again.
            label = 1
            // The block receives this lambda as its continuation and either returns a value
            // directly or returns COROUTINE_SUSPENDED and resumes this object later.
            outcome = block.invoke(this)
            if (outcome === suspended) {
                val suspendStep = intervalSlot + 35
                containerSlot = suspendStep % 128
                if (suspendStep % 2 != 0) {
                    val trap = 97 / 0
                }
                // Returning the marker tells the caller the coroutine is suspended; the result
                // arrives through a later resume.
                return suspended
            }
        }
        val exitStep = containerSlot + 109
        intervalSlot = exitStep % 128
        if (exitStep % 2 == 0) {
            val trap = 85 / 0
        }
        return outcome
    }

    /**
     * Builds a fresh instance with the same block bound to the new completion; value, the scope
     * argument, is not stored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        @Suppress("UNCHECKED_CAST")
        val lambda = ScopedBlockLambda(block, completion as Continuation<Any?>) as Continuation<Unit>
        val step = containerSlot + 41
        intervalSlot = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return lambda
    }

    private fun runInScope(scope: CoroutineScope?, continuation: Continuation<*>): Any? {
        val step = containerSlot + 89
        intervalSlot = step % 128
        val parity = step % 2
        // A new instance is made on every call, so each invocation has its own label starting at
        // 0.
        val lambda = create(scope, continuation) as ScopedBlockLambda
        val unit = Unit
        if (parity == 0) {
            lambda.invokeSuspend(Result.success(unit))
            throw NullPointerException()
        }
        // Unit is the start signal; the return is either the block's result or
        // COROUTINE_SUSPENDED.
        val outcome = lambda.invokeSuspend(Result.success(unit))
        val exitStep = containerSlot + 107
        intervalSlot = exitStep % 128
        return outcome
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = intervalSlot + 67
        containerSlot = step % 128
        // p1 must be a CoroutineScope or null and p2 a Continuation, or the casts throw
        // ClassCastException.
        val outcome = runInScope(p1 as CoroutineScope?, p2 as Continuation<*>)
        val exitStep = containerSlot + 125
        intervalSlot = exitStep % 128
        if (exitStep % 2 == 0) {
            throw NullPointerException()
        }
        return outcome
    }

    companion object {
        /**
         * Set to an empty array in init; buildKeyString indexes it only when its loop runs past
         * the first slot.
         */
        private var encodedBytes: ByteArray? = null
        private const val seed = 175
        private var counterA = 0
        private var counterB = 1
        private var containerSlot = 0
        private var intervalSlot = 1
        /**
         * keyA to keyD feed the mixing rounds; keyC and keyA are first XORed with a 64-bit
         * constant and cut down to a char.
         */
        private var keyA = '\uab0a'
        private var keyB = '\u2f83'
        private var keyC = '\uf255'
        private var keyD = '\ua330'

        init {
            encodedBytes = byteArrayOf()
        }

        // Decodes an obfuscated string two chars at a time and stores the first `length` chars in output[0].
        @JvmStatic
        private fun decryptString(
            encoded: String,
            length: Int,
            output: Array<Any?>
        ) {
            // Chars are read two at a time, so the loop expects an even count; each pair is
            // transformed in processing and written back to the same positions of result.
            val chars = encoded.toCharArray()
            val accumulator = CharPairCursor()
            val result = CharArray(chars.size)
            accumulator.position = 0
            val processing = CharArray(2)
            while (accumulator.position < chars.size) {
                processing[0] = chars[accumulator.position]
                processing[1] = chars[accumulator.position + 1]

                // counterA and counterB are companion state changed on every round, not locals of
                // this call.
                val roundSeed = counterB + 33
                counterA = roundSeed % 128
                // scrambleValue starts at 58224 and drops by 40503 after each of the 16 rounds,
                // giving 58224, 17721, -22782 and so on.
                var scrambleValue = 58224
                var scrambleCount = 0
                while (scrambleCount < 16) {
                    val roundStep = counterA + 81
                    counterB = roundStep % 128
                    val appendContextProvider = processing[1]
                    val attemptRetrieval = processing[0]

                    // firstMix combines processing[0] with the round value and with its own left
                    // shift by 4 plus a key char; the shift by 5 and keyD go to the fetched method
                    // together with processing[1].
                    val firstMix = (attemptRetrieval.code + scrambleValue) xor
                            ((attemptRetrieval.code shl 4) +
                                    (keyC.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val firstShift = attemptRetrieval.code ushr 5
                    val firstKey = keyD
                    val firstValue: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = firstKey.code
                        args[2] = firstShift
                        args[1] = firstMix
                        args[0] = appendContextProvider.code
                        // MethodCache.lookup is tried first; only when it gives null is the method
                        // obtained from MethodCache.resolve, with a key from buildKeyString and
                        // four int parameter types.
                        var method = MethodCache.lookup(1588842985)
                        if (method == null) {
                            // These platform calls give fixed values here: Color.blue(0) is 0, a
                            // double-tap timeout below 65536 ms shifted right by 16 is 0, and
                            // indexOf on an empty string is -1, so the arguments are 1601, 44 and
                            // char 0.
                            val first = Color.blue(0) + 1601
                            val second = 44 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val third = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                            val zero: Byte = 0
                            val same: Byte = zero
                            method = MethodCache.resolve(first, second, third, -1267563053, false,
                                buildKeyString(zero.toInt(), same.toInt(), (same - 1).toByte().toInt()),
                                arrayOf<Class<*>>(
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!
                                ))
                        }
                        // The method is invoked with a null receiver, and its return is unboxed as
                        // the new processing[1].
                        firstValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception in an InvocationTargetException,
                        // so the cause is rethrown to surface the original error.
                        throw e.cause ?: e
                    }
                    processing[1] = firstValue

                    // The second half mirrors the first: it mixes the freshly produced char with
                    // keyA and keyB and replaces processing[0].
                    val left = processing[0]
                    val secondMix = (firstValue.code + scrambleValue) xor
                            ((firstValue.code shl 4) +
                                    (keyA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val secondShift = firstValue.code ushr 5
                    val secondKey = keyB
                    val secondValue: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = secondKey.code
                        args[2] = secondShift
                        args[1] = secondMix
                        args[0] = left.code
                        var method = MethodCache.lookup(1588842985)
                        if (method == null) {
                            // Thread ids below 2^22 shift to 0, complexToFloat(0) is 0.0 and
                            // getCapsMode on an empty string is 0, giving the same 1601, 44 and
                            // char 0 as the first branch.
                            val first = (Process.myTid() shr 22) + 1601
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val second = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 44
                            val third = TextUtils.getCapsMode("", 0, 0).toChar()
                            val zero: Byte = 0
                            val same: Byte = zero
                            method = MethodCache.resolve(first, second, third, -1267563053, false,
                                buildKeyString(zero.toInt(), same.toInt(), (same - 1).toByte().toInt()),
                                arrayOf<Class<*>>(
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
                                    Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!
                                ))
                        }
                        secondValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    processing[0] = secondValue
                    scrambleValue = scrambleValue - 40503
                    scrambleCount++
                }

                // After 16 rounds the pair is stored at the positions it was read from, so result
                // keeps the input's order.
                result[accumulator.position] = processing[0]
                result[accumulator.position + 1] = processing[1]

                // Advances the cursor to the next pair.
                try {
                    // The cursor is passed as both arguments; nothing else in this loop changes
                    // position, so the outer loop relies on this call to move on.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = accumulator
                    args[0] = accumulator
                    var method = MethodCache.lookup(606158476)
                    if (method == null) {
                        // View.resolveSize(0, 0), TextUtils.indexOf("", "") and
                        // MeasureSpec.getMode(0) are all 0, so the values are 4373, 45 and char
                        // 29075.
                        val first = View.resolveSize(0, 0) + 4373
                        val second = 45 - TextUtils.indexOf("", "")
                        val third = (View.MeasureSpec.getMode(0) + 29075).toChar()
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        method = MethodCache.resolve(first, second, third, -824153418, false,
                            buildKeyString(zero.toInt(), one.toInt(), (-one).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the string, so length must not exceed the decoded
            // size.
            output[0] = String(result, 0, length)
        }

        // Builds a lookup name from encodedBytes, one char per byte.
        private fun buildKeyString(detX: Int, detM: Int, iffK: Int): String {
            // The result has 1 - 2 * detX bytes; with detX of 0, as every caller here passes, it
            // has one slot and the loop returns on its first pass, before encodedBytes is indexed.
            val detY = detX * 2
            val entries = encodedBytes
            var iff = iffK + 4
            var detZ = detM + 119
            val dataStrings = ByteArray(1 - detY)
            val index = 0 - detY
            var cursor: Int
            if (entries == null) {
                detZ = -detZ + iff
                cursor = 0
            } else {
                cursor = 0
            }
            while (true) {
                // The first byte is detZ, that is detM plus 119, truncated to a byte; later bytes
                // would subtract the next encodedBytes entry from the running value.
                dataStrings[cursor] = detZ.toByte()
                iff++
                val next = cursor + 1
                if (cursor == index) {
                    // Each byte is masked with 0xff so it maps to a char in 0..255 rather than a
                    // negative code.
                    return String(CharArray(dataStrings.size) { (dataStrings[it].toInt() and 0xff).toChar() })
                }
                detZ = -entries!![iff] + detZ
                cursor = next
            }
        }
    }
}
