/*
 * Decides whether the app's files directory looks as expected and, when it does not, passes a set
 * of values to CallBridge.dispatch. validateFilesDir first asks FilesDirInspector.inspect. It then
 * checks the path against a decoded marker and compares the path's segment count with the package
 * name's. Decoded strings come from the companion's decode, which rebuilds a character table
 * through reflectively resolved methods and then maps source bytes through it. The companion holds
 * process-wide state: two pairs of counters kept in 0..127, whose parity picks between branches,
 * and the key material that decode reads. None of this state is synchronized.
 */
package com.zenmebex.internal

import android.content.Context
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets

/**
 * Every instance shares the companion's counters and key material, so validators created for
 * different Contexts still affect each other's branch choices.
 */
class FilesDirValidator(private val resultHolder: FilesDirInspector, private val context: Context) {

    /**
     * Checks the app files directory and calls [CallBridge.dispatch] unless every check passes.
     */
    fun validateFilesDir() {
        val path = context.filesDir.path
        // Any exception thrown by inspect counts as not flagged, so a failing inspection goes on
        // to the path checks instead of going straight to dispatch.
        val flagged = runCatching { FilesDirInspector.inspect(context.filesDir) }.getOrDefault(false)
        // Leaving this block, either by return@check or by falling off its end, reaches the
        // dispatch below. Only the plain return after the package-name comparison skips the
        // dispatch.
        run check@{
            if (!flagged) {
                // Each counter step adds a constant to one slot and stores the result modulo 128
                // in the other slot. The parity of the unreduced sum then picks the branch.
                val step = verifySlotB + 85
                verifySlotA = step % 128
                // Both branches decode the same source string. They differ only in how they
                // compute the offset that decode receives as its length argument.
                if (step % 2 != 0) {
                    val offset = 25 shl android.os.Process.getGidForName("")
                    val decoded = arrayOfNulls<Any>(1)
                    decode(null, offset, null, "\u0081\u0081\u0081", decoded)
                    // A path containing the decoded marker counts as failing and breaks out of the
                    // block into dispatch.
                    if (path.contains((decoded[0] as String).intern())) {
                        return@check
                    }
                } else {
                    val offset = 126 - android.os.Process.getGidForName("")
                    val decoded = arrayOfNulls<Any>(1)
                    decode(null, offset, null, "\u0081\u0081\u0081", decoded)
                    if (path.contains((decoded[0] as String).intern())) {
                        return@check
                    }
                }
                val next = verifySlotB + 15
                verifySlotA = next % 128
                val pathSeparator = arrayOfNulls<Any>(1)
                decode(null, View.getDefaultSize(0, 0) + 127, null, "", pathSeparator)
                // Splitting on the decoded separator turns the path into a piece count that is
                // compared with the package name's piece count below.
                val pathSegments = path.split((pathSeparator[0] as String).intern()).size
                val packageName = context.packageName
                val packageSeparator = arrayOfNulls<Any>(1)
                decode(null, (ViewConfiguration.getJumpTapTimeout() shr 16) + 127, null, "", packageSeparator)
                // The path passes when it has no more pieces than the package name. For example, 3
                // path pieces against 3 package pieces returns here without dispatch, while 4
                // against 3 falls through.
                if (pathSegments <= packageName.split((packageSeparator[0] as String).intern()).size) {
                    verifySlotB = (verifySlotA + 19) % 128
                    return
                }
            }
        }
        // Four values are drawn in order: first, second, third, then the inline fourth. They are
        // passed as fourth, first, third, second, so reordering the draws changes which value
        // lands in which parameter.
        val dispatchArgs = arrayOf<Any?>(CallBridge.defaultArgument)
        val firstValue = LicensePayload.OnlineLicense.nextValue()
        val secondValue = LicensePayload.OnlineLicense.nextValue()
        val thirdValue = LicensePayload.OnlineLicense.nextValue()
        CallBridge.dispatch(dispatchArgs, 181426969, -181426967, LicensePayload.OnlineLicense.nextValue(),
            firstValue, thirdValue, secondValue)
        // The counter is updated the same way as on the passing return, so both exits leave the
        // slots consistent.
        verifySlotB = (verifySlotA + 19) % 128
    }

