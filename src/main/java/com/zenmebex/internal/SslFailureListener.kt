/*
 * Watches OkHttp calls and, when a call fails with SSLPeerUnverifiedException, builds a message
 * string and hands it to ErrorLogger. The companion builds that string. It maps a key table
 * through a reflected method, resolves character pairs against that table as a grid, then XORs
 * every character. Each reflected method is fetched from MethodCache by id and built through
 * loadMethod on a miss. All decoding state lives in companion fields and in a DecodeState that
 * both this code and the reflected methods read.
 */
package com.zenmebex.internal

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.io.IOException
import java.lang.reflect.Method

import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.math.sign

import okhttp3.Call
import okhttp3.EventListener

class SslFailureListener(private val errorLogger: ErrorLogger) : EventListener() {
    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        // Only this exception type leads to a log entry; every other failure just passes through
        // super.callFailed.
        if (ioe is SSLPeerUnverifiedException) {
            // The key is 85 minus the sign of the elapsed time. Once the clock is positive the
            // sign is 1, so the key is 84; a zero or negative reading would give 85 or 86.
            val key = (85 - SystemClock.elapsedRealtimeNanos().sign).toByte()
            // One-slot holder that encodedString fills at its end with the built String.
            val out = arrayOfNulls<Any>(1)
            encodedString(key, (ViewConfiguration.getScrollDefaultDelay() shr 16) + 38, "", out)
            // The cast relies on encodedString having written a String into out[0], which it does
            // on every normal return.
            errorLogger.logError((out[0] as String).intern())
        }
    }

    /**
     * These fields are shared by every call. methodName reads encodedBytes, and encodedString
     * reads decodeKeyChars and keyChar.
     */
    private companion object {
        private var encodedBytes: ByteArray = byteArrayOf()
        private var decodeKeyChars: CharArray = charArrayOf()
        private var keyChar: Char = '\u1344'

        // Decodes an obfuscated string into out[0]: a digraph substitution over a key table, then an XOR mask.
        private fun encodedString(key: Byte, length: Int, encoded: String?, out: Array<Any?>) {
            val source = encoded?.toCharArray()
            val state = DecodeState()
            val intType = Int::class.javaPrimitiveType!!
            val anyType = Any::class.java

            // Each table character is replaced by the reflected method's Char result for its code.
            // The results go into a new array, so decodeKeyChars itself stays unchanged.
            var table = decodeKeyChars
            val mappedTable = CharArray(table.size)
            for (i in table.indices) {
                mappedTable[i] = try {
                    var method = MethodCache.cachedMethod(1934443532)
                    if (method == null) {
                        val zeroLength = PointF.length(0.0f, 0.0f)
                        val b1: Byte = 0
                        val b2 = (b1 + 2).toByte()
                        method = MethodCache.loadMethod(
                            (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1) + 4652,
                            39 - TextUtils.lastIndexOf("", '0'),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            -1718874058,
                            false,
                            methodName(b1.toShort(), b2, (b2 - 3).toByte().toInt()),
                            arrayOf<Class<*>>(intType)
                        )
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the callee's own exception in InvocationTargetException,
                    // so the cause is rethrown to surface it, falling back to the wrapper when
                    // there is none.
                    throw e.cause ?: e
                }
            }
            table = mappedTable

            // The mapped keyChar sets the grid width, and every position below is row * tableWidth
            // + col.
            val tableWidth = try {
                var method = MethodCache.cachedMethod(1934443532)
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val b1: Byte = 0
                    val b2 = (b1 + 2).toByte()
                    method = MethodCache.loadMethod(
                        View.MeasureSpec.getSize(0) + 4652,
                        uptime.sign + 39,
                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        -1718874058,
                        false,
                        methodName(b1.toShort(), b2, (b2 - 3).toByte().toInt()),
                        arrayOf<Class<*>>(intType)
                    )
                }
                ((method as Method).invoke(null, keyChar.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairEnd: Int
            // With an odd length the last character has no partner, so it is only shifted by key.
            // For length 5, pairEnd is 4, result[4] = source[4] - key, and the pairs are (0,1) and
            // (2,3).
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = source!![pairEnd] - key.toInt()
            } else {
                pairEnd = length
            }
            // Needs at least one full pair; length 1 gives pairEnd 0 and skips the loop.
            if (pairEnd > 1) {
                state.index = 0
                while (state.index < pairEnd) {
                    state.padChar = source!![state.index]
                    state.charB = source[state.index + 1]
                    // A pair of equal characters skips the grid and has the key subtracted from
                    // each character.
                    if (state.padChar == state.charB) {
                        result[state.index] = state.padChar - key.toInt()
                        result[state.index + 1] = state.charB - key.toInt()
                    } else {
                        val resolvedColumn = try {
                            var method = MethodCache.cachedMethod(-1112602864)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val b1: Byte = 0
                                val b2 = (b1 + 1).toByte()
                                method = MethodCache.loadMethod(
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 1563,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 37,
                                    View.combineMeasuredStates(0, 0).toChar(),
                                    1466848042,
                                    false,
                                    methodName(b1.toShort(), b2, (-b2).toByte().toInt()),
                                    arrayOf<Class<*>>(
                                        anyType, anyType, intType, anyType,
                                        anyType, intType, anyType, anyType, intType,
                                        anyType, anyType, intType, anyType
                                    )
                                )
                            }
                            (method as Method).invoke(
                                null,
                                state, state, tableWidth, state,
                                state, tableWidth, state, state, tableWidth,
                                state, state, tableWidth, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When the reflected result equals colB, the first character's index also
                        // comes from a reflected method, while the second uses rowB and colB
                        // directly.
                        if (resolvedColumn == state.colB) {
                            val firstIndex = try {
                                var method = MethodCache.cachedMethod(-733282636)
                                if (method == null) {
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val minVolume = AudioTrack.getMinVolume()
                                    val b1: Byte = 0
                                    val b2 = b1
                                    method = MethodCache.loadMethod(
                                        (ViewConfiguration.getLongPressTimeout() shr 16) + 3443,
                                        46 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                        ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 11314).toChar(),
                                        1049340558,
                                        false,
                                        methodName(b1.toShort(), b2, (b2 - 1).toByte().toInt()),
                                        arrayOf<Class<*>>(
                                            anyType, anyType, intType, intType,
                                            anyType, anyType, intType, intType, anyType,
                                            intType, anyType
                                        )
                                    )
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, tableWidth, tableWidth,
                                    state, state, tableWidth, tableWidth, state,
                                    tableWidth, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.rowB * tableWidth + state.colB
                            result[state.index] = table[firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else if (state.rowA == state.rowB) {
                            // Same row, so each column steps one to the left and wraps. With width
                            // 8, column 0 becomes (0 + 8 - 1) % 8 = 7. Adding tableWidth first
                            // keeps the value non-negative before the remainder.
                            state.colA = (state.colA + tableWidth - 1) % tableWidth
                            state.colB = (state.colB + tableWidth - 1) % tableWidth
                            val firstIndex = state.rowA * tableWidth + state.colA
                            val secondIndex = state.rowB * tableWidth + state.colB
                            result[state.index] = table[firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        } else {
                            // Different rows: the columns are swapped. With width 8, rowA 1, colA
                            // 2, rowB 3 and colB 5, the indices are 1*8+5 = 13 and 3*8+2 = 26.
                            val firstIndex = state.rowA * tableWidth + state.colB
                            val secondIndex = state.rowB * tableWidth + state.colA
                            result[state.index] = table[firstIndex]
                            result[state.index + 1] = table[secondIndex]
                        }
                    }
                    // Steps over the pair just written.
                    state.index += 2
                }
            }
            // The XOR covers every position, including the odd trailing character and
            // equal-character pairs.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359A).toChar()
            }
            out[0] = String(result)
        }

        // Rebuilds a reflective method name from the encoded byte table.
        private fun methodName(seed: Short, step: Byte, offset: Int): String {
            // The first byte is 111 - step * 2, and each later byte is the previous value minus
            // the next encodedBytes entry.
            var value = 111 - step * 2
            // The first entry read is at offset + 5, because position is incremented before each
            // read.
            var position = offset + 4
            val doubled = seed * 2
            val source = encodedBytes
            // Yields 1 - 2 * seed bytes, ending at index -2 * seed. With seed 0 there is one byte,
            // and the loop returns after writing it without reading encodedBytes.
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var index = -1
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte is masked to 0..255 and used as a char code, so no platform
                    // charset is involved.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                position++
                value += -source[position]
            }
        }
    }
}
