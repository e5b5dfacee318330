/*
 * Models a set of optional text fields, covering OS, device fingerprint, host, user, product, key,
 * account and release details, that Gson maps to JSON keys of the same names. equals and hashCode
 * compare and fold all eleven fields in declaration order, and both treat null as a value.
 * toString builds a label for each field at run time and puts each label before its value. The
 * labels come from two decoders in the companion object. Each decoder gets its per-step helper
 * methods from MethodResolver, either from its cache or by resolving them, and calls them through
 * reflection. Each decoder call creates its own cursor or holder, so calls share no mutable state
 * apart from the constant tables.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * All eleven properties are private, nullable and default to null, so an instance can be built
 * from any subset of them. The explicit equals, hashCode and toString below replace the ones a
 * data class would generate.
 */
data class OzAbstractMedia(
        @SerializedName("os") private val os: String? = null,
        @SerializedName("osVersion") private val osVersion: String? = null,
        @SerializedName("fingerprint") private val fingerprint: String? = null,
        @SerializedName("hostname") private val hostname: String? = null,
        @SerializedName("userHash") private val userHash: String? = null,
        @SerializedName("productId") private val productId: String? = null,
        @SerializedName("key") private val key: String? = null,
        @SerializedName("accountId") private val accountId: String? = null,
        @SerializedName("releaseVersion") private val releaseVersion: String? = null,
        @SerializedName("releaseChannel") private val releaseChannel: String? = null,
        @SerializedName("releasePlatform") private val releasePlatform: String? = null
) {
    /**
     * Each label is interned and placed directly before its field. Kotlin string templates render
     * a null field as the text "null", so no field is skipped.
     */
    override fun toString(): String {
        val osLabel = decodeMasked(true, "", intArrayOf()).intern()
        val osVersionLabel = decodeMasked(true, "", intArrayOf()).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The sign of the thread CPU time sets the length. A positive time gives 1 + 13 = 14 and a
        // zero time gives 13.
        val fingerprintLength = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 13
        val fingerprintLabel = decodeBlocks("", fingerprintLength).intern()
        // TextUtils.indexOf finds no '0' in an empty string and returns -1, so the length is 10 -
        // (-1) = 11.
        val hostnameLabel = decodeBlocks("", 10 - TextUtils.indexOf("", '0', 0)).intern()
        val userHashLabel = decodeMasked(true, "", intArrayOf()).intern()
        // normalizeMetaState(0) yields 0 for an empty meta state, so the length stays 12.
        val productIdLabel = decodeBlocks("", 12 - KeyEvent.normalizeMetaState(0)).intern()
        val pointLength = PointF.length(0.0f, 0.0f)
        // The length of the zero vector is 0.0, which selects the middle branch and gives 6 - 0 =
        // 6.
        val keyLength = 6 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val keyLabel = decodeBlocks("", keyLength).intern()
        val threadTimeAgain = SystemClock.currentThreadTimeMillis()
        // This is the mirror of the fingerprint case. A positive thread time gives 13 - 1 = 12 and
        // a zero time gives 13.
        val accountIdLength = 13 - (if (threadTimeAgain < -1L) -1 else if (threadTimeAgain == -1L) 0 else 1)
        val accountIdLabel = decodeBlocks("", accountIdLength).intern()
        val releaseVersionLabel = decodeMasked(false, "", intArrayOf()).intern()
        // Any tap timeout below 65536 ms shifts down to 0, which leaves a length of 17.
        val releaseChannelLabel = decodeBlocks("", (ViewConfiguration.getTapTimeout() shr 16) + 17).intern()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of zero data is 0.0, so the sign term is 0 and the length is 18.
        val releasePlatformLength = 18 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val releasePlatformLabel = decodeBlocks("", releasePlatformLength).intern()
        return osLabel + os +
                osVersionLabel + osVersion +
                fingerprintLabel + fingerprint +
                hostnameLabel + hostname +
                userHashLabel + userHash +
                productIdLabel + productId +
                keyLabel + key +
                accountIdLabel + accountId +
                releaseVersionLabel + releaseVersion +
                releaseChannelLabel + releaseChannel +
                releasePlatformLabel + releasePlatform +
                ""
    }

    /**
     * The result starts from os, and each later field multiplies the running value by 31 and adds
     * its own hash, with null adding 0. If every field is null the result is 0. It uses the same
     * fields as equals, so equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = os?.hashCode() ?: 0
        result = 31 * result + (osVersion?.hashCode() ?: 0)
        result = 31 * result + (fingerprint?.hashCode() ?: 0)
        result = 31 * result + (hostname?.hashCode() ?: 0)
        result = 31 * result + (userHash?.hashCode() ?: 0)
        result = 31 * result + (productId?.hashCode() ?: 0)
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + (accountId?.hashCode() ?: 0)
        result = 31 * result + (releaseVersion?.hashCode() ?: 0)
        result = 31 * result + (releaseChannel?.hashCode() ?: 0)
        result = 31 * result + (releasePlatform?.hashCode() ?: 0)
        return result
    }

    /**
     * The identity check comes first so self-comparison is cheap. Kotlin's != on nullable strings
     * is null-safe, so two null fields count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OzAbstractMedia) return false

        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (fingerprint != other.fingerprint) return false
        if (hostname != other.hostname) return false
        if (userHash != other.userHash) return false
        if (productId != other.productId) return false
        if (key != other.key) return false
        if (accountId != other.accountId) return false
        if (releaseVersion != other.releaseVersion) return false
        if (releaseChannel != other.releaseChannel) return false
        if (releasePlatform != other.releasePlatform) return false

        return true
    }

    /**
     * Holds the constant tables and the round keys shared by decodeBlocks, decodeMasked and
     * decodeName. Every member is private to this class.
     */
    private companion object {
        private val alphabet = charArrayOf()
        private val methodNameBytes = byteArrayOf()
        /**
         * mixKeyA and mixKeyB are XORed with a 64-bit constant and then narrowed to Int and Char.
         * Only the low 16 bits of that XOR reach the round arithmetic.
         */
        private const val mixKeyA = '\u7d5f'
        /**
         * addKeyA and addKeyB go in as the fourth argument of the reflected round function, one
         * for each half of a block.
         */
        private const val addKeyA = '\u0be0'
        private const val mixKeyB = '\ub9c5'
        private const val addKeyB = '\ue6ba'

        // Runs a reflective step and rethrows the underlying cause of any failure.
        private inline fun <T> unwrapped(block: () -> T): T =
                try {
                    block()
                } catch (e: Throwable) {
                    // Method.invoke wraps a failure in InvocationTargetException, so rethrowing
                    // the cause surfaces the original exception. If there is no cause, e itself is
                    // thrown.
                    throw e.cause ?: e
                }

        // Decodes a label stored as two-char blocks, each put through 16 mixing rounds.
        private fun decodeBlocks(encoded: String, length: Int): String {
            // Each pair is read at cursor.index and written back at the same index. The output is
            // therefore as long as the input, and only its first length chars are returned.
            val input = encoded.toCharArray()
            // The cursor is never incremented here. The reflected call near the end of each pass
            // moves it on.
            val cursor = BlockCursor()
            val output = CharArray(input.size)
            cursor.index = 0
            val block = CharArray(2)
            while (cursor.index < input.size) {
                block[0] = input[cursor.index]
                block[1] = input[cursor.index + 1]
                // sum changes by -40503 after each round in Int arithmetic. It goes 58224, then
                // 17721, then -22782, and so on for 16 rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The round combines the left char with sum and with itself shifted left by 4
                    // plus a key char, and takes the left char shifted right by 5. These values,
                    // the right char and addKeyA go to the reflected function, whose Char result
                    // becomes the new right char.
                    val mixed = (left.code + sum) xor
                            ((left.code shl 4) + (mixKeyA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val newRight = unwrapped {
                        // Both halves query cache key 1588842985 and pass the same name and
                        // parameter types on a miss. The first argument comes to 1601 in both
                        // places: Color.rgb(0,0,0) is -16777216, and adding 16778817 gives 1601.
                        // Color.argb(0,0,0,0) is 0, and adding 1601 gives the same.
                        val method = MethodResolver.cached(1588842985) ?: MethodResolver.resolve(
                                Color.rgb(0, 0, 0) + 16778817,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 44,
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                -1267563053, false, decodeName(0, 1, 0),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java))
                        (method as Method).invoke(null, right.code, mixed, shifted, addKeyA.code) as Char
                    }
                    // The new right char must be stored before the left half is computed, because
                    // the second step mixes newRight. Swapping the two steps would change every
                    // output.
                    block[1] = newRight
                    val leftAgain = block[0]
                    val mixedAgain = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (mixKeyB.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shiftedAgain = newRight.code ushr 5
                    val newLeft = unwrapped {
                        val method = MethodResolver.cached(1588842985) ?: run {
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            MethodResolver.resolve(
                                    Color.argb(0, 0, 0, 0) + 1601,
                                    45 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                                    KeyEvent.getDeadChar(0, 0).toChar(),
                                    -1267563053, false, decodeName(0, 1, 0),
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java))
                        }
                        (method as Method).invoke(null, leftAgain.code, mixedAgain, shiftedAgain, addKeyB.code) as Char
                    }
                    block[0] = newLeft
                    // The sum update comes after both halves, so both steps of a round use the
                    // same sum.
                    sum -= 40503
                }
                // Only the state after all 16 rounds is written to the output.
                output[cursor.index] = block[0]
                output[cursor.index + 1] = block[1]
                // Advances the cursor to the next block.
                unwrapped {
                    // The same cursor object is passed as both arguments, so the reflected helper
                    // updates the index in place. The loop ends only once that index reaches the
                    // input size.
                    val method = MethodResolver.cached(606158476) ?: MethodResolver.resolve(
                            4373 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            44 - KeyEvent.getModifierMetaStateMask().toByte(),
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 29075).toChar(),
                            -824153418, false, decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            // length must lie between 0 and the input length, or the String constructor throws
            // IndexOutOfBoundsException.
            return String(output, 0, length)
        }

        // Decodes a label cut from the alphabet, then masked, rotated, optionally reversed and shifted.
        private fun decodeMasked(reverse: Boolean, mask: String?, params: IntArray): String {
            val maskBytes = mask?.toByteArray(charset(""))
            val holder = IndexHolder()
            // params must hold at least four ints, in the order offset, length, shift, rotation.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // The whole alphabet goes through the one-argument reflected mapping, even though only
            // length chars starting at offset are then copied out.
            val table = CharArray(alphabet.size)
            for (i in alphabet.indices) {
                val source = alphabet[i]
                table[i] = unwrapped {
                    val method = MethodResolver.cached(-1472096497) ?: MethodResolver.resolve(
                            View.combineMeasuredStates(0, 0) + 4876,
                            36 - (ViewConfiguration.getTapTimeout() shr 16),
                            Color.red(0).toChar(),
                            1115734837, false, decodeName(0, 0x10, 0),
                            arrayOf<Class<*>>(Int::class.java))
                    (method as Method).invoke(null, source.code) as Char
                }
            }
            var chars = CharArray(length)
            // offset + length must not exceed the alphabet size, or arraycopy throws.
            System.arraycopy(table, offset, chars, 0, length)
            // A null mask skips this pass completely. Otherwise a mask byte of 1 at a position
            // selects one reflected function and any other byte selects the other.
            if (maskBytes != null) {
                val masked = CharArray(length)
                holder.index = 0
                // previous starts at char 0 and then holds the masked output of the last position.
                // Each char therefore depends on the result before it, and a change at one
                // position carries into the next.
                var previous = '\u0000'
                while (holder.index < length) {
                    val position = holder.index
                    val current = chars[holder.index]
                    if (maskBytes[holder.index].toInt() == 1) {
                        masked[position] = unwrapped {
                            val method = MethodResolver.cached(-1252299814) ?: MethodResolver.resolve(
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 40,
                                    Process.getGidForName("") + 41,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                    1603944416, false, "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java))
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        masked[position] = unwrapped {
                            val method = MethodResolver.cached(-785313474) ?: MethodResolver.resolve(
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 3908,
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 52,
                                    Color.green(0).toChar(),
                                    1005602052, false, "",
                                    arrayOf<Class<*>>(Int::class.java, Int::class.java))
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    }
                    previous = masked[holder.index]
                    // Advances the holder to the next position.
                    unwrapped {
                        val method = MethodResolver.cached(494981385) ?: MethodResolver.resolve(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 2893,
                                ExpandableListView.getPackedPositionGroup(0L) + 72,
                                (Color.rgb(0, 0, 0) + 16831919).toChar(),
                                -146701005, false, decodeName(0, 0x0e, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        (method as Method).invoke(null, holder, holder)
                    }
                }
                chars = masked
            }
            // The chars are rotated left by rotation places. With length 5 and rotation 2, split
            // is 3, and "abcde" becomes "cdeab". rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Position i takes the char from length - i - 1. The passes always run in the order
            // mask, rotate, reverse, shift.
            if (reverse) {
                val reversed = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    reversed[holder.index] = chars[length - holder.index - 1]
                    holder.index = holder.index + 1
                }
                chars = reversed
            }
            // Each char code is lowered by shift, and toChar wraps modulo 65536. For example, 100
            // with shift 3 becomes 97, and 1 with shift 3 becomes 65534.
            if (shift > 0) {
                holder.index = 0
                while (holder.index < length) {
                    chars[holder.index] = (chars[holder.index].code - shift).toChar()
                    holder.index = holder.index + 1
                }
            }
            return String(chars)
        }

        // Builds the name of a reflectively resolved method from the name table.
        private fun decodeName(count: Int, start: Byte, offset: Int): String {
            // The first output byte is 120 - start. Each later byte is the previous value minus
            // the next table byte, read from position offset * 3 + 4. With count 1, start 0 and
            // table bytes 3 and -2, the bytes are 120, 117, 119.
            var value = 120 - start
            var position = offset * 3 + 4
            val table = methodNameBytes
            val last = count * 2
            // The output has count * 2 + 1 bytes. A count of 0 yields one byte and reads nothing
            // from the table.
            val out = ByteArray(last + 1)
            var i = 0
            while (true) {
                out[i] = value.toByte()
                if (i == last) {
                    // Masking with 0xff maps each byte to a char by its unsigned value, so
                    // negative bytes become codes 128 to 255.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                i++
                val step = table[position]
                position++
                value += -step
            }
        }
    }
}
