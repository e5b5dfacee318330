/*
 * Stores connection settings and plain string values in the injected storage, and looks up each
 * storage key at run time by decoding it with companion helpers. The key text is never written out
 * as a literal. Writes go through encryptAndStore: UTF-8 bytes are Base64-encoded, passed through
 * the cipher, Base64-encoded again and kept as text. Reads run those steps in reverse, and
 * connection reads then parse the JSON with Gson. Read failures are caught, reported through
 * ErrorLogger.dispatch when a logger exists, and returned as null. saveConnection and
 * loadEncryptedEntry both pass through the companion dispatch, which picks the save or read branch
 * from an integer test. Counters in the companion are shared by all instances and advanced modulo
 * 128 on each call.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.zenmebex.liveness.sdk.network.OzConnection
import java.lang.reflect.Constructor
import java.lang.reflect.Method

/**
 * Keeps connection settings and other values in the storage, Base64-encoded and encrypted.
 */
internal class ConnectionStore(
    private val cipher: ConnectionCipher,
    private val storage: OzLocalizationCode,
    private val logger: ErrorLogger?,
) {

    /**
     * Returns the stored text with no decryption, or null when the key is absent, because null is
     * the default passed to getStringValue. The key offset is 127 minus the key-repeat timeout
     * shifted right by 16, so any timeout below 65536 ms gives an offset of 127.
     */
    fun readPlainValue(): String? {
        // The companion counters are shared, so this call changes the state the next call starts
        // from; with counterA at 0, counterB becomes 81.
        counterB = (counterA + 81) % 128
        val keyOut = arrayOfNulls<Any>(1)
        decodeChars(null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), null, "", keyOut)
        // decodeChars writes its string into slot 0 of the one-element output array, and the key
        // is interned before the lookup.
        val value = storage.getStringValue((keyOut[0] as String).intern(), null)
        val next = counterA + 15
        counterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Writes the value unencrypted, so readPlainValue reads it back as it was stored; a null value
     * is passed on to putAll as the pair's second element.
     */
    @Suppress("UNCHECKED_CAST")
    fun writePlainValue(value: String?) {
        // The parity of counterB + 65 chooses which of the two write paths runs.
        val next = counterB + 65
        counterA = next % 128
        if (next % 2 != 0) {
            val pairs = arrayOfNulls<Pair<String, String?>>(0)
            val keyOffset = 21 ushr (ViewConfiguration.getLongPressTimeout() ushr 16)
            val keyOut = arrayOfNulls<Any>(1)
            decodeChars(null, keyOffset, null, "", keyOut)
            pairs[1] = (keyOut[0] as String).intern() to value
            storage.putAll(*(pairs as Array<Pair<String, String?>>))
            return
        }
        // Builds a single key/value pair for putAll. For long-press timeouts below 65536 ms the
        // offset is 127, which is the offset readPlainValue passes for short key-repeat timeouts.
        val pairs = arrayOfNulls<Pair<String, String?>>(1)
        val keyOffset = 127 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val keyOut = arrayOfNulls<Any>(1)
        decodeChars(null, keyOffset, null, "", keyOut)
        pairs[0] = (keyOut[0] as String).intern() to value
        storage.putAll(*(pairs as Array<Pair<String, String?>>))
    }

    /**
     * Looks up the key for the given connection type, then decodes, decrypts and parses the stored
     * entry back into a connection object. It returns null when the entry is absent or any step
     * fails.
     */
    fun loadConnection(type: ConnectionType): OzConnection? {
        counterB = (counterA + 93) % 128
        val keyOut = arrayOfNulls<Any>(1)
        // For PRIMARY, the thread CPU time is reduced to a sign term; a time of 0 or more adds 1,
        // so the offset is 126 + 1 = 127.
        if (type == ConnectionType.PRIMARY) {
            val threadTime = SystemClock.currentThreadTimeMillis()
            decodeChars(null, (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 126, null, "", keyOut)
        } else {
            // For any type other than PRIMARY, the offset is 127 minus the fading edge length
            // shifted right by 16, which is 127 for lengths below 65536.
            decodeChars(null, 127 - (ViewConfiguration.getFadingEdgeLength() shr 16), null, "", keyOut)
        }
        val key = (keyOut[0] as String).intern()
        // runCatching catches any decode, decrypt or parse exception, onFailure logs it, and
        // getOrNull turns the failure into null.
        return runCatching {
            val stored = storage.getStringValue(key, null)
            // runCatching is inline, so `return null` leaves loadConnection itself and nothing is
            // logged. The other parity branch throws, and that exception goes through the failure
            // path below.
            if (stored == null) {
                val next = counterB + 45
                counterA = next % 128
                if (next % 2 == 0) {
                    return null
                }
                throw NullPointerException()
            }
            // This reverses encryptAndStore. It removes the outer Base64 layer, decrypts, removes
            // the inner Base64 layer, and reads the bytes as UTF-8. Flag 0 is Base64.DEFAULT.
            val encrypted = Base64.decode(stored, 0)
            val decrypted = Base64.decode(cipher.decryptConnection(encrypted), 0)
            val json = String(decrypted, Charsets.UTF_8)
            // The two classes being compared are distinct, so this test is false and the JSON is
            // parsed by the shared Gson instance.
            if (OzConnection::class == String::class) {
                json as OzConnection
            } else {
                GsonProvider.gson().fromJson(json, OzConnection::class.java)
            }
        }.onFailure { error ->
            if (logger != null) {
                // The tag offset is 127 whenever the maximum drawing cache size shifted right by
                // 24 is zero.
                val tagOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127
                val args = arrayOfNulls<Any>(3)
                args[0] = logger
                val tagOut = arrayOfNulls<Any>(1)
                decodeChars(null, tagOffset, null, "", tagOut)
                args[1] = (tagOut[0] as String).intern()
                val prefixOut = arrayOfNulls<Any>(1)
                // indexOf on an empty string finds nothing and returns -1, so this offset is 128 -
                // 1 = 127.
                decodeChars(null, TextUtils.indexOf("", '0') + 128, null, "", prefixOut)
                val prefix = (prefixOut[0] as String).intern()
                val separatorOut = arrayOfNulls<Any>(1)
                decodeChars(null, (ViewConfiguration.getJumpTapTimeout() shr 16) + 127, null, "", separatorOut)
                // The message is prefix, key, separator and the throwable's string form, in that
                // order; the logger, tag and message fill the three argument slots.
                args[2] = prefix + key + (separatorOut[0] as String).intern() + error
                // The four LogSeeds values are drawn in a fixed order and passed into specific
                // argument positions, together with two constant integers given unchanged.
                val first = LogSeeds.Source.next()
                val second = LogSeeds.Source.next()
                ErrorLogger.dispatch(LogSeeds.Source.next(), -1571076259, second, args, first,
                    LogSeeds.Source.next(), 1571076261)
                counterB = (counterA + 97) % 128
            }
        }.getOrNull()
    }

    /**
     * Encrypts and stores the value under a key decoded from block data. The decode length is 17
     * minus the group id returned for an empty group name.
     */
    fun saveEncryptedValue(value: String) {
        counterA = (counterB + 45) % 128
        val keyOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 17 - Process.getGidForName(""), keyOut)
        // Any failure inside encryptAndStore is caught there and is neither logged nor rethrown to
        // this caller.
        encryptAndStore((keyOut[0] as String).intern(), value)
        counterA = (counterB + 95) % 128
    }

    /**
     * Reads back a string saved with encryptAndStore under a block-decoded key. It returns null
     * when the key is absent or decryption fails.
     */
    fun loadEncryptedValue(): String? {
        val next = counterB + 95
        counterA = next % 128
        val keyOut = arrayOfNulls<Any>(1)
        // Both branches derive the decode length from KeyEvent.getDeadChar. A dead-char result of
        // 0 gives a length of 18 in the even branch.
        if (next % 2 != 0) {
            decodeBlocks(intArrayOf(), KeyEvent.getDeadChar(1, 0) * 112, keyOut)
        } else {
            decodeBlocks(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 18, keyOut)
        }
        val key = (keyOut[0] as String).intern()
        val result = runCatching {
            // The elvis `return null` leaves loadEncryptedValue itself from inside the inline
            // runCatching, so a missing key is not logged.
            val stored = storage.getStringValue(key, null) ?: return null
            val encrypted = Base64.decode(stored, 0)
            val decrypted = Base64.decode(cipher.decryptConnection(encrypted), 0)
            val json = String(decrypted, Charsets.UTF_8)
            // The class is compared with itself, so the test is true and the decrypted text is
            // returned with no JSON parsing.
            if (String::class == String::class) json else GsonProvider.gson().fromJson(json, String::class.java)
        }
        result.exceptionOrNull()?.let { error ->
            if (logger != null) {
                // AudioTrack.getMinVolume returns 0.0, which gives a sign term of 0 and an offset
                // of 127.
                val minVolume = AudioTrack.getMinVolume()
                val tagOffset = 127 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                val args = arrayOfNulls<Any>(3)
                args[0] = logger
                val tagOut = arrayOfNulls<Any>(1)
                decodeChars(null, tagOffset, null, "", tagOut)
                args[1] = (tagOut[0] as String).intern()
                val prefixOut = arrayOfNulls<Any>(1)
                // The trimmed length of an empty string is 0, so the offset is 127.
                decodeChars(null, 127 - TextUtils.getTrimmedLength(""), null, "", prefixOut)
                val prefix = (prefixOut[0] as String).intern()
                val separatorOut = arrayOfNulls<Any>(1)
                // lastIndexOf on an empty string returns -1, so 126 - (-1) gives 127.
                decodeChars(null, 126 - TextUtils.lastIndexOf("", '0', 0, 0), null, "", separatorOut)
                args[2] = prefix + key + (separatorOut[0] as String).intern() + error
                val first = LogSeeds.Source.next()
                val second = LogSeeds.Source.next()
                ErrorLogger.dispatch(LogSeeds.Source.next(), -1571076259, second, args, first,
                    LogSeeds.Source.next(), 1571076261)
            }
        }
        // A failure is logged first, when a logger exists, and is then reported to the caller only
        // as null.
        if (result.isFailure) {
            counterB = (counterA + 75) % 128
            return null
        }
        counterB = (counterA + 5) % 128
        return result.getOrNull()
    }

    /**
     * Encrypts and stores the value under a second block-decoded key. MeasureSpec.getMode(0) is 0,
     * so the decode length is 18.
     */
    fun saveEncryptedEntry(value: String) {
        counterA = (counterB + 113) % 128
        val keyOut = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 18 - View.MeasureSpec.getMode(0), keyOut)
        encryptAndStore((keyOut[0] as String).intern(), value)
        counterB = (counterA + 111) % 128
    }

    /**
     * Removes two stored entries, decoding each key just before its removal; the parity of
     * counterA + 3 chooses how the keys are derived.
     */
    fun clearEncryptedEntries() {
        val next = counterA + 3
        counterB = next % 128
        val firstOut = arrayOfNulls<Any>(1)
        val secondOut = arrayOfNulls<Any>(1)
        if (next % 2 == 0) {
            decodeBlocks(intArrayOf(), ViewConfiguration.getLongPressTimeout() / 64 + 30, firstOut)
            storage.remove((firstOut[0] as String).intern())
            decodeBlocks(intArrayOf(), 59 shl (ViewConfiguration.getJumpTapTimeout() shl 106), secondOut)
        } else {
            // For long-press timeouts below 65536 ms, this length is 18.
            decodeBlocks(intArrayOf(), 18 - (ViewConfiguration.getLongPressTimeout() shr 16), firstOut)
            storage.remove((firstOut[0] as String).intern())
            decodeBlocks(intArrayOf(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 18, secondOut)
        }
        // The second key is removed after the branch, so both paths remove two entries.
        storage.remove((secondOut[0] as String).intern())
    }

    /**
     * Runs the shared write path: UTF-8 bytes, Base64, cipher, Base64 again, then stored as UTF-8
     * text under the key. It returns Unit on success and null on failure; the exception is
     * swallowed and not logged.
     */
    private fun encryptAndStore(key: String, value: String): Unit? {
        val result = runCatching<Unit> {
            // The inner Base64 step happens before encryption, so readers must Base64-decode the
            // cipher output before reading UTF-8.
            val bytes = value.toByteArray(Charsets.UTF_8)
            val encoded = Base64.encode(bytes, 0)
            val encrypted = Base64.encode(cipher.encryptConnection(encoded), 0)
            val stored = String(encrypted, Charsets.UTF_8)
            // putAll receives exactly one pair, so only this key is written.
            storage.putAll(key to stored)
        }
        // The value is null when runCatching failed and Unit when the write went through.
        val unit: Unit?
        if (!result.isFailure) {
            counterB = (counterA + 29) % 128
            unit = result.getOrNull()
        } else {
            unit = null
        }
        val next = counterB + 47
        counterA = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return unit
    }

    /**
     * Puts the store, type and connection in that order into the argument array that dispatch
     * unpacks. Three seed values are drawn before the call and a fourth as the first argument.
     */
    fun saveConnection(type: ConnectionType, connection: OzConnection?) {
        val args = arrayOf<Any?>(this, type, connection)
        val first = DispatchSeeds.Group.Entry.next()
        val second = DispatchSeeds.Group.Entry.next()
        val third = DispatchSeeds.Group.Entry.next()
        dispatch(DispatchSeeds.Group.Entry.next(), -1985884695, second, args, first, third, 1985884696)
    }

    /**
     * Calls dispatch with only this store in the array; when the read branch runs, the result is
     * the decrypted string or null, and it is cast to String?.
     */
    fun loadEncryptedEntry(): String? {
        val args = arrayOf<Any?>(this)
        val first = DispatchSeeds.Group.Entry.next()
        val second = DispatchSeeds.Group.Entry.next()
        val third = DispatchSeeds.Group.Entry.next()
        return dispatch(DispatchSeeds.Group.Entry.next(), 1214379212, second, args, first, third, -1214379212) as String?
    }

    /**
     * The state here is shared by all instances and is filled in once by the init block below.
     */
    companion object {
        /**
         * Byte source read by decodeName, which walks it to build method names.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Character table that decodeChars maps through the reflective char helper before each
         * decode.
         */
        private var charTable: CharArray? = null
        /**
         * Integer passed to a reflective helper whose Int result is subtracted from each decoded
         * character.
         */
        private var charShift = 0
        /**
         * Together with useByteInput, this chooses the input mode of decodeChars; the byte mode is
         * checked first.
         */
        private var useCharInput = false
        /**
         * Source of the round table in decodeBlocks, which reads entries 0 through 17, so it needs
         * at least 18 entries.
         */
        private var blockKey: IntArray? = null
        private var useByteInput = false
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var initCounterA = 0
        private var initCounterB = 0
        /**
         * Counters that methods advance modulo 128 and test for parity when choosing between
         * equivalent-looking branches.
         */
        private var counterA = 0
        private var counterB = 0
        /**
         * These five strings are decoded once during class initialization and kept interned.
         */
        private val precomputedBlockKey: String
        private val precomputedBlockKeyAlt: String
        private val precomputedTextKey: String
        private val precomputedTextKeyAlt: String
        private val precomputedTextKeyExtra: String
        /**
         * Byte source that decodeFieldName walks to build the names that refreshRegistry resolves.
         */
        private var fieldNameBytes: ByteArray? = null
        private var fieldNameSeed = 0
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        private var streamCounterA = 0
        private var streamCounterB = 0
        private var registryCounterA = 0
        private var registryCounterB = 0
        /**
         * Combined by XOR with a fixed constant to seed KeyStream.expand, and passed unchanged to
         * the reflective char helper in decodeStream.
         */
        private var streamKey = 0L

        /**
         * The order matters here: name bytes and tables must be set before decodeBlocks or
         * decodeChars run, and the method and field name bytes before decodeStream or
         * refreshRegistry.
         */
        init {
            initNameBytes()
            decodeCounterA = 0
            decodeCounterB = 1
            initCounterA = 0
            initCounterB = 1
            counterA = 0
            counterB = 1
            // initTables must run before the first decodeBlocks or decodeChars call below, since
            // both read charTable, charShift and blockKey.
            initTables()
            val firstOut = arrayOfNulls<Any>(1)
            // View.MeasureSpec.getSize(0) and Color.red(0) are both 0, so each of the two block
            // decodes uses length 18.
            decodeBlocks(intArrayOf(), View.MeasureSpec.getSize(0) + 18, firstOut)
            precomputedBlockKey = (firstOut[0] as String).intern()
            val secondOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), Color.red(0) + 18, secondOut)
            precomputedBlockKeyAlt = (secondOut[0] as String).intern()
            val thirdOut = arrayOfNulls<Any>(1)
            // MeasureSpec.getSize(0), View.getDefaultSize(0, 0) and Color.alpha(0) each evaluate
            // to 0, so the three character decodes use offset 127.
            decodeChars(null, 127 - View.MeasureSpec.getSize(0), null, "", thirdOut)
            precomputedTextKey = (thirdOut[0] as String).intern()
            val fourthOut = arrayOfNulls<Any>(1)
            decodeChars(null, View.getDefaultSize(0, 0) + 127, null, "", fourthOut)
            precomputedTextKeyAlt = (fourthOut[0] as String).intern()
            val fifthOut = arrayOfNulls<Any>(1)
            decodeChars(null, 127 - Color.alpha(0), null, "", fifthOut)
            precomputedTextKeyExtra = (fifthOut[0] as String).intern()
            // Method and field name bytes are set only after the precomputed keys are decoded;
            // decodeBlocks and decodeChars use decodeName, which reads nameBytes, set at the top
            // of this block.
            initMethodNameBytes()
            streamCounterA = 0
            streamCounterB = 1
            initFieldNameBytes()
            registryCounterA = 0
            registryCounterB = 1
            // Sets the stream key used by decodeStream; it is written here and read there.
            streamKey = -9007060618867160971L
            initCounterB = (initCounterA + 75) % 128
        }

        /**
         * Runs the connection save when the key arguments satisfy the predicate,
         * otherwise reads the encrypted entry of the store in args[0].
         */
        @JvmStatic
        fun dispatch(w: Int, x: Int, y: Int, args: Array<Any?>, z: Int, u: Int, v: Int): Any? {
            // notAny keeps the bits set in z but in neither x nor v, anyOf keeps the bits set in
            // any of the three, and bothOr adds the bits set in both x and v.
            val notAny = (z.inv() or x or v).inv()
            val anyOf = z or (x or v)
            val bothOr = (x.inv() or v.inv()).inv() or notAny
            // All of this is 32-bit Int arithmetic, which wraps on overflow, so the branch test
            // depends on the exact wrapped products and not on their mathematical values.
            val linear = x + v + y + 1512347918 * u + 2033855975 * w
            val linearSquare = linear * linear
            val mixed = x * 1848112433 - 751391395 + v * 1848112433 + notAny * -92 + anyOf * 46 + bothOr * 46 +
                y * 1848112479 + u * -818859470 + w * -357164103 + linearSquare * 1740046336
            // When the combined value is anything other than 1, the call is handled as a read of
            // the encrypted entry; otherwise the array is unpacked as a connection save.
            if (x * 1295388527 - 26148864 + 1295388527 * v + 2139102940 * notAny + anyOf * 1077932178 +
                1077932178 * bothOr + -1921646592 * y + 1114898432 * u + 1668939776 * w + 346619904 * linearSquare +
                mixed * mixed * 1721171968 != 1
            ) {
                return readEncryptedEntry(args)
            }
            // The save branch expects the array laid out as saveConnection builds it: the store,
            // the connection type, then a connection that may be null.
            val store = args[0] as ConnectionStore
            val type = args[1] as ConnectionType
            val connection = args[2] as OzConnection?
            counterB = (counterA + 63) % 128
            val key: String
            // PRIMARY and other types take their key offsets from different expressions; for the
            // non-PRIMARY branch, the trimmed length of an empty string is 0, so the offset is
            // 127.
            if (type == ConnectionType.PRIMARY) {
                val keyOut = arrayOfNulls<Any>(1)
                decodeChars(null, Process.getGidForName("") + 128, null, "", keyOut)
                key = (keyOut[0] as String).intern()
                counterA = (counterB + 29) % 128
            } else {
                val keyOut = arrayOfNulls<Any>(1)
                decodeChars(null, TextUtils.getTrimmedLength("") + 127, null, "", keyOut)
                key = (keyOut[0] as String).intern()
            }
            // Gson serializes a null connection as the JSON literal null, so a null connection is
            // stored as that text and not removed.
            val json = GsonProvider.gson().toJson(connection)
            // Any failure in the write is caught inside encryptAndStore, so this branch returns
            // null either way.
            store.encryptAndStore(key, json)
            return null
        }

        /**
         * Runs the read branch of dispatch: it decodes the key, then reverses the write steps on
         * the stored text. The result is the plain string, or null when the key is absent or a
         * step fails.
         */
        private fun readEncryptedEntry(args: Array<Any?>): Any? {
            val store = args[0] as ConnectionStore
            val next = counterA + 87
            counterB = next % 128
            val keyOut = arrayOfNulls<Any>(1)
            // The parity of counterA + 87 chooses between two decode lengths, each derived from
            // the sign of a packed list position.
            if (next % 2 == 0) {
                val packed = ExpandableListView.getPackedPositionForChild(0, 1)
                decodeBlocks(intArrayOf(), 39 shr (if (packed < 0L) -1 else if (packed == 0L) 0 else 1), keyOut)
            } else {
                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                decodeBlocks(intArrayOf(), (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 19, keyOut)
            }
            val key = (keyOut[0] as String).intern()
            // The same layering as encryptAndStore is undone here, using the store's own storage
            // and cipher taken from args[0].
            val result = runCatching {
                val stored = store.storage.getStringValue(key, null)
                // An absent value can return null straight out of readEncryptedEntry via the
                // inline lambda. The other parity branch throws, and that exception is caught as a
                // failure.
                if (stored == null) {
                    val missing = counterB + 91
                    counterA = missing % 128
                    if (missing % 2 == 0) {
                        return null
                    }
                    throw NullPointerException()
                }
                val encrypted = Base64.decode(stored, 0)
                val decrypted = Base64.decode(store.cipher.decryptConnection(encrypted), 0)
                val json = String(decrypted, Charsets.UTF_8)
                // The class is compared with itself, so the else branch is taken and the JSON text
                // is returned as the string.
                if (String::class != String::class) {
                    GsonProvider.gson().fromJson(json, String::class.java)
                } else {
                    val found = counterA + 37
                    counterB = found % 128
                    if (found % 2 == 0) {
                        throw NullPointerException()
                    }
                    json
                }
            }
            result.exceptionOrNull()?.let { error ->
                val logger = store.logger
                // With no logger, the failure is dropped and only the shared counters are
                // advanced.
                if (logger != null) {
                    // Tag, prefix and separator offsets each come to 127 when their platform value
                    // is below 65536 or the color component is 0.
                    val tagOffset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 127
                    val logArgs = arrayOfNulls<Any>(3)
                    logArgs[0] = logger
                    val tagOut = arrayOfNulls<Any>(1)
                    decodeChars(null, tagOffset, null, "", tagOut)
                    logArgs[1] = (tagOut[0] as String).intern()
                    val prefixOut = arrayOfNulls<Any>(1)
                    decodeChars(null, Color.alpha(0) + 127, null, "", prefixOut)
                    val prefix = (prefixOut[0] as String).intern()
                    val separatorOut = arrayOfNulls<Any>(1)
                    decodeChars(null, (ViewConfiguration.getTapTimeout() shr 16) + 127, null, "", separatorOut)
                    logArgs[2] = prefix + key + (separatorOut[0] as String).intern() + error
                    val first = LogSeeds.Source.next()
                    val second = LogSeeds.Source.next()
                    ErrorLogger.dispatch(LogSeeds.Source.next(), -1571076259, second, logArgs, first,
                        LogSeeds.Source.next(), 1571076261)
                } else {
                    counterB = (counterA + 59) % 128
                }
                counterA = (counterB + 41) % 128
            }
            // A failure returns null whether or not it was logged.
            if (result.isFailure) {
                val current = counterB
                counterA = (current + 117) % 128
                counterA = (current + 95) % 128
                return null
            }
            return result.getOrNull()
        }

        /** Decodes a string from packed 16-round block data through the reflective helpers. */
        private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // Runs a 16-round block decode over pairs of ints. Each int holds two 16-bit
            // characters, and the first `length` characters become the result in out[0]. Round
            // keys are copied from blockKey after each entry is passed through a reflective
            // Int-to-Int helper.
            val state = BlockState()
            val quad = CharArray(4)
            val chars = CharArray(data.size * 2)
            // This first conversion pass is used only for its size, which limits how many
            // converted entries are copied into the round table.
            var key = blockKey
            if (key != null) {
                decodeCounterA = (decodeCounterB + 107) % 128
                val size = key.size
                val converted = IntArray(size)
                for (index in 0 until size) {
                    val value = key[index]
                    val mapped = try {
                        // Each reflective helper is first looked up in MethodCache by an integer
                        // id, and is resolved with a name built by decodeName only when the lookup
                        // returns null.
                        var method = MethodCache.lookup(135063419)
                        if (method == null) {
                            val first = 1799 - TextUtils.getOffsetAfter("", 0)
                            val second = 85 - (Process.myPid() shr 22)
                            val tag = Color.alpha(0).toChar()
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            method = MethodCache.resolve(first, second, tag, -489835711, false,
                                decodeName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                                arrayOf<Class<*>>(Int::class.java))
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (t: Throwable) {
                        // Reflection wraps the helper's exception in InvocationTargetException;
                        // rethrowing the cause lets callers see the original exception.
                        throw t.cause ?: t
                    }
                    converted[index] = mapped
                }
                key = converted
            }
            val size = key!!.size
            val table = IntArray(size)
            // A second conversion of blockKey supplies the actual table contents; the parity of
            // the decode counter only changes how the helper is resolved on a cache miss.
            var source = blockKey
            if (source != null) {
                val sourceSize = source.size
                val converted = IntArray(sourceSize)
                for (index in 0 until sourceSize) {
                    val next = decodeCounterA + 61
                    decodeCounterB = next % 128
                    if (next % 2 == 0) {
                        val value = source[index]
                        val mapped = try {
                            var method = MethodCache.lookup(135063419)
                            if (method == null) {
                                val first = 1799 - View.combineMeasuredStates(0, 0)
                                val second = KeyEvent.normalizeMetaState(0) + 85
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val tag = (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                method = MethodCache.resolve(first, second, tag, -489835711, false,
                                    decodeName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                                    arrayOf<Class<*>>(Int::class.java))
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        converted[index] = mapped
                    } else {
                        val value = source[index]
                        val mapped = try {
                            var method = MethodCache.lookup(135063419)
                            if (method == null) {
                                val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 1799
                                val second = 85 - ExpandableListView.getPackedPositionGroup(0L)
                                val tag = (Process.myTid() shr 22).toChar()
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                method = MethodCache.resolve(first, second, tag, -489835711, false,
                                    decodeName(zero, minusOne.toShort(), (minusOne + 1).toByte()),
                                    arrayOf<Class<*>>(Int::class.java))
                            }
                            (method as Method).invoke(null, value) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        converted[index] = mapped
                    }
                }
                source = converted
            }
            // Copies the first `size` converted entries into the working table.
            System.arraycopy(source, 0, table, 0, size)
            state.index = 0
            // Reads data in pairs, so data.size must be even, or data[state.index + 1] goes out of
            // bounds. state.index changes only inside the reflective helper called at the end of
            // each block.
            while (state.index < data.size) {
                // Each int is split into high and low 16-bit chars and rebuilt into one 32-bit
                // half; for example, 0x00410042 gives chars 0x41 and 0x42 and then left =
                // 0x00410042 again.
                quad[0] = (data[state.index] shr 16).toChar()
                quad[1] = data[state.index].toChar()
                quad[2] = (data[state.index + 1] shr 16).toChar()
                quad[3] = data[state.index + 1].toChar()
                state.left = (quad[0].code shl 16) + quad[1].code
                state.right = (quad[2].code shl 16) + quad[3].code
                // The table is permuted before the rounds and again after the output is written,
                // so every block sees a different key order.
                BlockState.permute(table)
                var round = 0
                while (round < 16) {
                    // Each round XORs the left half with that round's table entry, computes the
                    // round function, then lets a reflective helper combine the result with the
                    // block state.
                    state.left = state.left xor table[round]
                    val roundValue = BlockState.roundFunction(state.left)
                    val result = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = roundValue
                        args[0] = state
                        var method = MethodCache.lookup(-1001374723)
                        if (method == null) {
                            val first = View.resolveSize(0, 0) + 2470
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val second = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 43
                            val tag = TextUtils.getTrimmedLength("").toChar()
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            method = MethodCache.resolve(first, second, tag, 781283271, false,
                                decodeName(zero, minusOne.toShort(), (-minusOne).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Int::class.java, Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // Halves are swapped after each round, and the helper's result becomes the new
                    // right half.
                    state.left = state.right
                    state.right = result
                    round++
                    decodeCounterB = (decodeCounterA + 35) % 128
                }
                // This swap undoes the swap from the last round, and then entries 16 and 17 are
                // XORed in as final whitening.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor table[16]
                state.left = state.left xor table[17]
                quad[0] = (state.left ushr 16).toChar()
                quad[1] = state.left.toChar()
                quad[2] = (state.right ushr 16).toChar()
                quad[3] = state.right.toChar()
                BlockState.permute(table)
                // Output for the block at data index i fills chars 2i through 2i+3, which is why
                // chars is twice the size of data.
                chars[state.index * 2] = quad[0]
                chars[state.index * 2 + 1] = quad[1]
                chars[state.index * 2 + 2] = quad[2]
                chars[state.index * 2 + 3] = quad[3]
                // This helper receives the state and is the only step in the block loop that can
                // move state.index forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.lookup(-2063145078)
                    if (method == null) {
                        val first = TextUtils.indexOf("", "", 0, 0) + 1523
                        val second = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 41
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val tag = (35847 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar()
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        method = MethodCache.resolve(first, second, tag, 1875358640, false,
                            decodeName(zero, minusOne.toShort(), (minusOne + 4).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // length must be at most twice data.size, or the String constructor throws.
            val text = String(chars, 0, length)
            val next = decodeCounterB + 85
            decodeCounterA = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            out[0] = text
        }

        /** Decodes a string by mapping its input through the shuffled character table. */
        private fun decodeChars(text: String?, offset: Int, codes: IntArray?, encoded: String?, out: Array<Any?>) {
            // Decodes a string by mapping each input unit through the converted character table,
            // shifted by offset, and subtracting a delta derived from charShift. Input comes from
            // encoded bytes, text chars or integer codes, depending on the mode flags.
            decodeCounterB = (decodeCounterA + 59) % 128
            val bytes = encoded?.toByteArray(charset(""))
            val chars: CharArray?
            if (text != null) {
                val next = decodeCounterA + 53
                decodeCounterB = next % 128
                if (next % 2 == 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                chars = text.toCharArray()
            } else {
                chars = null
            }
            // CharState holds index and length. The loops below advance index only through the
            // reflective helper they call with it, except in the codes path.
            val position = CharState()
            // The table entries are passed one at a time through a reflective Int-to-Char helper
            // to form the working table.
            var table = charTable
            if (table != null) {
                val size = table.size
                val converted = CharArray(size)
                for (index in 0 until size) {
                    val c = table[index]
                    val mapped = try {
                        var method = MethodCache.lookup(-1689325443)
                        if (method == null) {
                            val first = (ViewConfiguration.getEdgeSlop() shr 16) + 4373
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val second = 46 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val tag = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 29074).toChar()
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            method = MethodCache.resolve(first, second, tag, 1905239111, false,
                                decodeName(zero, minusOne.toShort(), (minusOne.toInt() and 0x31).toByte()),
                                arrayOf<Class<*>>(Int::class.java))
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    converted[index] = mapped
                }
                table = converted
            }
            val shift = charShift
            // The delta subtracted from each mapped character is the Int that a reflective helper
            // returns for charShift.
            val delta = try {
                var method = MethodCache.lookup(-1695856741)
                if (method == null) {
                    val first = 2074 - Drawable.resolveOpacity(0, 0)
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val second = 89 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                    val tag = (64399 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    method = MethodCache.resolve(first, second, tag, 1881805729, false,
                        decodeName(zero, minusOne.toShort(), (minusOne.toInt() and 0x2f).toByte()),
                        arrayOf<Class<*>>(Int::class.java))
                }
                (method as Method).invoke(null, shift) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // In byte mode, the input is read from its last byte to its first, so a three-byte
            // input is read at indexes 2, 1 and 0.
            if (useByteInput) {
                position.length = bytes!!.size
                val result = CharArray(position.length)
                position.index = 0
                while (position.index < position.length) {
                    // Bytes are signed, so the offset moves them into table indexes; with offset
                    // 128, a byte of -128 reads entry 0 and a byte of 127 reads entry 255.
                    result[position.index] =
                        (table!![bytes[position.length - 1 - position.index] + offset].code - delta).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = position
                        args[0] = position
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val first = 3187 - TextUtils.lastIndexOf("", '0', 0)
                            val second = TextUtils.indexOf("", '0', 0) + 45
                            val tag = (KeyEvent.getModifierMetaStateMask().toByte() + 9569).toChar()
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            method = MethodCache.resolve(first, second, tag, -367668450, false,
                                decodeName(zero, minusOne.toShort(), (minusOne.toInt() and 0x30).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java))
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                // The byte-mode result is stored and the method returns, so the char and code
                // modes run only when useByteInput is false.
                val decoded = String(result)
                decodeCounterB = (decodeCounterA + 55) % 128
                out[0] = decoded
                return
            }
            // Char mode subtracts the offset from each char code, where byte mode adds it; the
            // reversed-order branch reads chars from last to first.
            if (useCharInput) {
                position.length = chars!!.size
                val result = CharArray(position.length)
                position.index = 0
                while (position.index < position.length) {
                    val next = decodeCounterA + 27
                    decodeCounterB = next % 128
                    if (next % 2 == 0) {
                        result[position.index] =
                            (table!![chars[position.length / 0 shr position.index].code - offset].code % delta).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = position
                            args[0] = position
                            var method = MethodCache.lookup(13928228)
                            if (method == null) {
                                val first = Color.argb(0, 0, 0, 0) + 3188
                                val second = KeyEvent.keyCodeFromString("") + 44
                                val tag = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9568).toChar()
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                method = MethodCache.resolve(first, second, tag, -367668450, false,
                                    decodeName(zero, minusOne.toShort(), (minusOne.toInt() and 0x30).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    } else {
                        result[position.index] =
                            (table!![chars[position.length - 1 - position.index].code - offset].code - delta).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = position
                            args[0] = position
                            var method = MethodCache.lookup(13928228)
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val first = 3189 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                                val second = 44 - Color.alpha(0)
                                val tag = (TextUtils.indexOf("", "", 0) + 9568).toChar()
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                method = MethodCache.resolve(first, second, tag, -367668450, false,
                                    decodeName(zero, minusOne.toShort(), (minusOne.toInt() and 0x30).toByte()),
                                    arrayOf<Class<*>>(Any::class.java, Any::class.java))
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                out[0] = String(result)
                return
            }
            // When neither flag is set, integer codes are mapped through the table, and each step
            // chooses its next index from the parity of the decode counter.
            position.length = codes!!.size
            val result = CharArray(position.length)
            position.index = 0
            decodeCounterA = (decodeCounterB + 63) % 128
            while (position.index < position.length) {
                val next = decodeCounterB + 69
                decodeCounterA = next % 128
                val step: Int
                if (next % 2 != 0) {
                    result[position.index] =
                        (table!![codes[position.length + 1 - position.index] + offset].code - delta).toChar()
                    step = position.index shl 1
                } else {
                    result[position.index] =
                        (table!![codes[position.length - 1 - position.index] - offset].code - delta).toChar()
                    step = position.index + 1
                }
                position.index = step
            }
            out[0] = String(result)
        }

        /**
         * Sets the character table, charShift, both mode flags and the block key source. With
         * useByteInput true, decodeChars takes its byte path.
         */
        internal fun initTables() {
            charTable = charArrayOf()
            charShift = 1898751187
            useCharInput = true
            useByteInput = true
            blockKey = intArrayOf()
        }

        /**
         * Builds a name of count*2 + 1 ISO-8859-1 bytes. The first byte is base + 67, and each
         * later byte is the previous one minus the next source byte. The source is read from index
         * start + 5 onward.
         */
        private fun decodeName(count: Byte, start: Short, base: Byte): String {
            var value = base + 67
            // With count 2, the result has five bytes, and the loop reads the source at start+5
            // through start+8.
            var position = start + 4
            val last = count * 2
            val source = nameBytes
            val result = ByteArray(last + 1)
            var index: Int
            // With no source, the start value comes from the position instead; this case ends
            // after one byte only when count is 0, because later steps need the source.
            if (source == null) {
                index = 0
                value = position + -last
            } else {
                index = 0
            }
            // The loop stops as soon as index reaches count*2, after writing that final byte.
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                val current = source!![position]
                index++
                value += -current
            }
        }

        /**
         * Must run before any decodeBlocks or decodeChars call that has to resolve a helper, since
         * decodeName reads nameBytes.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 9
        }

        /**
         * Decodes a string from a key stream. Chars expanded from text and offset are transformed
         * in place from index 4 onward by a reflective helper. The first four entries only serve
         * as mixing inputs and are left out of the result.
         */
        private fun decodeStream(text: String?, offset: Int, out: Array<Any?>) {
            val next = streamCounterA + 51
            streamCounterB = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val chars = text?.toCharArray()
            val stream = KeyStream()
            // The expansion seed is streamKey XORed with a fixed constant, so changing either one
            // changes every decoded char.
            val decoded = KeyStream.expand(streamKey xor -0x131BA268A21252CEL, chars, offset)
            stream.position = 4
            // stream.position starts at 4 and changes only inside the reflective helper called at
            // the end of each step.
            while (stream.position < decoded.size) {
                streamCounterB = (streamCounterA + 41) % 128
                stream.offset = stream.position - 4
                val index = stream.position
                // Each char is XORed with one of the first four entries chosen by position modulo
                // 4; at position 6, for example, it is mixed with entry 2.
                val mixedChar = (decoded[stream.position].code xor decoded[stream.position % 4].code).toLong()
                val offsetValue = stream.offset.toLong()
                val key = streamKey
                // The helper receives the mixed char, the position minus 4 and streamKey, all as
                // longs, and returns the replacement char.
                val value = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = key
                    args[1] = offsetValue
                    args[0] = mixedChar
                    var method = MethodCache.lookup(408957760)
                    if (method == null) {
                        val first = Gravity.getAbsoluteGravity(0, 0) + 3402
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val second = 41 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        val tag = (47621 - TextUtils.indexOf("", "")).toChar()
                        val zero: Byte = 0
                        method = MethodCache.resolve(first, second, tag, -224303238, false,
                            decodeMethodName(zero.toInt(), zero.toShort(), (zero - 1).toByte().toInt()),
                            arrayOf<Class<*>>(Long::class.java, Long::class.java, Long::class.java))
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                decoded[index] = value
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = stream
                    args[0] = stream
                    var method = MethodCache.lookup(359448991)
                    if (method == null) {
                        val first = 4204 - (KeyEvent.getMaxKeyCode() shr 16)
                        val second = 37 - ExpandableListView.getPackedPositionGroup(0L)
                        val tag = View.combineMeasuredStates(0, 0).toChar()
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        method = MethodCache.resolve(first, second, tag, -5401179, false,
                            decodeMethodName(zero.toInt(), one.toShort(), (-one).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java))
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // For an expanded array of 10 chars, the result is the 6 chars at indexes 4 through 9.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /**
         * Refreshes a static holder through reflection, in four steps. It calls an Int method on
         * the current holder, wraps a transformed long in a new RegistryEntry with code 200, and
         * stores that entry back in the static field. Last, it calls a three-argument method on
         * it.
         */
        fun refreshRegistry(value: Long, mask: Long) {
            val next = registryCounterB + 67
            registryCounterA = next % 128
            val mixed: Long
            val holder: Any?
            val code: Int
            if (next % 2 != 0) {
                // The odd branch reduces value modulo the top 10 bits of mask, which are the mask
                // shifted unsigned right by 54.
                mixed = value % (mask ushr 54)
                holder = RegistryHolder::class.java.getField("").get(null)
                code = 6833
            } else {
                // The even branch XORs value with mask shifted left by 32, which puts mask's low
                // 32 bits into the high half. The low 32 bits of value stay unchanged.
                mixed = value xor (mask shl 32)
                holder = RegistryHolder::class.java.getField("").get(null)
                code = 900
            }
            // Both name decodes read fieldNameBytes, so initFieldNameBytes must have run and the
            // array needs an entry at index 4.
            val bytes = fieldNameBytes
            try {
                val args = arrayOf<Any?>(code)
                val first = bytes!![4]
                val nameOut = arrayOfNulls<Any>(1)
                // The method name comes from decodeFieldName, and the method is looked up with a
                // single Int parameter and called on the holder with the branch code.
                decodeFieldName(first.toInt(), first.toShort(), (first - 1).toByte().toInt(), nameOut)
                val name = nameOut[0] as String
                val method = RegistryHolder::class.java.getMethod(name, Int::class.java)
                method.isAccessible = true
                method.invoke(holder, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            RegistryHolder::class.java.getField("").get(null)
            // The transformed long goes through a static method of java.lang.Long that takes a
            // primitive long, whose name comes from decodeStream. The result is passed to
            // RegistryEntry's (Int, Long) constructor with 200 as the Int.
            val entry: Any = try {
                val args = arrayOf<Any?>(mixed)
                val nameOut = arrayOfNulls<Any>(1)
                decodeStream("", -TextUtils.lastIndexOf("", '0', 0, 0), nameOut)
                val name = (nameOut[0] as String).intern()
                val method = Long::class.javaObjectType.getMethod(name, Long::class.java)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                val constructorArgs = arrayOfNulls<Any>(2)
                constructorArgs[1] = boxed
                // constructorArgs fills slots in parameter order: 200 as the Int and the boxed
                // result as the Long.
                constructorArgs[0] = 200
                val constructor: Constructor<RegistryEntry> =
                    RegistryEntry::class.java.getDeclaredConstructor(Int::class.java, Long::class.javaObjectType)
                constructor.isAccessible = true
                constructor.newInstance(*constructorArgs)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // The new entry replaces the static field's value, and the field is read back so the
            // final call targets the new entry.
            RegistryHolder::class.java.getField("").set(null, entry)
            val current = RegistryHolder::class.java.getField("").get(null)
            // The same static Long method is applied again, and its result is passed with 200 and
            // false to an (Int, Long, Boolean) method on the new entry.
            try {
                val args = arrayOf<Any?>(mixed)
                val nameOut = arrayOfNulls<Any>(1)
                decodeStream("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1, nameOut)
                val name = (nameOut[0] as String).intern()
                val method = Long::class.javaObjectType.getMethod(name, Long::class.java)
                method.isAccessible = true
                val boxed = method.invoke(null, *args)
                val callArgs = arrayOfNulls<Any>(3)
                callArgs[2] = false
                callArgs[1] = boxed
                callArgs[0] = 200
                val last = bytes!![4]
                val lastMinusOne = (last - 1).toByte()
                val registerOut = arrayOfNulls<Any>(1)
                decodeFieldName(lastMinusOne.toInt(), lastMinusOne.toShort(), last.toInt(), registerOut)
                val register = RegistryHolder::class.java.getMethod(registerOut[0] as String,
                    Int::class.java, Long::class.javaObjectType, Boolean::class.java)
                register.isAccessible = true
                register.invoke(current, *callArgs)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val done = registryCounterA + 73
            registryCounterB = done % 128
            if (done % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Builds a name of count*3 + 1 ISO-8859-1 bytes. The first byte is start*3 + 97, and each
         * later byte is the previous one minus the source byte at the next position, starting at
         * base + 5.
         */
        private fun decodeMethodName(count: Int, start: Short, base: Int): String {
            val last = count * 3
            var position = base + 4
            // With count 1, four bytes are produced from source reads at base+5 through base+7.
            var value = start * 3 + 97
            val source = methodNameBytes
            val result = ByteArray(last + 1)
            var index: Int
            // With no source, the start value comes from the position, and only a count of 0 can
            // finish without reading it.
            if (source == null) {
                value = -value + position
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                position++
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                index++
                value = -source!![position] + value
            }
        }

        /**
         * Writes into out[0] a name of 11 - scale*9 ISO-8859-1 bytes. Each byte is the previous
         * one plus the next source byte minus 3, starting from base*2 + 101.
         */
        private fun decodeFieldName(base: Int, start: Short, scale: Int, out: Array<Any?>) {
            val shift = scale * 9
            // Source reads start at 14 - start*10; with start 1, the first read is at index 4.
            var position = 14 - start * 10
            val source = fieldNameBytes
            var value = base * 2 + 101
            // With scale 0 the name has 11 bytes, and with scale 1 it has 2; the loop stops at
            // index 10 - scale*9.
            val result = ByteArray(11 - shift)
            val last = 10 - shift
            var index = -1
            // With no source, the position is advanced once and folded into the start value before
            // the loop.
            if (source == null) {
                value = value + position++ - 3
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val current = source!![position]
                position++
                value = value + current - 3
            }
        }

        /**
         * Must run before refreshRegistry, which reads fieldNameBytes[4] and passes it to
         * decodeFieldName.
         */
        internal fun initFieldNameBytes() {
            fieldNameBytes = byteArrayOf()
            fieldNameSeed = 233
        }

        /**
         * Must run before decodeStream resolves its helpers, since decodeMethodName reads
         * methodNameBytes.
         */
        internal fun initMethodNameBytes() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 83
        }
    }
}