    companion object {

        /**
         * Read by decodeString as a table of byte deltas, taken four entries apart per position
         * step.
         */
        private var keyBytes: ByteArray? = ByteArray(0)
        private var keySeed: Int = 146
        private var stateSlotA: Int = 0
        /**
         * stateSlotA and stateSlotB are decode's own counter pair, kept apart from the verify pair
         * that validateFilesDir uses.
         */
        private var stateSlotB = 1
        private var verifySlotA = 0
        private var verifySlotB = 1
        /**
         * Raw table that decode remaps character by character before each lookup. The field itself
         * is never replaced.
         */
        private var decodeChars: CharArray? = charArrayOf(42239.toChar(), 42228.toChar())
        private val key = 1898751014
        /**
         * Neither flag is reassigned in this class, so decode always takes the reverse branch.
         */
        private var useForward = true
        private var useReverse = true

        /**
         * Decodes an obfuscated string and stores it in outParams[0].
         */
        private fun decode(opt: String?, length: Int, indices: IntArray?, legacyKeySource: String?, outParams: Array<Any?>) {
            val entry = stateSlotA + 71
            stateSlotB = entry % 128
            // ISO-8859-1 maps each character to one byte, but Kotlin bytes are signed. Characters
            // from 0x80 upward therefore give negative values, and the length offset must bring
            // these into table range.
            val reverseAdditive = legacyKeySource?.toByteArray(charset("ISO-8859-1"))
            val baseline = opt?.toCharArray()
            val stateObj = DecodeState()
            var table = decodeChars
            // Each table entry is replaced by the Char that a reflective static method returns for
            // its code. The results go into a fresh array, so each call starts again from the
            // unmapped decodeChars.
            if (table != null) {
                val keyCharCount = table.size
                val temp = CharArray(keyCharCount)
                var tempIdx = 0
                while (tempIdx < keyCharCount) {
                    val stateB = stateSlotB + 17
                    stateSlotA = stateB % 128
                    if (stateB % 2 != 0) {
                        val ch = table[tempIdx]
                        val mapped = try {
                            val args = arrayOf<Any?>(ch.code)
                            // When lookup returns null for the id, resolve is called with numeric
                            // arguments and a name built by decodeString to obtain the Method.
                            var method: Any? = ReflectionCache.lookup(-1689325443)
                            if (method == null) {
                                val start = TextUtils.indexOf("", '0') + 4374
                                val span = 44 - TextUtils.lastIndexOf("", '0')
                                val tag = (29075 - View.resolveSize(0, 0)).toChar()
                                val low: Byte = 0
                                val high = (low + 2).toByte()
                                method = ReflectionCache.resolve(start, span, tag, 1905239111, false,
                                    decodeString(low.toInt(), high.toShort(), (high - 2).toByte()),
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps exceptions thrown by the target, so rethrowing
                            // the cause hands the caller the original exception.
                            throw e.cause ?: e
                        }
                        temp[tempIdx] = mapped
                        // Odd steps map the same position again without advancing
                        continue
                    }
                    val ch = table[tempIdx]
                    val mapped = try {
                        val args = arrayOf<Any?>(ch.code)
                        var method: Any? = ReflectionCache.lookup(-1689325443)
                        if (method == null) {
                            val start = 4373 - View.MeasureSpec.getSize(0)
                            val span = 45 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val tag = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 29075).toChar()
                            val low: Byte = 0
                            val high = (low + 2).toByte()
                            method = ReflectionCache.resolve(start, span, tag, 1905239111, false,
                                decodeString(low.toInt(), high.toShort(), (high - 2).toByte()),
                                arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    temp[tempIdx] = mapped
                    tempIdx++
                }
                table = temp
            }
            // The fixed key is passed through a reflective Int-to-Int method, and the result, not
            // the raw constant, is what gets subtracted from each character.
            var decodingKey = key
            decodingKey = try {
                val args = arrayOf<Any?>(decodingKey)
                var method: Any? = ReflectionCache.lookup(-1695856741)
                if (method == null) {
                    val start = View.MeasureSpec.getMode(0) + 2074
                    val span = 88 - ExpandableListView.getPackedPositionType(0L)
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val tag = (64400 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                    val low: Byte = 0
                    val same = low
                    method = ReflectionCache.resolve(start, span, tag, 1881805729, false,
                        decodeString(low.toInt(), same.toShort(), same),
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType))
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useReverse) {
                val warmup = stateSlotA + 35
                stateSlotB = warmup % 128
                val out: CharArray
                // The warmup parity decides whether output filling starts at position 0 or 1.
                if (warmup % 2 == 0) {
                    stateObj.length = reverseAdditive!!.size
                    out = CharArray(stateObj.length)
                    stateObj.index = 1
                } else {
                    stateObj.length = reverseAdditive!!.size
                    out = CharArray(stateObj.length)
                    stateObj.index = 0
                }
                while (stateObj.index < stateObj.length) {
                    val stateSeed = stateSlotA + 93
                    stateSlotB = stateSeed % 128
                    // Source bytes are read from last to first. With 3 bytes, out[0] uses byte 2
                    // and out[2] uses byte 0. Each byte plus length indexes the mapped table, and
                    // the key is subtracted from the character code before toChar truncates the
                    // result to 16 bits.
                    out[stateObj.index] = (table!![reverseAdditive[stateObj.length - 1 - stateObj.index] + length].code - decodingKey).toChar()
                    // The reflective call advances stateObj.index
                    try {
                        val tempList = arrayOf<Any?>(stateObj, stateObj)
                        var method: Any? = ReflectionCache.lookup(13928228)
                        if (method == null) {
                            val start = 3187 - TextUtils.indexOf("", '0', 0, 0)
                            val span = 44 - TextUtils.getCapsMode("", 0, 0)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val tag = (9568 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                            val low: Byte = 0
                            val high = (low + 1).toByte()
                            method = ReflectionCache.resolve(start, span, tag, -367668450, false,
                                decodeString(low.toInt(), high.toShort(), (high - 1).toByte()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *tempList)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The result goes into outParams[0], because callers read it from there as a
                // String.
                outParams[0] = String(out)
                return
            }
            if (useForward) {
                stateObj.length = baseline!!.size
                val out = CharArray(stateObj.length)
                stateObj.index = 0
                while (stateObj.index < stateObj.length) {
                    val stateSeed = stateSlotB + 125
                    stateSlotA = stateSeed % 128
                    if (stateSeed % 2 != 0) {
                        out[stateObj.index] = (table!![baseline[stateObj.length / 0 ushr stateObj.index].code - length].code + decodingKey).toChar()
                        try {
                            val tempList = arrayOf<Any?>(stateObj, stateObj)
                            var method: Any? = ReflectionCache.lookup(13928228)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val start = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 3188
                                val span = 44 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                val tag = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 9568).toChar()
                                val low: Byte = 0
                                val high = (low + 1).toByte()
                                method = ReflectionCache.resolve(start, span, tag, -367668450, false,
                                    decodeString(low.toInt(), high.toShort(), (high - 1).toByte()),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *tempList)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // opt is read from last to first. length is subtracted from each character
                        // code to index the table, and the key is subtracted from the table
                        // character.
                        out[stateObj.index] = (table!![baseline[stateObj.length - 1 - stateObj.index].code - length].code - decodingKey).toChar()
                        try {
                            val tempList = arrayOf<Any?>(stateObj, stateObj)
                            var method: Any? = ReflectionCache.lookup(13928228)
                            if (method == null) {
                                val start = 3188 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                val span = ExpandableListView.getPackedPositionGroup(0L) + 44
                                val maxVolume = AudioTrack.getMaxVolume()
                                val tag = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 9567).toChar()
                                val low: Byte = 0
                                val high = (low + 1).toByte()
                                method = ReflectionCache.resolve(start, span, tag, -367668450, false,
                                    decodeString(low.toInt(), high.toShort(), (high - 1).toByte()),
                                    arrayOf<Class<*>?>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *tempList)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                outParams[0] = String(out)
                return
            }
            // This branch is reached only when both flags are false. It reads indices back to
            // front, offset downward by length, and advances the index locally instead of
            // reflectively.
            stateObj.length = indices!!.size
            val out = CharArray(stateObj.length)
            stateObj.index = 0
            while (stateObj.index < stateObj.length) {
                out[stateObj.index] = (table!![indices[stateObj.length - 1 - stateObj.index] - length].code - decodingKey).toChar()
                stateObj.index++
            }
            outParams[0] = String(out)
        }

        /**
         * Builds count*3+1 bytes. The first byte is start + 114, and each later byte adds the next
         * keyBytes entry to the running value. With count 0, only the first byte is produced and
         * keyBytes is never read.
         */
        private fun decodeString(count: Int, start: Short, position: Byte): String {
            val last = count * 3
            val source = keyBytes
            // position picks the starting offset in keyBytes: position 0 starts at index 4, and
            // position 1 at index 0.
            var sourceIndex = 4 - (position * 4)
            var value = start + 114
            val result = ByteArray(last + 1)
            var index = -1
            if (source == null) {
                sourceIndex++
                value += last
            }
            do {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, StandardCharsets.ISO_8859_1)
                }
                val step = source!![sourceIndex]
                sourceIndex++
                value += step
            } while (true)
        }
    }
}
