/*
 * Holds the server folder id and the uploaded media list from one upload, with equality and
 * hashing over both fields. toString builds its text from two strings made at run time by
 * decryptString, placed around folderId and sourceMedia. decryptString takes a slice of the shared
 * charTable and passes each char through methods fetched by reflection from MethodCache. It then
 * may rotate, reverse and shift the result, and writes it into the caller's one-slot array. The
 * companion's init sets the shared fields first, and buildCipherString makes string arguments for
 * the MethodCache lookups from cipherBytes.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import com.zenmebex.internal.IndexHolder
import com.zenmebex.internal.MethodCache
import com.zenmebex.liveness.sdk.network.model.Media
import java.lang.reflect.Method

/**
 * Result of a media upload.
 * @property folderId id of the folder on the server
 * @property sourceMedia list of the uploaded media
 */
data class OzUploadResult(val folderId: String, val sourceMedia: List<Media>) {

    /**
     * @return Return a string representation of all the fields, listed one after the other.
     */
    override fun toString(): String {
        // decryptString returns nothing, so a one-element array serves as its out-parameter; slot
        // 0 holds the built String afterwards.
        val prefix = arrayOfNulls<Any>(1)
        decryptString(true, "", intArrayOf(), prefix)
        val separator = arrayOfNulls<Any>(1)
        decryptString(true, "", intArrayOf(), separator)
        // Both built strings are interned, and the result joins prefix, folderId, separator and
        // the List's own toString of sourceMedia in that order.
        val decryptValue = (prefix[0] as String).intern()
            .plus(folderId)
            .plus((separator[0] as String).intern())
            .plus(sourceMedia)
            .plus("")
        return decryptValue
    }

    /**
     * @return Hash code
     */
    override fun hashCode(): Int {
        // Uses the same two fields as equals, so equal results share a hash; for example, folderId
        // hash 2 and sourceMedia hash 5 give 2 * 31 + 5 = 67.
        return folderId.hashCode().times(31).plus(sourceMedia.hashCode())
    }

    /**
     * @param other Object to compare with this [OzUploadResult]
     * @return Boolean true if objects are equal
     */
    override fun equals(other: Any?): Boolean =
        if (this===other) true
        else if (other !is OzUploadResult) false
        else folderId==other.folderId && sourceMedia==other.sourceMedia

