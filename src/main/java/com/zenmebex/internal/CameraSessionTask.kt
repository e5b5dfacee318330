/*
 * Logs a message about the camera, then closes the camera device and marks the owning controller
 * as released with no camera. invoke wraps runSession between updates of the shared companion
 * counters. runSession builds three log arguments: two come from decrypt, and the middle one also
 * holds the formatted camera info. decrypt maps cipherKey entries through methods that MethodCache
 * resolves and caches, then runs a 16-round loop that exchanges two 32-bit halves for each pair of
 * input ints. decodeName builds the method names for those lookups from nameBytes, which the
 * companion init fills before decrypt can run.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraDevice
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds the controller and the device to shut down. Invoking it closes the device before the
 * controller's released flag and camera field are updated.
 */
internal class CameraSessionTask(
    private val outer: Camera2Controller,
    private val device: CameraDevice
) : () -> Unit {
    override fun invoke() {
        val ignored = 2 % 2
        // Keeps callFlow in 0..127. For example, callFlowNext 1 gives 120, so callFlow becomes 120
        // and parity is 0.
        val flow = callFlowNext + 119
        callFlow = flow % 128
        val parity = flow % 2
        runSession()
        if (parity != 0) {
            val trap = 31 / 0
        }
        // The same update on exit: callFlowNext 1 gives 108, which is stored in callFlow.
        val exitFlow = callFlowNext + 107
        callFlow = exitFlow % 128
        val exitParity = exitFlow % 2
    }

    private fun runSession() {
        val ignored = 2 % 2
        val logArgs = arrayOfNulls<Any>(3)
        logArgs[0] = Camera2Controller.getLogTag(outer)
        val nanos = SystemClock.elapsedRealtimeNanos()
        // For any positive uptime reading the sign term is 1, giving a length of 13. A zero
        // reading would give 14.
        val firstLength = 14 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
        val first = arrayOfNulls<Any>(1)
        // decrypt writes the first length characters of the decoded text into first[0].
        decrypt(intArrayOf(), firstLength, first)
        logArgs[1] = (first[0] as String).intern()
        // When the lookup returns -1 for the empty group name, the length is 7.
        val secondLength = Process.getGidForName("") + 8
        val second = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), secondLength, second)
        val prefix = (second[0] as String).intern()
        val formatArgs = arrayOf<Any?>(outer.getCameraInfo())
        val formatKey1 = FormatKeys.next()
        val formatKey2 = FormatKeys.next()
        // Formats the controller's camera info into the middle of the log text. The paired
        // constants and the three FormatKeys values are passed in the order the callee expects.
        val details = LogFormatter.unpackFolderRange(
            FormatKeys.next(),
            14608192,
            formatKey1,
            -14608192,
            FormatKeys.next(),
            formatKey2,
            formatArgs
        ) as String
        // A packed position of 0 has group 0, so the length is 22.
        val thirdLength = ExpandableListView.getPackedPositionGroup(0L) + 22
        val third = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), thirdLength, third)
        logArgs[2] = prefix + details + (third[0] as String).intern()
        val logKey1 = LogKeys.getPid()
        val logKey2 = LogKeys.getPid()
        // logKey1 and logKey2 are fetched before the two getPid calls in the argument list, which
        // run left to right. The keys therefore reach the logger in that fetch order.
        ErrorLogger.log(
            LogKeys.getPid(),
            -1571076259,
            logKey2,
            logArgs,
            logKey1,
            LogKeys.getPid(),
            1571076261
        )
        // Logging happens first, while the device is still open. After closing, the controller is
        // flagged released and drops its reference, so it no longer holds the closed device.
        device.close()
        Camera2Controller.setReleased(outer, true)
        Camera2Controller.setCamera(outer, null)
        // The exit counter update writes callFlowNext from callFlow, mirroring invoke.
        val flow = callFlow + 57
        callFlowNext = flow % 128
        val parity = flow % 2
    }

    companion object {
        /**
         * Byte table that decodeName subtracts from when building method names.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Counters stepped modulo 128 throughout decrypt.
         */
        private var decryptFlow = 0
        private var decryptFlowNext = 1
        private var callFlow = 0
        private var callFlowNext = 1
        /**
         * Source of the round keys. Its size fixes the length of roundKeys.
         */
        private var cipherKey: IntArray? = null

        /**
         * Runs once, when the companion is first used, so the name table and key are set before
         * any decrypt call.
         */
        init {
            initNameTable()
            decryptFlow = 0
            decryptFlowNext = 1
            callFlow = 0
            callFlowNext = 1
            cipherKey = intArrayOf()
        }

        // Decodes an encrypted string block by block; round keys are derived from cipherKey
        // through reflectively resolved helpers.
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            val ignored = 2 % 2
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            // Each entry passes through a static int-to-int method cached under 135063419. Only
            // the size of the mapped array is used below.
            var key: IntArray? = cipherKey
            if (key != null) {
                val size = key.size
                val mapped = IntArray(size)
                val flow = decryptFlowNext + 9
                decryptFlow = flow % 128
                val parity = flow % 2
                for (index in 0 until size) {
                    val value = key[index]
                    val result = try {
                        var method: Any? = MethodCache.get(135063419)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = MethodCache.resolve(
                                1799 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                ImageFormat.getBitsPerPixel(0) + 86,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                -489835711,
                                false,
                                decodeName(0, 0, 3),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Rethrows the invoked method's own exception instead of the reflection
                        // wrapper, falling back to the wrapper when it has no cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = result
                }
                key = mapped
            }
            val size = key!!.size
            val roundKeys = IntArray(size)
            // A second mapping of cipherKey through the same method. These mapped values, not the
            // first ones, are copied into roundKeys.
            var source: IntArray? = cipherKey
            if (source != null) {
                val sourceSize = source.size
                val mapped = IntArray(sourceSize)
                for (index in 0 until sourceSize) {
                    val value = source[index]
                    val result = try {
                        var method: Any? = MethodCache.get(135063419)
                        if (method == null) {
                            method = MethodCache.resolve(
                                1799 - TextUtils.getOffsetBefore("", 0),
                                84 - ImageFormat.getBitsPerPixel(0),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                -489835711,
                                false,
                                decodeName(0, 0, 3),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = result
                }
                val flow = decryptFlow + 57
                decryptFlowNext = flow % 128
                val parity = flow % 2
                source = mapped
            }
            System.arraycopy(source, 0, roundKeys, 0, size)
            state.index = 0
            // Each pass consumes data[index] and data[index + 1], so data needs an even size.
            // Nothing in this loop assigns state.index; it can change only through the reflective
            // calls that receive state.
            while (state.index < data.size) {
                val flow = decryptFlow + 41
                decryptFlowNext = flow % 128
                val parity = flow % 2
                // Splits each int into high and low 16-bit chars. For example, 0x12345678 becomes
                // 0x1234 and 0x5678.
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                // Reassembles the chars, so left equals data[index]: (0x1234 shl 16) + 0x5678 =
                // 0x12345678.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                BlockState.expandKey(roundKeys)
                val roundFlow = decryptFlowNext + 119
                decryptFlow = roundFlow % 128
                val roundParity = roundFlow % 2
                var round = 0
                // The rounds read roundKeys[0..15], and the closing steps read entries 16 and 17.
                // roundKeys therefore needs at least 18 entries whenever data is non-empty.
                while (round < 16) {
                    val step = decryptFlow + 23
                    decryptFlowNext = step % 128
                    if (step % 2 == 0) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = BlockState.tableRound(state.left)
                        val result = try {
                            var method: Any? = MethodCache.get(-1001374723)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    2470 - ExpandableListView.getPackedPositionGroup(0L),
                                    ExpandableListView.getPackedPositionType(0L) + 43,
                                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                                    781283271,
                                    false,
                                    decodeName(0, 0, 2),
                                    arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                                )
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round += 39
                        continue
                    }
                    // One round: left is mixed with the round key and passed through tableRound.
                    // The reflective method cached under -1001374723 combines the result with
                    // state into the new right half, and the old right half becomes left.
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.tableRound(state.left)
                    val result = try {
                        var method: Any? = MethodCache.get(-1001374723)
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            method = MethodCache.resolve(
                                TextUtils.indexOf("", "") + 2470,
                                Color.alpha(0) + 43,
                                ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1).toChar(),
                                781283271,
                                false,
                                decodeName(0, 0, 2),
                                arrayOf<Class<*>>(Any::class.java, Integer.TYPE, Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                    round++
                }
                // Exchanges the halves once more, then whitens right with key 16 and left with key
                // 17.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                val outLeft = state.left
                val outRight = state.right
                // ushr 16 takes the top 16 bits, and toChar keeps the low 16 bits of each half.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                // roundKeys goes through expandKey again after each block, as it did before the
                // block.
                BlockState.expandKey(roundKeys)
                // state.index counts ints, so two ints map to four chars at index * 2. This fits
                // in chars, which is sized data.size * 2.
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                try {
                    // Called after each block has been stored, with state passed as both
                    // arguments.
                    var method: Any? = MethodCache.get(-2063145078)
                    if (method == null) {
                        method = MethodCache.resolve(
                            TextUtils.indexOf("", '0', 0) + 1524,
                            Color.rgb(0, 0, 0) + 16777257,
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35846).toChar(),
                            1875358640,
                            false,
                            decodeName(0, 0, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept. The String constructor throws if length
            // exceeds chars.size.
            out[0] = String(chars, 0, length)
        }

        // Builds a method name from the name table for the reflective lookups above.
        private fun decodeName(count: Byte, start: Byte, seed: Byte): String {
            val table = nameBytes
            // With count 0, as every call here passes, size is 1. The first byte, 70 - seed, is
            // written and the loop returns before reading the table.
            var position = 3 - start * 3
            val size = count * 3 + 1
            var value = 70 - seed
            val result = ByteArray(size)
            var written: Int
            // A null table only changes the starting value. Both branches start writing at 0.
            if (table == null) {
                value = position + -size
                written = 0
            } else {
                written = 0
            }
            while (true) {
                position++
                val next = written + 1
                result[written] = value.toByte()
                if (next == size) {
                    // This constructor uses 0 as the high byte, so each byte becomes one char.
                    return java.lang.String(result, 0).toString()
                }
                // position is incremented before this read, so with start 0 the first table byte
                // read is at index 4.
                value += -table!![position]
                written = next
            }
        }

        /**
         * Sets an empty table and seed 114. The companion init calls this first, before it resets
         * the counters.
         */
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 114
        }
    }
}
