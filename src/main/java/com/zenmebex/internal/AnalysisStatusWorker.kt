/*
 * After a delay, this code submits a licence activation for one session and media item, and on
 * success records a flag in the SDK preferences. invoke drives the work: it waits, builds a
 * LicenseActivation from the session id, media id and tag, and passes it to api.submit under the
 * quota's name. The preference key comes from the companion's decode routine. decode transforms
 * character pairs through helper methods found via MethodRegistry. Those helpers are named by
 * buildName from the table that the companion's init block sets up.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import kotlinx.coroutines.delay
import java.lang.reflect.Method

internal class AnalysisStatusWorker(
    private val delayMillis: Long,
    private val api: ApiService,
    private val request: LicenseQuota,
    private val sessionId: String,
    private val mediaId: String,
    private val tag: String,
    private val config: LicenseManager,
) {
    suspend operator fun invoke() {
        // Failures are captured; the flag is stored only after a successful submit.
        val result = runCatching {
            delay(delayMillis)
            val requestId = request.name
            val uploadData = LicenseActivation(sessionId, mediaId, tag)
            api.submit(requestId, uploadData)
        }
        // If the delay, the build or the submit fails, runCatching holds the failure and the flag
        // stays unset.
        if (result.isSuccess) {
            // Only quotas of kind ONCE store the flag. Other kinds submit without recording
            // anything.
            if (request.kind == LicenseQuota.Kind.ONCE) {
                // the store the licence manager was built with
                OzLivenessSDK.preferences
                    .setBoolean(decode("", 66 - Process.getGidForName("")).intern(), true)
            }
        }
    }

    private companion object {
        /**
         * buildName reads this table as successive increments to the previous byte. When it is
         * null, buildName starts from index and last instead of 120 minus base.
         */
        private var nameBytes: ByteArray? = null
        /**
         * The low two bits of this seed choose the base that the pair-transform call sites pass to
         * buildName.
         */
        private var nameSeed = 0

        /**
         * Kotlin runs initializers in declaration order, so this block runs after the two defaults
         * above and its values stick.
         */
        init {
            initNameTable()
        }

        /**
         * Where these keys are used, they are xored with a long and narrowed by toInt().toChar(),
         * so only the low 16 bits of that result become the added constant.
         */
        private val secondRoundKey = '\u0164'
        private val secondRoundArg = '\uee96'
        private val firstRoundKey = '\u2263'
        private val firstRoundArg = '\ub6f0'

        // Decodes an encoded literal pairwise in 16 rounds through reflectively resolved helpers.
        private fun decode(encoded: String, length: Int): String {
            // Each pass reads two chars, so encoded must have an even length.
            val chars = encoded.toCharArray()
            // Only the reflective call after each pair changes the cursor's position, so the outer
            // loop ends only through that call.
            val cursor = DecodeCursor()
            val out = CharArray(chars.size)
            cursor.position = 0
            val pair = CharArray(2)
            while (cursor.position < chars.size) {
                pair[0] = chars[cursor.position]
                pair[1] = chars[cursor.position + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so each
                // round mixes with a different value.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val high = pair[1]
                    val low = pair[0]
                    // The high char's update takes low plus sum, xored with low shifted left by
                    // four plus a key, and also low shifted right by five.
                    val mixed = (low.code + sum) xor
                        ((low.code shl 4) + (firstRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val newHigh = try {
                        val args = arrayOf<Any?>(high.code, mixed, shifted, firstRoundArg.code)
                        // The cached method for this id is used when present; otherwise load is
                        // called with a name from buildName and a signature of four ints.
                        var method = MethodRegistry.cached(1588842985)
                        if (method == null) {
                            // nameSeed 213 and 3 gives 1, so buildName gets base 1 and zero for
                            // the other two arguments, and it returns a one-byte name without
                            // reading nameBytes.
                            val nameIndex = (nameSeed and 3).toByte()
                            val nameLength = (nameIndex - 1).toByte()
                            method = MethodRegistry.load(
                                View.resolveSizeAndState(0, 0, 0) + 1601,
                                Color.argb(0, 0, 0, 0) + 44,
                                TextUtils.getTrimmedLength("").toChar(),
                                -1267563053,
                                false,
                                buildName(nameIndex.toInt(), nameLength.toInt(), nameLength.toShort()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the helper's exception in InvocationTargetException,
                        // so rethrowing its cause surfaces the helper's own failure.
                        throw e.cause ?: e
                    }
                    // The new high char is stored first so that the low char's update below is
                    // mixed from it, not from the old value.
                    pair[1] = newHigh
                    val lowAgain = pair[0]
                    val mixedAgain = (newHigh.code + sum) xor
                        ((newHigh.code shl 4) + (secondRoundKey.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shiftedAgain = newHigh.code ushr 5
                    val newLow = try {
                        val args = arrayOf<Any?>(lowAgain.code, mixedAgain, shiftedAgain, secondRoundArg.code)
                        var method = MethodRegistry.cached(1588842985)
                        if (method == null) {
                            val nameIndex = (nameSeed and 3).toByte()
                            val nameLength = (nameIndex - 1).toByte()
                            method = MethodRegistry.load(
                                TextUtils.getTrimmedLength("") + 1601,
                                View.getDefaultSize(0, 0) + 44,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                -1267563053,
                                false,
                                buildName(nameIndex.toInt(), nameLength.toInt(), nameLength.toShort()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java),
                            )
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLow
                    sum -= 40503
                    round++
                }
                // The transformed pair goes to the same positions in out that it was read from.
                out[cursor.position] = pair[0]
                out[cursor.position + 1] = pair[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    // This helper uses its own id and a two-Object signature, and it receives the
                    // same cursor twice.
                    var method = MethodRegistry.cached(606158476)
                    if (method == null) {
                        // With nameIndex 0, buildName gets base 0, so its single byte starts at
                        // 120.
                        val nameIndex = 0.toByte()
                        val nameLength = nameIndex
                        method = MethodRegistry.load(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 4373,
                            44 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 29075).toChar(),
                            -824153418,
                            false,
                            buildName(nameIndex.toInt(), nameLength.toInt(), nameLength.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java),
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept. length must lie between 0 and the encoded
            // size, or the String constructor throws.
            return String(out, 0, length)
        }

        /**
         * The result has 1 - 2*lengthArg bytes. The first byte is value, and each later byte adds
         * the next nameBytes entry from index onward. Callers pass lengthArg 0 or less, so the
         * size is at least one.
         */
        private fun buildName(base: Int, lengthArg: Int, offsetArg: Short): String {
            var index = 4 - offsetArg * 3
            val bytes = nameBytes
            val doubled = lengthArg * 2
            var value = 120 - base
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position = -1
            // With no table, the first byte is taken from index and last, and index moves on by
            // one.
            if (bytes == null) {
                value = index++ + last
            }
            while (true) {
                position++
                out[position] = value.toByte()
                // last equals out.size - 1, so the loop returns right after writing the final byte
                // and reads the table only between writes.
                if (position == last) {
                    // Each byte maps to the char of the same unsigned value.
                    return String(out, Charsets.ISO_8859_1)
                }
                val step = bytes!![index]
                index++
                value += step
            }
        }

        /**
         * With seed 213, both callers above ask for one-byte names, so this empty table is never
         * read.
         */
        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 213
        }
    }
}
