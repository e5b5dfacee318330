/*
 * Holds a device's CPU core count, supported ABI list and raw CPU info text as a Gson-serializable
 * data class, and renders it as labelled text. toString calls the companion's decode three times
 * to produce a label, receiving each through a one-element array, and appends each label before
 * the matching field. decode shifts each input character by an offset and passes it through a
 * static method fetched from ReflectionCache under a numeric key. The method is resolved only when
 * the lookup returns null, and decode can then rotate and reverse the characters. decodeString
 * builds the name handed to that resolution.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

internal data class CpuInfo(
    @SerializedName("cores")
    private val cores: Int,
    @SerializedName("cpu_abi")
    private val cpuAbi: List<String>,
    @SerializedName("cpu_info_content")
    private val cpuInfoContent: String?
) {
    companion object {
        /**
         * Only the low two bits of keySeed are used, as the seed passed to decodeString.
         */
        private var keySeed = 157
        private var cipherKey = 1255640701

        /**
         * decodeString adds these bytes one after another as running deltas, so their order
         * matters.
         */
        private val keyTable = byteArrayOf()

        // Decodes an obfuscated string into rets[0]: shifts each char by c, passes it through a
        // reflectively resolved cipher method, then optionally rotates by side and reverses it.
        // The reflectively resolved (Object, Object) method advances o.index.
        private fun decode(side: Int, type: Boolean, c: Int, off: Int, str: String, rets: Array<Any?>) {
            val b = str.toCharArray()
            // o carries index, current char and shift between this loop and the reflected advance
            // method, which reads and updates the same object.
            val o = CipherState()
            var s: CharArray = CharArray(off)
            o.index = 0

            // This loop ends only because the advance call below increments o.index; nothing in
            // the loop body itself does.
            while (o.index < off) {
                o.current = b[o.index]
                // Only the first off characters of str are read, so str must hold at least off of
                // them; with c = 178 a char of code 10 becomes code 188.
                s[o.index] = (c + o.current.code).toChar()

                val index = o.index
                val ch = s[index]
                // The transform takes the shifted char code plus cipherKey and returns the Char
                // that replaces it in s.
                s[index] = try {
                    var transform = ReflectionCache.lookup(2116983379)
                    if (transform == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val seed: Byte = 0
                        transform = ReflectionCache.resolveStaticMethod(
                            Color.red(0) + 5326,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 43,
                            (29030 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                            -1796223383,
                            false,
                            decodeString(seed, seed.toShort(), seed.toShort()),
                            arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        )
                    }
                    (transform as Method).invoke(null, ch.code, cipherKey) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the target's exception in InvocationTargetException, so
                    // the cause is rethrown to expose the real failure.
                    throw e.cause ?: e
                }

                try {
                    var advance = ReflectionCache.lookup(97372616)
                    if (advance == null) {
                        // With keySeed 157, masking with 3 gives seed 1 and length 0, so
                        // decodeString builds a one-byte buffer and returns without reading
                        // keyTable.
                        val seed = (keySeed and 0x00000003).toByte()
                        val length = (seed - 1).toByte()
                        advance = ReflectionCache.resolveStaticMethod(
                            TextUtils.indexOf("", '0', 0) + 1220,
                            56 - TextUtils.getOffsetBefore("", 0),
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            -284385806,
                            false,
                            decodeString(seed, length.toShort(), length.toShort()),
                            arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                        )
                    }
                    (advance as Method).invoke(null, o, o)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by side: with off 5 and side 2, "abcde" becomes "cdeab"; side greater
            // than off would make arraycopy throw.
            if (side > 0) {
                o.shift = side
                var t: CharArray = CharArray(off)
                System.arraycopy(s, 0, t, 0, off)
                System.arraycopy(t, 0, s, off - o.shift, o.shift)
                System.arraycopy(t, o.shift, s, 0, off - o.shift)
            }
            if (type) {
                var t: CharArray = CharArray(off)
                o.index = 0

                while (o.index < off) {
                    // Fills t in reverse, so t[0] takes s[off - 1]; like the first loop, it relies
                    // on advance to move o.index.
                    t[o.index] = s[(off - o.index) - 1]

                    try {
                        var advance = ReflectionCache.lookup(97372616)
                        if (advance == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val seed = (keySeed and 0x00000003).toByte()
                            val length = (seed - 1).toByte()
                            advance = ReflectionCache.resolveStaticMethod(
                                KeyEvent.getDeadChar(0, 0) + 1219,
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 55,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                -284385806,
                                false,
                                decodeString(seed, length.toShort(), length.toShort()),
                                arrayOf<Class<*>?>(Any::class.java, Any::class.java)
                            )
                        }
                        (advance as Method).invoke(null, o, o)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                s = t
            }

            // The result goes out through rets[0] because decode returns Unit.
            rets[0] = String(s)
        }

        // Builds a short lookup name from keyTable; bytes map one-to-one to chars.
        private fun decodeString(b: Byte, i: Short, i2: Short): String {
            // The buffer holds i2 * 4 + 1 bytes; each step writes the running value i5, then adds
            // the next keyTable byte starting at index 4 - 2 * i, with toByte keeping only the low
            // eight bits.
            val bArr = ByteArray((i2 * 4) + 1)
            var i3 = 0
            var i4 = 4 - i * 2
            var i5 = 102 + (b * 6)
            while (true) {
                bArr[i3] = i5.toByte()
                if (i3 != i2 * 4) {
                    i5 += keyTable[i4]
                    i4++
                    i3++
                } else {
                    return String(bArr, Charsets.ISO_8859_1)
                }
            }
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()

        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val first = arrayOfNulls<Any>(1)
        // The arguments come from platform calls on fixed inputs, for example Color.alpha(0) is 0,
        // so c here is 178.
        decode(
            2 - (ViewConfiguration.getTouchSlop() shr 8),
            false,
            178 - Color.alpha(0),
            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 13,
            "",
            first
        )
        // Each decoded label is appended directly before its field value, giving label, cores,
        // label, ABI list, label, content.
        sb.append((first[0] as String).intern())
        sb.append(cores)

        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val second = arrayOfNulls<Any>(1)
        decode(
            2 - Gravity.getAbsoluteGravity(0, 0),
            true,
            155 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
            6 - (ViewConfiguration.getScrollBarSize() shr 8),
            "",
            second
        )
        sb.append((second[0] as String).intern())
        // List.toString renders the ABIs in bracketed, comma-separated form.
        sb.append(cpuAbi.toString())

        val third = arrayOfNulls<Any>(1)
        decode(
            View.resolveSizeAndState(0, 0, 0) + 12,
            false,
            View.MeasureSpec.getMode(0) + 176,
            (ViewConfiguration.getEdgeSlop() shr 16) + 17,
            "",
            third
        )
        sb.append((third[0] as String).intern())
        // A null cpuInfoContent is appended as the text "null".
        sb.append(cpuInfoContent)
        sb.append("")
        return sb.toString()
    }

    override fun hashCode(): Int {
        var result = cores.hashCode()
        result = 31 * result + cpuAbi.hashCode()
        // Kotlin's hashCode on a null String? yields 0, so a missing content string still hashes.
        result = 31 * result + cpuInfoContent.hashCode()
        return result
    }
}
