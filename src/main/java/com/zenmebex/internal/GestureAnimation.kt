/*
 * Holds the three gesture assets of an animation, which Gson maps to the JSON keys start, reset
 * and gesture, and gives it value equality, a matching hash and a text form. toString gets each
 * field label from the companion's decryptString, which fills a one-element array with text built
 * from a character table, a key and a seed sequence. It fetches helper methods through
 * MethodCache, and their names come from buildDecodedString. The companion's init block sets the
 * tables and flags that every decoding call reads.
 */
package com.zenmebex.internal

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method
import kotlin.math.sign

data class GestureAnimation private constructor(
    @SerializedName("start") val start: GestureAsset,
    @SerializedName("reset") val reset: GestureAsset,
    @SerializedName("gesture") val gesture: GestureAsset
) {

    override fun toString(): String {
        // Each label comes back through a one-element array that decryptString fills. The cast to
        // String fails if the slot is still null.
        val startLabel = arrayOfNulls<Any>(1)
        decryptString(null, 126 - TextUtils.lastIndexOf("", '0'), null, "", startLabel)
        val startText = (startLabel[0] as String).intern()
        val startValue = start.toString()
        val resetLabel = arrayOfNulls<Any>(1)
        decryptString(null, 127 - TextUtils.indexOf("", ""), null, "", resetLabel)
        val resetText = (resetLabel[0] as String).intern()
        val resetValue = reset.toString()
        // This value's sign, taken as -1, 0 or 1, is subtracted from 127 to form the offset for
        // the third label.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val gestureLabel = arrayOfNulls<Any>(1)
        decryptString(
            null,
            127 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            null,
            "",
            gestureLabel
        )
        // Joins the label and value pairs in start, reset, gesture order. The trailing empty
        // string adds nothing.
        return startText +
            startValue +
            resetText +
            resetValue +
            (gestureLabel[0] as String).intern() +
            gesture +
            ""
    }

    override fun hashCode(): Int {
        // Folds the three hashes in field order with multiplier 31. For hashes 1, 2 and 3 this
        // gives (1*31+2)*31+3 = 1026.
        return (start.hashCode() * 31 + reset.hashCode()) * 31 + gesture.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Compares the same three fields that hashCode uses, so equal instances always hash alike.
        // Field checks stop at the first mismatch, in start, reset, gesture order.
        return if (this === other) {
            true
        } else if (other !is GestureAnimation) {
            false
        } else
            if (start == other.start) {
                if (reset != other.reset) {
                    false
                } else if (gesture != other.gesture) {
                    false
                } else {
                    true
                }
            } else {
                false
            }
    }

    companion object {
        /**
         * decodeTable is the byte table that buildDecodedString steps through. keyMask's low three
         * bits choose the name arguments for the step method.
         */
        private var decodeTable: ByteArray? = null
        private var keyMask = 0
        private var decodeChars: CharArray? = null
        private var decodeKey = 0
        private var useInstantMode = false
        private var useContainerMode = false

        /**
         * This block follows the property declarations, so its assignments replace their default
         * values. Kotlin runs initializers and init blocks in source order.
         */
        init {
            initKeyTables()
            decodeChars = CharArray(0)
            decodeKey = 1898751027
            useInstantMode = true
            useContainerMode = true
        }

        private fun initKeyTables() {
            decodeTable = ByteArray(0)
            keyMask = 129
        }

        // Builds the name of a runtime-resolved method from the byte table.
        private fun buildDecodedString(keyOffset: Int, tableStart: Short, lengthKey: Short): String {
            // The length comes only from lengthKey. Every call here passes 0, so size is 1.
            val size = 1 - lengthKey * 2
            var offset = tableStart * 3 + 4
            val table = decodeTable
            var current = 116 - keyOffset
            val decoded = ByteArray(size)
            var index = 0
            // A null table only shifts the start values. With size 1 the loop returns before it
            // ever reads the table.
            if (table == null) {
                current += size
                offset++
            }
            // The first byte is written before any table read. Each later byte adds the next table
            // entry to the running value.
            while (true) {
                decoded[index] = current.toByte()
                index += 1
                if (index == size) {
                    return String(decoded, Charsets.ISO_8859_1)
                }
                current += table!![offset]
                offset++
            }
        }

        // Decodes an obfuscated string into result[0]; the character table, the key
        // and the cursor steps go through methods resolved at runtime.
        private fun decryptString(
            value: String?,
            consume: Int,
            data: IntArray?,
            seed: String?,
            result: Array<Any?>
        ) {
            try {
                // The seed's bytes feed the container branch and its characters feed the instant
                // branch. A null seed leaves seedBytes null.
                val seedBytes = if (seed != null) {
                    (seed as java.lang.String).getBytes("")
                } else {
                    null
                }
                val seedChars = value?.toCharArray()
                val decryptBlock = DecodeCursor()
                var table = decodeChars
                // Each char of decodeChars is replaced by what the looked-up method returns for
                // its code. The rest of the method then uses the remapped table.
                if (table != null) {
                    val decodedTable = CharArray(table.size)
                    var index = 0
                    while (index < table.size) {
                        var charMethod = MethodCache.find(-1689325443)
                        if (charMethod == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            charMethod = MethodCache.load(
                                4374 - elapsedRealtime.sign,
                                45 - View.getDefaultSize(0, 0),
                                ((android.os.Process.myTid() shr 22) + 29075).toChar(),
                                1905239111,
                                false,
                                buildDecodedString(0, 0.toShort(), 0.toShort()),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        decodedTable[index] = (charMethod as Method).invoke(null, table[index].code) as Char
                        index += 1
                    }
                    table = decodedTable
                }

                // keyFragment is the looked-up method's result for decodeKey. It is subtracted
                // from every output char.
                var keyMethod = MethodCache.find(-1695856741)
                if (keyMethod == null) {
                    keyMethod = MethodCache.load(
                        android.os.Process.getGidForName("") + 2075,
                        88 - ExpandableListView.getPackedPositionType(0L),
                        (View.MeasureSpec.getSize(0) + 64399).toChar(),
                        1881805729,
                        false,
                        buildDecodedString(2, 0.toShort(), 0.toShort()),
                        arrayOf<Class<*>>(Integer.TYPE)
                    )
                }
                val keyFragment = (keyMethod as Method).invoke(null, decodeKey) as Int

                // Only one branch runs. The init block sets useContainerMode, so the seed-byte
                // path is taken and returns before the others.
                if (useContainerMode) {
                    decryptBlock.length = seedBytes!!.size
                    val source = CharArray(decryptBlock.length)
                    decryptBlock.position = 0
                    while (decryptBlock.position < decryptBlock.length) {
                        // Output is filled back to front. For length 3, position 0 reads seed
                        // index 2, shifted by consume into the table.
                        source[decryptBlock.position] =
                            (table!![seedBytes[decryptBlock.length - 1 - decryptBlock.position] + consume].code - keyFragment).toChar()
                        // The loop has no increment of its own, so it ends only if this invoked
                        // method advances decryptBlock.position.
                        var stepMethod = MethodCache.find(13928228)
                        if (stepMethod == null) {
                            // keyMask 129 masked with 7 gives 1. That makes keyOffset 1 and both
                            // short arguments 0 for buildDecodedString.
                            val nameKey = keyMask and 7
                            stepMethod = MethodCache.load(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3188,
                                44 - TextUtils.getOffsetBefore("", 0),
                                (9568 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                                -367668450,
                                false,
                                buildDecodedString(nameKey, (nameKey - 1).toShort(), (nameKey - 1).toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (stepMethod as Method).invoke(null, decryptBlock, decryptBlock)
                    }
                    result[0] = String(source)
                    return
                }

                // Same reversed walk over the seed's chars. Here consume is subtracted from each
                // char code before indexing the table.
                if (useInstantMode) {
                    decryptBlock.length = seedChars!!.size
                    val source = CharArray(decryptBlock.length)
                    decryptBlock.position = 0
                    while (decryptBlock.position < decryptBlock.length) {
                        source[decryptBlock.position] =
                            (table!![seedChars[decryptBlock.length - 1 - decryptBlock.position].code - consume].code - keyFragment).toChar()
                        var stepMethod = MethodCache.find(13928228)
                        if (stepMethod == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val nameKey = keyMask and 7
                            stepMethod = MethodCache.load(
                                Gravity.getAbsoluteGravity(0, 0) + 3188,
                                44 - (ViewConfiguration.getTapTimeout() shr 16),
                                (9569 - uptimeMillis.sign).toChar(),
                                -367668450,
                                false,
                                buildDecodedString(nameKey, (nameKey - 1).toShort(), (nameKey - 1).toShort()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (stepMethod as Method).invoke(null, decryptBlock, decryptBlock)
                    }
                    result[0] = String(source)
                    return
                }

                // Last path: reads the int array with the same reversal and offset. It advances
                // the position itself instead of through a looked-up method.
                decryptBlock.length = data!!.size
                val source = CharArray(decryptBlock.length)
                decryptBlock.position = 0
                while (decryptBlock.position < decryptBlock.length) {
                    source[decryptBlock.position] =
                        (table!![data[decryptBlock.length - 1 - decryptBlock.position] - consume].code - keyFragment).toChar()
                    decryptBlock.position++
                }
                result[0] = String(source)
            } catch (ex: Throwable) {
                // Method.invoke wraps a thrown exception in InvocationTargetException. Rethrowing
                // the cause surfaces the original error to the caller.
                throw ex.cause ?: ex
            }
        }
    }
}

/** One animation of a [GestureAnimation]; its fields are not named anywhere in the tree. */
class GestureAsset
