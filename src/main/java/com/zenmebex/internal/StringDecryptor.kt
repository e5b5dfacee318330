package com.zenmebex.internal

import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class StringDecryptor internal constructor() : RuntimeException() {
    override fun fillInStackTrace(): Throwable {
        val i9 = 2 % 2
        val it = this
        it.stackTrace = arrayOf(StackTraceElement("", "", "", 0))
        val i16 = slotIndex + 43
        state = i16 % 128
        val i17 = i16 % 2
        return it as Throwable
    }

    override fun toString(): String {
        val i18 = 2 % 2
        val i19 = slotIndex + 17
        state = i19 % 128
        val i20 = state
        val i22 = i19 % 2
        val i21 = i20 + 31
        slotIndex = i21 % 128
        if (i21 % 2 == 0) {
            val i23 = 86 / 0
        }
        return ""
    }

    companion object {
        private var keyTable: ByteArray? = null
        private var seedValue: Int = 0
        private var dataTable: ByteArray? = null
        private var seed: Int = 0
        private var position: Int = 0
        private var nextPosition: Int = 0
        private var state: Int = 0
        private var slotIndex: Int = 0
        private var keyMask: Long = 0

        // utility functions

        // Builds a name from dataTable, used to resolve cached reflective methods
        private fun buildKeyString(start: Byte, end: Short, step: Short): String {
            val table = dataTable
            var readIndex = step + 4
            val count = end * 4 + 1
            var current = start * 3 + 97
            val buffer = ByteArray(count)
            var index = 0
            if (table == null) {
                current = count + readIndex
            }
            while (true) {
                readIndex++
                val next = index + 1
                buffer[index] = current.toByte()
                if (next == count) {
                    return buffer.toString(Charsets.ISO_8859_1)
                }
                current += table!![readIndex]
                index = next
            }
        }

        // Builds a name from keyTable into target[0]
        private fun decodeName(start: Byte, multiplier: Byte, control: Short, target: Array<Any?>) {
            var current = multiplier * 4 + 4
            val first = start * 4 + 103
            val table = keyTable
            val count = 11 - control * 4
            val buffer = ByteArray(count)
            var readIndex = current
            var step = 0
            var index = 0
            var finished = false
            if (table == null) {
                step = count
            } else {
                current = first
                buffer[index++] = current.toByte()
                if (index == count) {
                    finished = true
                } else {
                    step = table[readIndex].toInt()
                }
            }
            while (!finished) {
                current = current + step - 3
                readIndex++
                buffer[index++] = current.toByte()
                if (index == count) {
                    finished = true
                } else {
                    step = table!![readIndex].toInt()
                }
            }
            target[0] = buffer.toString(Charsets.ISO_8859_1)
        }

        // Decrypts an encoded string and stores the result in target[0]
        private fun decryptString(secret: String?, type: Int, target: Array<Any?>) {
            val i1 = 2 % 2
            val i2 = position + 61
            nextPosition = i2 % 128
            if (i2 % 2 == 0) {
                val i3 = 22 / 0
            }
            val stringData: CharArray? = if (secret == null) {
                null
            } else {
                val chars = secret.toCharArray()
                val i3 = position + 121
                nextPosition = i3 % 128
                val i4 = i3 % 2
                chars
            }
            val decoder = CipherState()
            val charList = CipherState.transform(keyMask xor 0xECE45D975DEDAD32uL.toLong(), stringData, type)
            decoder.index = 4
            while (decoder.index < charList.size) {
                val i3 = nextPosition + 17
                position = i3 % 128
                val i4 = i3 % 2
                decoder.offset = decoder.index - 4
                val outputIndex = decoder.index
                val currentChar = (charList[decoder.index].code xor charList[decoder.index % 4].code).toLong()
                val otherChar = decoder.offset.toLong()
                val mask = keyMask
                val value = try {
                    var fn = MethodCache.lookup(408957760)
                    if (fn == null) {
                        val i5 = 3402 - KeyEvent.normalizeMetaState(0)
                        val i6 = TextUtils.indexOf("", "") + 41
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val c = ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 47620).toChar()
                        val b: Byte = 0
                        val b1: Byte = b
                        fn = MethodCache.resolve(
                            i5, i6, c, -224303238, false,
                            buildKeyString(b, b1.toShort(), (b1 - 1).toByte().toShort()),
                            arrayOf<Class<*>>(
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!,
                                Long::class.javaPrimitiveType!!
                            )
                        )
                    }
                    (fn as Method).invoke(null, currentChar, otherChar, mask) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                charList[outputIndex] = value
                try {
                    var helper = MethodCache.lookup(359448991)
                    if (helper == null) {
                        val i5 = KeyEvent.getDeadChar(0, 0) + 4204
                        val i6 = View.resolveSize(0, 0) + 37
                        val length = PointF.length(0.0f, 0.0f)
                        val c = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                        val b = (seed and 1).toByte()
                        val b1 = (b - 1).toByte()
                        helper = MethodCache.resolve(
                            i5, i6, c, -5401179, false,
                            buildKeyString(b, b1.toShort(), (b1 - 1).toByte().toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (helper as Method).invoke(null, decoder, decoder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            target[0] = String(charList, 4, charList.size - 4)
        }

        private fun applyHidden(lv: Long, key: Long) {
            val i9 = 2 % 2
            val i15 = state + 89
            slotIndex = i15 % 128
            val i14 = i15 % 2
            val i18 = lv xor (key shl 32)
            val i19 = SemanticProperties::class.java.getField("getMediaSet").get(null)
            val i16 = slotIndex + 67
            state = i16 % 128
            val i17 = i16 % 2
            try {
                val b = (keyTable!![4] - 1).toByte()
                val b1 = b
                val nameHolder = arrayOfNulls<Any>(1)
                decodeName(b, b1, b1.toShort(), nameHolder)
                SemanticProperties::class.java.getMethod(
                    nameHolder[0] as String,
                    Int::class.javaPrimitiveType
                ).apply { isAccessible = true }.invoke(i19, 906)
            } catch (t: Throwable) {
                t.cause?.let { throw it }
                throw t
            }

            val i20 = SemanticProperties::class.java.getField("getMediaSet").get(null)
            try {
                val complexToFloat = TypedValue.complexToFloat(0)
                val floatSign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                val firstName = arrayOfNulls<Any>(1)
                decryptString("", floatSign, firstName)
                val boxed = Long::class.javaObjectType.getMethod(
                    (firstName[0] as String).intern(),
                    Long::class.javaPrimitiveType
                ).apply { isAccessible = true }.invoke(null, i18)
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val fractionSign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
                val secondName = arrayOfNulls<Any>(1)
                decryptString("", fractionSign, secondName)
                SemanticProperties::class.java.getMethod(
                    (secondName[0] as String).intern(),
                    SemanticProperties::class.java, Int::class.javaPrimitiveType, Long::class.javaObjectType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                )
                    .apply { isAccessible = true }
                    .invoke(null, i20, 206, boxed, false, 4, null)
            } catch (t: Throwable) {
                t.cause?.let { throw it }
                throw t
            }
        }

        private fun initKeyTable() {
            keyTable = byteArrayOf()
            seedValue = 55
        }

        private fun initDataTable() {
            dataTable = byteArrayOf()
            seed = 199
        }

        // initialisation

        init {
            seed = 0
            initDataTable()
            position = 0
            nextPosition = 1
            initKeyTable()
            state = 0
            slotIndex = 1
            keyMask = -5567782832297551316L
        }
    }
}
