// SuspendLambda and its members are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.zenmebex.internal

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.core.model.DataContainer
import com.zenmebex.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.CoroutineScope
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Runs one action-validation step for an ActionSession as a coroutine body and writes the outcome
 * back onto that session. When started through invoke, a fresh instance is built by create and
 * invokeSuspend runs at once. invokeSuspend gets an OzAction from ActionSession.dispatch and
 * passes it with the context to ActionValidator.validate. It then stores the primary part, the
 * secondary part and the whole result on the session and refreshes it. The companion holds key and
 * alphabet state for decode, which builds the error message raised when invokeSuspend is entered
 * in any state other than 0.
 */
internal class ValidateActionTask(
    private var appContext: Context,
    private var data: ActionSession,
    c: Continuation<in ValidateActionTask>?
) : SuspendLambda(2, c as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
     /**
      * Resume state; invokeSuspend accepts only 0, and any other value is treated as an illegal
      * resume and raises an error.
      */
     private var label: Int = 0

     /**
      * The body has no suspension point, so one call does all the work and returns Unit directly.
      */
     override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label != 0) {
            val dec = arrayOfNulls<Any>(1)
            // PointF.length(0, 0) is 0, so compareTo yields 0 and hex is 127; the decoded message
            // arrives in dec[0].
            decode(null, 127 - PointF.length(0.0f, 0.0f).compareTo(0.0f), null, "", dec)
            throw IllegalStateException((dec[0] as String).intern())
        }
        // A failed Result passed in by the caller is rethrown here before any session work
        // happens.
        result.getOrThrow()
        // The session is passed to dispatch wrapped in a one-element array, and the cast to
        // OzAction throws ClassCastException if dispatch returns anything else.
        val analysisRequest = ActionValidator.validate(appContext, ActionSession.dispatch(DataContainer.AnalysisRequest.nextKey(), arrayOf<Any?>(data), DataContainer.AnalysisRequest.nextKey(), 1145501537, DataContainer.AnalysisRequest.nextKey(), DataContainer.AnalysisRequest.nextKey(), -1145501537) as OzAction)
        // The primary part goes through the session's own update, while the secondary part and the
        // full result are set through ActionSession's static setters.
        data.update(analysisRequest.getPrimary())
        ActionSession.setSecondary(data, analysisRequest.getSecondary())
        ActionSession.setResult(data, analysisRequest)
        // Refresh comes last so that it runs after the primary, secondary and full result have all
        // been stored.
        data.refresh()
        return Unit
    }

     /**
      * The incoming value is ignored; the copy shares the same context and session objects and
      * reports to the given completion.
      */
     override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ValidateActionTask(appContext, data, completion as Continuation<in ValidateActionTask>)
    }

     private fun execute(p1: CoroutineScope?, p2: Continuation<Unit>): Any? {
        // Starting with Result.success(Unit) makes invokeSuspend skip the failure rethrow and run
        // the body straight away.
        return (create(p1, p2) as ValidateActionTask).invokeSuspend(Result.success(Unit))
    }

     override fun invoke(p1: Any?, p2: Any?): Any? {
        // This Function2 entry expects a CoroutineScope (or null) first and a Continuation second;
        // other types fail the casts.
        return execute(p1 as CoroutineScope?, p2 as Continuation<Unit>)
    }


    companion object {
        @JvmStatic
        private var keyBytes: ByteArray? = null

        @JvmStatic
         private var keySeed = 0

        /**
         * Init blocks and property initializers run in source order, so keyBytes and keySeed
         * receive their defaults before this call overwrites them.
         */
        init {
            initKeyBytes()
        }

        /**
         * When non-null, each char of this alphabet is mapped through a reflectively resolved
         * method before decode indexes into it.
         */
        @JvmStatic
        private var encodedAlphabet: CharArray? = charArrayOf()

        /**
         * decode passes this value to a resolved method, and the returned int is subtracted from
         * every output char.
         */
        @JvmStatic
        private var encodedKey = 1898751158

        /**
         * Checked only when byteInput is false: true selects the char input, and false selects the
         * int codes.
         */
        @JvmStatic
        private var charInput = true

        /**
         * When true, decode reads its input from the bytes of str2 and ignores the other branches.
         */
        @JvmStatic
        private var byteInput = true


        /**
         * Resets the key state; with keySeed 22, decode computes nameBase as 22 and 0xb, which is
         * 2, and nameStart as 0.
         */
        @JvmStatic
        internal fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keySeed = 22
        }

        // Builds a member name from the key bytes; used for reflective lookups.
        @JvmStatic
        private  fun decodeString(i: Int, keyOffSet: Short, numberOfChars: Short): String {
            val source: ByteArray? = keyBytes
            // The output has numberOfChars * 2 + 1 bytes; for example, numberOfChars 2 gives last
            // 4 and five bytes.
            val last = numberOfChars * 2
            var value = i + 114
            // Key reading starts just after index 3 - 2 * keyOffSet, because position is
            // incremented before each read.
            var position = 3 - keyOffSet * 2
            val decoded = ByteArray(last + 1)
            var inputIndex = 0
            if (source == null) {
                value = position + -last
            }
            while (true) {
                // Each output byte is the running value truncated to a byte, and each later byte
                // subtracts the next key byte from that value.
                decoded[inputIndex] = value.toByte()
                if (inputIndex == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string has last + 1
                    // chars.
                    return String(decoded, Charsets.ISO_8859_1)
                }
                position++
                inputIndex++
                value += -source!![position]
            }
        }

        // Decodes an encoded string into dec[0] through the decoded alphabet and a
        // reflectively obtained key.
        @JvmStatic
        private fun decode(
            str: String?,
            hex: Int,
            codes: IntArray?,
            str2: String?,
            dec: Array<Any?>
        ) {
            // A null str2 or str gives null here, so the matching branch below must only be
            // selected when that input was supplied.
            val inputBytes: ByteArray? = str2?.toByteArray(Charsets.ISO_8859_1)
            val inputChars: CharArray? = str?.toCharArray()
            val state = DecodeState()
            var alphabet: CharArray? = encodedAlphabet

            if (alphabet != null) {
                val length = alphabet.size
                val decoded = CharArray(length)
                var i = 0
                while (i < length) {
                    val code = alphabet[i].code
                    val decodedBack = try {
                        // Methods are cached by an int id, and resolveMember runs only on a cache
                        // miss.
                        var method = MemberResolver.getCached(-1689325443)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val nameBase = (keySeed and 0xb).toByte()
                            val nameStart = (nameBase - 2).toByte()
                            method = MemberResolver.resolveMember(
                                cpuTime.compareTo(0L) + 4372,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 45,
                                ((ViewConfiguration.getTapTimeout() shr 16) + 29075).toChar(),
                                1905239111,
                                false,
                                decodeString(nameBase.toInt(), nameStart.toShort(), nameStart.toShort()),
                                arrayOf<Class<*>>(Integer.TYPE)
                            )
                        }
                        (method as Method).invoke(null, code) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap thrown exceptions, so the cause is rethrown to
                        // expose the original error.
                        throw e.cause ?: e
                    }
                    decoded[i] = decodedBack
                    i++
                }
                alphabet = decoded
            }

            val key = encodedKey
            // The result sB is the same for every char in this call.
            val sB = try {
                var method = MemberResolver.getCached(-1695856741)
                if (method == null) {
                    val nameBase: Byte = 0
                    val nameStart = nameBase
                    method = MemberResolver.resolveMember(
                        2074 - TextUtils.getTrimmedLength(""),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 88,
                        (64399 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        1881805729,
                        false,
                        decodeString(nameBase.toInt(), nameStart.toShort(), nameStart.toShort()),
                        arrayOf<Class<*>>(Integer.TYPE)
                    )
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (!byteInput) {
                if (charInput) {
                    // decode from the source chars, read from the end
                    state.counterA = inputChars!!.size
                    val result = CharArray(state.counterA)
                    state.counterB = 0
                    while (state.counterB < state.counterA) {
                        result[state.counterB] =
                            (alphabet!![inputChars[(state.counterA - 1) - state.counterB].code - hex].code - sB).toChar()
                        // This loop body never increments counterB itself, so progress depends
                        // entirely on the reflective call.
                        try {
                            var method = MemberResolver.getCached(13928228)
                            if (method == null) {
                                val nameBase: Byte = 1
                                val nameStart = (nameBase - 1).toByte()
                                method = MemberResolver.resolveMember(
                                    ExpandableListView.getPackedPositionType(0L) + 3188,
                                    16777260 + Color.rgb(0, 0, 0),
                                    (Color.blue(0) + 9568).toChar(),
                                    -367668450,
                                    false,
                                    decodeString(nameBase.toInt(), nameStart.toShort(), nameStart.toShort()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java)
                                )
                            }
                            // advances the state
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    dec[0] = String(result)
                    return
                }

                // decode from the int codes, read from the end
                state.counterA = codes!!.size
                val result3 = CharArray(state.counterA)
                state.counterB = 0
                while (state.counterB < state.counterA) {
                    result3[state.counterB] =
                        (alphabet!![codes[(state.counterA - 1) - state.counterB] - hex].code - sB).toChar()
                    state.counterB++
                }
                val str4 = String(result3)
                dec[0] = str4
                return
            }

            // decode from the source bytes, read from the end
            state.counterA = inputBytes!!.size
            val result = CharArray(state.counterA)
            state.counterB = 0
            while (state.counterB < state.counterA) {
                result[state.counterB] =
                    (alphabet!![inputBytes[(state.counterA - 1) - state.counterB] + hex].code - sB).toChar()
                try {
                    var method = MemberResolver.getCached(13928228)
                    if (method == null) {
                        val nameBase: Byte = 1
                        val nameStart = (nameBase - 1).toByte()
                        method = MemberResolver.resolveMember(
                            3188 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            45 - SystemClock.elapsedRealtime().compareTo(0L),
                            (9567 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            -367668450,
                            false,
                            decodeString(nameBase.toInt(), nameStart.toShort(), nameStart.toShort()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    // advances the state
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result is returned only through dec[0], since decode itself returns nothing.
            dec[0] = String(result)
        }
    }

}
