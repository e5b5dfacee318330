/*
 * Holds two immutable lists of ListEntry values, which Gson reads and writes under the JSON keys
 * "positive" and "negative", each through ListEntryAdapter. Equality, hashing and copying all work
 * on this pair of lists. Most members also advance two counters, counterA and counterB, which are
 * shared by every instance and kept in 0..127 by taking a sum modulo 128. Some of them throw
 * depending on whether that sum is even or odd. toString builds its text from two strings that
 * decode produces: it maps character pairs through a key table with methods resolved by
 * reflection, then XORs every character with 0x359a.
 */
package com.zenmebex.internal

import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor is private, so within this class only copy creates instances; Gson fills the
 * annotated fields reflectively when it deserializes.
 */
class PositiveNegativeLists private constructor(
    @JsonAdapter(ListEntryAdapter::class)
    @SerializedName("positive")
    private val positives: List<ListEntry>,
    @JsonAdapter(ListEntryAdapter::class)
    @SerializedName("negative")
    private val negatives: List<ListEntry>
) {
    /**
     * Returns the stored positives list itself, not a copy. It first adds 63 to counterA and
     * stores the sum modulo 128 in counterB, throwing NullPointerException when that sum is even.
     * For example, counterA 0 gives 63, which is odd, so the list is returned.
     */
    val positiveList: List<ListEntry>
        get() {
            val filler = 2 % 2
            val counter = counterA
            val step = counter + 63
            counterB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val result = positives
            val next = counter + 107
            counterB = next % 128
            val parity = next % 2
            return result
        }

    /**
     * Mirrors positiveList with the roles swapped: it advances counterA from counterB + 79 and
     * throws when that sum is odd.
     */
    val negativeList: List<ListEntry>
        get() {
            val filler = 2 % 2
            val step = counterB + 79
            counterA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return negatives
        }

    /**
     * The default arguments are evaluated only for parameters the caller omits. Each default reads
     * the current field but can throw, depending on the parity of the counter sum it computes.
     */
    private fun copy(
        positives: List<ListEntry> = run {
            val step = counterB + 95
            counterA = step % 128
            if (step % 2 != 0) {
                val current = this.positives
                throw NullPointerException()
            }
            this.positives
        },
        negatives: List<ListEntry> = run {
            val step = counterA + 93
            counterB = step % 128
            val parity = step % 2
            val current = this.negatives
            if (parity == 0) {
                throw ArithmeticException("/ by zero")
            }
            current
        }
    ): PositiveNegativeLists {
        val filler = 2 % 2
        // A fresh instance is built from the given lists, which are shared rather than copied.
        val copied = PositiveNegativeLists(positives, negatives)
        val step = counterA + 21
        counterB = step % 128
        val parity = step % 2
        return copied
    }

    override fun toString(): String {
        val filler = 2 % 2
        // The shift and length passed to decode come from platform calls, so they are not fixed
        // literals; decode writes its string into prefixOut[0].
        val prefixShift = (78 - ExpandableListView.getPackedPositionChild(0L)).toByte()
        val prefixLength = 21 - TextUtils.indexOf("", '0')
        val prefixOut = arrayOfNulls<Any>(1)
        decode(prefixShift, prefixLength, "", prefixOut)
        // decode always stores a String in out[0], so this cast holds once decode returns
        // normally; intern returns the canonical pooled instance.
        val s = (prefixOut[0] as String).intern()
        val str = positives.toString()
        val separatorShift = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 20).toByte()
        val separatorLength = 11 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val separatorOut = arrayOfNulls<Any>(1)
        decode(separatorShift, separatorLength, "", separatorOut)
        // The text is laid out as prefix, positives, separator, negatives, each list rendered by
        // its own toString.
        val s2 = s + str + (separatorOut[0] as String).intern() + negatives + ""
        val step = counterA + 17
        counterB = step % 128
        val parity = step % 2
        return s2
    }

    override fun hashCode(): Int {
        val filler = 2 % 2
        val step = counterA + 117
        counterB = step % 128
        val parity = step % 2
        // Uses the usual 31-multiplier combination, so two instances with equal lists hash alike,
        // matching equals.
        val result = positives.hashCode() * 31 + negatives.hashCode()
        val next = counterA + 97
        counterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        val filler = 2 % 2
        // The identity check returns before either counter is touched.
        if (this === other) {
            return true
        }
        if (other !is PositiveNegativeLists) {
            val step = counterB + 61
            counterA = step % 128
            val parity = step % 2
            return false
        }
        // Both lists must be equal by List.equals, which compares elements in order. Each false
        // path updates counterA with its own constant before returning.
        if (positives == other.positives) {
            if (negatives != other.negatives) {
                val step = counterB + 119
                counterA = step % 128
                val parity = step % 2
                return false
            }
            return true
        }
        val step = counterB + 3
        counterA = step % 128
        val parity = step % 2
        return false
    }

    companion object {
        /**
         * nameTable is the byte source that buildName reads, and initTables sets it.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * decodeCounterA and decodeCounterB are advanced only inside decode, separately from the
         * counters the accessors use.
         */
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        /**
         * These counters hold values in 0..127, because every write stores a sum modulo 128.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        /**
         * keyTable is the character grid that decode looks cells up in; keyWidth is the raw value
         * from which decode obtains the grid's row width.
         */
        private var keyTable: CharArray? = null
        private var keyWidth: Char = '\u0000'

        init {
            // initTables runs first, so nameTable is assigned before anything below can lead to
            // buildName.
            initTables()
            decodeCounterA = 0
            decodeCounterB = 1
            counterA = 0
            counterB = 1
            keyTable = charArrayOf()
            keyWidth = '\u1344'
        }

        // Decodes an obfuscated string with a digraph substitution over the key table and writes it to out[0].
        private fun decode(shift: Byte, length: Int, encoded: String?, out: Array<Any?>) {
            val filler = 2 % 2
            val entry = decodeCounterB + 27
            decodeCounterA = entry % 128
            val entryParity = entry % 2
            val chars: CharArray?
            if (encoded != null) {
                chars = encoded.toCharArray()
                val step = decodeCounterA + 21
                decodeCounterB = step % 128
                val stepParity = step % 2
            } else {
                chars = null
            }
            val state = DecodeState()
            // Each key character is converted through a reflected static method taking an int and
            // returning a Char, producing a new array. The shared keyTable itself is left
            // unchanged.
            var table: CharArray? = keyTable
            if (table != null) {
                val step = decodeCounterB + 35
                decodeCounterA = step % 128
                val stepParity = step % 2
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val original = table[index]
                    val converted = try {
                        val args = arrayOf<Any?>(original.code)
                        // The method is looked up in MethodCache by a fixed int key. When nothing
                        // is returned, it is resolved from a computed name index, length and key,
                        // plus a name built by buildName and the parameter type int.
                        var method: Any? = MethodCache.lookup(1934443532)
                        if (method == null) {
                            val nameIndex = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 4652
                            val maxVolume = AudioTrack.getMaxVolume()
                            val nameLength = 41 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            val nameKey = ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()
                            val zero: Byte = 0
                            val same: Byte = zero
                            method = MethodCache.resolve(nameIndex, nameLength, nameKey, -1718874058, false,
                                buildName(zero, same.toInt(), same.toInt()),
                                arrayOf<Class<*>>(Integer.TYPE))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions from the target, so the underlying cause is
                        // rethrown when present, and the original throwable otherwise.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                }
                val done = decodeCounterB + 33
                decodeCounterA = done % 128
                if (done % 2 != 0) {
                    val spare = 4 % 4
                }
                table = mapped
            }
            // width is the row length of the key grid. A cell index is computed as row * width +
            // column.
            val width = try {
                val args = arrayOf<Any?>(keyWidth.code)
                var method: Any? = MethodCache.lookup(1934443532)
                if (method == null) {
                    val nameIndex = 4652 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    val nameLength = KeyEvent.normalizeMetaState(0) + 40
                    val nameKey = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    val zero: Byte = 0
                    val same: Byte = zero
                    method = MethodCache.resolve(nameIndex, nameLength, nameKey, -1718874058, false,
                        buildName(zero, same.toInt(), same.toInt()),
                        arrayOf<Class<*>>(Integer.TYPE))
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // When length is odd, the last character has no partner, so it is only shifted down by
            // shift. Pair processing then stops at pairEnd, which is even.
            val result = CharArray(length)
            val pairEnd: Int
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = chars!![pairEnd] - shift.toInt()
            } else {
                pairEnd = length
            }
            if (pairEnd > 1) {
                val step = decodeCounterA + 13
                decodeCounterB = step % 128
                val stepParity = step % 2
                state.index = 0
                // Characters are taken two at a time. state.index advances by 2, so it only ever
                // names the first of a pair.
                while (state.index < pairEnd) {
                    val loopStep = decodeCounterA + 3
                    decodeCounterB = loopStep % 128
                    if (loopStep % 2 == 0) {
                        state.first = chars!![state.index]
                        state.second = chars[state.index % 1]
                    } else {
                        state.first = chars!![state.index]
                        state.second = chars[state.index + 1]
                    }
                    // A pair of identical characters skips the grid entirely, and each character
                    // is simply reduced by shift.
                    if (state.first == state.second) {
                        result[state.index] = state.first - shift.toInt()
                        result[state.index + 1] = state.second - shift.toInt()
                    } else {
                        // This reflected call receives state and width, returns a column index,
                        // and is expected to fill state's row and column fields that the branches
                        // below read.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            var method: Any? = MethodCache.lookup(-1112602864)
                            if (method == null) {
                                val nameIndex = (android.os.Process.myPid() shr 22) + 1564
                                val nameLength = 36 - KeyEvent.getModifierMetaStateMask().toByte()
                                val nameKey = (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                                val zero: Byte = 0
                                val one: Byte = (zero + 1).toByte()
                                method = MethodCache.resolve(nameIndex, nameLength, nameKey, 1466848042, false,
                                    buildName(zero, one.toInt(), (one - 1).toByte().toInt()),
                                    arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Integer.TYPE, Any::class.java,
                                        Any::class.java, Integer.TYPE, Any::class.java, Any::class.java, Integer.TYPE,
                                        Any::class.java, Any::class.java, Integer.TYPE, Any::class.java
                                    ))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When the returned column equals the second character's column, a further
                        // reflected call supplies the first cell. The second cell comes straight
                        // from the second character's row and column.
                        if (column == state.secondColumn) {
                            val firstCell = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method: Any? = MethodCache.lookup(-733282636)
                                if (method == null) {
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val nameIndex = 3443 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                                    val nameLength = TextUtils.lastIndexOf("", '0') + 46
                                    val nameKey = (11314 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                                    val zero: Byte = 0
                                    val two: Byte = (zero + 2).toByte()
                                    method = MethodCache.resolve(nameIndex, nameLength, nameKey, 1049340558, false,
                                        buildName(zero, two.toInt(), (two - 2).toByte().toInt()),
                                        arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE,
                                            Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java,
                                            Integer.TYPE, Any::class.java
                                        ))
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Example with width 5: secondRow 2 and secondColumn 3 give cell 13.
                            val secondCell = state.secondRow * width.code + state.secondColumn
                            result[state.index] = table!![firstCell]
                            result[state.index + 1] = table[secondCell]
                        } else if (state.firstRow == state.secondRow) {
                            // When both characters share a row, each column moves one place left
                            // and wraps around. Adding width - 1 before the modulo keeps the value
                            // non-negative: with width 5, column 0 becomes 4.
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstCell = state.firstRow * width.code + state.firstColumn
                            val secondCell = state.secondRow * width.code + state.secondColumn
                            result[state.index] = table!![firstCell]
                            result[state.index + 1] = table[secondCell]
                        } else {
                            // Otherwise the two characters swap columns and keep their rows. For
                            // example, with width 5, firstRow 1 and secondColumn 3 give cell 8.
                            val firstCell = state.firstRow * width.code + state.secondColumn
                            val secondCell = state.secondRow * width.code + state.firstColumn
                            result[state.index] = table!![firstCell]
                            result[state.index + 1] = table[secondCell]
                        }
                    }
                    state.index += 2
                }
            }
            // Every output character, including the unpaired last one, is XORed with 0x359a as the
            // final step.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from the name table.
        private fun buildName(base: Byte, offset: Int, start: Int): String {
            // The array holds 1 - 3 * base bytes and the loop stops at index last. With base 0
            // there is exactly one byte, and the method returns after writing it, before nameTable
            // is ever read.
            val source = nameTable
            var value = offset * 2 + 107
            val scaled = base * 3
            var position = 4 - start * 3
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var index: Int
            if (source == null) {
                value = -value + position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    return java.lang.String(bytes, 0).toString()
                }
                // Each later byte is the previous value minus the table byte at position, read in
                // order from the start offset.
                value = -source!![position] + value
                position++
                index = next
            }
        }

        /**
         * Called only from the companion initializer, so both fields are set once when the class
         * loads.
         */
        private fun initTables() {
            nameTable = byteArrayOf()
            nameSeed = 81
        }
    }
}
