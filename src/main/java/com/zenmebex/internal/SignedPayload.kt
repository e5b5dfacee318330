/*
 * Holds three Gson-mapped strings, and toString joins them with three label strings that are
 * produced at runtime. Each label comes from decrypt, which returns its result through a one-slot
 * array. decrypt first maps a character table through a method that it looks up by reflection. It
 * then derives a grid width the same way and decodes the input two characters at a time against
 * that grid. Last, it XORs every character. Each reflective method is first looked up in
 * ReflectionCache by its integer id and is resolved only when that lookup returns null.
 * decodeString builds the name that each resolve call receives.
 */
package com.zenmebex.internal

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

internal data class SignedPayload internal constructor(
    @SerializedName("payload_b64") val payload: String,
    @SerializedName("signature") val signature: String,
    @SerializedName("enc_public_key") val encPublicKey: String
) {

    /**
     * Each label is built the same way: compute a shift and a length from platform values, decode
     * into a fresh one-slot array, then intern. The pieces are joined in a fixed order: prefix,
     * payload, separator, signature, key label, key.
     */
    override fun toString(): String {
        val prefixShift = (23 - Drawable.resolveOpacity(0, 0)).toByte()
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // compareTo gives the sign of the timeout, so the length is 18 plus that sign, for example
        // 19 when compareTo returns 1.
        val prefixLength = actionKeyTimeout.compareTo(0L) + 18
        val prefixOut = arrayOfNulls<Any>(1)
        decrypt(prefixShift, prefixLength, "", prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val payloadValue = payload
        // shr 16 keeps only the bits from 16 upward, so any fading edge length below 65536 leaves
        // a shift of 124.
        val separatorShift = (124 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()
        val separatorLength = TextUtils.lastIndexOf("", '0', 0, 0) + 13
        val separatorOut = arrayOfNulls<Any>(1)
        decrypt(separatorShift, separatorLength, "", separatorOut)
        val separator = (separatorOut[0] as String).intern()
        val signatureValue = signature
        val threadTime = SystemClock.currentThreadTimeMillis()
        // A thread time of 0 or more compares above -1; when compareTo returns 1, the shift is 33.
        val keyLabelShift = (threadTime.compareTo(-1L) + 32).toByte()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The length is 20 minus the sign of the friction: 19 when it is positive, 20 when it is
        // zero, 21 when it is negative.
        val keyLabelLength = 20 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val keyLabelOut = arrayOfNulls<Any>(1)
        decrypt(keyLabelShift, keyLabelLength, "", keyLabelOut)
        return prefix + payloadValue + separator + signatureValue +
                (keyLabelOut[0] as String).intern() + encPublicKey + ""
    }

    companion object {
        /**
         * objType and intType fill the parameter-type arrays passed to ReflectionCache.resolve,
         * one entry per argument of the method being resolved.
         */
        private val objType = Any::class.java
        private val intType = Int::class.javaPrimitiveType!!
        /**
         * Holds the step values that decodeString adds between successive bytes.
         */
        private val keyBytes: ByteArray = byteArrayOf()
        /**
         * Holds the source table that decrypt maps through a reflective method before each decode.
         */
        private val charTable: CharArray = charArrayOf()
        /**
         * Passed through the same reflective method as the table characters; the code of the
         * returned char becomes the grid width.
         */
        private val gridKey: Char = '\u1347'

        // Builds the name of a reflectively resolved method from keyBytes.
        private fun decodeString(
            lengthSeed: Int,
            start: Int,
            valueSeed: Int,
        ): String {
            // index starts at start + 4 and advances once per byte. value starts at valueSeed * 2
            // + 107, and each later byte adds keyBytes[index], read after index has advanced.
            var index = start + 4
            var value = valueSeed * 2 + 107
            val scaled = lengthSeed * 3
            // The output has 1 - 3 * lengthSeed bytes, so lengthSeed must be 0 or less; 1 would
            // request a size of -2 and throw. Every call site passes 0, which gives one byte, so
            // the loop returns on its first pass without reading keyBytes.
            val rawBytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position = -1
            while (true) {
                position++
                rawBytes[position] = value.toByte()
                index++
                if (position == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(rawBytes.size) { (rawBytes[it].toInt() and 0xff).toChar() })
                }
                value += keyBytes[index]
            }
        }

        // Decodes an obfuscated string pairwise through a substitution grid, then xors each char.
        private fun decrypt(
            shift: Byte,
            length: Int,
            encoded: String,
            out: Array<Any?>,
        ) {
            // Indexing reaches chars[length - 1], so encoded must hold at least length characters.
            val chars = encoded.toCharArray()
            // The reflective calls receive state many times over, and the code then reads its row
            // and column fields to pick table entries.
            val state = CipherState()
            var table = charTable
            val decodedTable = CharArray(table.size)
            // Each table character's code is passed to the method with id 1934443532, which takes
            // one int and is invoked statically; its char result replaces that entry in a new
            // array.
            for (i in table.indices) {
                val decoded = try {
                    var method = ReflectionCache.lookup(1934443532)
                    if (method == null) {
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val lookupOffset = 4653 - actionKeyTimeout.compareTo(0L)
                        val distance = PointF.length(0.0f, 0.0f)
                        val lookupLength = 40 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                        val lookupChar = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        method = ReflectionCache.resolve(
                            lookupOffset, lookupLength, lookupChar, -1718874058, false,
                            decodeString(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toInt()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException, so rethrowing the cause brings back the target's
                    // own error; a throwable with no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                decodedTable[i] = decoded
            }
            table = decodedTable

            // The table is treated as rows of gridWidth characters, so row r and column c map to
            // index r * gridWidth + c.
            val gridWidth = try {
                var method = ReflectionCache.lookup(1934443532)
                if (method == null) {
                    val lookupOffset = 4652 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    val lookupLength = TextUtils.indexOf("", "") + 40
                    val lookupChar = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    method = ReflectionCache.resolve(
                        lookupOffset, lookupLength, lookupChar, -1718874058, false,
                        decodeString(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toInt()),
                        arrayOf<Class<*>>(intType)
                    )
                }
                ((method as Method).invoke(null, gridKey.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairEnd: Int
            // With an odd length, the last character has no partner and is only shifted. For
            // example, length 19 gives pairEnd 18, and result[18] becomes chars[18] minus the
            // shift.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars[pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            // Lengths 0 and 1 skip the pair loop entirely.
            if (pairEnd > 1) {
                state.index = 0
                while (state.index < pairEnd) {
                    state.first = chars[state.index]
                    state.second = chars[state.index + 1]
                    // A pair of identical characters uses no grid; both characters are simply
                    // shifted down.
                    if (state.first == state.second) {
                        result[state.index] = (state.first.code - shift).toChar()
                        result[state.index + 1] = (state.second.code - shift).toChar()
                    } else {
                        // The method with id -1112602864 returns the first character's column. Its
                        // result is compared with state.secondCol to choose the case.
                        val firstColumn = try {
                            var method = ReflectionCache.lookup(-1112602864)
                            if (method == null) {
                                val lookupOffset = TextUtils.indexOf("", '0') + 1565
                                val lookupLength = 37 - View.MeasureSpec.makeMeasureSpec(0, 0)
                                val lookupChar = KeyEvent.getDeadChar(0, 0).toChar()
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                method = ReflectionCache.resolve(
                                    lookupOffset, lookupLength, lookupChar, 1466848042, false,
                                    decodeString(zero.toInt(), minusOne.toInt(), (-minusOne).toByte().toInt()),
                                    arrayOf<Class<*>>(
                                        objType, objType, intType, objType, objType, intType, objType,
                                        objType, intType, objType, objType, intType, objType
                                    )
                                )
                            }
                            (method as Method).invoke(
                                null, state, state, gridWidth, state, state, gridWidth, state,
                                state, gridWidth, state, state, gridWidth, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When both columns match, another reflective method gives the first table
                        // index, while the second index is computed directly from state's row and
                        // column.
                        if (firstColumn == state.secondCol) {
                            val firstIndex = try {
                                var method = ReflectionCache.lookup(-733282636)
                                if (method == null) {
                                    val lookupOffset = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 3443
                                    val lookupLength = TextUtils.getCapsMode("", 0, 0) + 45
                                    val lookupChar = (11314 - Drawable.resolveOpacity(0, 0)).toChar()
                                    val zero: Byte = 0
                                    val minusOne = (zero - 1).toByte()
                                    method = ReflectionCache.resolve(
                                        lookupOffset, lookupLength, lookupChar, 1049340558, false,
                                        decodeString(zero.toInt(), minusOne.toInt(), (minusOne + 3).toByte().toInt()),
                                        arrayOf<Class<*>>(
                                            objType, objType, intType, intType, objType, objType,
                                            intType, intType, objType, intType, objType
                                        )
                                    )
                                }
                                (method as Method).invoke(
                                    null, state, state, gridWidth, gridWidth, state, state,
                                    gridWidth, gridWidth, state, gridWidth, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * gridWidth + state.secondCol
                            result[state.index] = table[firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else if (state.firstRow == state.secondRow) {
                            // In the same-row case, both columns step one place left and wrap
                            // around. With a width of 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                            state.firstCol = (state.firstCol + gridWidth - 1) % gridWidth
                            state.secondCol = (state.secondCol + gridWidth - 1) % gridWidth
                            val firstIndex = state.firstRow * gridWidth + state.firstCol
                            val secondIndex = state.secondRow * gridWidth + state.secondCol
                            result[state.index] = table[firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else {
                            // In the remaining case, the rows stay the same and the columns are
                            // swapped. For example, (row 1, col 2) and (row 3, col 4) read (1, 4)
                            // and (3, 2).
                            val firstIndex = state.firstRow * gridWidth + state.secondCol
                            val secondIndex = state.secondRow * gridWidth + state.firstCol
                            result[state.index] = table[firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        }
                    }
                    // The loop advances by two, so every index below pairEnd is written exactly
                    // once.
                    state.index += 2
                }
            }
            // The XOR with 0x359a covers every output character, including the odd tail and
            // identical pairs that were only shifted.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            // Callers read out[0] and cast it to String.
            out[0] = String(result)
        }
    }
}
