package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.reflect.Method

class CommandOutputCheck : Check {

    // Runs a command, collects "key<separator>value" lines for known keys and reports
    // whether any known key is present or carries its expected value.
    override fun check(): Boolean {
        val runtime = Runtime.getRuntime()
        var z = false
        val i1 = 127 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val os = arrayOfNulls<Any>(1)
        decodeIndexed(null, i1, null, "", os)
        val inputStream = runtime.exec((os[0] as String).intern()).inputStream
        BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8)).use { reader ->
            val entries = ArrayList<Pair<String, String>>()
            for (line in reader.readLines()) {
                val i2 = counterE + 15
                counterF = i2 % 128
                val i4 = 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                val os1 = arrayOfNulls<Any>(1)
                decodeIndexed(null, i4, null, "", os1)
                val parts = line.split((os1[0] as String).intern())
                var pair: Pair<String, String>? = null
                if (parts.size > 1) {
                    val key = parts[0]
                    val value = parts[1]
                    if (markerKeys.contains(key)) {
                        pair = key to value
                    } else {
                        val i5 = counterF + 81
                        counterE = i5 % 128
                        if (i5 % 2 != 0) {
                            val contains = expectedValues.keys.contains(key)
                            val i6 = 94 / 0
                            if (contains) {
                                pair = key to value
                            }
                        } else if (expectedValues.keys.contains(key)) {
                            pair = key to value
                        }
                    }
                }
                if (pair != null) {
                    entries.add(pair)
                }
            }
            if (entries.isEmpty()) {
                val i2 = counterE + 17
                counterF = i2 % 128
                return z
            }
            for ((key, value) in entries) {
                val i2 = counterE + 3
                counterF = i2 % 128
                if (markerKeys.contains(key) || expectedValues[key] == value.trim()) {
                    val i4 = counterF + 63
                    counterE = i4 % 128
                    z = true
                    return z
                }
            }
            return z
        }
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var tableA: CharArray? = null
        private var useByteInput = false
        private var useCharInput = false
        private var tableB: CharArray? = null
        private var offsetKey = 0
        private var widthKey = '\u0000'
        private var counterA = 0
        private var counterB = 0
        private var counterC = 0
        private var counterD = 0
        private var counterE = 0
        private var counterF = 0
        private val markerKeys: Set<String>
        private val expectedValues: HashMap<String, String>

        init {
            initNameBytes()
            counterA = 0
            counterB = 1
            counterC = 0
            counterD = 1
            counterE = 0
            counterF = 1
            initTables()
            val i = 126 - TextUtils.indexOf("", '0', 0, 0)
            val os = arrayOfNulls<Any>(1)
            decodeIndexed(null, i, null, "", os)
            val marker0 = (os[0] as String).intern()
            val i1 = MotionEvent.axisFromString("") + 26
            val b = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 21).toByte()
            val os1 = arrayOfNulls<Any>(1)
            decodePaired(i1, "", b, os1)
            val marker1 = (os1[0] as String).intern()
            markerKeys = setOf(marker0, marker1)

            val i2 = 127 - ((Process.getThreadPriority(0) + 20) shr 6)
            val os2 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i2, null, "", os2)
            val s = (os2[0] as String).intern()
            val i3 = 127 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
            val os3 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i3, null, "", os3)
            val pair0 = s to (os3[0] as String).intern()

            val i4 = 10 - TextUtils.lastIndexOf("", '0', 0)
            val b1 = (12 - TextUtils.lastIndexOf("", '0', 0)).toByte()
            val os4 = arrayOfNulls<Any>(1)
            decodePaired(i4, "", b1, os4)
            val s1 = (os4[0] as String).intern()
            val i5 = 3 - TextUtils.getOffsetAfter("", 0)
            val b2 = (TextUtils.indexOf("", '0') + 77).toByte()
            val os5 = arrayOfNulls<Any>(1)
            decodePaired(i5, "", b2, os5)
            val pair1 = s1 to (os5[0] as String).intern()

            val i6 = 127 - ExpandableListView.getPackedPositionType(0L)
            val os6 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i6, null, "", os6)
            val s2 = (os6[0] as String).intern()
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val i7 = 128 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
            val os7 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i7, null, "", os7)
            val pair2 = s2 to (os7[0] as String).intern()

            val i8 = TextUtils.indexOf("", '0') + 128
            val os8 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i8, null, "", os8)
            val s3 = (os8[0] as String).intern()
            val i9 = 126 - KeyEvent.getModifierMetaStateMask().toByte()
            val os9 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i9, null, "", os9)
            val pair3 = s3 to (os9[0] as String).intern()

            val i10 = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 15
            val b3 = (92 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte()
            val os10 = arrayOfNulls<Any>(1)
            decodePaired(i10, "", b3, os10)
            val s4 = (os10[0] as String).intern()
            val i11 = 127 - View.resolveSizeAndState(0, 0, 0)
            val os11 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i11, null, "", os11)
            val pair4 = s4 to (os11[0] as String).intern()

            val i12 = 127 - TextUtils.getOffsetAfter("", 0)
            val os12 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i12, null, "", os12)
            val s5 = (os12[0] as String).intern()
            val i13 = 127 - View.combineMeasuredStates(0, 0)
            val os13 = arrayOfNulls<Any>(1)
            decodeIndexed(null, i13, null, "", os13)
            val pair5 = s5 to (os13[0] as String).intern()

            val i14 = (ViewConfiguration.getWindowTouchSlop() shr 8) + 14
            val b4 = (51 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte()
            val os14 = arrayOfNulls<Any>(1)
            decodePaired(i14, "", b4, os14)
            val s6 = (os14[0] as String).intern()
            val i15 = -ExpandableListView.getPackedPositionChild(0L)
            val b5 = (100 - Drawable.resolveOpacity(0, 0)).toByte()
            val os15 = arrayOfNulls<Any>(1)
            decodePaired(i15, "", b5, os15)
            val pair6 = s6 to (os15[0] as String).intern()

            expectedValues = hashMapOf(pair0, pair1, pair2, pair3, pair4, pair5, pair6)
            val i16 = counterD + 9
            counterC = i16 % 128
            if (i16 % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string by table lookup into out[0].
        private fun decodeIndexed(s: String?, i: Int, ints: IntArray?, s1: String?, out: Array<Any?>) {
            var o: Any? = s1
            var i2 = counterA
            val i3 = i2 + 49
            counterB = i3 % 128
            if (s1 != null) {
                i2 += 57
                counterB = i2 % 128
                o = s1.toByteArray(charset(""))
            }
            val bs = o as ByteArray?
            val o1: Any?
            if (s != null) {
                val i5 = counterB + 79
                counterA = i5 % 128
                if (i5 % 2 != 0) {
                    o1 = s.toCharArray()
                    val i6 = 74 / 0
                } else {
                    o1 = s.toCharArray()
                }
            } else {
                o1 = s
            }
            val cs = o1 as CharArray?
            val state = IndexState()
            var table = tableA
            if (table != null) {
                val i5 = counterB + 97
                counterA = i5 % 128
                val length: Int
                val copy: CharArray
                if (i5 % 2 != 0) {
                    length = table.size
                    copy = CharArray(length)
                } else {
                    length = table.size
                    copy = CharArray(length)
                }
                for (i6 in 0 until length) {
                    val c = table[i6]
                    copy[i6] = try {
                        var method = MethodCache.get(-1689325443)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val i7 = 4374 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            val i8 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 45
                            val c1 = (View.MeasureSpec.getMode(0) + 29075).toChar()
                            val b: Byte = 0
                            method = MethodCache.resolve(i7, i8, c1, 1905239111, false,
                                decodeName(b.toInt(), (b.toInt() or 9).toByte().toInt(), (-1).toShort()),
                                arrayOf<Class<*>>(Int::class.java))
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = copy
            }
            val key = offsetKey
            val intValue = try {
                var method = MethodCache.get(-1695856741)
                if (method == null) {
                    val i5 = (ViewConfiguration.getTouchSlop() shr 8) + 2074
                    val i6 = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 88
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val c = ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                            + 64398).toChar()
                    val b: Byte = 0
                    method = MethodCache.resolve(i5, i6, c, 1881805729, false,
                        decodeName(b.toInt(), (b.toInt() or 7).toByte().toInt(), (-1).toShort()),
                        arrayOf<Class<*>>(Int::class.java))
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useByteInput) {
                val i5 = counterA + 55
                counterB = i5 % 128
                val result: CharArray
                if (i5 % 2 == 0) {
                    state.length = bs!!.size
                    result = CharArray(state.length)
                } else {
                    state.length = bs!!.size
                    result = CharArray(state.length)
                }
                state.index = 0
                while (state.index < state.length) {
                    result[state.index] = (table!![bs[state.length - 1 - state.index] + i].code - intValue).toChar()
                    try {
                        var method = MethodCache.get(13928228)
                        if (method == null) {
                            val i6 = -16774028 - Color.rgb(0, 0, 0)
                            val length = PointF.length(0.0f, 0.0f)
                            val i7 = 44 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                            val c = ((ViewConfiguration.getPressedStateDuration() shr 16) + 9568).toChar()
                            val b: Byte = 0
                            method = MethodCache.resolve(i6, i7, c, -367668450, false,
                                decodeName(b.toInt(), (b.toInt() or 8).toByte().toInt(), (-1).toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            if (useCharInput) {
                val i5 = counterB + 33
                counterA = i5 % 128
                val result: CharArray
                if (i5 % 2 != 0) {
                    state.length = cs!!.size
                    result = CharArray(state.length)
                    state.index = 1
                } else {
                    state.length = cs!!.size
                    result = CharArray(state.length)
                    state.index = 0
                }
                while (state.index < state.length) {
                    result[state.index] = (table!![cs[state.length - 1 - state.index].code - i].code - intValue).toChar()
                    try {
                        var method = MethodCache.get(13928228)
                        if (method == null) {
                            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val i6 = 3188 - (if (convertQuartSecToDecDegrees > 0.0) 1
                                else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)
                            val i7 = 44 - View.MeasureSpec.getSize(0)
                            val c = (9568 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                            val b: Byte = 0
                            method = MethodCache.resolve(i6, i7, c, -367668450, false,
                                decodeName(b.toInt(), (b.toInt() or 8).toByte().toInt(), (-1).toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            var i5 = 0
            state.length = ints!!.size
            val result = CharArray(state.length)
            while (true) {
                state.index = i5
                if (state.index >= state.length) {
                    break
                }
                result[state.index] = (table!![ints[state.length - 1 - state.index] - i].code - intValue).toChar()
                i5 = state.index + 1
            }
            out[0] = String(result)
        }

        // Decodes an obfuscated string pair by pair through a character grid into out[0].
        private fun decodePaired(i: Int, s: String?, b: Byte, out: Array<Any?>) {
            val cs = s?.toCharArray()
            val state = PairState()
            var table = tableB
            if (table != null) {
                val i2 = counterB + 3
                counterA = i2 % 128
                val length: Int
                val copy: CharArray
                if (i2 % 2 != 0) {
                    length = table.size
                    copy = CharArray(length)
                } else {
                    length = table.size
                    copy = CharArray(length)
                }
                for (i3 in 0 until length) {
                    val c = table[i3]
                    copy[i3] = try {
                        var method = MethodCache.get(1934443532)
                        if (method == null) {
                            val i4 = Color.red(0) + 4652
                            val i5 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 40
                            val c1 = ExpandableListView.getPackedPositionGroup(0L).toChar()
                            val b1: Byte = 0
                            val b2: Byte = b1
                            method = MethodCache.resolve(i4, i5, c1, -1718874058, false,
                                decodeName(b1.toInt(), b2.toInt(), (b2 - 1).toByte().toShort()),
                                arrayOf<Class<*>>(Int::class.java))
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = copy
            }
            val width = widthKey
            val charValue = try {
                var method = MethodCache.get(1934443532)
                if (method == null) {
                    val i2 = 4652 - View.MeasureSpec.getMode(0)
                    val i3 = TextUtils.lastIndexOf("", '0', 0) + 41
                    val c = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                    val b1: Byte = 0
                    val b2: Byte = b1
                    method = MethodCache.resolve(i2, i3, c, -1718874058, false,
                        decodeName(b1.toInt(), b2.toInt(), (b2 - 1).toByte().toShort()),
                        arrayOf<Class<*>>(Int::class.java))
                }
                (method as Method).invoke(null, width.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(i)
            val limit: Int
            if (i % 2 != 0) {
                limit = i - 1
                result[limit] = (cs!![limit].code - b).toChar()
            } else {
                limit = i
            }
            if (limit > 1) {
                state.index = 0
                val i3 = counterA + 89
                counterB = i3 % 128
                while (state.index < limit) {
                    val i5 = counterB + 19
                    counterA = i5 % 128
                    if (i5 % 2 != 0) {
                        state.first = cs!![state.index].code
                        state.second = cs[state.index % 0].code
                    } else {
                        state.first = cs!![state.index].code
                        state.second = cs[state.index + 1].code
                    }
                    if (state.first == state.second) {
                        result[state.index] = (state.first - b).toChar()
                        result[state.index + 1] = (state.second - b).toChar()
                    } else {
                        val column = try {
                            val args = arrayOf<Any?>(state, state, charValue.code, state, state, charValue.code,
                                state, state, charValue.code, state, state, charValue.code, state)
                            var method = MethodCache.get(-1112602864)
                            if (method == null) {
                                val i6 = 1564 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                val i7 = 36 - TextUtils.lastIndexOf("", '0')
                                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val c = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                                val b1: Byte = 0
                                val b2 = (b1 + 2).toByte()
                                method = MethodCache.resolve(i6, i7, c, 1466848042, false,
                                    decodeName(b1.toInt(), b2.toInt(), (b2 - 3).toByte().toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java, Int::class.java, Any::class.java,
                                        Any::class.java, Int::class.java, Any::class.java, Any::class.java, Int::class.java,
                                        Any::class.java, Any::class.java, Int::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        if (column == state.secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(state, state, charValue.code, charValue.code, state, state,
                                    charValue.code, charValue.code, state, charValue.code, state)
                                var method = MethodCache.get(-733282636)
                                if (method == null) {
                                    val i6 = 3442 - Process.getGidForName("")
                                    val i7 = Process.getGidForName("") + 46
                                    val c = (11314 - KeyEvent.normalizeMetaState(0)).toChar()
                                    val b1 = nameBytes!!.size.toByte()
                                    method = MethodCache.resolve(i6, i7, c, 1049340558, false,
                                        decodeName(0, b1.toInt(), (b1 - 5).toByte().toShort()),
                                        arrayOf<Class<*>>(Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                            Any::class.java, Any::class.java, Int::class.java, Int::class.java, Any::class.java,
                                            Int::class.java, Any::class.java))
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val i6 = state.secondRow * charValue.code + state.secondColumn
                            result[state.index] = table!![firstIndex]
                            result[state.index + 1] = table[i6]
                        } else if (state.firstRow == state.secondRow) {
                            state.firstColumn = (state.firstColumn + charValue.code - 1) % charValue.code
                            state.secondColumn = (state.secondColumn + charValue.code - 1) % charValue.code
                            val i6 = state.firstRow * charValue.code + state.firstColumn
                            val i7 = state.secondRow * charValue.code + state.secondColumn
                            result[state.index] = table!![i6]
                            result[state.index + 1] = table[i7]
                        } else {
                            val i6 = state.firstRow * charValue.code + state.secondColumn
                            val i7 = state.secondRow * charValue.code + state.firstColumn
                            result[state.index] = table!![i6]
                            result[state.index + 1] = table[i7]
                        }
                    }
                    state.index += 2
                    val i6 = counterB + 117
                    counterA = i6 % 128
                    if (i6 % 2 != 0) {
                        val i7 = 2 % 5
                    }
                }
            }
            for (i3 in 0 until i) {
                result[i3] = (result[i3].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        @JvmStatic
        fun initTables() {
            tableA = charArrayOf()
            offsetKey = 1898750990
            useCharInput = true
            useByteInput = true
            tableB = charArrayOf()
            widthKey = '\u1344'
        }

        // Builds the name of a reflectively resolved method from nameBytes.
        private fun decodeName(i: Int, i1: Int, s: Short): String {
            val bs = nameBytes
            val length = i * 2 + 1
            var value = i1 + 107
            var index = s + 4
            val result = ByteArray(length)
            var position = 0
            if (bs == null) {
                value = -value + index
            }
            while (true) {
                index++
                result[position] = value.toByte()
                if (++position == length) {
                    // high byte 0: each byte becomes the char of its unsigned value
                    return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                }
                value = -bs!![index] + value
            }
        }

        @JvmStatic
        fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 165
        }
    }
}
