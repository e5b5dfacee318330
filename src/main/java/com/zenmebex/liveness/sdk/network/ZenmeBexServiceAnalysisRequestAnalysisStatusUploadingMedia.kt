/*
 * Turns upload progress for one media item into an analysis status. Upload code calls the object
 * as a one-argument function with a percentage. Each call builds an UploadingMedia status from the
 * media, its index, the list size, the shared counter and the percentage, and hands it to the
 * status callback. The companion object holds static step counters that every call moves modulo
 * 128, plus byte tables and an int array set once in its initializer. Its dispatchHidden and
 * decipherBlocks methods build member names at runtime from those tables and call the members
 * through reflection, using InternalBridge, Long and ReflectionCache.
 */
package com.zenmebex.liveness.sdk.network

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.zenmebex.internal.CipherState
import com.zenmebex.internal.InternalBridge
import com.zenmebex.internal.ReflectionCache
import com.zenmebex.liveness.sdk.analysis.AnalysisRequest
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * The counter is a Ref.IntRef box shared by reference, so each status reports the element value
 * the caller holds when invoke runs, not the value at construction.
 */
class ZenmeBexServiceAnalysisRequestAnalysisStatusUploadingMedia internal constructor(
    private val statusCallback: (AnalysisRequest.AnalysisStatus) -> Unit,
    private val media             : OzAbstractMedia,
    private val mediaIndex        : Int,
    private val mediaList         : List<OzAbstractMedia>,
    private val counter: Ref.IntRef,
): Lambda<Unit>(1), Function1<Int, Unit> {
    /**
     * Worked trace from stateSlotA = 0: the step is 43, so stateSlotB becomes 43 and parity is 1.
     * reportProgress then reads the unchanged stateSlotA and sets stateSlotB to 89. The next line
     * gives stateSlotA = (89 + 17) % 128 = 106.
     */
    override operator fun invoke(percentage: Int) {
        val step = stateSlotA + 43
        stateSlotB = step % 128
        val parity = step % 2
        reportProgress(percentage)
        if (parity == 0) {
            throw NullPointerException()
        }
        // Reads stateSlotB after reportProgress has overwritten it, so the local step from the
        // first line does not feed this result.
        val next = stateSlotB + 17
        stateSlotA = next % 128
    }
    fun reportProgress(percentage: Int) {
        // A new status object is built on every call, with mediaList.size as the total item count.
        statusCallback(
            AnalysisRequest.AnalysisStatus.UploadingMedia(
                media,
                mediaIndex,
                mediaList.size,
                counter.element,
                percentage,
            )
        )
        // The companion counters are shared by every instance and are updated here without
        // locking.
        val step = stateSlotA + 89
        stateSlotB = step % 128
        if (step % 2 == 0) {
            val trap = 10 / 0
        }
    }
    companion object {
        /**
         * Read by decodeText as a sequence of per-character differences.
         */
        private var decodeKeyTable: ByteArray? = null
        private var decodeKeyLength: Int = 0
        /**
         * Read by decodeLookupName, whose starting index comes from the negated first byte of this
         * array.
         */
        private var decodeKeyBytes: ByteArray? = null
        private var decodeKeyOffset: Int = 0
        // Counters driving the obfuscated control flow
        private var stepCounterA: Int = 0
        private var stepCounterB: Int = 0
        private var stateSlotA: Int = 0
        private var stateSlotB: Int = 0
        /**
         * Each entry is passed through a reflected int-to-int member in decipherBlocks to produce
         * the subkeys.
         */
        private var encodedValues: IntArray? = null
        /**
         * The tables and encodedValues are assigned here before any companion method can read
         * them.
         */
        init {
            initKeyTable()
            stepCounterA = 0
            stepCounterB = 1
            initKeyBytes()
            stateSlotA = 0
            stateSlotB = 1
            encodedValues = intArrayOf()
        }
        @JvmStatic
        fun dispatchHidden(low: Long, high: Long) {
            val o1 = 2 % 2
            // Example: stateSlotA = 106 gives stateSlotB = 109, which is odd and selects the xor
            // branch.
            stateSlotB = (stateSlotA + 3) % 128
            val combined: Long
            val target: Any?
            val selector: Int
            if (stateSlotB % 2 == 0) {
                // For a Long, ushr uses only the low six bits of the count, so 89 shifts by 25.
                combined = low / (high ushr 89)
                target = InternalBridge::class.java.getField("getMediaSet").get(null)
                selector = 12746
            } else {
                // Puts high in the upper 32 bits. Example: low = 5, high = 1 gives 0x100000005, as
                // long as low has no sign-extended upper bits.
                combined = (low) xor (high shl 32)
                target = InternalBridge::class.java.getField("getMediaSet").get(null)
                selector = 904
            }
            try {
                val args = arrayOf<Any?>(selector)
                // The same seed value is passed as both seed and count, so the decoded name length
                // follows from it.
                val start = (-decodeKeyBytes!![0]).toByte()
                val seed = (start + 1).toByte()
                val nameHolder = arrayOfNulls<Any>(1)
                decodeLookupName(start, seed, seed, nameHolder)
                val name = nameHolder[0] as String
                InternalBridge::class.java.getMethod(name, Integer.TYPE).apply {
                    setAccessible(true)
                }.invoke(target, *args)
            } catch (e: Throwable) {
                // Reflection wraps anything the invoked member throws in
                // InvocationTargetException, so the cause is rethrown to surface the original
                // exception.
                throw e.cause ?: e
            }
            val instance = InternalBridge::class.java.getField("getMediaSet").get(null)
            try {
                val args = arrayOf<Any?>(combined)
                val blocks = intArrayOf()
                val length = PointF.length(0.0f, 0.0f)
                // PointF.length(0, 0) is 0, so the sign term is 0 and count is 7, the number of
                // characters kept from the deciphered output.
                val count = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 7
                val nameHolder = arrayOfNulls<Any>(1)
                decipherBlocks(blocks, count, nameHolder)
                val name = (nameHolder[0] as String).intern()
                // Resolves a static Long method that takes a primitive long; its boxed result
                // becomes the third call argument below.
                val boxed = Long::class.javaObjectType.getMethod(name, java.lang.Long.TYPE).apply {
                    setAccessible(true)
                }.invoke(null, *args)
                // These six values line up one-to-one with the parameter types listed in the
                // getMethod call.
                val callArgs = arrayOf<Any?>(instance, 204, boxed, false, 4, null)
                val blocks2 = intArrayOf()
                val length2 = PointF.length(0.0f, 0.0f)
                // The sign term is again 0, so 24 characters are kept for this name.
                val count2 = (if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1) + 24
                val nameHolder2 = arrayOfNulls<Any>(1)
                decipherBlocks(blocks2, count2, nameHolder2)
                val name2 = (nameHolder2[0] as String).intern()
                InternalBridge::class.java.getMethod(
                    name2,
                    InternalBridge::class.java,
                    Integer.TYPE,
                    Long::class.javaObjectType,
                    java.lang.Boolean.TYPE,
                    Integer.TYPE,
                    Any::class.java
                ).apply {
                    setAccessible(true)
                }.invoke(null, *callArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Example: stateSlotB = 109 gives stateSlotA = (109 + 117) % 128 = 98.
            val i = stateSlotB + 117
            stateSlotA = i % 128
        }
        /**
         * Produces count * 3 + 1 bytes. The first byte is seed + 67, and each later byte subtracts
         * the next decodeKeyTable entry, starting at index 4 - start * 2. Example: count = 2 gives
         * 7 bytes. The String(bytes, 0) constructor maps each byte to a char with a zero high
         * byte.
         */
        private fun decodeText(count: Int, start: Byte, seed: Short): String {
            var value = seed + 67
            var index = 4 - start * 2
            val table = decodeKeyTable
            val size = count * 3 + 1
            val out = ByteArray(size)
            var pos: Int
            if (table == null) {
                var next = index
                next++
                value = -index + size
                index = next
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == size) {
                    return java.lang.String(out, 0).toString()
                }
                val step = table!![index]
                index++
                value = -step + value
                pos = next
            }
        }
        /**
         * Fills count * 2 + 11 bytes into result[0]. The value starts at 103 - seed * 2, and each
         * later byte adds decodeKeyBytes[index] - 3. Because index is incremented before each
         * read, the first table entry used is start + 5. Example: count = 1 yields 13 characters.
         */
        private fun decodeLookupName(start: Byte, seed: Byte, count: Byte, result: Array<Any?>) {
            var index = start + 4
            val doubled = count * 2
            val table = decodeKeyBytes
            var value = 103 - seed * 2
            val out = ByteArray(doubled + 11)
            val last = doubled + 10
            var pos: Int
            if (table == null) {
                value = last + index - 3
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                index++
                out[pos] = value.toByte()
                if (pos == last) {
                    result[0] = java.lang.String(out, 0).toString()
                    return
                }
                val step = table!![index]
                pos++
                value = value + step - 3
            }
        }
        private fun initKeyBytes() {
            decodeKeyBytes = byteArrayOf()
            decodeKeyOffset = 26
        }
        private fun initKeyTable() {
            decodeKeyTable = byteArrayOf()
            decodeKeyLength = 39
        }
        // Decrypts the given blocks and stores the first `length` chars as a string in result[0]
        private fun decipherBlocks(input: IntArray, length: Int, result: Array<Any?>) {
            val o1 = 2 % 2
            val state = CipherState()
            val block = CharArray(4)
            val output = CharArray(input.size * 2)

            var keys = encodedValues
            if (keys != null) {
                val count = keys.size
                val decoded = IntArray(count)
                for (i in 0 until count) {
                    val step = stepCounterA + 121
                    stepCounterB = step % 128
                    val encoded = keys[i]
                    val value = try {
                        val args = arrayOf<Any?>(encoded)
                        // A member cached under this id is reused. Otherwise it is resolved once
                        // from computed arguments; here the first works out to 1799 because the
                        // packed position for group 0 is 0.
                        var method = ReflectionCache.cached(135063419)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val first = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1799
                            val second = 85 - View.resolveSizeAndState(0, 0, 0)
                            val marker = Color.alpha(0).toChar()
                            val start = (decodeKeyTable!![2] + 1).toByte()
                            val seed = start
                            method = ReflectionCache.resolveMember(first, second, marker, -489835711, false,
                                decodeText(start.toInt(), seed, seed.toShort()), arrayOf<Class<*>>(Integer.TYPE))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                }
                keys = decoded
            }
            // Only the size of this first decoded array is used. The subkey values come from the
            // second decoding of encodedValues below.
            val count = keys!!.size
            val subkeys = IntArray(count)
            var sourceKeys = encodedValues
            if (sourceKeys != null) {
                val sourceCount = sourceKeys.size
                val decoded = IntArray(sourceCount)
                for (i in 0 until sourceCount) {
                    val encoded = sourceKeys[i]
                    val value = try {
                        val args = arrayOf<Any?>(encoded)
                        var method = ReflectionCache.cached(135063419)
                        if (method == null) {
                            val first = TextUtils.getOffsetBefore("", 0) + 1799
                            val second = Process.getGidForName("") + 86
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val marker = ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1).toChar()
                            val start = (decodeKeyTable!![2] + 1).toByte()
                            val seed = start
                            method = ReflectionCache.resolveMember(first, second, marker, -489835711, false,
                                decodeText(start.toInt(), seed, seed.toShort()), arrayOf<Class<*>>(Integer.TYPE))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                }
                sourceKeys = decoded
            }
            // Copies count entries, so the second decoding must yield at least as many values as
            // the first.
            java.lang.System.arraycopy(sourceKeys!!, 0, subkeys, 0, count)
            state.blockIndex = 0
            // No line in this method advances blockIndex directly; the loop ends only when it
            // reaches input.size.
            while (state.blockIndex < input.size) {
                // Splits each int into high and low 16-bit chars and then rejoins them. Example:
                // 0x00410042 becomes 0x41 and 0x42, and left is again 0x00410042.
                block[0] = (input[state.blockIndex] shr 16).toChar()
                block[1] = input[state.blockIndex].toChar()
                block[2] = (input[state.blockIndex + 1] shr 16).toChar()
                block[3] = input[state.blockIndex + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // permuteKeys runs on the same array before and after every block, so the order of
                // subkeys carries over from one block to the next.
                CipherState.permuteKeys(subkeys)
                for (round in 0 until 16) {
                    // Each round xors left with its round subkey, sends it through the table round
                    // and a reflected mixing member, then moves right into left and the mixed
                    // value into right.
                    state.left = state.left xor subkeys[round]
                    val tableRound = CipherState.tableRound(state.left)
                    val mixed = try {
                        val args = arrayOf<Any?>(state, tableRound, state, state)
                        var method = ReflectionCache.cached(-1001374723)
                        if (method == null) {
                            val first = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2470
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val second = 44 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                            val marker = View.MeasureSpec.getMode(0).toChar()
                            val base = decodeKeyTable!![2]
                            val start = (base + 1).toByte()
                            method = ReflectionCache.resolveMember(first, second, marker, 781283271, false,
                                decodeText(start.toInt(), start, (-base).toByte().toShort()),
                                arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = mixed
                }
                // Undoes the swap from the last round, then xors both halves with subkeys 16 and
                // 17.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor subkeys[16]
                state.left = state.left xor subkeys[17]
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                CipherState.permuteKeys(subkeys)
                // blockIndex counts ints, so each two-int block fills four chars starting at
                // blockIndex * 2. Example: blockIndex 2 writes output[4] through output[7].
                output[state.blockIndex * 2] = block[0]
                output[state.blockIndex * 2 + 1] = block[1]
                output[state.blockIndex * 2 + 2] = block[2]
                output[state.blockIndex * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectionCache.cached(-2063145078)
                    if (method == null) {
                        val first = KeyEvent.getModifierMetaStateMask().toByte() + 1524
                        val second = 40 - TextUtils.indexOf("", '0')
                        val marker = (View.combineMeasuredStates(0, 0) + 35846).toChar()
                        val start = (decodeKeyTable!![2] + 1).toByte()
                        val seed = start
                        method = ReflectionCache.resolveMember(first, second, marker, 1875358640, false,
                            decodeText(start.toInt(), seed, (seed + 3).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = stepCounterB + 77
                stepCounterA = step % 128
            }
            // Keeps the first length chars; the String constructor throws if length exceeds
            // input.size * 2.
            result[0] = String(output, 0, length)
        }
    }
}
