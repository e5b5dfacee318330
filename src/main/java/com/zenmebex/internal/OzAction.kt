/*
 * Checks a license payload before the SDK runs and throws LicenseException with a decoded message
 * when any rule fails. OzAction.validate picks offline or online checks from the payload. Offline
 * checks compare the host bundle with allowed app ids, or verify a signature over it with a master
 * public key, and then compare the expiry time with the device clock. Every error text comes from
 * decodeText or unscrambleString in the companion object, which rebuild strings from tables held
 * there and call helper methods found through MethodCache. The companion's counters and tables are
 * static, so all OzAction instances share them.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.exceptions.LicenseException
import com.zenmebex.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.util.Date
import kotlin.math.sign

/**
 * Holds only the ErrorLogger used when signature verification throws; all other state lives in the
 * shared companion object.
 */
class OzAction
internal constructor(
    private val logger: ErrorLogger
) {
    // Returns normally when the license is accepted and throws LicenseException otherwise. The
    // bundle is the identifier matched against appIds or signed by licenceKey, and sdkVersion is
    // only appended to some messages. toByteArray turns the master key text into bytes and
    // defaults to LicenseEncoding.decode, so another decoder can be passed in.
    internal fun validate(
        licenceData: LicensePayload,
        bundle: String,
        sdkVersion: String?,
        licenceKey: String?,
        toByteArray: (String) -> ByteArray = { LicenseEncoding.decode(it) }
    ) {
        // A payload without an onlineLicense takes the offline path. With one, only the presence
        // of its licenseKey and productId is checked in the last branches, so features, expiry and
        // bundle are not checked for online licenses here.
        if (licenceData.configs?.onlineLicense == null) {
            when {
                // Branches are tried in order, so a payload lacking both features and expires
                // reports the missing features first.
                licenceData.features == null -> {
                    throw LicenseException(
                        decodeText(true, "", intArrayOf()).intern() +
                                (sdkVersion?.let {
                                    unscrambleString(
                                        intArrayOf(-445780043, 798046005),
                                        TextUtils.indexOf("", "", 0, 0) + 4
                                    ).intern() + it
                                } ?: "") +
                                unscrambleString(intArrayOf(), 15 - TextUtils.indexOf("", '0', 0)).intern()
                    )
                }
                licenceData.expires == null -> {
                    throw LicenseException(
                        decodeText(true, "", intArrayOf()).intern() +
                                (sdkVersion?.let {
                                    unscrambleString(
                                        intArrayOf(-445780043, 798046005),
                                        TextUtils.getOffsetBefore("", 0) + 4
                                    ).intern() + it
                                } ?: "") +
                                unscrambleString(intArrayOf(), SystemClock.uptimeMillis().sign + 15).intern()
                    )
                }
                else                        -> {
                    // Four cases follow, chosen by whether licenceKey is null or empty and whether
                    // the master key is null or empty; only the first two can pass.
                    val masterLicenseKey = licenceData.configs?.masterLicenceKey

                    // With both keys present the bundle must carry a valid signature.
                    // verifySignature either returns false, handled here, or throws its own
                    // LicenseException when the key material or crypto setup fails.
                    if (!licenceKey.isNullOrEmpty() && !masterLicenseKey.isNullOrEmpty()) {
                        if (!verifySignature(
                                bundle,
                                masterLicenseKey,
                                licenceKey,
                                toByteArray
                            )
                        ) {
                            throw LicenseException(
                                unscrambleString(intArrayOf(), 51 - TextUtils.lastIndexOf("", '0', 0)).intern()
                            )
                        }
                    } else if (licenceKey.isNullOrEmpty() && masterLicenseKey == null) {
                        // Reached only when no licence key is given and the master key is null.
                        // Each app id is trimmed before comparison, so " app.one " matches bundle
                        // "app.one". A null appIds list makes the expression null, which fails the
                        // != true test and throws.
                        if (licenceData.appIds?.map { it.trim() }?.contains(bundle) != true) {
                            throw LicenseException(
                                decodeText(false, "", intArrayOf()).intern() + bundle +
                                        unscrambleString(intArrayOf(), View.resolveSize(0, 0) + 40).intern() +
                                        "${licenceData.appIds?.joinToString()}" + ')'
                            )
                        }
                    } else if (licenceKey.isNullOrEmpty()) {
                        // Reached when licenceKey is null or empty but the master key is non-null,
                        // including an empty master string "", which the previous branch rejects
                        // because it tests for null only.
                        throw LicenseException(
                            unscrambleString(
                                intArrayOf(),
                                45 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            ).intern()
                        )
                    } else if (masterLicenseKey.isNullOrEmpty()) {
                        // Reached when a licence key is present but the master key is null or
                        // empty, so there is nothing to verify it against.
                        throw LicenseException(decodeText(false, "", intArrayOf()).intern())
                    }

                    // Expiry is checked only after the key checks pass. expires was already
                    // confirmed non-null by the branch above, so this let always runs on this
                    // path.
                    licenceData.expires?.let { sec ->
                        val currentDate =
                            when {
                                // Instant exists from API 26; older devices read the same
                                // epoch-millisecond value from System.currentTimeMillis.
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                                    Instant.now().toEpochMilli()
                                else                                           ->
                                    System.currentTimeMillis()
                            }

                        // expires is in seconds and the clock in milliseconds, so it is scaled by
                        // 1000. Example: expires 1000 gives 1,000,000 ms; a clock reading of
                        // 1,000,500 yields delta 500 and the license is rejected.
                        val delta = currentDate - (sec * 1000)

                        // A delta of exactly zero still passes; only a clock strictly past the
                        // expiry instant throws. The message includes the current date and the
                        // expiry date built from the same seconds value.
                        if (delta > 0f) {
                            throw LicenseException(
                                unscrambleString(
                                    intArrayOf(),
                                    28 - ExpandableListView.getPackedPositionForGroup(0).sign
                                ).intern() + "${Date()}" +
                                        unscrambleString(intArrayOf(), TextUtils.getOffsetAfter("", 0) + 39).intern() +
                                        Date(sec.toLong() * 1000)
                            )
                        }
                    }
                }
            }
        } else if (licenceData.configs?.onlineLicense?.licenseKey == null) {
            // Online licenses need a licenseKey in their config; a missing one is reported with
            // the same prefix and optional SDK version as the offline errors.
            throw LicenseException(
                decodeText(true, "", intArrayOf()).intern() +
                        (sdkVersion?.let {
                            unscrambleString(
                                intArrayOf(-445780043, 798046005),
                                SystemClock.elapsedRealtime().sign + 3
                            ).intern() + it
                        } ?: "") +
                        unscrambleString(intArrayOf(), 30 - TextUtils.indexOf("", "")).intern()
            )
        } else if (licenceData.configs?.onlineLicense?.productId == null) {
            // The productId check runs only after licenseKey is known to be present.
            throw LicenseException(
                decodeText(true, "", intArrayOf()).intern() +
                        (sdkVersion?.let {
                            unscrambleString(
                                intArrayOf(-445780043, 798046005),
                                4 - (ViewConfiguration.getTouchSlop() shr 8)
                            ).intern() + it
                        } ?: "") +
                        unscrambleString(intArrayOf(), 29 - TextUtils.getOffsetAfter("", 0)).intern()
            )
        }
    }

    // Verifies the bundle bytes against licenceKey with a public key built from masterLicenseKey
    // and returns the result. A false result goes back to validate. Any exception is logged
    // through logger and replaced by a LicenseException, so callers never see the raw crypto or
    // decoding exception.
    private fun verifySignature(
        bundle: String,
        masterLicenseKey: String,
        licenceKey: String,
        toByteArray: (String) -> ByteArray
    ): Boolean {
        return runCatching {
            // The algorithm name for Signature.getInstance comes from decodeText, and the key type
            // for KeyFactory from unscrambleString below.
            val signature = Signature.getInstance(decodeText(false, "", intArrayOf()).intern())
            // The master key text is normalized first and then decoded with the injected
            // toByteArray; only this key goes through the injectable decoder.
            val bytes = LicenseEncoding.normalizeKey(masterLicenseKey)
            // X509EncodedKeySpec expects a DER SubjectPublicKeyInfo encoding. Bytes in another
            // form make generatePublic throw InvalidKeySpecException, which onFailure maps to the
            // key-format message.
            val publicSpec = X509EncodedKeySpec(toByteArray(bytes))
            val keyFactory = KeyFactory.getInstance(
                unscrambleString(
                    intArrayOf(-1834536492, -262731519),
                    3 - View.MeasureSpec.getMode(0)
                ).intern()
            )
            val pub = keyFactory.generatePublic(publicSpec)

            signature.initVerify(pub)
            // The signed data is the bundle string encoded with Kotlin's default UTF-8, with no
            // trimming, so the licence key must have been produced over exactly those bytes.
            signature.update(bundle.toByteArray())
            // licenceKey is always decoded with LicenseEncoding.decode, not with toByteArray. A
            // value that makes decode throw goes to onFailure like a key error.
            val signed = signature.verify(LicenseEncoding.decode(licenceKey))
            // flowState and flowStep are companion counters advanced modulo 128 on each success.
            // With flowStep at 1, flowState becomes 34, and onSuccess then sets flowStep to (34 +
            // 31) % 128 = 65.
            flowState = (flowStep + 33) % 128
            signed
        }.onSuccess {
            flowStep = (flowState + 31) % 128
        }.onFailure {
            // The exception message is logged before being replaced, since the LicenseException
            // carries only a fixed text.
            logger.logError(it.message)
            throw LicenseException(
                when (it) {
                    is IllegalArgumentException, is InvalidKeySpecException -> {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        unscrambleString(
                            intArrayOf(),
                            69 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        ).intern()
                    }
                    else                                                    ->
                        unscrambleString(
                            intArrayOf(),
                            52 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                        ).intern()
                }
            )
        }.getOrThrow()
    }

    // Static state shared by every OzAction: position counters kept modulo 128 as decoding
    // proceeds, and the tables read by decodeText, unscrambleString and buildLiteral.
    companion object {
        private var unusedSeed = 163
        /**
         * cursorA and cursorB are rewritten from each other at several points and always reduced
         * modulo 128, so they stay within 0 to 127.
         */
        private var cursorA = 1
        /**
         * literalBytes feeds buildLiteral as a table of differences added one by one to a running
         * character code.
         */
        private var literalBytes: ByteArray? = byteArrayOf()
        private var cursorB = 0
        private var flowState = 0
        private var flowStep = 1
        /**
         * charTable is the character pool that decodeText slices from, and intTable is the source
         * of unscrambleString's round keys.
         */
        private var charTable: CharArray? = charArrayOf()
        private var intTable: IntArray? = intArrayOf()

        // Decodes an embedded string from the character table; helper methods are resolved reflectively.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeText(reversed: Boolean, key: String?, parts: IntArray): String {
            // When a key is given, each of its bytes chooses which of two mixing helpers applies
            // at that position.
            var keyBytes: ByteArray? = null
            if (key != null) {
                val step = cursorB + 51
                cursorA = step % 128
                if (step % 2 == 0) {
                    (key as java.lang.String).getBytes("")
                    throw NullPointerException()
                }
                keyBytes = (key as java.lang.String).getBytes("")
            }
            // CharCursor carries the loop position, so the same object can be handed to the helper
            // that runs after each keyed character.
            val cursor = CharCursor()
            // parts holds offset, length, shift and rotation in that order. Offset and length
            // select the slice of the remapped table, and the other two drive the final steps.
            val offset = parts[0]
            val length = parts[1]
            val shift = parts[2]
            val rotation = parts[3]
            var table = charTable
            // Every table character is mapped through a helper before slicing, so offset and
            // length index the mapped copy. The stored table keeps its original contents.
            if (table != null) {
                cursorB = (cursorA + 97) % 128
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    mapped[i] = try {
                        // Each helper is looked up by a numeric id, resolved through MethodCache
                        // only when the lookup returns null, and invoked as a static method with a
                        // null receiver.
                        var method = MethodCache.lookup(-1472096497)
                        if (method == null) {
                            method = MethodCache.resolve(
                                4877 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                                36 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                Drawable.resolveOpacity(0, 0).toChar(),
                                1115734837,
                                false,
                                buildLiteral(0, 0, 2),
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                            )
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the helper throws in
                        // InvocationTargetException; rethrowing the cause surfaces the helper's
                        // own exception instead of the wrapper.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            // System.arraycopy throws IndexOutOfBoundsException if offset + length runs past the
            // table, so parts must fit the table's size.
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (keyBytes != null) {
                cursorA = (cursorB + 75) % 128
                val decoded = CharArray(length)
                cursor.position = 0
                // previous starts at the zero character, so the first position is mixed with code
                // 0.
                var previous = '\u0000'
                while (cursor.position < length) {
                    // A key byte of 1 selects the first helper and any other value the second.
                    // Both take the current character and the previously decoded one, so each
                    // output is chained to the one before it.
                    if (keyBytes[cursor.position].toInt() == 1) {
                        val current = chars[cursor.position]
                        decoded[cursor.position] = try {
                            var method = MethodCache.lookup(-1252299814)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    KeyEvent.getModifierMetaStateMask().toByte() + 41,
                                    View.resolveSize(0, 0) + 40,
                                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    1603944416,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[cursor.position]
                        decoded[cursor.position] = try {
                            var method = MethodCache.lookup(-785313474)
                            if (method == null) {
                                method = MethodCache.resolve(
                                    3909 - SystemClock.elapsedRealtimeNanos().sign,
                                    51 - TextUtils.indexOf("", '0', 0, 0),
                                    KeyEvent.normalizeMetaState(0).toChar(),
                                    1005602052,
                                    false,
                                    "",
                                    arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                )
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The character just decoded becomes the chaining input for the next position.
                    previous = decoded[cursor.position]
                    // The loop body never advances the position itself. cursor is passed to this
                    // helper after each character, and the loop ends only once cursor.position
                    // reaches length.
                    try {
                        var method = MethodCache.lookup(494981385)
                        if (method == null) {
                            method = MethodCache.resolve(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2893,
                                72 - View.MeasureSpec.getSize(0),
                                (54703 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                -146701005,
                                false,
                                buildLiteral(0, 0, 0),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation places. Example: "abcde" with rotation 2 gives split 3;
            // copy[0..2), "ab", goes to the end and copy[2..5), "cde", to the front, giving
            // "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the two steps are not interchangeable: "cdeab"
            // reversed is "baedc".
            if (reversed) {
                val flipped = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    cursorB = (cursorA + 57) % 128
                    flipped[cursor.position] = chars[length - cursor.position - 1]
                    cursor.position++
                }
                chars = flipped
            }
            // Each code drops by the shift read from parts[2]; with shift 3, 'd' (100) becomes 'a'
            // (97). A shift of zero or less leaves the characters unchanged.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    chars[cursor.position] = (chars[cursor.position].code - parts[2]).toChar()
                    cursor.position++
                }
            }
            return String(chars)
        }

        // Decodes an embedded string stored as pairs of ints, one 64-bit block per pair.
        private fun unscrambleString(parts: IntArray, length: Int): String {
            // BlockState holds the left and right halves of the current 64-bit block and the index
            // into parts; src is scratch space for four 16-bit halves.
            val state = BlockState()
            val src = CharArray(4)
            // Each int yields two characters, so out holds parts.size * 2 characters, and length
            // picks how many of them the result keeps.
            val out = CharArray(parts.size * 2)
            var table = intTable
            // Entries of intTable are remapped through a helper; this first pass only sets the
            // size of keys.
            if (table != null) {
                val step = cursorB + 95
                cursorA = step % 128
                val size = table.size
                val remapped = IntArray(size)
                var i = if (step % 2 == 0) 1 else 0
                while (i < size) {
                    val entry = table[i]
                    remapped[i] = try {
                        var method = MethodCache.lookup(135063419)
                        if (method == null) {
                            method = MethodCache.resolve(
                                1799 - View.combineMeasuredStates(0, 0),
                                ExpandableListView.getPackedPositionGroup(0L) + 85,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                -489835711,
                                false,
                                buildLiteral(0, 0, 0x27),
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                            )
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    i++
                }
                table = remapped
            }
            // keys needs at least 18 entries, since keys[16] and keys[17] are read after the
            // rounds.
            val keys = IntArray(table!!.size)
            var keyTable = intTable
            // A second remapping of the same table supplies the values copied into keys.
            if (keyTable != null) {
                val size = keyTable.size
                val remapped = IntArray(size)
                cursorB = (cursorA + 9) % 128
                for (i in 0 until size) {
                    val entry = keyTable[i]
                    remapped[i] = try {
                        var method = MethodCache.lookup(135063419)
                        if (method == null) {
                            method = MethodCache.resolve(
                                1800 - android.os.Process.getElapsedCpuTime().sign,
                                (ViewConfiguration.getTouchSlop() shr 8) + 85,
                                (ExpandableListView.getPackedPositionForChild(0, 0).sign + 1).toChar(),
                                -489835711,
                                false,
                                buildLiteral(0, 0, 0x27),
                                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                            )
                        }
                        (method as Method).invoke(null, entry) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                keyTable = remapped
            }
            System.arraycopy(keyTable, 0, keys, 0, keys.size)
            state.index = 0
            cursorA = (cursorB + 99) % 128
            while (true) {
                // The block loop exits only here. state.index is not incremented within this
                // method, so progress through parts depends on the helper called with state at the
                // end of each block.
                if (state.index >= parts.size) {
                    return String(out, 0, length)
                }
                // Each int pair becomes four 16-bit characters and is then reassembled. For
                // example, 0x00410042 splits into 0x0041 and 0x0042, which rebuild the same 32-bit
                // left value.
                src[0] = (parts[state.index] shr 16).toChar()
                src[1] = parts[state.index].toChar()
                src[2] = (parts[state.index + 1] shr 16).toChar()
                src[3] = parts[state.index + 1].toChar()
                state.left = (src[0].code shl 16) + src[1].code
                state.right = (src[2].code shl 16) + src[3].code
                BlockState.permuteKeys(keys)
                // Sixteen rounds follow. Each xors the left half with keys[round] and then swaps
                // halves: the old right half becomes the new left, and the helper's result,
                // computed from state and the round function output, becomes the new right.
                for (round in 0 until 16) {
                    cursorB = (cursorA + 1) % 128
                    state.left = state.left xor keys[round]
                    val mixed = BlockState.roundFunction(state.left)
                    val value = try {
                        var method = MethodCache.lookup(-1001374723)
                        if (method == null) {
                            method = MethodCache.resolve(
                                SystemClock.elapsedRealtimeNanos().sign + 2469,
                                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 42,
                                ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                781283271,
                                false,
                                buildLiteral(0, 0, 0x26),
                                arrayOf<Class<*>>(
                                    Any::class.java,
                                    Int::class.javaPrimitiveType!!,
                                    Any::class.java,
                                    Any::class.java
                                )
                            )
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // Undoes the last round's swap, then applies the two remaining keys, keys[16] to
                // the right half and keys[17] to the left.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                // ushr keeps the top half free of sign extension before narrowing to Char; toChar
                // on the full value keeps only its lower 16 bits.
                src[0] = (state.left ushr 16).toChar()
                src[1] = state.left.toChar()
                src[2] = (state.right ushr 16).toChar()
                src[3] = state.right.toChar()
                BlockState.permuteKeys(keys)
                // out receives four characters starting at state.index * 2, so the pair at index 2
                // fills out[4] through out[7].
                out[state.index * 2] = src[0]
                out[state.index * 2 + 1] = src[1]
                out[state.index * 2 + 2] = src[2]
                out[state.index * 2 + 3] = src[3]
                try {
                    var method = MethodCache.lookup(-2063145078)
                    if (method == null) {
                        method = MethodCache.resolve(
                            TextUtils.indexOf("", "", 0) + 1523,
                            Color.red(0) + 41,
                            (35846 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            1875358640,
                            false,
                            buildLiteral(0, 0, 0x24),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // cursorB is refreshed from cursorA at the end of every block.
                cursorB = (cursorA + 79) % 128
            }
        }

        // Builds a short name from the literal byte table; each byte becomes one character.
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
        private fun buildLiteral(counter: Int, length: Int, adjust: Short): String {
            // A null table moves the starting position on by one and raises the starting code by
            // resultSize.
            val bytes: ByteArray? = literalBytes
            // The result has length * 2 + 1 bytes. The first is the starting code, and each later
            // byte adds the next table entry to the running code. Example: length 1 and counter 0
            // give three bytes: code, code + bytes[4] and code + bytes[4] + bytes[5].
            val resultSize: Int = length * 2 + 1
            var code: Int = 106 - adjust
            var position: Int = 4 - counter * 3
            val resultArr = ByteArray(resultSize)
            var index = 0

            if (bytes == null) {
                position += 1
                code += resultSize
            }

            while (true) {
                val next = index + 1
                resultArr[index] = code.toByte()
                // The deprecated String(byte[], hibyte) constructor with hibyte 0 turns each byte
                // into the character with the same low eight bits and a zero high byte, so bytes
                // holding negative values become characters 128 to 255.
                if (next == resultSize) return java.lang.String(resultArr, 0) as String
                // code is an Int, but each written value passes through toByte, so only its low
                // eight bits survive.
                code += bytes!![position]
                position += 1
                index = next
            }
        }
    }
}
