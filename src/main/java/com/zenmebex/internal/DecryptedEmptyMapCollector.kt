/*
 * Turns any failure of a media map flow into an empty result: the suspend handler ignores the
 * throwable and emits one empty map, and it steps two companion counters modulo 128 before and
 * after the emit. A private routine expands an encoded string with DecodeState.expand. It then
 * rewrites each character after the first four through a method fetched from MethodCache, and a
 * second fetched method advances the shared DecodeState. A name builder turns the companion byte
 * table into the method names passed to MethodCache.load.
 */
package com.zenmebex.internal

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import kotlinx.coroutines.flow.FlowCollector
import java.lang.reflect.Method

// Error handler for the media map flow: a failure is replaced by an empty map.
internal class DecryptedEmptyMapCollector : suspend (FlowCollector<Map<String, LosslessMedia>>, Throwable) -> Unit {

    /**
     * The throwable is never read and nothing is rethrown, so the collector always receives
     * exactly one emptyMap() and the flow completes normally.
     */
    override suspend fun invoke(collector: FlowCollector<Map<String, LosslessMedia>>, it: Throwable) {
        // Both counters are kept in 0..127 by the modulo; e.g. guardCounter 50 gives entry 159 and
        // guardShadow 31. Neither value reaches the emitted map.
        val entry = guardCounter + 109
        guardShadow = entry % 128
        collector.emit(emptyMap())
        // These three writes each overwrite guardCounter, so only (guardShadow + 3) % 128 remains.
        val done = guardShadow + 5
        guardCounter = done % 128
        val created = guardShadow + 79
        guardCounter = created % 128
        val exit = guardShadow + 3
        guardCounter = exit % 128
    }

    // Decodes an obfuscated string; each character is resolved through reflectively loaded helpers.
    private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
        val entry = decodeGuard + 33
        decodeShadow = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        // When encoded is null, chars stays null and is handed to DecodeState.expand as null.
        val chars: CharArray?
        if (encoded != null) {
            val step = decodeGuard + 65
            decodeShadow = step % 128
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val state = DecodeState()
        // expand receives cipherSeed mixed with a constant, the chars and seed; its result is
        // rewritten in place below.
        val decoded = DecodeState.expand(cipherSeed xor 0xece45d975dedad32uL.toLong(), chars, seed)
        // The first four characters form a key block: the loop starts at 4, each character is
        // combined with decoded[position % 4], and the final String skips them. E.g. position 6
        // mixes with decoded[2] and gets offset 2.
        state.position = 4
        while (state.position < decoded.size) {
            val step = decodeShadow + 33
            decodeGuard = step % 128
            state.offset = state.position - 4
            val index = state.position
            val mixed = (decoded[state.position].code xor decoded[state.position % 4].code).toLong()
            val offset = state.offset.toLong()
            val key = cipherSeed
            val decodedChar = try {
                val args = arrayOf<Any?>(mixed, offset, key)
                // A lookup by fixed id comes first; only on a miss are the load arguments computed
                // and MethodCache.load called with three long parameter types.
                var method: Any? = MethodCache.cached(408957760)
                if (method == null) {
                    val first = 3402 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val second = Drawable.resolveOpacity(0, 0) + 41
                    val maxVolume = AudioTrack.getMaxVolume()
                    val third = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 47620).toChar()
                    method = MethodCache.load(
                        first, second, third, -224303238, false, decodeName(0, 0, 0),
                        arrayOf<Class<*>?>(Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                    )
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflective invocation wraps a helper's exception; rethrowing the cause surfaces
                // the original, and e itself is rethrown when there is no cause.
                throw e.cause ?: e
            }
            // Indices 0 to 3 are never written, so every later position % 4 lookup still reads the
            // unchanged key block.
            decoded[index] = decodedChar
            try {
                // Nothing else in the loop changes state.position, so the loop ends only if this
                // call advances it.
                val args = arrayOf<Any?>(state, state)
                var method: Any? = MethodCache.cached(359448991)
                if (method == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val first = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 4203
                    val second = KeyEvent.getDeadChar(0, 0) + 37
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val third = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar()
                    method = MethodCache.load(
                        first, second, third, -5401179, false, decodeName(0, 1, 0),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Drops the four-character prefix; a decoded array of exactly four characters yields an
        // empty string.
        out[0] = String(decoded, 4, decoded.size - 4)
    }

    // Builds a helper method name from the name table.
    private fun decodeName(base: Byte, seed: Int, span: Byte): String {
        // Output length is 1 - 2 * span. The first byte is seed * 3 + 97, and each later byte
        // subtracts the next table entry from the running value, starting at base * 4 + 4. With
        // span 0 only the first byte is produced.
        var index = base * 4 + 4
        val doubled = span * 2
        val table = nameTable
        var value = seed * 3 + 97
        val bytes = ByteArray(1 - doubled)
        val last = 0 - doubled
        var pos: Int
        var step: Int
        // Without a table the loop starts at position 0 with value equal to index and step equal
        // to last.
        if (table == null) {
            value = index
            step = last
            pos = 0
        } else {
            bytes[0] = value.toByte()
            if (0 == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            pos = 1
            step = table[index].toInt()
        }
        while (true) {
            index++
            value -= step
            bytes[pos] = value.toByte()
            if (pos == last) {
                break
            }
            pos++
            step = table!![index].toInt()
        }
        return String(bytes, Charsets.ISO_8859_1)
    }

    /**
     * This state lives in the companion, so every instance of the class shares it.
     */
    companion object {
        private var decodeGuard = 0
        private var decodeShadow = 1
        private var guardCounter = 0
        private var guardShadow = 1

        /**
         * cipherSeed feeds the seed given to expand and is passed as the third argument of each
         * per-character call.
         */
        private var cipherSeed = -4710261184642949370L

        private var nameTable: ByteArray? = byteArrayOf()
    }

}
