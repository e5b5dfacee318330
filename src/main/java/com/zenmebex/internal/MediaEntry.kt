/*
 * Holds a media entry's set, optional name and optional id, and builds its text form from three
 * labels that decodeString recovers on every call. decodeString gets a char array from
 * StringDecoder.transform, rewrites each char from index 4 on through a method fetched by
 * reflection, and moves a shared StringDecoder state forward through a second one. decodeName
 * supplies the names of those methods. Results come back through a one-slot array, so each caller
 * allocates the slot and reads element 0.
 */
package com.zenmebex.internal

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As primary constructor properties, all three values, including the private id, take part in
 * equals, hashCode and copy.
 */
internal data class MediaEntry(
    val mediaSet: String,
    val name: String? = null,
    private val id: Long? = null
) {

    // The field labels are stored encoded and decoded on every call.
    override fun toString(): String {
        // decodeString writes index 0 before it returns normally, so the cast reads the decoded
        // String.
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString("", ViewConfiguration.getFadingEdgeLength() shr 16, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val nameLabelOut = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.getOffsetAfter("", 0), nameLabelOut)
        val nameLabel = (nameLabelOut[0] as String).intern()
        val idLabelOut = arrayOfNulls<Any>(1)
        decodeString("", Process.myPid() shr 22, idLabelOut)
        val idLabel = (idLabelOut[0] as String).intern()
        // A null name or id is printed as the text null, because string concatenation converts
        // null that way.
        return prefix + mediaSet + nameLabel + name + idLabel + id + ""
    }

    companion object {
        /**
         * Used twice: xored with a fixed constant to seed transform, and passed unchanged as the
         * third argument of each per-char call.
         */
        private val seedKey = -5365302980959020396L

        private val nameTable: ByteArray? = byteArrayOf()

        // Decodes src and stores the resulting string in array[0].
        private fun decodeString(src: String?, locale: Int, array: Array<Any?>) {
            // A null src gives a null array, which is passed on to transform unchanged.
            val charArray = src?.toCharArray()
            val state = StringDecoder()
            val decoded = StringDecoder.transform(seedKey xor 0xece45d975dedad32uL.toLong(), charArray, locale)
            // The first four chars serve only as a repeating mask and are cut off by the String
            // built at the end.
            state.index = 4
            while (state.index < decoded.size) {
                state.previous = state.index - 4
                val position = state.index
                // The mask char comes from index % 4, so for example index 5 is xored with char 1.
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val previous = state.previous.toLong()
                val key = seedKey
                try {
                    // The method is looked up by id, and resolve is called only when lookup
                    // returns null. The advance step below is fetched the same way.
                    var charStep = MethodRegistry.lookup(408957760)
                    if (charStep == null) {
                        charStep = MethodRegistry.resolve(
                            3402 - (Process.myPid() shr 22),
                            41 - KeyEvent.keyCodeFromString(""),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 47621).toChar(),
                            -224303238,
                            false,
                            decodeName(0, 0, 1),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java)
                        )
                    }
                    decoded[position] = (charStep as Method).invoke(null, mixed, previous, key) as Char

                    // The loop never increments index itself. It moves on only through this second
                    // call, which gets the same state object twice.
                    var advanceStep = MethodRegistry.lookup(359448991)
                    if (advanceStep == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val packedSign = if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                        advanceStep = MethodRegistry.resolve(
                            packedSign + 4205,
                            TextUtils.lastIndexOf("", '0', 0) + 38,
                            (1 - frictionSign).toChar(),
                            -5401179,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (advanceStep as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the underlying
                    // cause is rethrown when there is one.
                    throw e.cause ?: e
                }
            }
            // Chars 0 to 3 are dropped, so 9 decoded chars yield a 5-char string.
            array[0] = String(decoded, 4, decoded.size - 4)
        }

        // Builds a method name from the encoded name table.
        private fun decodeName(b: Byte, b1: Byte, s: Short): String {
            val length = b1 * 4
            var current = b * 4 + 4
            val table = nameTable
            // The size is 1 - 4 * b1, so only b1 <= 0 gives a non-negative size.
            val out = ByteArray(1 - length)
            val last = 0 - length
            var source: Int
            var delta: Int
            var written: Int
            if (table == null) {
                source = current
                delta = last
                written = 0
            } else {
                source = current
                current = 100 - s * 3
                out[0] = current.toByte()
                written = 1
                // When b and b1 are both 0, the method returns after one byte, 100 - 3 * s. For s
                // = 1 that byte is 97, and nameTable is never read.
                if (0 == last) {
                    return bytesToString(out)
                }
                delta = table[source].toInt()
            }
            while (true) {
                // Each step subtracts the next table byte from the running value and stores the
                // low byte.
                current += -delta
                source++
                val slot = written
                out[slot] = current.toByte()
                written = slot + 1
                if (slot == last) {
                    break
                }
                delta = table!![source].toInt()
            }
            return bytesToString(out)
        }

        // Each byte becomes one char with a zero high byte.
        private fun bytesToString(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
    }
}
