/*
 * Builds a signed request token by combining a payload, four name/value pairs and a private key,
 * and hands them to TokenSigner.build. createToken decodes the pair names and two fixed values,
 * then adds the active user id from currentUserId and a key id from keyId. It gets the key from
 * privateKey, which uses the stored encrypted value when isSessionReady is true and otherwise uses
 * a decoded prefix joined with the lazily loaded fallback key. The names, markers, regex and
 * algorithm name are produced at run time by decodeStringA and decodeStringB, which write their
 * result into a one-slot array. The companion's init block must run initKeys before those
 * decoders, because they read the masks it sets.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.network.OzConnection
import java.lang.reflect.Method
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import kotlin.text.Charsets
import kotlin.text.Regex

/**
 * keySource supplies the fallback key text when no session is ready, and connectionStore supplies
 * the encrypted value, the active connection and the key id lookup.
 */
internal class RequestTokenFactory(
    private val keySource: KeyMaterialSource = KeyMaterialSource.DEFAULT,
    private val connectionStore: ConnectionStore,
    private val tokenSigner: TokenSigner
) {
    /**
     * The lazy delegate calls keySource.fallbackKey() at most once per instance, on the first
     * fallbackKeyText call, so an instance with a ready session never touches keySource.
     */
    private val fallbackKey: Lazy<String> = lazy { keySource.fallbackKey() }

    /**
     * True only when the store holds an encrypted value and the ConnectionStore.dispatch call,
     * with the store as its single argument and the pair 1214379212 / -1214379212, returns a
     * non-null String; keyId makes the same call to get its result.
     */
    val isSessionReady: Boolean
        get() {
            // Advances the shared counters, for example callCounterA 0 gives step 19, so
            // callCounterB becomes 19.
            val step = callCounterA + 19
            callCounterB = step % 128
            if (step % 2 == 0) {
                connectionStore.loadEncryptedValue()
                throw NullPointerException()
            }
            // A missing encrypted value returns false without making the dispatch call.
            if (connectionStore.loadEncryptedValue() != null) {
                val args = arrayOf<Any?>(connectionStore)
                val seedA = DispatchSeed.value()
                val seedB = DispatchSeed.value()
                val seedC = DispatchSeed.value()
                if ((ConnectionStore.dispatch(DispatchSeed.value(), 1214379212, seedB, args, seedA, seedC, -1214379212) as String?) != null) {
                    val next = callCounterB + 17
                    callCounterA = next % 128
                    return true
                }
            }
            return false
        }

    /**
     * Returns the active connection's userId when it is set, otherwise the subject() of its token,
     * and null when there is no active connection or neither value is present.
     */
    private fun currentUserId(): String? {
        val step = callCounterB + 51
        callCounterA = step % 128
        val connection: OzConnection? = connectionStore.loadConnection(ConnectionType.ACTIVE)
        if (step % 2 != 0) {
            51 / 0
        }
        connection?.userId?.let { return it }
        if (connection != null) {
            val next = callCounterB + 47
            callCounterA = next % 128
            if (next % 2 != 0) {
                connection.token
                throw NullPointerException()
            }
            val token = connection.token
            if (token != null) {
                return token.subject()
            }
        }
        return null
    }

    /**
     * Reading fallbackKey.value runs the lazy load on first use; the counter updates around it do
     * not change the returned text.
     */
    private fun fallbackKeyText(): String {
        val step = callCounterB + 15
        callCounterA = step % 128
        val value = fallbackKey.value
        val next = callCounterB + 83
        callCounterA = next % 128
        return value
    }

    /**
     * Returns a decoded constant when isSessionReady is false, otherwise whatever the dispatch
     * call yields, which the cast allows to be null.
     */
    private fun keyId(): String? {
        val step = callCounterA + 113
        callCounterB = step % 128
        // The isSessionReady getter also moves callCounterA and callCounterB, so the counters here
        // reflect both updates.
        val ready = isSessionReady
        if (step % 2 == 0) {
            50 / 0
        }
        if (!ready) {
            val out = arrayOfNulls<Any>(1)
            // Color.argb(0, 0, 0, 0) is 0, so the seed is 57587.
            decodeStringA("", 57587 - Color.argb(0, 0, 0, 0), out)
            return (out[0] as String).intern()
        }
        val args = arrayOf<Any?>(connectionStore)
        val seedA = DispatchSeed.value()
        val seedB = DispatchSeed.value()
        val seedC = DispatchSeed.value()
        val id = ConnectionStore.dispatch(DispatchSeed.value(), 1214379212, seedB, args, seedA, seedC, -1214379212) as String?
        val next = callCounterA + 103
        callCounterB = next % 128
        return id
    }

    /**
     * Picks the Base64 key text, decodes it to UTF-8, removes two decoded marker strings and every
     * match of a decoded regex, then Base64-decodes the rest into PKCS#8 bytes. Malformed input
     * surfaces as IllegalArgumentException from Base64.decode or InvalidKeySpecException from
     * generatePrivate.
     */
    private fun privateKey(): PrivateKey {
        val step = callCounterB + 49
        callCounterA = step % 128
        // The stored value is kept only when isSessionReady is true; the else branch replaces it.
        var encoded = connectionStore.loadEncryptedValue()
        if (isSessionReady) {
            val next = callCounterB + 23
            callCounterA = next % 128
        } else {
            val uptime = SystemClock.uptimeMillis()
            val prefix = arrayOfNulls<Any>(1)
            decodeStringB((uptime.compareTo(0L) - 1).toChar(), "", "", "", Color.green(0), prefix)
            // trimIndent drops a blank first and last line and removes the smallest common
            // indentation, so an indented multi-line fallback key still joins cleanly with the
            // prefix.
            encoded = ((prefix[0] as String).intern() + fallbackKeyText()).trimIndent()
        }
        val decoded = Base64.decode(encoded, Base64.DEFAULT)
        val pem = String(decoded, Charsets.UTF_8)

        val header = arrayOfNulls<Any>(1)
        // getDefaultSize returns the given size 0 for a spec of 0, so the seed is 47317.
        decodeStringA("", View.getDefaultSize(0, 0) + 47317, header)
        val withoutHeader = pem.replace((header[0] as String).intern(), "")

        val footer = arrayOfNulls<Any>(1)
        // getPackedPositionForChild sets the top bit for the child type, so the long is negative,
        // compareTo gives -1 and the seed is 49597.
        decodeStringA("", 49596 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), footer)
        val body: CharSequence = withoutHeader.replace((footer[0] as String).intern(), "")

        val pattern = arrayOfNulls<Any>(1)
        // keyCodeFromString on an unmatched name returns KEYCODE_UNKNOWN, 0, so the seed char is
        // 52914.
        decodeStringB((KeyEvent.keyCodeFromString("") + 52914).toChar(), "", "", "", Color.argb(0, 0, 0, 0), pattern)
        // Every match of the decoded pattern is removed from body before the second Base64 decode.
        val keyBytes = Base64.decode(Regex((pattern[0] as String).intern()).replace(body, ""), Base64.DEFAULT)
        val keySpec = PKCS8EncodedKeySpec(keyBytes)

        // getMinVolume returns 0.0, so the sign expression below yields offset 0.
        val minVolume = AudioTrack.getMinVolume()
        val algorithm = arrayOfNulls<Any>(1)
        decodeStringB(
            (17694 - ExpandableListView.getPackedPositionGroup(0L)).toChar(), "", "", "",
            if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1, algorithm
        )
        // KeyFactory.getInstance throws NoSuchAlgorithmException if no provider supports the
        // decoded algorithm name.
        return KeyFactory.getInstance((algorithm[0] as String).intern()).generatePrivate(keySpec)
    }

    /**
     * Arguments are evaluated in order, so keyId runs before privateKey and isSessionReady is read
     * twice before the key is chosen. If two decoded names were equal, mapOf would keep the later
     * pair.
     */
    fun createToken(payload: String): String {
        val step = callCounterB + 121
        callCounterA = step % 128

        val firstName = arrayOfNulls<Any>(1)
        decodeStringA("", 37717 - View.MeasureSpec.getMode(0), firstName)
        val firstKey = (firstName[0] as String).intern()
        val firstValue = arrayOfNulls<Any>(1)
        // The scroll bar fade duration is far below 65536, so shr 16 gives 0 and the seed char is
        // 54261; getMode(0) is 0, so the offset is 721200878.
        decodeStringB(
            (54261 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(), "", "", "",
            721200878 - View.MeasureSpec.getMode(0), firstValue
        )
        val firstPair = firstKey to (firstValue[0] as String).intern()

        val secondName = arrayOfNulls<Any>(1)
        // Linux pids stay below 4194304, so shr 22 is 0 and the seed char is 47289.
        decodeStringB(
            (47289 - (Process.myPid() shr 22)).toChar(), "", "", "",
            -379568629 - TextUtils.indexOf("", "", 0, 0), secondName
        )
        val secondKey = (secondName[0] as String).intern()
        val secondValue = arrayOfNulls<Any>(1)
        // A positive CPU time makes the seed char 13970, and lastIndexOf over an empty range
        // returns -1, so the offset is 1464675526.
        decodeStringB(
            (13971 - Process.getElapsedCpuTime().compareTo(0L)).toChar(), "", "", "",
            TextUtils.lastIndexOf("", '0', 0, 0) + 1464675527, secondValue
        )
        val secondPair = secondKey to (secondValue[0] as String).intern()

        val thirdName = arrayOfNulls<Any>(1)
        // getPackedPositionForGroup(0) is 0, so the seed char stays 22992, while a positive action
        // key timeout makes the offset 753436133.
        decodeStringB(
            (22992 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toChar(), "", "", "",
            753436134 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), thirdName
        )
        // The value may be null when no active connection has a user id or token subject.
        val thirdPair = (thirdName[0] as String).intern() to currentUserId()

        val fourthName = arrayOfNulls<Any>(1)
        decodeStringA("", 20806 - Process.getGidForName(""), fourthName)
        val fourthPair = (fourthName[0] as String).intern() to keyId()

        // The key is rebuilt on every call, with nothing cached between tokens; callCounterB
        // changes only after TokenSigner.build returns.
        val token = TokenSigner.build(payload, mapOf(firstPair, secondPair, thirdPair, fourthPair), privateKey())
        val next = callCounterA + 13
        callCounterB = next % 128
        return token
    }

    /**
     * Holds state shared by all instances: the scramble table, masks, decoder cursors and call
     * counters. All of them are plain vars with no synchronization.
     */
    companion object {
        /**
         * Every call in this class passes 0 as second, and decodeBytes then returns before reading
         * this table.
         */
        private var scrambleKey: ByteArray = byteArrayOf()

        private var scrambleSeed = 164

        /**
         * initKeys sets longKey and the three masks below; decodeStringA xors longKey with a
         * constant, and decodeStringB xors each mask with a constant before using it.
         */
        private var longKey: Long = 0

        private var maskLong: Long = 0

        private var maskInt: Int = 0

        private var maskChar: Char = '\u0000'

        /**
         * Cursor values are updated modulo 128 by both decoders on each call.
         */
        private var cursorA: Int = 0

        private var cursorB: Int = 1
        private var initCounterA = 0
        private var initCounterB = 1
        private var callCounterA = 0
        private var callCounterB = 1

        private val bootText: String
        private val fallbackIdText: String
        private val footerText: String
        private val headerText: String

        /**
         * Runs once when the class loads; initKeys must come first because both decoders read the
         * values it sets.
         */
        init {
            initKeys()
            val boot = arrayOfNulls<Any>(1)
            // Jump tap timeout and maximum fling velocity shifted by 16 are 0 for their usual
            // values, giving seed char 0 and offset 0.
            decodeStringB(
                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(), "", "", "",
                ViewConfiguration.getMaximumFlingVelocity() shr 16, boot
            )
            bootText = (boot[0] as String).intern()
            val fallbackId = arrayOfNulls<Any>(1)
            decodeStringA("", 57587 - (ViewConfiguration.getDoubleTapTimeout() shr 16), fallbackId)
            fallbackIdText = (fallbackId[0] as String).intern()
            val footer = arrayOfNulls<Any>(1)
            decodeStringA("", TextUtils.getOffsetBefore("", 0) + 49597, footer)
            footerText = (footer[0] as String).intern()
            val header = arrayOfNulls<Any>(1)
            decodeStringA("", 47316 - ImageFormat.getBitsPerPixel(0), header)
            headerText = (header[0] as String).intern()
            val step = initCounterA + 79
            initCounterB = step % 128
        }

        // Builds a reflective method name from the scramble table.
        private fun decodeBytes(
            first: Int,
            second: Int,
            offset: Short
        ): String {
            // span is 3 * second, and last is -span. With second 0 the buffer holds one byte, 121
            // - offset (e.g. 121 for offset 0), and the loop returns on its first pass. Each later
            // byte would subtract table[position], starting at position 4 - 4 * first.
            val span = second * 3
            var position = 3 - first * 4
            val table = scrambleKey
            var current = 121 - offset
            val buffer = ByteArray(1 - span)
            val last = 0 - span
            var index = 0
            if (table == null) {
                current += -last
            }
            while (true) {
                buffer[index] = current.toByte()
                if (index == last) {
                    // Each byte becomes a char with a zero high byte
                    return String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                }
                index++
                position++
                current += -table[position]
            }
        }

        /**
         * Sets the four values that decodeStringA and decodeStringB combine with fixed constants.
         */
        private fun initKeys() {
            longKey = 6466452006998213037
            maskLong = -3308918158072343438
            maskInt = 1967264882
            maskChar = '\u897e'
        }

        // Decodes an obfuscated string; the result is written to out[0].
        private fun decodeStringA(
            encoded: String, seed: Int, out: Array<Any?>
        ) {
            val step = cursorA + 117
            cursorB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val chars = encoded.toCharArray()

            // CipherState carries the running key and index between the reflective calls; the seed
            // becomes its starting key.
            val state = CipherState()
            state.key = seed

            val length = chars.size
            val values = LongArray(length)

            state.index = 0

            // Nothing in this loop increments state.index, so the second cached method must
            // advance it. The first method maps each char code and the state to a Long, which is
            // xored with longKey and a constant.
            while (state.index < chars.size) {
                val position = state.index
                val current = chars[state.index]
                val value = try {
                    var method = MethodCache.cached(112962522)
                    if (method == null) {
                        // MethodCache.resolve is reached only when cached returns null for this
                        // id.
                        method = MethodCache.resolve(
                            619 - TextUtils.lastIndexOf("", '0', 0, 0),
                            35 - TextUtils.indexOf("", '0', 0),
                            (46770 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(), -327483424, false,
                            "", arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, current.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps errors in InvocationTargetException, so its cause is
                    // rethrown; exceptions without a cause are rethrown as they are.
                    throw e.cause ?: e
                }
                values[position] = value xor (longKey xor -0x62a3100f8f3ee594L)
                try {
                    var method = MethodCache.cached(-1628893784)
                    if (method == null) {
                        method = MethodCache.resolve(
                            4164 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            40 - TextUtils.indexOf("", "", 0),
                            (36013 - ExpandableListView.getPackedPositionGroup(0L)).toChar(), 1948801426, false,
                            decodeBytes(0, 0, 0), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = cursorA + 13
                cursorB = next % 128
            }

            val decoded = CharArray(length)

            state.index = 0

            // The second pass keeps the low 16 bits of each long as a char, again relying on the
            // reflective call to move state.index.
            while (state.index < chars.size) {
                decoded[state.index] = values[state.index].toInt().toChar()
                try {
                    var method = MethodCache.cached(-1628893784)
                    if (method == null) {
                        val offsetBefore = TextUtils.getOffsetBefore("", 0) + 4164
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = MethodCache.resolve(
                            offsetBefore,
                            40 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (36013 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(), 1948801426, false,
                            decodeBytes(0, 0, 0), arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val text = String(decoded)
            val next = cursorA + 37
            cursorB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            // out[0] is set only after both passes finish.
            out[0] = text
        }

        // Decodes an obfuscated string; the result is written to out[0].
        private fun decodeStringB(
            seedChar: Char,
            tableText: String?,
            keyText: String?,
            encoded: String?,
            offset: Int,
            out: Array<Any?>
        ) {
            // All three texts are nullable, but key, table and data are dereferenced with !!
            // below, so a null tableText, keyText or encoded throws NullPointerException.
            val data = if (encoded != null) {
                val step = cursorB + 95
                cursorA = step % 128
                encoded.toCharArray()
            } else {
                null
            }
            val key = if (keyText != null) {
                val step = cursorA + 9
                cursorB = step % 128
                keyText.toCharArray()
            } else {
                null
            }
            val table = if (tableText != null) {
                val chars = tableText.toCharArray()
                val step = cursorA + 9
                cursorB = step % 128
                chars
            } else {
                null
            }

            val state = StreamState()

            val keyLength = key!!.size
            // The key and table are copied so the seedChar xor and the later writes change only
            // these copies. The key needs at least 4 chars once data reaches index 3, and the
            // table needs at least 3.
            val keyCopy = CharArray(keyLength)
            val tableLength = table!!.size
            val tableCopy = CharArray(tableLength)

            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            System.arraycopy(table, 0, tableCopy, 0, tableLength)

            keyCopy[0] = (keyCopy[0].code xor seedChar.code).toChar()
            // The addition wraps modulo 65536 through toChar; offset 0 leaves the char unchanged.
            tableCopy[2] = (tableCopy[2].code + offset).toChar()

            val dataLength = data!!.size
            val result = CharArray(dataLength)

            state.index = 0

            // Each step gets two indices, first and second, from the state, updates the state with
            // a key char and a table char, computes a replacement table char, and stores it with
            // state.current at index second.
            while (state.index < dataLength) {
                var first: Int
                var second: Int
                try {
                    var method = MethodCache.cached(2041468518)
                    if (method == null) {
                        method = MethodCache.resolve(
                            TextUtils.indexOf("", '0', 0, 0) + 5370,
                            41 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                            (5590 - View.MeasureSpec.getMode(0)).toChar(), -1821441444, false,
                            decodeBytes(0, 0, scrambleKey.size.toByte().toShort()), arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    first = (method as Method).invoke(null, state) as Int
                    var nextMethod = MethodCache.cached(292433533)
                    if (nextMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val base = 4606 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                        nextMethod = MethodCache.resolve(
                            base,
                            47 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                            (Gravity.getAbsoluteGravity(0, 0) + 26522).toChar(), -72385977, false,
                            decodeBytes(0, 0, 0x38), arrayOf<Class<*>>(Any::class.java)
                        )
                    }
                    second = (nextMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The key char at index % 4 is scaled by 32718 and passed as an Int.
                val mixed = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[first]
                try {
                    var method = MethodCache.cached(-913819564)
                    if (method == null) {
                        val base = 405 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        val length = PointF.length(0.0f, 0.0f)
                        method = MethodCache.resolve(
                            base, (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 42,
                            (17866 - Color.blue(0)).toChar(), 592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, mixed, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mixedSecond = keyCopy[second].code * 32718
                val tableSecond = tableCopy[first]
                val nextChar = try {
                    var method = MethodCache.cached(-140328202)
                    if (method == null) {
                        method = MethodCache.resolve(
                            2470 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            44 - Process.getElapsedCpuTime().compareTo(0L),
                            (Process.myTid() shr 22).toChar(), 493065932, false,
                            decodeBytes(0, 0, 0x37), arrayOf<Class<*>>(Int::class.java, Int::class.java)
                        )
                    }
                    (method as Method).invoke(null, mixedSecond, tableSecond.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Writing back into the copies makes each output char depend on all earlier ones,
                // so data must be decoded in order from its start.
                tableCopy[second] = nextChar
                keyCopy[second] = state.current
                val position = state.index
                val dataChar = data[state.index]
                // Each output char is the updated key char xored with the data char and the three
                // masks, each combined with the constant, then truncated to 16 bits.
                result[position] = (keyCopy[second].code.toLong() xor dataChar.code.toLong()
                        xor (maskLong xor -0x2deba3888abdeb8eL)
                        xor (maskInt.toLong() xor -0x2deba3888abdeb8eL).toInt().toLong()
                        xor (maskChar.code.toLong() xor -0x2deba3888abdeb8eL).toInt().toChar().code.toLong()).toInt().toChar()
                state.index++
            }

            // The result reaches out[0] only after every char has been produced.
            out[0] = String(result)
        }
    }
}
