/*
 * Handles the outcome of configuring a camera capture session for a Camera2Controller. On success
 * it stores the session on the controller, may stop the session's repeating request depending on
 * the SDK level, starts the controller's capture request and then tells the capture listener,
 * passing the controller's capture config. On failure it builds a message around the camera device
 * id, sends it with the controller's logger through StaticDispatcher, and reports an OzException
 * with code 5 to the controller. Both callbacks and the string helpers read and write counters
 * held in the companion object, so every instance shares them.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.exceptions.OzException
import java.lang.reflect.Method

class SessionStateCallback internal constructor(private val device: CameraDevice,
                                                private val controller: Camera2Controller) : CameraCaptureSession.StateCallback() {

    override fun onConfigured(captureSession: CameraCaptureSession) {
        // The parity of callbackSeed + 9 picks the branch below. With callbackSeed at its starting
        // value of 1, step is 10, so the even branch runs.
        val step = callbackSeed + 9
        callbackCounter = step % 128
        val keepRepeating: Boolean
        if (step % 2 != 0) {
            controller.captureSession = captureSession
            // In either branch the session is stored on the controller before anything else runs,
            // so startCaptureRequest below sees it.
            keepRepeating = Build.VERSION.SDK_INT > 54
        } else {
            controller.captureSession = captureSession
            keepRepeating = Build.VERSION.SDK_INT > 24
        }
        // When the SDK check fails, any repeating request on the new session is stopped before the
        // controller starts its own capture request.
        if (!keepRepeating) {
            val stopStep = callbackSeed + 113
            callbackCounter = stopStep % 128
            captureSession.stopRepeating()
        }
        controller.startCaptureRequest(captureSession)
        // The listener is told only after the capture request has started, and it receives the
        // controller's current capture config.
        controller.captureListener().onSessionStarted(controller.captureConfig())
        val endStep = callbackCounter + 101
        // Each call advances callbackSeed, and the result stays in 0..127. This changes which
        // branch the next onConfigured or onConfigureFailed call takes.
        callbackSeed = endStep % 128
    }

    override fun onConfigureFailed(captureSession: CameraCaptureSession) {
        val logArgs = arrayOfNulls<Any>(3)
        val prefix = arrayOfNulls<Any>(1)
        decryptString(
            1 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
            true,
            241 - Color.red(0),
            7 - View.combineMeasuredStates(0, 0),
            "",
            prefix
        )
        // decryptString hands back its text through a one-element array, which is read here and
        // interned.
        val prefixText = (prefix[0] as String).intern()
        val cameraId = device.id
        val suffix = arrayOfNulls<Any>(1)
        decryptString(
            8 - ExpandableListView.getPackedPositionType(0L),
            false,
            -16776964 - Color.rgb(0, 0, 0),
            29 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            "",
            suffix
        )
        // The message puts the camera device id between the two strings that decryptString
        // produces. The same text is logged and goes into the exception.
        val message = prefixText + cameraId + (suffix[0] as String).intern()
        // The order of slots is fixed: slot 0 holds the controller's logger, slot 1 the tag and
        // slot 2 the message.
        logArgs[0] = controller.logger
        val tagShift = ExpandableListView.getPackedPositionGroup(0L) + 2
        val maxVolume = AudioTrack.getMaxVolume()
        val tag = arrayOfNulls<Any>(1)
        decryptString(
            tagShift,
            false,
            251 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            12 - ExpandableListView.getPackedPositionChild(0L),
            "",
            tag
        )
        logArgs[1] = (tag[0] as String).intern()
        logArgs[2] = message
        val fifth = EntropyPool.Source.next()
        val third = EntropyPool.Source.next()
        // The order of the next() calls decides which value lands in which argument slot. The log
        // array and two fixed ints go to the dispatcher.
        StaticDispatcher.call(
            EntropyPool.Source.next(),
            -1571076259,
            third,
            logArgs,
            fifth,
            EntropyPool.Source.next(),
            1571076261
        )
        // The failure reaches the controller as an OzException with code 5 that carries the same
        // message that was logged.
        controller.onError(OzException(5, message))
        val step = callbackSeed + 21
        callbackCounter = step % 128
        // This throws only when callbackSeed + 21 is odd. The check runs after the error has
        // already been reported.
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    companion object {

        /**
         * The byte table that decodeString reads. When it is null, decodeString chooses a
         * different starting value.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        private var keySeed: Int = 79

        /**
         * These counters belong to the companion, so every instance shares them. Each update
         * stores a value modulo 128.
         */
        private var decodeCounter = 0
        private var decodeSeed = 1
        private var callbackCounter = 0
        private var callbackSeed = 1
        /**
         * Passed to the first reflective method as its second argument, once for every character.
         */
        private var decodeKey = 1255640759

        // Rethrows the cause of a failed reflective call when there is one.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (thrown: Throwable) {
                // Method.invoke wraps whatever the target throws in InvocationTargetException.
                // Rethrowing the cause therefore surfaces the target's own exception.
                throw thrown.cause ?: thrown
            }

        // Shifts each char by the offset, transforms it reflectively, then optionally rotates and reverses the result.
        private fun decryptString(
            shift: Int,
            reverse: Boolean,
            offset: Int,
            length: Int,
            encoded: String?,
            result: Array<Any?>
        ) {
            var step = decodeSeed + 15
            decodeCounter = step % 128
            // Any call where decodeSeed + 15 is odd throws before any decoding. With decodeSeed
            // starting at 1, the sum is 16.
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            // A null encoded string fails at the first source!! access when length is positive.
            // length must not be larger than the encoded string's length.
            val source = encoded?.toCharArray()
            val state = DecodeState()
            var chars = CharArray(length)
            state.index = 0
            step = decodeSeed + 49
            decodeCounter = step % 128
            // The loop never increments state.index itself, so it relies on the second reflective
            // call below to move it forward.
            while (state.index < length) {
                state.current = source!![state.index]
                // The offset is added to each character code. For example, an offset of 3 turns
                // 'A' (65) into 'D' (68) before the reflective step.
                chars[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val shiftedChar = chars[position]
                // The method is looked up by id first, and resolved from the given arguments only
                // when the lookup returns null. Its Char result replaces the shifted character.
                chars[position] = unwrapping {
                    var method: Any? = ReflectionCache.find(2116983379)
                    if (method == null) {
                        method = ReflectionCache.resolve(
                            (ViewConfiguration.getTapTimeout() shr 16) + 5326,
                            KeyEvent.keyCodeFromString("") + 43,
                            (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 29028).toChar(),
                            -1796223383,
                            false,
                            decodeString(0, 0, 0),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        )
                    }
                    (method as Method).invoke(null, shiftedChar.code, decodeKey) as Char
                }
                // This receives the shared state object in both positions. Its side effects on
                // state.index are what advance the loop above.
                unwrapping {
                    var method: Any? = ReflectionCache.find(97372616)
                    if (method == null) {
                        method = ReflectionCache.resolve(
                            TextUtils.indexOf("", "") + 1219,
                            ImageFormat.getBitsPerPixel(0) + 57,
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                            -284385806,
                            false,
                            decodeString(0, 1, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
            // A positive shift rotates the characters left by shift places and must not exceed
            // length. For example, "abcde" with shift 2 becomes "cdeab".
            if (shift > 0) {
                step = decodeCounter + 73
                decodeSeed = step % 128
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // This copies the first shift characters of the copy to the end.
                System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                // This moves the remaining characters to the front.
                System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
            }
            if (reverse) {
                step = decodeSeed + 125
                decodeCounter = step % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    // The array is reversed into a new one. For example, "cdeab" becomes "baedc".
                    // Here too the reflective call has to advance state.index.
                    reversed[state.index] = chars[length - state.index - 1]
                    unwrapping {
                        var method: Any? = ReflectionCache.find(97372616)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            method = ReflectionCache.resolve(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 1219,
                                cpuTime.compareTo(0L) + 55,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                -284385806,
                                false,
                                decodeString(0, 1, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, state, state)
                    }
                }
                // The reversed array replaces chars, so the result always shows the reversal
                // applied after any rotation.
                chars = reversed
            }
            // The result goes out through result[0] and is not returned.
            result[0] = String(chars)
        }

        // Builds a short name from the key table, starting from a seeded value.
        private fun decodeString(length: Int, value: Short, index: Short): String {
            // Output size and stop index both come from length. With length 0 the buffer holds one
            // byte and last is 0.
            val doubled = length * 2
            val table = keyBytes
            var position = 3 - index * 4
            var current = value * 6 + 102
            val out = ByteArray(1 - doubled)
            val last = 0 - doubled
            var written = 0
            // With no table, the starting value is replaced by position minus last, and is no
            // longer computed from value.
            if (table == null) {
                current = position + -last
            }
            while (true) {
                position++
                out[written] = current.toByte()
                val next = written + 1
                // The loop stops once the byte at index last has been written. When length is 0,
                // this happens after the first byte, before the table is read.
                if (written == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each further byte is the previous one minus the next table entry. position
                // advances by one before every read.
                current += -table!![position]
                written = next
            }
        }

    }
}
