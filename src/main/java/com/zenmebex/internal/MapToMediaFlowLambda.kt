/*
 * Adapts a map of LosslessMedia into a Flow of MediaSource for one frame. invoke forwards to
 * mediaFlow, which packs the held LosslessFrameData, the map and a frame snapshot into one array.
 * That array goes to LosslessFrameData.dispatch with values drawn from
 * DataContainer.AnalysisRequest.nextValue() and two fixed ints, and the result is cast to
 * Flow<MediaSource>. A private routine decodes a string two characters at a time through 16
 * rounds, each half updated from the other by a method fetched from MethodCache, and the companion
 * counters are stepped modulo 128 throughout.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.model.DataContainer
import kotlinx.coroutines.flow.Flow
import java.lang.reflect.Method

// Maps a map of lossless media to the flow of media sources for the given frame data.
internal class MapToMediaFlowLambda(
    private val data: LosslessFrameData,
    private val frame: ImageFrame
) : suspend (Map<String, LosslessMedia>) -> Flow<MediaSource> {

    override suspend fun invoke(map: Map<String, LosslessMedia>): Flow<MediaSource> {
        val step = guardCounter + 95
        guardShadow = step % 128
        if (step % 2 == 0) {
            mediaFlow(map)
            throw NullPointerException()
        }
        return mediaFlow(map)
    }

    @Suppress("UNCHECKED_CAST")
    private fun mediaFlow(map: Map<String, LosslessMedia>): Flow<MediaSource> {
        val entry = guardCounter + 61
        guardShadow = entry % 128
        val created = guardCounter + 9
        guardShadow = created % 128
        if (created % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val started = guardCounter + 121
        guardShadow = started % 128
        // dispatch gets data, map and snapshot as positional array slots, so their order must
        // match what dispatch reads.
        val args = arrayOfNulls<Any>(3)
        args[0] = data
        args[1] = map
        args[2] = frame.snapshot()
        // nextValue() runs four times in source order: first, second, then the call-site first and
        // sixth arguments. If successive values differ, reordering these calls changes which
        // parameter gets which value.
        val first = DataContainer.AnalysisRequest.nextValue()
        val second = DataContainer.AnalysisRequest.nextValue()
        val flow = LosslessFrameData.dispatch(
            DataContainer.AnalysisRequest.nextValue(),
            args, first, 340198038, second,
            DataContainer.AnalysisRequest.nextValue(), -340198032
        ) as Flow<MediaSource>
        // Only the second write to guardCounter survives.
        val finished = guardShadow + 87
        guardCounter = finished % 128
        val exit = guardShadow + 87
        guardCounter = exit % 128
        return flow
    }

    // Decodes an obfuscated string in 16-round character pairs; the round steps are resolved reflectively.
    private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
        val chars: CharArray?
        if (encoded != null) {
            val step = decodeGuard + 43
            decodeShadow = step % 128
            if (step % 2 == 0) {
                encoded.toCharArray()
                throw ArithmeticException("/ by zero")
            } else {
                chars = encoded.toCharArray()
            }
        } else {
            chars = null
        }
        // A null input fails here with a NullPointerException.
        val input = chars!!
        val cursor = PairCursor()
        val result = CharArray(input.size)
        cursor.position = 0
        // Input is read in pairs, left in pair[0] and right in pair[1]; reading position + 1
        // requires an even input length.
        val pair = CharArray(2)
        while (cursor.position < input.size) {
            pair[0] = input[cursor.position]
            pair[1] = input[cursor.position + 1]
            // sum starts at 58224 and drops by 40503 after each round: 17721 after round one,
            // -22782 after round two.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val step = decodeShadow + 61
                decodeGuard = step % 128
                val right = pair[1]
                val left = pair[0]
                // leftMix is (left + sum) xor ((left shl 4) + key), where the key is firstAddKey
                // xored with a constant and cut to 16 bits by toChar().
                val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (firstAddKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val newRight = try {
                    // The helper gets the right half, leftMix, left ushr 5 and firstArgKey. Its
                    // result replaces the right half first, so the left-half step below works from
                    // the new right.
                    val args = arrayOf<Any?>(right.code, leftMix, leftShift, firstArgKey.code)
                    var method: Any? = MethodCache.cached(1588842985)
                    if (method == null) {
                        val first = ExpandableListView.getPackedPositionType(0L) + 1601
                        val second = 44 - KeyEvent.keyCodeFromString("")
                        val third = (android.os.Process.myPid() shr 22).toChar()
                        // The same adjusted table byte serves as seed, base and span for the name.
                        val b = (nameTable!![1] + 1).toByte()
                        method = MethodCache.load(
                            first, second, third, -1267563053, false,
                            decodeName(b.toInt(), b.toShort(), b.toShort()),
                            arrayOf<Class<*>?>(
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[1] = newRight
                val nextLeft = pair[0]
                // This mirrors the first step using the new right half and the second key pair.
                val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondAddKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val newLeft = try {
                    val args = arrayOf<Any?>(nextLeft.code, rightMix, rightShift, secondArgKey.code)
                    var method: Any? = MethodCache.cached(1588842985)
                    if (method == null) {
                        val first = TextUtils.getTrimmedLength("") + 1601
                        val second = 44 - ExpandableListView.getPackedPositionType(0L)
                        val third = View.getDefaultSize(0, 0).toChar()
                        val b = (nameTable!![1] + 1).toByte()
                        method = MethodCache.load(
                            first, second, third, -1267563053, false,
                            decodeName(b.toInt(), b.toShort(), b.toShort()),
                            arrayOf<Class<*>?>(
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                        )
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                // sum changes only after both halves are updated, so both steps of a round share
                // one value.
                sum -= 40503
                round++
            }
            // After 16 rounds the pair lands at the same two positions in result.
            result[cursor.position] = pair[0]
            result[cursor.position + 1] = pair[1]
            try {
                // Nothing else advances cursor.position, so the loop ends only if this call moves
                // it.
                val args = arrayOf<Any?>(cursor, cursor)
                var method: Any? = MethodCache.cached(606158476)
                if (method == null) {
                    val first = ImageFormat.getBitsPerPixel(0) + 4374
                    val second = View.MeasureSpec.makeMeasureSpec(0, 0) + 45
                    val third = (View.MeasureSpec.makeMeasureSpec(0, 0) + 29075).toChar()
                    // Here the name uses the negated table byte as seed and that value minus one
                    // as base and span.
                    val b = (-nameTable!![1]).toByte()
                    val b1 = (b - 1).toByte()
                    method = MethodCache.load(
                        first, second, third, -824153418, false,
                        decodeName(b.toInt(), b1.toShort(), b1.toShort()),
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                    )
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length characters are kept, so any trailing padding pair content is
        // dropped; length must not exceed the input size.
        out[0] = String(result, 0, length)
    }

    // Builds a helper method name from the name table.
    private fun decodeName(seed: Int, base: Short, span: Short): String {
        // The first byte is seed + 119, and each later byte adds the next table entry, starting at
        // base * 2 + 4. The output has span * 3 + 1 bytes.
        var index = base * 2 + 4
        val table = nameTable
        var value = seed + 119
        val last = span * 3
        val bytes = ByteArray(last + 1)
        var pos = 0
        if (table == null) {
            value += index
            index++
        }
        while (true) {
            bytes[pos] = value.toByte()
            if (pos == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            pos++
            value += table!![index]
            index++
        }
    }

    companion object {
        private var decodeGuard = 0
        private var decodeShadow = 1
        private var guardCounter = 0
        private var guardShadow = 1
        /**
         * The AddKey characters enter the round mixes and the ArgKey characters go to the helper,
         * one pair per half-step.
         */
        private var secondAddKey = '\u529d'
        private var secondArgKey = '\u14a8'
        private var firstAddKey = '\u6920'
        private var firstArgKey = '\u8b27'

        private var nameTable: ByteArray? = byteArrayOf()
    }
}
