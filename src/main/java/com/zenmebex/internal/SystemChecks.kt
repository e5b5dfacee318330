package com.zenmebex.internal

import android.content.Context
import android.graphics.PointF
import android.net.wifi.WifiManager
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.io.File
import java.lang.reflect.Method

class SystemChecks(private val context: Context) : Validator {
    override fun isValid(): Boolean {
        return matchesInstaller(context) || hasMarkerFile() || matchesWifiName(context)
    }

    private fun matchesWifiName(context: Context): Boolean {
        return runCatching {
            val serviceName = arrayOfNulls<Any>(1)
            decodeString(false, "", intArrayOf(), serviceName)
            val wm = (context.applicationContext.getSystemService((serviceName[0] as String).intern()) as? WifiManager)?.connectionInfo
            val ssid = wm?.ssid
            val expectedSsid = arrayOfNulls<Any>(1)
            decodeString(false, "", intArrayOf(), expectedSsid)
            ssid == (expectedSsid[0] as String).intern()
        }.getOrElse {
            false
        }
    }

    companion object {
        // Bytes from which the names of the reflective helper methods are built.
        private val nameTable: ByteArray? = byteArrayOf()

        // Encoded character table that every decoded string is cut from.
        private val encodedChars: CharArray? = charArrayOf()

        private fun matchesInstaller(context: Context): Boolean {
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            val expected = arrayOfNulls<Any>(1)
            decodeString(true, "", intArrayOf(), expected)
            return installer == (expected[0] as String).intern()
        }

        private fun hasMarkerFile(): Boolean {
            val path = arrayOfNulls<Any>(1)
            decodeString(false, "", intArrayOf(), path)
            return File((path[0] as String).intern()).exists()
        }

        /**
         * Decodes a slice of [encodedChars] into `out[0]`: the slice is unmasked through
         * reflectively loaded helpers, then rotated, optionally reversed and shifted.
         */
        private fun decodeString(reverse: Boolean, mask: String?, params: IntArray, out: Array<Any?>) {
            val maskBytes = mask?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = encodedChars
            if (table != null) {
                val tableSize = table.size
                val decodedTable = CharArray(tableSize)
                for (index in 0 until tableSize) {
                    val encoded = table[index]
                    val decoded = try {
                        val args = arrayOf<Any?>(encoded.code)
                        var method: Any? = MethodLoader.cached(-1472096497)
                        if (method == null) {
                            val id = 4876 - ExpandableListView.getPackedPositionType(0L)
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val size = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 36
                            val complex = TypedValue.complexToFloat(0)
                            val key = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar()
                            method = MethodLoader.load(id, size, key, 1115734837, false, decodeName(0, 0, 0),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decoded
                }
                table = decodedTable
            }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (maskBytes != null) {
                val unmasked = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    if (maskBytes[cursor.index].toInt() == 1) {
                        val position = cursor.index
                        val current = chars[cursor.index]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method: Any? = MethodLoader.cached(-1252299814)
                            if (method == null) {
                                val id = 39 - TextUtils.indexOf("", '0', 0)
                                val distance = PointF.length(0.0f, 0.0f)
                                method = MethodLoader.load(id, (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 40,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(), 1603944416, false,
                                    "", arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        unmasked[position] = decoded
                    } else {
                        val position = cursor.index
                        val current = chars[cursor.index]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method: Any? = MethodLoader.cached(-785313474)
                            if (method == null) {
                                method = MethodLoader.load(3908 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    52 - (Process.myTid() shr 22),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(), 1005602052, false,
                                    "", arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        unmasked[position] = decoded
                    }
                    previous = unmasked[cursor.index]
                    // Advances the cursor.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = MethodLoader.cached(494981385)
                        if (method == null) {
                            val id = 2892 - TextUtils.indexOf("", '0', 0)
                            val size = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 72
                            val key = (54703 - View.combineMeasuredStates(0, 0)).toChar()
                            method = MethodLoader.load(id, size, key, -146701005, false, decodeName(1, 0, 0),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = unmasked
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - shift
                    cursor.index++
                }
            }
            out[0] = String(chars)
        }

        // Builds a helper method name from the name table.
        private fun decodeName(seed: Short, lengthFactor: Byte, start: Int): String {
            val table = nameTable
            val length = lengthFactor * 3 + 1
            var index = start * 2 + 4
            var value = seed * 2 + 104
            val result = ByteArray(length)
            var position = 0
            if (table == null) {
                value = -value + length
                index++
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                if (next == length) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value = -table!![index] + value
                index++
                position = next
            }
        }
    }
}
