/*
 * A Gson-mapped data class holds one JSON element read from the "records" key and overrides
 * toString, equals and hashCode. equals compares by that element and hashCode returns that
 * element's hash. toString gets a text prefix from decode, a companion routine that builds a
 * character table through reflectively loaded helpers, rewrites the input two characters at a time
 * against that table, then XORs every character. Every method also advances turn counters stored
 * in the companion, so all instances share and change them.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Gson fills records from the JSON key named in the annotation; the overrides below replace the
 * members Kotlin would generate for this data class.
 */
data class RecordsResponse(
    @SerializedName("records")
    private val records: JsonElement
) {

    override fun toString(): String {
        val unused = 2 % 2
        // The decoded result arrives through the one-slot array, because decode returns nothing
        // and writes into out[0].
        val key = (TextUtils.getOffsetBefore("", 0) + 87).toByte()
        val length = 29 - Drawable.resolveOpacity(0, 0)
        val result = arrayOfNulls<Any>(1)
        decode(key, length, "", result)
        // The decoded prefix is interned and followed by the text form of the records element.
        val text = (result[0] as String).intern() + records + ""
        val turn = stateToggle + 69
        // Counters are kept in 0..127 by the modulo, e.g. stateToggle 1 plus 69 gives 70, stored
        // as stateCounter.
        stateCounter = turn % 128
        val parity = turn % 2
        return text
    }

    override fun hashCode(): Int {
        val unused = 2 % 2
        val turn = stateCounter + 95
        stateToggle = turn % 128
        val parity = turn % 2
        // The result is the records hash alone; the counter updates around it never change the
        // returned value.
        val hashCode = records.hashCode()
        val nextTurn = stateToggle + 11
        stateCounter = nextTurn % 128
        val nextParity = nextTurn % 2
        return hashCode
    }

    override fun equals(other: Any?): Boolean {
        val unused = 2 % 2
        val turn = stateCounter + 95
        var step = turn % 128
        stateToggle = step
        val parity = turn % 2
        // The identity check returns true before any type or field comparison.
        if (this === other) {
            step += 85
            stateCounter = step % 128
            val sameParity = step % 2
            return true
        }
        // Any other type, including null, is unequal.
        if (other !is RecordsResponse) {
            return false
        }
        if (records != other.records) {
            val nextTurn = stateCounter + 39
            stateToggle = nextTurn % 128
            return nextTurn % 2 == 0
        }
        return true
    }

    companion object {
        /**
         * Bytes that methodName walks to build reflective method names; initNameTable sets them.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var cipherCounter = 0
        private var cipherToggle = 1
        /**
         * Turn counters shared by every instance; toString, hashCode and equals each advance them
         * modulo 128.
         */
        private var stateCounter = 0
        private var stateToggle = 1
        private var alphabet: CharArray? = null
        private var gridWidth = '\u0000'

        /**
         * initNameTable runs first, then the counters and grid settings get their starting values;
         * with the empty alphabet set here, decode's mapping loop runs no iterations.
         */
        init {
            initNameTable()
            cipherCounter = 0
            cipherToggle = 1
            stateCounter = 0
            stateToggle = 1
            alphabet = charArrayOf()
            gridWidth = '\u1344'
        }

        /**
         * Decodes [encoded] pair by pair over a grid built from [alphabet] and stores the
         * resulting string in `out[0]`. Helper methods are resolved through [MethodCache].
         */
        private fun decode(key: Byte, length: Int, encoded: String?, out: Array<Any?>) {
            // decode reads only the first length characters of encoded, and decoded is sized to
            // length, not to the input.
            val unused = 2 % 2
            val chars = encoded?.toCharArray()
            // Its index, first, second, row and column fields are read and written by the pair
            // loop below, and the same object is passed to the reflective helpers.
            val state = CipherState()
            var table = alphabet
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val turn = cipherToggle + 47
                    cipherCounter = turn % 128
                    val parity = turn % 2
                    val c = table[index]
                    val charValue = try {
                        // The helper is looked up by id first and only loaded on a miss; both
                        // loads use the same id, so one cache entry serves both.
                        var method = MethodCache.lookup(1934443532)
                        if (method == null) {
                            // Color.argb with all zero components is 0, so offset is 4652.
                            val offset = 4652 - Color.argb(0, 0, 0, 0)
                            val uptimeMillis = SystemClock.uptimeMillis()
                            // Subtracts the sign of the uptime, so count is 40 whenever uptime is
                            // positive, the same count the second load below passes.
                            val count = 41 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                            val mask = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                            val seed: Byte = 0
                            method = MethodCache.load(
                                offset, count, mask, -1718874058, false,
                                methodName(seed.toShort(), seed.toInt(), (seed + 2).toByte()),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                            )
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method; rethrowing the
                        // cause surfaces the original exception to the caller.
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                }
                // The mapped copy replaces the local table only; alphabet itself keeps its
                // unmapped characters.
                table = mapped
            }
            val width = gridWidth
            // The grid width passes through the same helper as the table characters, and its char
            // code is used as the row length in all index math below.
            val charValue = try {
                var method = MethodCache.lookup(1934443532)
                if (method == null) {
                    val offset = 4652 - Color.argb(0, 0, 0, 0)
                    val count = View.MeasureSpec.getSize(0) + 40
                    val mask = (TextUtils.indexOf("", '0', 0) + 1).toChar()
                    val seed: Byte = 0
                    method = MethodCache.load(
                        offset, count, mask, -1718874058, false,
                        methodName(seed.toShort(), seed.toInt(), (seed + 2).toByte()),
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType)
                    )
                }
                (method as Method).invoke(null, width.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val decoded = CharArray(length)
            val pairs: Int
            // With an odd length the last character is handled on its own and the pair loop covers
            // only the characters before it.
            if (length % 2 != 0) {
                val turn = cipherCounter + 77
                cipherToggle = turn % 128
                if (turn % 2 == 0) {
                    pairs = length + 97
                    decoded[pairs] = (chars!![pairs].code / key).toChar()
                } else {
                    // E.g. length 5 leaves four characters for pairs, and index 4 has key
                    // subtracted from its code.
                    pairs = length - 1
                    decoded[pairs] = (chars!![pairs].code - key).toChar()
                }
            } else {
                // An even length is processed entirely in pairs.
                pairs = length
            }
            if (pairs > 1) {
                state.index = 0
                val turn = cipherCounter + 39
                cipherToggle = turn % 128
                val parity = turn % 2
                // Advances two characters per pass, so index always points at the first of a pair.
                while (state.index < pairs) {
                    val loopTurn = cipherToggle + 45
                    cipherCounter = loopTurn % 128
                    val loopParity = loopTurn % 2
                    state.first = chars!![state.index]
                    state.second = chars[state.index + 1]
                    // When both characters of a pair are equal, each just has key subtracted from
                    // its code and the table is not consulted.
                    if (state.first == state.second) {
                        decoded[state.index] = (state.first.code - key).toChar()
                        decoded[state.index + 1] = (state.second.code - key).toChar()
                    } else {
                        val pairColumn = try {
                            val args = arrayOf<Any?>(
                                state, state, charValue.code, state, state, charValue.code, state,
                                state, charValue.code, state, state, charValue.code, state
                            )
                            var method = MethodCache.lookup(-1112602864)
                            if (method == null) {
                                val offset = 1564 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                val count = 37 - (Process.myTid() shr 22)
                                val mask = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                val seed: Byte = 0
                                method = MethodCache.load(
                                    offset, count, mask, 1466848042, false,
                                    methodName(seed.toShort(), seed.toInt(), (seed + 1).toByte()),
                                    arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Any::class.java
                                    )
                                )
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The result of the reflective helper, called with the shared state and
                        // grid width, is compared with the second character's column to pick a
                        // branch.
                        if (pairColumn == state.secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, charValue.code, charValue.code, state, state,
                                    charValue.code, charValue.code, state, charValue.code, state
                                )
                                var method = MethodCache.lookup(-733282636)
                                if (method == null) {
                                    val offset = (Process.myTid() shr 22) + 3443
                                    val count = 45 - KeyEvent.keyCodeFromString("")
                                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                    val mask = ((if (elapsedRealtimeNanos < 0L) -1
                                    else if (elapsedRealtimeNanos == 0L) 0 else 1) + 11313).toChar()
                                    val seed: Byte = 0
                                    method = MethodCache.load(
                                        offset, count, mask, 1049340558, false,
                                        methodName(seed.toShort(), seed.toInt(), seed),
                                        arrayOf<Class<*>?>(
                                            Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java,
                                            Int::class.javaPrimitiveType, Any::class.java
                                        )
                                    )
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major position: with width 5, row 2 and column 1, the index is
                            // 11.
                            val secondIndex = state.secondRow * charValue.code + state.secondColumn
                            decoded[state.index] = table!![firstIndex]
                            decoded[state.index + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // Same row: each column steps left by one and wraps, so with width 5
                            // column 0 becomes 4 and column 3 becomes 2.
                            state.firstColumn = (state.firstColumn + charValue.code - 1) % charValue.code
                            state.secondColumn = (state.secondColumn + charValue.code - 1) % charValue.code
                            val firstIndex = state.firstRow * charValue.code + state.firstColumn
                            val secondIndex = state.secondRow * charValue.code + state.secondColumn
                            decoded[state.index] = table!![firstIndex]
                            decoded[state.index + 1] = table[secondIndex]
                        } else {
                            // Otherwise the two characters keep their rows and swap columns, e.g.
                            // width 5, firstRow 1 and secondColumn 3 give index 8.
                            val firstIndex = state.firstRow * charValue.code + state.secondColumn
                            val secondIndex = state.secondRow * charValue.code + state.firstColumn
                            decoded[state.index] = table!![firstIndex]
                            decoded[state.index + 1] = table[secondIndex]
                            val branchTurn = cipherToggle + 21
                            cipherCounter = branchTurn % 128
                            val branchParity = branchTurn % 2
                        }
                    }
                    state.index += 2
                }
            }
            // Every output character, including the odd tail, is XORed with 0x359a; applying the
            // same XOR twice restores the value.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            val text = String(decoded)
            val turn = cipherToggle + 21
            cipherCounter = turn % 128
            val parity = turn % 2
            // The caller reads the text from out[0] and casts it to String.
            out[0] = text
        }

        // Builds a reflective method name from the bytes in nameBytes.
        private fun methodName(start: Short, size: Int, base: Byte): String {
            // Produces length plus one bytes, the first being the starting value; with size 0 the
            // loop writes that one byte and returns before reading the table.
            val length = size * 4
            var index = 3 - start * 2
            var value = 111 - base * 2
            val table = nameBytes
            val bytes = ByteArray(length + 1)
            var position = -1
            if (table == null) {
                value = -index + length
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == length) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                index++
                value = -table!![index] + value
            }
        }

        private fun initNameTable() {
            // Fills the byte table and seed once, from the companion initializer, before any
            // methodName call.
            nameBytes = byteArrayOf()
            nameSeed = 102
        }
    }
}
