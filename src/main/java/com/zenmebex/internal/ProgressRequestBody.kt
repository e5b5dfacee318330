/*
 * Wraps an in-memory byte array as an OkHttp request body. The body copies itself to the sink in
 * buffer-sized chunks and reports cumulative progress as a whole percentage after each chunk.
 * contentLength is the array size, so the percentage reaches 100 exactly when the last chunk is
 * written. A media type is produced only when hasContentType is set, by running decodeString on a
 * fixed input and parsing the text it stores. decodeString builds its character table and shift
 * through methods obtained from MethodCache, and decodeName supplies the names those lookups are
 * given.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.io.ByteArrayInputStream
import java.lang.reflect.Method

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

import okio.BufferedSink

class ProgressRequestBody(private val content: ByteArray,
                          private val hasContentType: Boolean = false,
                          private val progress: ((Int) -> Unit)?)
    : RequestBody() {
    override fun contentType(): MediaType? {
        return if (hasContentType) {
            val result = arrayOfNulls<Any>(1)
            // The decoded text is stored in result[0] rather than returned; toMediaType throws
            // IllegalArgumentException if that text is not a valid media type.
            decodeString(null, 127 + Color.blue(0), null, "", result)
            (result[0] as java.lang.String).intern().toMediaType()
        } else {
            null
        }
    }

    override fun contentLength() = content.size.toLong()
    override fun writeTo(sink: BufferedSink) {
        // With empty content the first read returns -1 and the loop ends before progress is
        // called, so the division by a zero len is never reached.
        val len = content.size.toLong()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var bytes = 0L
        ByteArrayInputStream(content).use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) {
                    break
                }
                // bytes is a running total, so each report gives the share sent so far, not the
                // size of this chunk.
                bytes += read.toLong()
                sink.write(buffer, 0, read)
                // Reports the share written, in percent
                progress?.let {
                    // For 10000 bytes and the 8192-byte default buffer, the first report is
                    // 100*8192/10000 = 81.92, truncated to 81, and the second is 100.
                    val float = (100f * bytes) / len
                    it(float.toInt())
                }
            }
        }
    }

    companion object {
        private val keyTable: ByteArray = byteArrayOf()
        private val decodeTable: CharArray = charArrayOf()
        private val decodeOffset: Int = 1898751169
        private val useForward: Boolean = true
        private val useReverse: Boolean = true

        // Decodes an obfuscated string and stores it in result[0]
        private fun decodeString(source: String?, offset: Int, codes: IntArray?, encoded: String?, result: Array<Any?>) {
            // Only one of encoded, codes or source is read, chosen by useForward and useReverse;
            // the others may be null, but the chosen one is dereferenced with !! and must not be.
            val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val chars = source?.toCharArray()
            val cursor = DecodeCursor()
            val table = CharArray(decodeTable.size)
            // table mirrors decodeTable index by index, each char code passed through a method
            // found by id in MethodCache or, when lookup gives null, from resolveMember.
            for (step in decodeTable.indices) {
                table[step] = try {
                    val method = MethodCache.lookup(-1689325443) ?: run {
                        val start = (keyTable[3] - 1).toByte()
                        MethodCache.resolveMember(
                            4372 - TextUtils.lastIndexOf("", '0', 0, 0),
                            45 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (View.combineMeasuredStates(0, 0) + 29075).toChar(),
                            1905239111,
                            false,
                            decodeName(start, start.toInt(), (start + 2).toByte()),
                            arrayOf<Class<*>>(Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, decodeTable[step].code) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps errors thrown by the target in
                    // InvocationTargetException, so the cause is rethrown to surface the target's
                    // own exception.
                    throw e.cause ?: e
                }
            }
            // shift comes from passing decodeOffset through another resolved method and is
            // subtracted from every table char picked below.
            val shift = try {
                val method = MethodCache.lookup(-1695856741) ?: run {
                    val start = (keyTable[3] - 1).toByte()
                    MethodCache.resolveMember(
                        2075 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                        SystemClock.elapsedRealtime().compareTo(0L) + 87,
                        (64399 - TextUtils.getOffsetBefore("", 0)).toChar(),
                        1881805729,
                        false,
                        decodeName(start, start.toInt(), start),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                (method as Method).invoke(null, decodeOffset) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useForward) {
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    // Input is read from its last position to its first, so decoded holds the
                    // reversed sequence; each byte is signed, so values above 127 arrive negative
                    // and offset must bring the sum into table's range.
                    decoded[cursor.index] = (table[bytes[cursor.length - 1 - cursor.index] + offset].code - shift).toChar()
                    // cursor.index is advanced only inside the invoked method, with no increment
                    // here, so the loop ends only through that call.
                    try {
                        val method = MethodCache.lookup(13928228) ?: run {
                            val seed = keyTable[3]
                            val start = (seed - 1).toByte()
                            MethodCache.resolveMember(
                                View.MeasureSpec.getSize(0) + 3188,
                                43 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (9567 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                -367668450,
                                false,
                                decodeName(start, start.toInt(), seed),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        // Steps the cursor to the next position
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result[0] = String(decoded)
                return
            }
            // Reached only when useForward is false; with useReverse also false the int codes are
            // used, and offset is subtracted rather than added.
            if (!useReverse) {
                cursor.length = codes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    decoded[cursor.index] = (table[codes[cursor.length - 1 - cursor.index] - offset].code - shift).toChar()
                    cursor.index++
                }
                result[0] = String(decoded)
                return
            }
            // Last path: the chars of source, again read in reverse, each char code minus offset
            // indexing table.
            cursor.length = chars!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                decoded[cursor.index] = (table[chars[cursor.length - 1 - cursor.index].code - offset].code - shift).toChar()
                try {
                    val method = MethodCache.lookup(13928228) ?: run {
                        val seed = keyTable[3]
                        val start = (seed - 1).toByte()
                        MethodCache.resolveMember(
                            3188 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 44,
                            (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 9569).toChar(),
                            -367668450,
                            false,
                            decodeName(start, start.toInt(), seed),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    // Steps the cursor to the next position
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(decoded)
        }

        /**
         * Builds a name of 1 - 4*count bytes, so count must be zero or negative. The first byte is
         * seed + 114, and each next byte subtracts the next keyTable entry, starting at index
         * start*3 + 4. For count = -1 the buffer has 5 bytes, last is 4, and j runs 0 to 4,
         * filling it exactly.
         */
        private fun decodeName(start: Byte, count: Int, seed: Byte): String {
            val key = keyTable
            var i = start * 3 + 4
            var value = seed + 114
            val buffer = ByteArray(1 - count * 4)
            val last = 0 - count * 4
            var j = 0
            if (key == null) {
                value = -value + last
                i++
            }
            while (true) {
                buffer[j] = value.toByte()
                if (j == last) break
                j++
                value += -key[i]
                i++
            }
            // ISO-8859-1 maps each byte to one char, so the string has as many chars as the buffer
            // has bytes.
            return String(buffer, 0, buffer.size, Charsets.ISO_8859_1)
        }
    }
}
