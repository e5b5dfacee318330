/*
 * Offers two certificate helpers: a SHA-256 digest of a certificate's encoded public key, and the
 * first capture group of a pattern matched against a principal's name. The pattern is not kept as
 * plain text; commonName rebuilds it on each call through decodeString. decodeString walks an
 * encoded string one char at a time, drives its key arrays through methods fetched from
 * ReflectionCache, and XORs each char with fixed key fields. tableString builds member names for
 * those lookups from nameTable, so the init block must run initNameTable before any decode.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import java.security.Principal
import java.security.cert.Certificate

import okio.ByteString

object CertificateUtils {

    private const val XOR_MASK = -0x2deba3888abdeb8eL

    /**
     * Byte differences read by tableString; when null, tableString seeds its first byte
     * differently.
     */
    private var nameTable: ByteArray? = null
    private var nameTableMarker = 0
    private var decodePrimaryCounter = 0
    private var decodeSecondaryCounter = 0
    private var primaryCounter = 0
    private var secondaryCounter = 0
    /**
     * Key parts folded into every output char; each is XORed with XOR_MASK before use, so only the
     * pair together sets the result.
     */
    private val xorKeyLong: Long
    private val xorKeyInt: Int
    private val xorKeyChar: Char

    /**
     * initNameTable runs first so nameTable is set before any tableString call; the counters start
     * here and every later update keeps them in 0..127 through % 128.
     */
    init {
        initNameTable()
        decodePrimaryCounter = 0
        decodeSecondaryCounter = 1
        primaryCounter = 0
        secondaryCounter = 1
        xorKeyLong = -3308918158072343438L
        xorKeyInt = 1967264882
        xorKeyChar = '\uCDA7'
    }

    /**
     * Returns the SHA-256 of the key's encoding from getEncoded as a 32-byte okio ByteString; the
     * counter updates around it do not affect the result.
     */
    @JvmStatic
    fun publicKeyHash(certificate: Certificate): ByteString {
        val start = primaryCounter + 63
        secondaryCounter = start % 128
        val encoded = certificate.publicKey.encoded
        val hash = ByteString.of(*encoded).sha256()
        val end = primaryCounter + 7
        secondaryCounter = end % 128
        return hash
    }

    /**
     * Returns group 1 of the first match of the decoded pattern in principal.name, or null when
     * nothing matches or the pattern has no first group.
     */
    @JvmStatic
    fun commonName(principal: Principal): String? {
        val decoded = arrayOfNulls<Any>(1)
        decodeString(Color.rgb(0, 0, 0) - 225984341, "\u0000\u0000\u0000\u0000", "",
                (49581 - View.MeasureSpec.getMode(0)).toChar(), "", decoded)
        // decodeString fills decoded[0] before this cast, and intern() returns the pooled instance
        // of that string.
        val pattern = (decoded[0] as String).intern()
        val regex = Regex(pattern)
        val name = principal.name
        val match = regex.find(name)
        if (match != null) {
            val step = secondaryCounter + 35
            primaryCounter = step % 128
            val parity = step % 2
            val groupValues = match.groupValues
            if (parity != 0) {
                // Never taken: the counters keep this parity even.
                @Suppress("DIVISION_BY_ZERO")
                val unreachable = 5 / 0
            }
            val value = groupValues.getOrNull(1)
            val next = primaryCounter + 115
            secondaryCounter = next % 128
            return value
        }
        return null
    }

    /**
     * Writes the decoded string into out[0] rather than returning it. seed and table are copied
     * into stateChars and keyChars, and those copies are changed as decoding goes on. A null seed,
     * table or encoded argument fails at the !! below.
     */
    private fun decodeString(offset: Int, table: String?, seed: String?, seedMask: Char, encoded: String?, out: Array<Any?>) {
        val input = encoded?.toCharArray()
        val seedChars = seed?.toCharArray()
        val tableChars: CharArray?
        if (table != null) {
            val step = decodeSecondaryCounter + 35
            decodePrimaryCounter = step % 128
            tableChars = table.toCharArray()
        } else {
            tableChars = null
        }
        val state = CipherState()
        val seedLength = seedChars!!.size
        val stateChars = CharArray(seedLength)
        val tableLength = tableChars!!.size
        val keyChars = CharArray(tableLength)
        System.arraycopy(seedChars, 0, stateChars, 0, seedLength)
        System.arraycopy(tableChars, 0, keyChars, 0, tableLength)
        // Masking the first seed char and shifting the third table char means the same strings
        // decode differently for each offset and seedMask. The table must therefore hold at least
        // three chars.
        stateChars[0] = (stateChars[0].code xor seedMask.code).toChar()
        keyChars[2] = (keyChars[2].code + offset).toChar()
        val inputLength = input!!.size
        val output = CharArray(inputLength)
        state.index = 0
        // Produces one output char per input char; state carries the index and is handed to every
        // reflected call.
        while (state.index < inputLength) {
            val step = decodePrimaryCounter + 11
            decodeSecondaryCounter = step % 128
            val first: Int
            val second: Int
            try {
                // Each reflected method is taken from ReflectionCache by its key and loaded only
                // when that lookup returns null, with load arguments computed from platform calls.
                var firstMethod = ReflectionCache.cached(2041468518)
                if (firstMethod == null) {
                    val classIndex = (ViewConfiguration.getWindowTouchSlop() shr 8) + 5369
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val memberIndex = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 39
                    val loadKey = (5590 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                    firstMethod = ReflectionCache.load(classIndex, memberIndex, loadKey, -1821441444, false,
                            tableString(0, nameTable!![0].toInt(), 0), arrayOf<Class<*>>(Any::class.java))
                }
                // first and second index keyChars and stateChars directly, so they must fall
                // inside those arrays.
                first = (firstMethod as Method).invoke(null, state) as Int
                var secondMethod = ReflectionCache.cached(292433533)
                if (secondMethod == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    val classIndex = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 4606
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val memberIndex = 47 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                    val loadKey = (26521 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                    secondMethod = ReflectionCache.load(classIndex, memberIndex, loadKey, -72385977, false,
                            tableString(0, 0, 0), arrayOf<Class<*>>(Any::class.java))
                }
                second = (secondMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps errors from the target in InvocationTargetException;
                // rethrowing the cause surfaces the original exception.
                throw e.cause ?: e
            }
            // state.index % 4 needs at least four seed chars once the input is four chars or
            // longer.
            val mixed = stateChars[state.index % 4].code * 32718
            val keyChar = keyChars[first]
            try {
                var mixMethod = ReflectionCache.cached(-913819564)
                if (mixMethod == null) {
                    mixMethod = ReflectionCache.load(Color.alpha(0) + 405, 41 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (17866 - Color.alpha(0)).toChar(), 592014446, false, "",
                            arrayOf<Class<*>>(Any::class.java, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                }
                (mixMethod as Method).invoke(null, state, mixed, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val nextMixed = stateChars[second].code * 32718
            val nextKeyChar = keyChars[first]
            val replacement: Char
            try {
                var charMethod = ReflectionCache.cached(-140328202)
                if (charMethod == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val classIndex = 2471 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                    val memberIndex = TextUtils.indexOf("", "", 0, 0) + 43
                    val loadKey = TextUtils.getTrimmedLength("").toChar()
                    charMethod = ReflectionCache.load(classIndex, memberIndex, loadKey, 493065932, false,
                            tableString(0, 1, 0),
                            arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!))
                }
                replacement = (charMethod as Method).invoke(null, nextMixed, nextKeyChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The reflected char replaces keyChars[second], and stateChars[second] takes whatever
            // state.value holds after the mix call.
            keyChars[second] = replacement
            stateChars[second] = state.value
            val position = state.index
            val current = input[state.index]
            // Each output char is the low 16 bits of the updated state char XOR the input char XOR
            // three key terms. Each term XORs a key field with XOR_MASK, and the two narrower
            // terms are cut to Int or Char width before widening back.
            output[position] = (stateChars[second].code.toLong()
                    xor current.code.toLong()
                    xor (xorKeyLong xor XOR_MASK)
                    xor (xorKeyInt.toLong() xor XOR_MASK).toInt().toLong()
                    xor (xorKeyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.index++
        }
        out[0] = String(output)
    }

    /**
     * Builds count * 4 + 1 bytes: the first is start + 65, and each later one adds the next
     * nameTable byte, read from 4 - shift * 3 on. With count 0 the loop returns at once, so
     * tableString(0, 1, 0) yields one char from the byte 66.
     */
    private fun tableString(count: Int, start: Int, shift: Byte): String {
        val table = nameTable
        var position = 4 - shift * 3
        val last = count * 4
        var value = start + 65
        // toByte keeps the low 8 bits, so a running value of 300 is stored as 44.
        val bytes = ByteArray(last + 1)
        var index: Int
        // Without a table, the first byte is last + position instead of start + 65, and reading
        // starts one position later.
        if (table == null) {
            value = last + position
            position++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // Each byte becomes the char of the same unsigned value.
                return String(bytes, Charsets.ISO_8859_1)
            }
            // Each byte is the previous one plus a signed table byte, so the table holds
            // differences and not the bytes themselves.
            value += table!![position]
            position++
            index = next
        }
    }

    /**
     * Installs the table and marker; the init block calls this before anything reads nameTable.
     */
    internal fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableMarker = 25
    }
}
