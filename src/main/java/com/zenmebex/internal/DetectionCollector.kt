/*
 * DetectionCollector reports a detection for its analysis id to an EventObserver when it is
 * invoked. Its companion also holds static state for a character-decoding routine. decodeString
 * shifts each input character by an offset and passes it through a transform method fetched from
 * ReflectionCache, or resolved there on a miss. It then optionally rotates and reverses the
 * result. decodeByteString builds the name strings passed to those resolutions from keyBytes, and
 * the companion's init sets keyBytes and keySeed before either decoder can run.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.logging.EventObserver
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

internal class DetectionCollector(
    private val observer: EventObserver,
    private val analysisId :Int
) {

    // Body of the coroutine launched in the given scope: reports the detection to the observer.
    suspend operator fun invoke(scope: CoroutineScope) {
        observer.onDetected(analysisId)
    }

    companion object {

        /**
         * Byte source that decodeByteString walks. Null selects a different starting value and
         * index there.
         */
        private var keyBytes: ByteArray? = null
        /**
         * The low byte of this seed becomes the arguments passed to decodeByteString when a member
         * has to be resolved.
         */
        private var keySeed: Int = 0

        /**
         * Companion properties and init blocks run in textual order, so keyBytes and keySeed are
         * assigned here before branchSeed, branchState and charKey get their values.
         */
        init {
            initKeyBytes()
        }

        /**
         * branchSeed and branchState update each other on every step, each stored modulo 128, so
         * both stay in 0..127.
         */
        private var branchSeed: Int = 0
        private var branchState: Int = 1
        /**
         * Passed unchanged as the second argument to the transform for every character.
         */
        private val charKey: Int = 1255640588

        /**
         * With keySeed 0, the decoder calls receive third = 0, so size is 1 and decodeByteString
         * returns after writing one byte without reading keyBytes.
         */
        private fun initKeyBytes() {
            keyBytes = ByteArray(0)
            keySeed = 0
        }

        // Decodes an encoded string into result[0]; the per-character transform and the index
        // step are resolved reflectively and cached by ReflectionCache.
        private fun decodeString(shift: Int, reverse: Boolean, offset: Int, length: Int, encoded: String?, result: Array<Any?>) {
            // The entry step writes branchState from branchSeed. When branchSeed + 1 is even, the
            // method throws before any decoding happens.
            val entry = branchSeed + 1
            branchState = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // A null encoded string makes source null, so source!! fails once length > 0. With
            // length 0 the loop is skipped and result[0] becomes an empty string.
            val source = encoded?.toCharArray()
            val state = CipherState()
            // The output size comes from length, not from encoded, so encoded must hold at least
            // length characters.
            var decoded = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = branchState + 43
                branchSeed = step % 128
                state.current = source!![state.index]
                // The offset is applied first, for example offset 3 turns 'a' (97) into 100, and
                // the reflective transform then maps that value together with charKey.
                decoded[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val current = decoded[position]
                val key = charKey
                decoded[position] = try {
                    // The resolved Method is cached under this id, so resolveMember runs only on
                    // the first miss.
                    var transform: Any? = ReflectionCache.lookup(2116983379)
                    if (transform == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val seed = keySeed
                        val low = seed.toByte()
                        transform = ReflectionCache.resolveMember(
                            View.resolveSizeAndState(0, 0, 0) + 5326,
                            44 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            ((android.os.Process.myTid() shr 22) + 29029).toChar(),
                            -1796223383,
                            false,
                            decodeByteString((seed + 1).toByte().toShort(), low, low.toShort()),
                            arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (transform as Method).invoke(null, current.code, key) as Char
                } catch (thrown: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException. Rethrowing the
                    // cause surfaces the underlying exception to callers.
                    throw thrown.cause ?: thrown
                }
                // Advances state.index
                try {
                    // Nothing else in the loop changes state.index, so loop termination depends on
                    // this method advancing it.
                    var advance: Any? = ReflectionCache.lookup(97372616)
                    if (advance == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val low = keySeed.toByte()
                        advance = ReflectionCache.resolveMember(
                            Color.argb(0, 0, 0, 0) + 1219,
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 55,
                            (Color.rgb(0, 0, 0) + 16777216).toChar(),
                            -284385806,
                            false,
                            decodeByteString(low.toShort(), low, low.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
            }
            // Rotates left by shift: length 5, shift 2 turns "abcde" into "cdeab". A shift larger
            // than length makes arraycopy throw IndexOutOfBoundsException.
            if (shift > 0) {
                val step = branchState + 73
                branchSeed = step % 128
                state.shift = shift
                // The copy is needed because both arraycopy calls write into decoded while reading
                // the original order.
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val step = branchState + 51
                    branchSeed = step % 128
                    // The parity of branchState + 51 chooses which index expression fills each
                    // slot of the reversed array.
                    if (step % 2 != 0) {
                        reversed[state.index] = decoded[state.index * length - 1]
                        try {
                            var advance: Any? = ReflectionCache.lookup(97372616)
                            if (advance == null) {
                                val low = keySeed.toByte()
                                advance = ReflectionCache.resolveMember(
                                    View.combineMeasuredStates(0, 0) + 1219,
                                    56 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    Color.alpha(0).toChar(),
                                    -284385806,
                                    false,
                                    decodeByteString(low.toShort(), low, low.toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                    } else {
                        // Mirrors the array, so "cdeab" becomes "baedc".
                        reversed[state.index] = decoded[length - state.index - 1]
                        try {
                            var advance: Any? = ReflectionCache.lookup(97372616)
                            if (advance == null) {
                                val distance = PointF.length(0.0f, 0.0f)
                                val low = keySeed.toByte()
                                advance = ReflectionCache.resolveMember(
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 1219,
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 56,
                                    (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1).toChar(),
                                    -284385806,
                                    false,
                                    decodeByteString(low.toShort(), low, low.toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (thrown: Throwable) {
                            throw thrown.cause ?: thrown
                        }
                    }
                }
                decoded = reversed
            }
            // The caller reads the string from result[0], so the array needs at least one slot.
            result[0] = String(decoded)
        }

        /**
         * Produces size = 1 - 4 * third bytes, so third must be 0 or negative. The first byte is
         * 108 - 6 * first, and each later byte subtracts source[index] from the previous value,
         * with index starting at 3 * second + 4.
         */
        private fun decodeByteString(first: Short, second: Byte, third: Short): String {
            var index = second * 3 + 4
            val source = keyBytes
            val size = 1 - third * 4
            var value = 108 - first * 6

            val decoded = ByteArray(size)
            var position: Int
            if (source == null) {
                // With no source, the start value is negated and increased by size, and reading
                // begins one position later.
                value = -value + size
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                decoded[position] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // size.
                    return String(decoded, charset("ISO-8859-1"))
                }
                value = -source!![index] + value
                index++
                position = next
            }
        }
    }

}
