/*
 * Holds a Gson-mapped rule configuration made of a union operation, a RuleActions value and a list
 * of Rule. These are exposed read-only through mediaSet, actions and rules, and rebuilt through
 * copy. Every accessor, and the equality, hash and text methods, advance the shared static fields
 * counter and counterNext. counter is only ever assigned even values and counterNext odd ones, so
 * the throwing and dividing branches they guard are not reached. toString assembles its text from
 * literal pieces made by the companion's string routine. That routine resolves helper methods by
 * reflection and walks the byte or short table backwards, building each character on the one
 * before.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Immutable holder filled by Gson: each field is read under its SerializedName key, and the union
 * operation goes through UnionOperationAdapter; in the shown code the private constructor is
 * called only from copy.
 */
class ImagePath private constructor(
    @field:JsonAdapter(UnionOperationAdapter::class)
    @SerializedName("union_operation")
    private val unionOperation: UnionOperation,
    @SerializedName("actions")
    private val ruleActions: RuleActions,
    @SerializedName("rules")
    private val ruleList: List<Rule>
) {

    val mediaSet: UnionOperation
        get() {
            // counter is always even, so first and counterNext are odd, and second = odd + 55 is
            // even; counter stays even and the division below is skipped. Example: counter 8 gives
            // counterNext 89, second 144 and counter 16.
            val first = counter + 81
            counterNext = first % 128
            val value = unionOperation
            val second = counterNext + 55
            counter = second % 128
            if (second % 2 != 0) {
                16 / 0
            }
            return value
        }

    val actions: RuleActions
        get() {
            val first = counter + 93
            counterNext = first % 128
            val value = ruleActions
            val second = counterNext + 17
            counter = second % 128
            if (second % 2 != 0) {
                41 / 0
            }
            return value
        }

    val rules: List<Rule>
        get() {
            // Both sums add an odd literal to an even counter, so second is odd and the throw is
            // skipped; unlike the other getters this one writes counterNext twice and leaves
            // counter unchanged.
            val current = counter
            val first = current + 77
            counterNext = first % 128
            val value = ruleList
            val second = current + 57
            counterNext = second % 128
            if (second % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    fun copy(
        mediaSet: UnionOperation = unionOperation,
        actions: RuleActions = ruleActions,
        rules: List<Rule> = ruleList
    ): ImagePath {
        // Defaults keep the current values, so copy(actions = x) replaces only the actions; next =
        // even counter + 49 is odd, so the new instance is always returned.
        val copied = ImagePath(mediaSet, actions, rules)
        val next = counter + 49
        counterNext = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return copied
    }

    override fun toString(): String {
        // Each of the three blocks builds five arguments from literals adjusted by Android calls
        // whose results enter only through their sign or a right shift; string writes the text
        // into a one-element array, which is then interned.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val mask1 = ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) - 83).toByte()
        val seed1 = 297442863 + (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val threadTime = SystemClock.currentThreadTimeMillis()
        val length1 = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 34
        val shift1 = (Color.rgb(0, 0, 0) + 16777216).toShort()
        val start1 = -499464039 - ImageFormat.getBitsPerPixel(0)
        val out1 = arrayOfNulls<Any>(1)
        string(mask1, seed1, length1, shift1, start1, out1)
        val prefix = (out1[0] as String).intern()
        val mediaSetText = unionOperation.toString()

        val mask2 = (Color.red(0) + 90).toByte()
        val seed2 = 297442824 - TextUtils.getCapsMode("", 0, 0)
        val length2 = -39 - TextUtils.indexOf("", "", 0)
        val shift2 = TextUtils.getOffsetBefore("", 0).toShort()
        val start2 = -499464023 - (Process.myPid() shr 22)
        val out2 = arrayOfNulls<Any>(1)
        string(mask2, seed2, length2, shift2, start2, out2)
        val actionsSeparator = (out2[0] as String).intern()
        val actionsText = ruleActions.toString()

        val mask3 = (-108 - TextUtils.indexOf("", "", 0)).toByte()
        val seed3 = TextUtils.indexOf("", "") + 297442824
        val length3 = TextUtils.lastIndexOf("", '0', 0, 0) - 40
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val shift3 = (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toShort()
        val start3 = -499464015 - ImageFormat.getBitsPerPixel(0)
        val out3 = arrayOfNulls<Any>(1)
        string(mask3, seed3, length3, shift3, start3, out3)
        // Pieces are joined in field order, with ruleList rendered by List.toString and a closing
        // parenthesis at the end.
        val text = prefix + mediaSetText + actionsSeparator + actionsText + (out3[0] as String).intern() + ruleList + ")"

        val next = counter + 87
        counterNext = next % 128
        return text
    }

    override fun hashCode(): Int {
        val next = counter + 101
        counterNext = next % 128
        // counter is even, so next and parity are odd and the first branch is skipped.
        val parity = next % 2
        val result = unionOperation.hashCode()
        if (parity == 0) {
            return ((result shl 91) % ruleActions.hashCode() + 34) % ruleList.hashCode()
        }
        // Standard 31-based combination, for example field hashes 1, 2 and 3 give (1*31+2)*31+3 =
        // 1026; it stays consistent with equals, which checks the same three fields.
        return (result * 31 + ruleActions.hashCode()) * 31 + ruleList.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        var current = counter
        val next = current + 115
        counterNext = next % 128
        if (this === other) {
            return true
        }
        if (other !is ImagePath) {
            current += 29
            counterNext = current % 128
            return false
        }
        // The union operation is compared by reference, the other two fields with equals; current
        // = even counter + 41 is odd, so this branch returns false.
        if (unionOperation !== other.unionOperation) {
            current += 41
            counterNext = current % 128
            return current % 2 == 0
        }
        if (ruleActions != other.ruleActions) {
            val step = counter + 41
            counterNext = step % 128
            return false
        }
        if (ruleList != other.ruleList) {
            return false
        }
        return true
    }

    companion object {

        /**
         * Combined by xor with table entries and with the int keys below; every result is
         * truncated with toInt() and often further to Byte or Short, so only the low bits take
         * effect.
         */
        private const val XOR_KEY = 0x35516540a6074967L

        // Table used to rebuild the names of reflectively loaded methods.
        private var keyBytes: ByteArray? = byteArrayOf()

        /**
         * Its low bit becomes the first argument to methodName in the byte-table pass of string.
         */
        private var keySeed: Int = 175

        /**
         * Read in place of byteTable whenever byteTable is null; its entries are xor-ed with
         * XOR_KEY and cut to Short.
         */
        private var shortTable: ShortArray? = null

        // Control-flow counters; their parity never changes, so the branches guarded by them never run.
        private var decodeCounter: Int = 0

        /**
         * Only odd values are written here, which makes next in the length == -1 check even, so
         * flag becomes 1 there.
         */
        private var decodeCounterNext: Int = 1

        /**
         * Assigned only even values (an even value plus an odd literal, reduced mod 128), which
         * fixes which branch the accessors, hashCode and equals take.
         */
        private var counter: Int = 0

        /**
         * Written as an odd value right before each read, so sums built on it in the getters come
         * out even.
         */
        private var counterNext: Int = 1

        /**
         * Xor-ed with XOR_KEY to give an index offset, and passed to the reflected method as the
         * seed for the start index.
         */
        private var indexKey: Int = -1144881663

        /**
         * Seed passed with encodedLength to the reflected length method, and also xor-ed with
         * XOR_KEY as an offset added to a length read from a table.
         */
        private var lengthKey: Int = -1509471914

        /**
         * Passed as the third argument to the reflected first-character method.
         */
        private var decodeSalt: Int = 1212296003

        /**
         * When non-null, string reads its characters from this table instead of shortTable.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        // Decodes an encrypted string from the tables above and stores it in out[0].
        private fun string(
            mask: Byte,
            seed: Int,
            encodedLength: Int,
            shift: Short,
            encodedStart: Int,
            out: Array<Any?>
        ) {
            val state = DecoderState()
            val builder = StringBuilder()
            val lengthSeed = lengthKey
            // The length comes from a static Method taken from MethodCache.find by id, or from
            // resolve when find returns null; invoking it on encodedLength and lengthKey yields an
            // Int. Throwable is unwrapped to its cause, so the invoked method's own exception
            // reaches the caller instead of the reflection wrapper.
            var length: Int = try {
                var method: Any? = MethodCache.find(1761940153)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val id = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 4298
                    val size = 75 - Color.red(0)
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val tag = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 6902).toChar()
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    method = MethodCache.resolve(
                        id, size, tag, -2084288893, false,
                        methodName(first, second.toInt(), (second + 1).toByte().toInt()),
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                    )
                }
                (method as Method).invoke(null, encodedLength, lengthSeed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // A length of -1 sends the code to read the real length from a table;
            // decodeCounterNext is odd, so next is even and flag becomes 1.
            val flag = if (length == -1) {
                val next = decodeCounterNext + 43
                decodeCounter = next % 128
                if (next % 2 == 0) 1 else 0
            } else {
                0
            }

            if (flag != 0) {
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    // Each byte passes through a second reflected static method taking an Int and
                    // returning a Byte; the result is held only in the local table, not stored
                    // back into byteTable.
                    for (index in 0 until size) {
                        val value = table[index]
                        val decodedByte: Byte = try {
                            var method: Any? = MethodCache.find(227563288)
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val id = 5206 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                val methodSize = 42 - View.getDefaultSize(0, 0)
                                val tag = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 28682).toChar()
                                val first = (keySeed and 1).toByte()
                                val second = (-first).toByte()
                                method = MethodCache.resolve(
                                    id, methodSize, tag, -414121182, false,
                                    methodName(first, second.toInt(), (second + 1).toByte().toInt()),
                                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                                )
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedByte
                    }
                    table = decoded
                }
                if (table != null) {
                    val sourceTable = byteTable
                    val startSeed = indexKey
                    // Uses the same reflected method as the length, now fed encodedStart and
                    // indexKey, to find where the length entry sits.
                    val startIndex: Int = try {
                        var method: Any? = MethodCache.find(1761940153)
                        if (method == null) {
                            val id = -16772918 - Color.rgb(0, 0, 0)
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val methodSize = 75 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                            val tag = (ExpandableListView.getPackedPositionGroup(0L) + 6903).toChar()
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            method = MethodCache.resolve(
                                id, methodSize, tag, -2084288893, false,
                                methodName(first, second.toInt(), (second + 1).toByte().toInt()),
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                            )
                        }
                        (method as Method).invoke(null, encodedStart, startSeed) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The length is the xor-ed table byte plus the xor-ed lengthKey, truncated to
                    // a Byte, so it lies in -128..127; the short path below does the same at Short
                    // width.
                    length = ((sourceTable!![startIndex].toLong() xor XOR_KEY).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![encodedStart + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips all decoding, and out[0] receives the empty builder's
            // text.
            if (length > 0) {
                val next = decodeCounter + 101
                decodeCounterNext = next % 128
                val start: Int
                val extra: Int
                // decodeCounter is even, so next is odd and the else branch sets the start from
                // encodedStart, length and the xor-ed indexKey; extra adds one more when the
                // length came from a table.
                if (next % 2 == 0) {
                    start = encodedStart / length % 3 % (indexKey / 3841963285461551463L).toInt()
                    extra = if (flag != 0) 1 else 0
                } else {
                    start = encodedStart + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt()
                    extra = if (flag != 0) 1 else 0
                }
                state.index = start + extra
                val salt = decodeSalt
                // A third reflected method receives the state, seed, salt and builder and returns
                // a StringBuilder; state.current after this call is appended as the first
                // character and becomes previous.
                val result: Any? = try {
                    val method = MethodCache.find(-696819591)
                    ((method ?: MethodCache.resolve(
                        ExpandableListView.getPackedPositionType(0L) + 201,
                        35 - TextUtils.getOffsetAfter("", 0),
                        (Color.rgb(0, 0, 0) + 16777216).toChar(),
                        1018573891, false, "",
                        arrayOf<Class<*>>(Any::class.java, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, Any::class.java)
                    )) as Method).invoke(null, state, seed, salt, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current.code

                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = 0
                    // step is odd on every pass, so each byte is xor-ed and index advances; the
                    // continue branch, which would leave index unchanged, is not taken.
                    while (index < size) {
                        val step = decodeCounter + 67
                        decodeCounterNext = step % 128
                        if (step % 2 == 0) {
                            decoded[index] = (table[index] % 3841963285461551463L).toInt().toByte()
                            continue
                        }
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                        index++
                    }
                    table = decoded
                }
                // useBytes only records whether the local table is non-null; the loop below still
                // reads byteTable itself and xors each entry on the spot.
                val useBytes = if (table != null) 1 else 0
                state.count = 1
                // Each further character is the previous code plus ((entry + shift) cut to the
                // table's width, xor mask), while state.index walks backwards. Example: previous
                // 100, entry 5, shift 2 and mask 1 give 7 xor 1 = 6, so code 106. The count starts
                // at 1 because the first character came from the reflected call.
                while (state.count < length) {
                    if (useBytes != 1) {
                        val entry = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous + ((entry + shift).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val entry = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = (state.previous + ((entry + shift).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current.code
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Rebuilds the name of a reflectively loaded method from keyBytes.
        private fun methodName(first: Byte, second: Int, third: Int): String {
            // Produces 1 - 2*third bytes. The first is first*3 + 110, negated and offset when
            // keyBytes is null; each later byte subtracts the next keyBytes entry from the
            // previous value, starting after index second + 4. With third = 0 the result is one
            // byte and keyBytes is never read.
            var value = first * 3 + 110
            var position = second + 4
            val doubled = third * 2
            val table = keyBytes
            val result = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            if (table == null) {
                value = -value + last
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // Bytes are taken as unsigned, so each char falls in 0..255.
                    return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                }
                position++
                value = -table!![position] + value
            }
        }
    }
}
