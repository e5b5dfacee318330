/*
 * Produces the text form of a set of capture inputs. The data class holds an optional action list,
 * capture request and session token. Its toString asks the companion's decryptChars for three
 * fixed text pieces and places the field values between them. decryptChars reads characters from
 * mediaChars, passes each one through methods that ReflectionCache resolves at run time, and hands
 * the resulting string back through a one-slot array. decodeLiteral and toLatin1 build, from
 * keyBytes, the names that ReflectionCache is given. The companion's init must run initKeys first,
 * and Kotlin runs that init on the companion's first use.
 */
package com.zenmebex.liveness.sdk.core

import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.internal.Counter
import com.zenmebex.internal.ReflectionCache
import com.zenmebex.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method

/**
 * With JvmOverloads, Java callers get constructors that take zero to three of the leading
 * parameters, with the rest defaulting to null. equals, hashCode and copy are generated from these
 * three properties.
 */
data class Input @JvmOverloads constructor(
        val actions: List<OzAction>? = null,
        val captureRequest: CaptureRequest? = null,
        val sessionToken: String? = null
) {

    /**
     * The result joins, in this order: the head piece, actions, the middle piece, captureRequest,
     * the tail piece, sessionToken and a closing parenthesis.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The sign test makes the start index 2 when threadTime is below -1, 1 when it is exactly
        // -1, and 0 otherwise.
        decryptChars(
                KeyEvent.normalizeMetaState(0) + 14,
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                prefix
        )
        val head = (prefix[0] as String).intern()
        // A null actions list gives the text null here instead of throwing, because Kotlin defines
        // toString on nullable receivers. sessionToken likewise prints as null on the return line.
        val actionsText = actions.toString()
        val middle = arrayOfNulls<Any>(1)
        // PointF.length(0, 0) is 0, so the sign test below gives 0 and the start index is 14.
        val length = PointF.length(0.0f, 0.0f)
        decryptChars(
                17 - (ViewConfiguration.getTapTimeout() shr 16),
                (View.MeasureSpec.getSize(0) + 53662).toChar(),
                14 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                middle
        )
        val middleText = (middle[0] as String).intern()
        val requestText = captureRequest.toString()
        val tail = arrayOfNulls<Any>(1)
        decryptChars(
                15 - (ViewConfiguration.getPressedStateDuration() shr 16),
                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 54118).toChar(),
                31 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                tail
        )
        return head + actionsText + middleText + requestText + (tail[0] as String).intern() + sessionToken + ")"
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var mediaChars: CharArray
        private var xorKey: Long

        /**
         * initKeys runs before mediaChars and xorKey are assigned, so keyBytes and keySeed are set
         * first.
         */
        init {
            initKeys()
            mediaChars = CharArray(0)
            xorKey = -5686286992492065309L
        }

        // Decodes count characters of mediaChars, starting at indexBase, into out[0].
        private fun decryptChars(count: Int, xorMask: Char, indexBase: Int, out: Array<Any?>) {
            // Counter holds the loop index so that the reflective advance call on each pass can
            // update it in place.
            val cursor = Counter()
            val values = LongArray(count)
            try {
                cursor.value = 0
                while (cursor.value < count) {
                    val position = cursor.value
                    val key = mediaChars[indexBase + position]
                    // The member is first looked up in the cache by key. The resolve branch runs
                    // only when getCached returns null, building the lookup from a decoded name
                    // and a single int parameter type.
                    val seedMember = (ReflectionCache.getCached(-572730255) ?: run {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        ReflectionCache.resolveMember(
                                ExpandableListView.getPackedPositionChild(0L) + 3189,
                                45 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (9568 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                                924680267, false,
                                decodeLiteral(0, 2, 0),
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        )
                    }) as Method
                    // First stage: the key character's code goes through the one-int member, which
                    // gives a long seed.
                    val seed = seedMember.invoke(null, key.code) as Long
                    val mixMember = (ReflectionCache.getCached(1318105616) ?: ReflectionCache.resolveMember(
                            4117 - TextUtils.lastIndexOf("", '0', 0, 0),
                            46 - View.MeasureSpec.getMode(0),
                            (19123 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            -1538136534, false,
                            decodeLiteral(0, 0, 0),
                            arrayOf<Class<*>>(
                                    Long::class.javaPrimitiveType!!, Long::class.javaPrimitiveType!!,
                                    Long::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!
                            )
                    )) as Method
                    // Second stage: the seed is combined with the position, xorKey and xorMask.
                    // Later, toInt then toChar keeps only the low 16 bits of each stored long.
                    values[position] = mixMember.invoke(null, seed, position.toLong(), xorKey, xorMask.code) as Long
                    // Advances the cursor
                    ((ReflectionCache.getCached(1429364011) ?: ReflectionCache.resolveMember(
                            ExpandableListView.getPackedPositionChild(0L) + 4042,
                            View.resolveSize(0, 0) + 77,
                            (52131 - View.resolveSize(0, 0)).toChar(),
                            -1074591471, false,
                            decodeLiteral(0, 3, 0),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                    )) as Method).invoke(null, cursor, cursor)
                }
                // This second loop starts only after every value has been computed. It reuses the
                // same cursor, reset to 0.
                val chars = CharArray(count)
                cursor.value = 0
                while (cursor.value < count) {
                    chars[cursor.value] = values[cursor.value].toInt().toChar()
                    // Advances the cursor
                    ((ReflectionCache.getCached(1429364011) ?: run {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        ReflectionCache.resolveMember(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 4041,
                                77 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (TextUtils.indexOf("", "", 0) + 52131).toChar(),
                                -1074591471, false,
                                decodeLiteral(0, 3, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }) as Method).invoke(null, cursor, cursor)
                }
                // The method returns nothing, so the result goes out through out[0], and callers
                // cast it to String.
                out[0] = String(chars)
            } catch (e: Throwable) {
                // A reflective invoke wraps any exception thrown inside the called member.
                // Rethrowing the cause brings up that inner exception, and e itself is thrown when
                // there is no cause.
                throw e.cause ?: e
            }
        }

        /**
         * size is 1 minus three times sizeMul, so only a sizeMul of 0 or less gives a valid array
         * length. Every call here passes 0, which gives a one-byte result.
         */
        private fun decodeLiteral(sizeMul: Int, colorEntryCount: Int, keyLen: Short): String {
            var value = 4 - keyLen * 2
            val size = 1 - sizeMul * 3
            val bytes = keyBytes
            val out = ByteArray(size)
            var keyPos: Int
            var step: Int
            var outPos: Int
            if (bytes == null) {
                step = size
                keyPos = value
                outPos = 0
            } else {
                // With keyBytes set, the first byte is 101 minus colorEntryCount, for example 99
                // for a count of 2. A one-byte result returns before keyBytes is read.
                keyPos = value
                value = 101 - colorEntryCount
                out[0] = value.toByte()
                outPos = 1
                if (outPos == size) {
                    return toLatin1(out)
                }
                step = bytes[keyPos].toInt()
            }
            // Each further byte subtracts the current step from the running value, then takes the
            // next step from keyBytes at keyPos.
            while (true) {
                value -= step
                keyPos++
                out[outPos++] = value.toByte()
                if (outPos == size) {
                    break
                }
                step = bytes!![keyPos].toInt()
            }
            return toLatin1(out)
        }

        // Each byte becomes one char with a zero high byte.
        private fun toLatin1(bytes: ByteArray): String {
            // Masking with 0xFF maps negative bytes to 128–255 rather than sign-extending them
            // into chars.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
        }

        /**
         * This is called only from the companion's init, before the other companion fields are
         * assigned.
         */
        private fun initKeys() {
            keyBytes = ByteArray(0)
            keySeed = 38
        }
    }
}