    /**
     * State shared by every call to the helpers below; init fills it once, when the class is first
     * used.
     */
    companion object {
        private var cipherBytes: ByteArray? = null
        private var cipherSeed: Int = 0
        private var charTable: CharArray? = CharArray(0)

        /**
         * Builds a string of span + 1 chars, where span is -4 * stride. Each char after the first
         * is the previous cursor minus the next byte of cipherBytes, and each byte keeps only its
         * low 8 bits as a char.
         */
        private fun buildCipherString(
            stride: Byte,
            offset: Short,
            count: Int
        ): String {
            var cursor = offset.toInt() * 2 + 104
            val bytes = cipherBytes
            var index = 4 - count * 2
            // With stride 0, span is 0, so the loop returns a one-char string on its first pass
            // and reads no bytes.
            val span = 0 - stride * 4
            val output = ByteArray(1 + span)
            var step = -1
            if (bytes == null) {
                index++
                cursor += -span
            }
            while (true) {
                step++
                output[step] = cursor.toByte()
                if (step == span) {
                    // each byte becomes one char with a zero high byte
                    return String(CharArray(output.size) { (output[it].toInt() and 0xFF).toChar() })
                }
                val encoded = bytes!![index++]
                cursor += -encoded
            }
        }

        private fun initCipher() {
            cipherBytes = ByteArray(0)
            cipherSeed = 0xF3
        }

        /**
         * Reads four entries from params: the start index into charTable, the char count, an
         * amount subtracted from each char, and a rotation length. output[0] receives the result.
         */
        private fun decryptString(reverse: Boolean, text: String?, params: IntArray, output: Array<Any?>) {
            val bytesOrNull = text?.toByteArray(Charsets.ISO_8859_1)
            val counter = IndexHolder()
            val start = params[0]
            val count = params[1]
            val size = params[2]
            val skip = params[3]
            var table = charTable
            // A null charTable skips the remapping, but the copy at 127 then has no source array.
            if (table != null) {
                val previous = table.size
                val remapped = CharArray(previous)
                var position = 0
                while (position < previous) {
                    val source = table[position]
                    remapped[position] = try {
                        // The reflected method is looked up by key and built only when the cache
                        // has no entry for that key.
                        var method: Any? = MethodCache.find(-1472096497)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            method = MethodCache.create(
                                View.MeasureSpec.getMode(0) + 4876,
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 36,
                                ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar(),
                                1115734837,
                                false,
                                buildCipherString(0, 0, 0),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the original error.
                        throw e.cause ?: e
                    }
                    position++
                }
                table = remapped
            }
            // Copies count chars from index start; start + count must not exceed the table length,
            // or arraycopy throws IndexOutOfBoundsException.
            var cursorA = CharArray(count).also { target -> System.arraycopy(table, start, target, 0, count) }
            // The mixing pass runs only when text is non-null. Each byte of text chooses which of
            // two reflected methods turns the current char into its output.
            if (bytesOrNull != null) {
                val stage = CharArray(count)
                var cursorB = '\u0000'
                counter.value = 0
                while (counter.value < count) {
                    // A byte of 1 takes this branch and any other byte value takes the else
                    // branch. Both pass the current char and the previous output char.
                    if (bytesOrNull[counter.value] == 1.toByte()) {
                        val value = counter.value
                        val current = cursorA[counter.value]
                        stage[value] = try {
                            var method: Any? = MethodCache.find(-1252299814)
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                method = MethodCache.create(
                                    41 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                    Gravity.getAbsoluteGravity(0, 0) + 40,
                                    (Process.myTid() shr 22).toChar(),
                                    1603944416,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, current.code, cursorB.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val error = counter.value
                        val current = cursorA[counter.value]
                        stage[error] = try {
                            var method: Any? = MethodCache.find(-785313474)
                            if (method == null) {
                                method = MethodCache.create(
                                    3908 - ((Process.getThreadPriority(0) + 20) shr 6),
                                    52 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    1005602052,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java)
                                )
                            }
                            (method as Method).invoke(null, current.code, cursorB.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Each output char becomes the second input for the next position, so the
                    // chain starts from the zero char and changes at one position carry forward.
                    cursorB = stage[counter.value]
                    // advances counter.value
                    try {
                        var method: Any? = MethodCache.find(494981385)
                        if (method == null) {
                            method = MethodCache.create(
                                2893 - (Process.myTid() shr 22),
                                72 - View.resolveSizeAndState(0, 0, 0),
                                (54703 - TextUtils.getTrimmedLength("")).toChar(),
                                -146701005,
                                false,
                                buildCipherString(0, 1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // After mixing, the staged chars replace the copied slice for the steps that
                // follow.
                cursorA = stage
            }
            var span = cursorA
            // Moves the first skip chars to the end; for example, count 5 and skip 2 turn "abcde"
            // into "cdeab". Here chunk is a copy, so span can be overwritten safely.
            if (skip > 0) {
                val chunk = CharArray(count)
                System.arraycopy(span, 0, chunk, 0, count)
                val tail = count - skip
                System.arraycopy(chunk, 0, span, tail, skip)
                System.arraycopy(chunk, skip, span, 0, tail)
            }
            // Reverses the chars into a new array, so "abc" becomes "cba".
            if (reverse) {
                val copy = CharArray(count)
                counter.value = 0
                while (counter.value < count) {
                    copy[counter.value] = span[count - counter.value - 1]
                    counter.value++
                }
                span = copy
            }
            // Subtracts params[2] from every char, so 'd' with size 3 becomes 'a'.
            if (size > 0) {
                counter.value = 0
                while (counter.value < count) {
                    span[counter.value] = span[counter.value] - params[2]
                    counter.value++
                }
            }
            output[0] = String(span)
        }

        /**
         * initCipher runs first so that cipherBytes exists before any buildCipherString call.
         * charTable is then set to an empty array.
         */
        init {
            initCipher()
            charTable = CharArray(0)
        }
    }
}
