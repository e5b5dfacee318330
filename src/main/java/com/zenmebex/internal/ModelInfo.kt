/*
 * Holds a record of a name, an integer type and an optional vendor, mapped to JSON keys through
 * Gson annotations, and gives it hand-written toString, hashCode and equals. toString assembles
 * its text from label strings that decodeChars rebuilds at run time from charTable, using helper
 * methods fetched through MemberCache and invoked by reflection. The companion object keeps
 * counters that these methods update on each call and that every instance shares. Its init block
 * runs initTables, so decodeTable and tableOffset are set before any decoding reads them.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * name and type are required and vendor may be null. A null vendor appears as the text null in
 * toString, adds nothing to hashCode, and two null vendors compare equal.
 */
internal data class ModelInfo(
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: Int,
    @SerializedName("vendor")
    val vendor: String?
) {
    /**
     * Builds the text as a prefix label, name, a type label, type, a vendor label, vendor and a
     * closing parenthesis. The three labels come from decodeChars, whose length, key and offset
     * arguments are computed from platform calls made on zero or empty inputs.
     */
    override fun toString(): String {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val prefixOut = arrayOfNulls<Any>(1)
        // The key is the sign of the scroll friction minus one, so a zero friction gives -1, which
        // converts to the Char 0xFFFF.
        decodeChars(
            View.getDefaultSize(0, 0) + 16,
            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
            View.resolveSize(0, 0),
            prefixOut
        )
        // decodeChars leaves its result in slot 0 of the array, so this cast relies on that call
        // having completed without throwing.
        val prefix = (prefixOut[0] as String).intern()
        val typeOut = arrayOfNulls<Any>(1)
        decodeChars(
            7 - (ViewConfiguration.getLongPressTimeout() shr 16),
            (TextUtils.getCapsMode("", 0, 0) + 37904).toChar(),
            16 - Gravity.getAbsoluteGravity(0, 0),
            typeOut
        )
        val typeLabel = (typeOut[0] as String).intern()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val vendorOut = arrayOfNulls<Any>(1)
        decodeChars(
            9 - (ViewConfiguration.getEdgeSlop() shr 16),
            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 11365).toChar(),
            Color.red(0) + 23,
            vendorOut
        )
        // String concatenation writes type in decimal and turns a null vendor into the text null.
        val result = prefix + name + typeLabel + type + (vendorOut[0] as String).intern() + vendor + ")"
        // Each call sets stateSlotA from stateSlotB, which is shared state in the companion.
        val step = stateSlotB + 105
        stateSlotA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * The branch depends on the parity of stateSlotB+55; with stateSlotB at its initial 1 the sum
     * is 56, even, and the usual 31-multiplier scheme is used. For example, name hash 2, type 3
     * and vendor hash 5 give (2*31+3)*31+5 = 2020.
     */
    override fun hashCode(): Int {
        val step = stateSlotB + 55
        stateSlotA = step % 128
        val partial: Int
        if (step % 2 != 0) {
            partial = ((name.hashCode() shr 59) - type.hashCode()) % 125
            if (vendor != null) {
                return partial + vendor.hashCode()
            }
        } else {
            partial = (name.hashCode() * 31 + type.hashCode()) * 31
            if (vendor != null) {
                return partial + vendor.hashCode()
            }
        }
        // Only the paths with a null vendor reach this update of stateSlotB.
        val next = stateSlotA + 97
        stateSlotB = next % 128
        return partial
    }

    /**
     * After the identity check, name, type and vendor are compared with Kotlin structural equality
     * in that order, stopping at the first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // For a non-ModelInfo argument the result follows the parity of stateSlotA+91. With
        // stateSlotA at 0 the sum is 91, which is odd, so the result is false.
        if (other !is ModelInfo) {
            val step = stateSlotA + 91
            stateSlotB = step % 128
            return step % 2 == 0
        }
        if (name != other.name) {
            return false
        }
        if (type != other.type) {
            val step = stateSlotA + 53
            stateSlotB = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        if (vendor != other.vendor) {
            return false
        }
        return true
    }

    companion object {

        /**
         * counterA and counterB are advanced modulo 128 by the loops in decodeChars.
         */
        private var counterA = 0

        private var counterB = 1

        /**
         * Passed unchanged as the seed argument to the combining helper for every character.
         */
        private var seedValue = 6057277871814590422L

        private var stateSlotA = 0

        private var stateSlotB = 1

        /**
         * Set by initTables; decodeString reads entries from it only when it is not null.
         */
        private var decodeTable: ByteArray? = null

        private var tableOffset = 0

        /**
         * decodeChars reads from this table starting at the offset its caller gives.
         */
        private var charTable = charArrayOf()

        /**
         * Runs when the companion is first initialized, before any method here can read the
         * tables.
         */
        init {
            initTables()
        }

        // Builds a Latin-1 string by stepping through the byte table
        private fun decodeString(count: Byte, start: Byte, base: Int): String {
            // The output has count*4+1 bytes. value starts at 101-base, and each later byte is the
            // previous value minus the next table entry, read from start*3+4 onward.
            val table = decodeTable
            val last = count * 4
            var value = 101 - base
            var tableIndex = start * 3 + 4
            val result = ByteArray(last + 1)
            var step: Int
            var position: Int
            // With no table, step starts at last and position at 0, so the first byte written is
            // value minus last.
            if (table == null) {
                step = last
                position = 0
            } else {
                result[0] = value.toByte()
                position = 1
                // A count of zero returns the single first byte at once without reading the table.
                if (last == 0) {
                    return String(result, Charsets.ISO_8859_1)
                }
                step = table[tableIndex].toInt()
            }
            while (true) {
                tableIndex++
                value -= step
                result[position] = value.toByte()
                if (position == last) {
                    break
                }
                position++
                step = table!![tableIndex].toInt()
            }
            return String(result, Charsets.ISO_8859_1)
        }

        // Decodes `length` characters of the character table starting at `offset`
        // using reflectively resolved helpers; the result is stored in out[0]
        private fun decodeChars(length: Int, key: Char, offset: Int, out: Array<Any?>) {
            val cursor = IndexCursor()
            // The first pass stores one Long per character; the second pass narrows each Long to a
            // Char.
            val values = LongArray(length)
            cursor.index = 0

            while (cursor.index < length) {
                val step = counterA + 71
                counterB = step % 128
                val position = cursor.index
                val encoded = charTable[offset + position]

                // The cache is checked first, so resolveMember runs only when the lookup returns
                // null.
                val widened = try {
                    var resolved = MemberCache.findCached(-572730255)
                    if (resolved == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        resolved = MemberCache.resolveMember(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3188,
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 44,
                            (Color.rgb(0, 0, 0) + 16786784).toChar(),
                            924680267,
                            false,
                            decodeString(0, 0, 2),
                            arrayOf<Class<*>>(Integer.TYPE)
                        )
                    }
                    (resolved as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so the cause is rethrown when there is one.
                    throw e.cause ?: e
                }

                val seed = seedValue
                // Combines the widened code, the position, the seed and the key code into the
                // value kept for this index.
                val combined = try {
                    val resolved = MemberCache.findCached(1318105616)
                        ?: MemberCache.resolveMember(
                            4118 - (ViewConfiguration.getTapTimeout() shr 16),
                            Color.rgb(0, 0, 0) + 16777262,
                            (Color.alpha(0) + 19123).toChar(),
                            -1538136534,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf<Class<*>>(
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE,
                                java.lang.Long.TYPE,
                                Integer.TYPE
                            )
                        )
                    (resolved as Method).invoke(null, widened, position.toLong(), seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = combined

                // Advances the cursor
                try {
                    // The same cache key, 1429364011, is looked up here and twice in the second
                    // pass, so all three calls share one resolved helper once it is cached.
                    val resolved = MemberCache.findCached(1429364011)
                        ?: MemberCache.resolveMember(
                            TextUtils.indexOf("", '0') + 4042,
                            77 - (ViewConfiguration.getTapTimeout() shr 16),
                            (TextUtils.indexOf("", "", 0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeString(0, 0, 3),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    (resolved as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // toInt().toChar() keeps only the low 16 bits; for example, 65601 (0x10041) becomes
            // 65, the character A.
            val chars = CharArray(length)
            // The reset is needed because the first pass ended with the index at or past length.
            cursor.index = 0
            while (cursor.index < length) {
                val step = counterB + 57
                counterA = step % 128
                if (step % 2 != 0) {
                    chars[cursor.index] = values[cursor.index].toInt().toChar()
                    try {
                        val resolved = MemberCache.findCached(1429364011)
                            ?: MemberCache.resolveMember(
                                Color.argb(0, 0, 0, 0) + 4041,
                                KeyEvent.getModifierMetaStateMask().toByte() + 78,
                                (52131 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                -1074591471,
                                false,
                                decodeString(0, 0, 3),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        (resolved as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // Each character is stored at the current index before the helper call that moves
                // the cursor.
                chars[cursor.index] = values[cursor.index].toInt().toChar()
                try {
                    var resolved = MemberCache.findCached(1429364011)
                    if (resolved == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        resolved = MemberCache.resolveMember(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 4041,
                            76 - TextUtils.indexOf("", '0'),
                            (View.MeasureSpec.getMode(0) + 52131).toChar(),
                            -1074591471,
                            false,
                            decodeString(0, 0, 3),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (resolved as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Updates counterA from counterB after each character, mirroring the update at the
                // top of the loop.
                val next = counterB + 27
                counterA = next % 128
            }
            // The result goes back through out[0] rather than a return value, and callers cast it
            // to String.
            out[0] = String(chars)
        }

        /**
         * Sets the table fields read by decodeString and must run before any decoding.
         */
        private fun initTables() {
            decodeTable = byteArrayOf()
            tableOffset = 24
        }
    }
}
