/*
 * Holds two optional attempt counts, a single count and a common count, as an immutable value with
 * data-class style accessors, destructuring, copy, equality and hashing. Most members also advance
 * two counters, mediaSlot and folderSlot, that live in the companion object and are therefore
 * shared by every instance; each update keeps them in 0 until 128. toString builds its text around
 * two strings produced by decodeString, which maps input through a character table using methods
 * that ReflectCache resolves by numeric id. The names for those methods come from decodeName,
 * which reads keyBytes, so keyBytes needs at least one byte before decodeString runs.
 */
package com.zenmebex.liveness.sdk.core.model

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.DecodeState
import com.zenmebex.internal.ReflectCache
import java.lang.reflect.Method

/**
 * Both counts may be null, and null is carried through unchanged by every accessor, copy, equals
 * and hashCode.
 */
class OzAttemptsSettings(
        private val singleCount: Int?,
        private val commonCount: Int?
) {

    fun getCommonCount(): Int? {
        val i = 2 % 2
        // The shared counters are stepped by adding a constant and reducing mod 128; for example,
        // with folderSlot at 1 the sum is 80 and mediaSlot becomes 80.
        val i1 = folderSlot + 79
        mediaSlot = i1 % 128
        val i2 = i1 % 2
        val integer = commonCount
        if (i2 != 0) {
            val i3 = 30 / 0
        }
        return integer
    }

    fun getSingleCount(): Int? {
        val i = 2 % 2
        // Worked trace from mediaSlot 0: the sum 25 stores folderSlot 25 and, being odd, takes the
        // else branch; then 25 + 123 = 148, so mediaSlot becomes 20 and, 148 being even, the count
        // is returned.
        val i1 = mediaSlot + 25
        val i2 = i1 % 128
        folderSlot = i2
        val count: Int?
        if (i1 % 2 == 0) {
            count = this.singleCount
            val i3 = 53 / 0
        } else {
            count = this.singleCount
        }
        val j = i2 + 123
        mediaSlot = j % 128
        if (j % 2 != 0) {
            throw NullPointerException()
        }
        return count
    }

    operator fun component1(): Int? {
        val i = 2 % 2
        // From mediaSlot 0: 85 is stored in folderSlot, then 85 + 71 = 156 gives mediaSlot 28, and
        // the even sum lets the single count return.
        val i1 = mediaSlot + 85
        folderSlot = i1 % 128
        val i2 = folderSlot
        val i3 = i1 % 2
        val count = this.singleCount
        val i4 = i2 + 71
        mediaSlot = i4 % 128
        if (i4 % 2 != 0) {
            val i5 = 68 / 0
        }
        return count
    }

    operator fun component2(): Int? {
        val i = 2 % 2
        // folderSlot is read once, and mediaSlot is written twice from it, so only the second
        // write survives; from folderSlot 1 it ends as 52.
        val slot = folderSlot
        val i1 = slot + 111
        mediaSlot = i1 % 128
        val i2 = i1 % 2
        val integer = commonCount
        val i3 = slot + 51
        mediaSlot = i3 % 128
        if (i3 % 2 != 0) {
            val i4 = 10 / 0
        }
        return integer
    }

    /**
     * Defaults keep this instance's values, so copy(commonCount = 3) changes only the common count
     * and leaves this object untouched.
     */
    fun copy(singleCount: Int? = this.singleCount, commonCount: Int? = this.commonCount): OzAttemptsSettings {
        val i = 2 % 2
        val settings = OzAttemptsSettings(singleCount, commonCount)
        val i1 = mediaSlot + 7
        folderSlot = i1 % 128
        val i2 = i1 % 2
        return settings
    }

    override fun toString(): String {
        val i = 2 % 2
        // The offset computed here is passed as maskedLength, which decodeString adds to each
        // input byte before indexing its character table.
        val i1 = 126 - TextUtils.lastIndexOf("", '0', 0, 0)
        val os = arrayOfNulls<Any>(1)
        decodeString(null, i1, null, "", os)
        // decodeString returns its result through slot 0 of the array, so the cast relies on that
        // slot having been filled.
        val s = (os[0] as String).intern()
        val s1 = singleCount.toString()
        val i2 = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127
        val os1 = arrayOfNulls<Any>(1)
        decodeString(null, i2, null, "", os1)
        // The text is the first decoded string, the single count, the second decoded string, then
        // the common count; a null count appears as the word null.
        val s2 = s + s1 + (os1[0] as String).intern() + commonCount + ""
        val i3 = mediaSlot + 49
        folderSlot = i3 % 128
        val i4 = i3 % 2
        return s2
    }

    /**
     * Follows the data-class rule of 31 times the first field's hash plus the second's, with null
     * hashing to 0; single 2 and common 3 give 2 * 31 + 3 = 65.
     */
    override fun hashCode(): Int {
        val i = 2 % 2
        val count = this.singleCount
        val i1 = 0
        val i2: Int
        if (count == null) {
            // Only the null branch touches the shared counters, so hashing a non-null single count
            // leaves them alone.
            val slot = folderSlot
            val i3 = slot + 53
            mediaSlot = i3 % 128
            val i4 = i3 % 2
            val i5 = slot + 11
            mediaSlot = i5 % 128
            val i6 = i5 % 2
            i2 = 0
        } else {
            i2 = count.hashCode()
        }
        val i3 = i2 * 31
        val integer = commonCount
        return i3 + (integer?.hashCode() ?: i1)
    }

    override fun equals(other: Any?): Boolean {
        val i = 2 % 2
        // Identity is checked first, then the type, and only then the two counts, compared with
        // null-safe equality so two nulls match.
        if (this === other) {
            val i1 = mediaSlot + 59
            folderSlot = i1 % 128
            val i2 = i1 % 2
            return true
        }
        if (other !is OzAttemptsSettings) {
            val slot = mediaSlot
            val i1 = slot + 33
            folderSlot = i1 % 128
            val i2 = i1 % 2
            val i3 = slot + 113
            folderSlot = i3 % 128
            val i4 = i3 % 2
            return false
        }
        val settings = other
        if (singleCount != settings.singleCount) {
            return false
        }
        if (commonCount != settings.commonCount) {
            return false
        }
        return true
    }

    companion object {
        // Byte table used to build reflective method names
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Its low bits are masked out with and 2 or and 1 to give the base passed to decodeName.
         */
        private var keySeed: Int = 175

        /**
         * These two counters belong to decodeString alone and are separate from mediaSlot and
         * folderSlot.
         */
        private var stateSlotA: Int = 0
        private var stateSlotB: Int = 1

        private var mediaSlot: Int = 0
        private var folderSlot: Int = 1

        // Character table for string decoding
        private var mediaChars: CharArray? = charArrayOf()
        /**
         * Passed to a reflectively resolved method whose integer result is subtracted from every
         * decoded character.
         */
        private val lookupSeed: Int = 1898751153
        private val analysesFlag: Boolean = true
        /**
         * Checked before analysesFlag, so this flag decides whether decoding reads the encrypted
         * bytes or falls through to the other inputs.
         */
        private val folderFlag: Boolean = true

        /**
         * Decodes an obfuscated string and stores the result in outArray[0].
         */
        private fun decodeString(
            secret: String?,
            maskedLength: Int,
            mask: IntArray?,
            encrypted: String?,
            outArray: Array<Any?>
        ) {
            val i1 = 2 % 2
            val i2 = stateSlotB + 107
            stateSlotA = i2 % 128
            if (i2 % 2 != 0) {
                throw NullPointerException()
            }
            val encryptedBytes: ByteArray? = encrypted?.toByteArray(charset(""))
            val secretChars: CharArray? = secret?.toCharArray()
            // The cursor holds position and length, and is the only state shared between the
            // decoding loop and the method invoked inside it.
            val cursor = DecodeState()
            var table = mediaChars
            // When a table exists, every character is replaced by the result of a method taking
            // its code point, and the converted copy is what later lookups index.
            if (table != null) {
                val i3 = stateSlotA + 21
                stateSlotB = i3 % 128
                val i4 = i3 % 2
                val length = table.size
                val converted = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        // If no method is registered under this id, resolve builds one from
                        // several values and a name from decodeName, with a single int parameter.
                        var method: Any? = ReflectCache.lookup(-1689325443)
                        if (method == null) {
                            val i6 = TextUtils.getOffsetBefore("", 0) + 4373
                            val i7 = 45 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val c1 = (TextUtils.indexOf("", "", 0) + 29075).toChar()
                            val b = keyBytes!![0]
                            val b1 = b
                            method = ReflectCache.resolve(i6, i7, c1, 1905239111, false,
                                    decodeName(b.toShort(), b1.toInt(), b1),
                                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap thrown errors, so the underlying cause is rethrown
                        // when there is one, otherwise the throwable itself.
                        throw e.cause ?: e
                    }
                    converted[index] = charValue
                }
                val i5 = stateSlotA + 3
                stateSlotB = i5 % 128
                val i6 = i5 % 2
                table = converted
            }
            val seed = lookupSeed
            val lookupVal = try {
                val args = arrayOf<Any?>(seed)
                var method: Any? = ReflectCache.lookup(-1695856741)
                if (method == null) {
                    val i3 = View.MeasureSpec.getSize(0) + 2074
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val i4 = 88 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val c = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 64398).toChar()
                    val b = (keySeed and 2).toByte()
                    val b1 = keyBytes!![0]
                    method = ReflectCache.resolve(i3, i4, c, 1881805729, false,
                            decodeName(b.toShort(), b1.toInt(), b1),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!))
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (folderFlag) {
                val i3 = stateSlotA + 91
                stateSlotB = i3 % 128
                // This branch sizes the output from the encrypted bytes, so encrypted must be
                // non-null here.
                cursor.length = encryptedBytes!!.size
                val decryptedChars = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    // Input is read from the end backwards: with length 3, position 0 reads index
                    // 2, and the byte plus maskedLength picks the table entry before lookupVal is
                    // subtracted.
                    decryptedChars[cursor.position] =
                            (table!![encryptedBytes[cursor.length - 1 - cursor.position] + maskedLength].code
                                    - lookupVal).toChar()
                    // The loop body never increments cursor.position itself; progress depends on
                    // the method invoked with the cursor as both of its arguments.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = ReflectCache.lookup(13928228)
                        if (method == null) {
                            val i4 = 3188 - KeyEvent.keyCodeFromString("")
                            val i5 = KeyEvent.getModifierMetaStateMask().toByte() + 45
                            val c = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 9568).toChar()
                            val b = (keySeed and 1).toByte()
                            val b1 = keyBytes!![0]
                            method = ReflectCache.resolve(i4, i5, c, -367668450, false,
                                    decodeName(b.toShort(), b1.toInt(), b1),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                outArray[0] = String(decryptedChars)
                return
            }
            if (analysesFlag) {
                // This branch requires secret to be non-null and, unlike the byte branch,
                // subtracts maskedLength from each character code.
                cursor.length = secretChars!!.size
                val decryptedChars = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    decryptedChars[cursor.position] =
                            (table!![secretChars[cursor.length - 1 - cursor.position].code - maskedLength].code
                                    - lookupVal).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = ReflectCache.lookup(13928228)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val i3 = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3188
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val i4 = 45 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                            val c = (android.os.Process.getGidForName("") + 9569).toChar()
                            val b = (keySeed and 1).toByte()
                            val b1 = keyBytes!![0]
                            method = ReflectCache.resolve(i3, i4, c, -367668450, false,
                                    decodeName(b.toShort(), b1.toInt(), b1),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                outArray[0] = String(decryptedChars)
                return
            }
            // The last branch reads the mask array in reverse and advances the cursor directly,
            // with no reflective step per character.
            cursor.length = mask!!.size
            val decryptedChars = CharArray(cursor.length)
            cursor.position = 0
            while (cursor.position < cursor.length) {
                decryptedChars[cursor.position] =
                        (table!![mask[cursor.length - 1 - cursor.position] - maskedLength].code - lookupVal).toChar()
                cursor.position++
            }
            outArray[0] = String(decryptedChars)
        }

        /**
         * Builds a method name from the key byte table.
         */
        private fun decodeName(base: Short, count: Int, start: Byte): String {
            // The output holds count * 3 + 1 bytes; count 1 yields 4 bytes.
            val size = count * 3 + 1
            // The index is incremented before each read, so the first byte consumed from keyBytes
            // is at 5 - 2 * start; with start 0 the loop reads indexes 5, 6 and 7.
            var index = 4 - start * 2
            val bs = keyBytes
            // The first output byte is 116 - base, and each later byte adds the next keyBytes
            // entry to the running value, truncated to a byte when stored.
            var value = 116 - base
            val out = ByteArray(size)
            var pos: Int
            if (bs == null) {
                value = size + value
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                out[pos] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name length
                    // equals size.
                    return String(out, Charsets.ISO_8859_1)
                }
                index++
                value += bs!![index]
                pos = next
            }
        }
    }
}
