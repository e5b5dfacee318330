/*
 * Converts MediaRequest to and from JSON with Gson by handing each request to one of two delegate
 * adapters. Writing picks the delegate from the runtime subtype, ActionMedia or UserMedia. Reading
 * parses the whole object into a tree and picks the delegate by which decoded key the object
 * contains. Key and message strings come from decodeLookupName, which builds each character
 * through reflectively resolved static methods. Companion counters are shared by every instance
 * and rewritten on each read and write, and their parity decides whether a call throws
 * NullPointerException, so earlier calls affect later ones.
 */
package com.zenmebex.internal

import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.zenmebex.liveness.sdk.core.MediaRequest
import java.lang.reflect.Method

/**
 * The two delegates do all field-level conversion; this adapter only chooses between them.
 */
class MediaRequestAdapter internal constructor(
    private val actionAdapter: TypeAdapter<MediaRequest.ActionMedia>,
    private val userAdapter: TypeAdapter<MediaRequest.UserMedia>
) : TypeAdapter<MediaRequest>() {

    companion object {
        /**
         * Source bytes for decodeKeyString; initKeyBytes leaves it an empty but non-null array.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        // Counters that drive the branch checks below
        private var callIndexA = 0
        private var callIndexB = 0
        /**
         * read and readRequest set tempIndexB from mediaSetIndex, while write sets mediaSetIndex
         * from tempIndexB, so the parity one direction checks depends on the last call in the
         * other.
         */
        private var mediaSetIndex = 0
        private var tempIndexB = 0
        /**
         * Combined with a fixed constant by XOR and then with each Long from the first resolved
         * method to give a character's code.
         */
        private var keyLong = 0L

        /**
         * Runs once when the class loads, so the first calls see these starting values; for
         * example read's first check sees 0 + 111 = 111, which is odd, so the parsed request is
         * returned.
         */
        init {
            initKeyBytes()
            callIndexA = 0
            callIndexB = 1
            mediaSetIndex = 0
            tempIndexB = 1
            keyLong = 2728572959015052612L
        }

        private fun initKeyBytes() {
            keyBytes = ByteArray(0)
            keyOffset = 124
        }

        // Decodes an encoded string through reflectively resolved helper methods
        private fun decodeLookupName(salt: String?, keyIndex: Int): String {
            // A null salt leaves charArray null, and the size lookup below then throws
            // NullPointerException.
            val charArray: CharArray? = if (salt != null) {
                val next = callIndexA + 57
                callIndexB = next % 128
                salt.toCharArray()
            } else {
                null
            }
            val decodeKey = decodeKey()
            // keyIndex reaches the resolved methods only through the cursor, which is passed to
            // both of them.
            decodeKey.seed = keyIndex
            val length = charArray!!.size
            val lookupName = LongArray(length)
            decodeKey.newStatus = 0
            // First pass: the loop never increments newStatus itself and relies on the second
            // invoked method to advance the cursor, otherwise it would not end.
            while (decodeKey.newStatus < charArray.size) {
                val next = callIndexB + 117
                callIndexA = next % 128
                val j = decodeKey.newStatus
                val c = charArray[decodeKey.newStatus]
                val valueOf = try {
                    val arrayOfObjects = arrayOf<Any?>(c.code, decodeKey, decodeKey)
                    // A member returned by getCached is used directly; resolveMember runs only
                    // when the lookup gives null.
                    var method: Any? = MemberResolver.getCached(112962522)
                    if (method == null) {
                        val first = 620 - TextUtils.getTrimmedLength("")
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = MemberResolver.resolveMember(
                            first,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 36,
                            (ExpandableListView.getPackedPositionType(0L) + 46770).toChar(),
                            -327483424,
                            false,
                            "",
                            arrayOf(Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *arrayOfObjects) as Long
                } catch (th: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // so rethrowing its cause surfaces the original exception to the caller.
                    throw th.cause ?: th
                }
                // Changing keyLong or the constant changes every decoded character, because both
                // are XORed into each raw Long.
                lookupName[j] = valueOf xor (keyLong xor 0x9D5CEFF070C11A6CuL.toLong())
                try {
                    val arrayOfObjects2 = arrayOf<Any?>(decodeKey, decodeKey)
                    var method2: Any? = MemberResolver.getCached(-1628893784)
                    if (method2 == null) {
                        method2 = MemberResolver.resolveMember(
                            View.combineMeasuredStates(0, 0) + 4164,
                            39 - ImageFormat.getBitsPerPixel(0),
                            (36013 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            1948801426,
                            false,
                            decodeKeyString(0, 0, 0),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method2 as Method).invoke(null, *arrayOfObjects2)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            // Second pass keeps only the low 16 bits of each Long as a char and advances the
            // cursor through the same method as the first pass.
            val cArr = CharArray(length)
            decodeKey.newStatus = 0
            while (decodeKey.newStatus < charArray.size) {
                cArr[decodeKey.newStatus] = lookupName[decodeKey.newStatus].toInt().toChar()
                try {
                    val arrayOfObjects = arrayOf<Any?>(decodeKey, decodeKey)
                    var method: Any? = MemberResolver.getCached(-1628893784)
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        method = MemberResolver.resolveMember(
                            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 4163,
                            40 - KeyEvent.normalizeMetaState(0),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 36013).toChar(),
                            1948801426,
                            false,
                            decodeKeyString(0, 0, 0),
                            arrayOf(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *arrayOfObjects)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                val next = callIndexA + 67
                callIndexB = next % 128
            }
            return String(cArr)
        }

        // Builds a short string from keyBytes, starting at the given offsets
        private fun decodeKeyString(offsetA: Int, offsetB: Int, offsetC: Byte): String {
            val doubledB = offsetB * 2
            // current starts at offsetC * 2 + 121 and sourceIndex at offsetA * 3 + 4; out holds 1
            // - 2 * offsetB bytes, so offsetB must not be positive or ByteArray gets a negative
            // size.
            var current = offsetC * 2 + 121
            val source = keyBytes
            var sourceIndex = offsetA * 3 + 4
            val out = ByteArray(1 - doubledB)
            val last = 0 - doubledB
            var outIndex = 0
            // Only when keyBytes is null, the start value is recomputed from sourceIndex and last,
            // and sourceIndex moves one ahead.
            if (source == null) {
                val nextSourceIndex = sourceIndex + 1
                current = -sourceIndex + last
                sourceIndex = nextSourceIndex
            }
            // With offsets (0, 0, 0), out has length 1 and last is 0, so one byte is written and
            // the string returned before any source byte is read.
            while (true) {
                out[outIndex] = current.toByte()
                val nextIndex = outIndex + 1
                if (outIndex == last) {
                    // Masking with 0xFF maps bytes above 127 to chars 128 to 255 instead of
                    // negative codes.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                val trailingByte = source!![sourceIndex]
                sourceIndex++
                current = -trailingByte + current
                outIndex = nextIndex
            }
        }
    }

    /**
     * After a successful parse, read throws NullPointerException when mediaSetIndex + 111 is even,
     * that is, when mediaSetIndex is odd.
     */
    override fun read(jsonReader: JsonReader): MediaRequest {
        val first = mediaSetIndex + 7
        tempIndexB = first % 128
        val request = readRequest(jsonReader)
        val second = mediaSetIndex + 111
        tempIndexB = second % 128
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return request
    }

    override fun write(jsonWriter: JsonWriter, mediaRequest: MediaRequest) {
        // With the starting tempIndexB of 1, first is 4 and writeRequest's own check sees 26; both
        // are even, so the request is written without an exception.
        val first = tempIndexB + 3
        mediaSetIndex = first % 128
        val parity = first % 2
        writeRequest(jsonWriter, mediaRequest)
        if (parity != 0) {
            throw NullPointerException()
        }
        val second = tempIndexB + 61
        mediaSetIndex = second % 128
    }

    /**
     * When tempIndexB + 25 is odd, the exception comes before anything is written; a request that
     * is neither subtype writes nothing.
     */
    private fun writeRequest(jsonWriter: JsonWriter, mediaRequest: MediaRequest) {
        val first = tempIndexB + 25
        mediaSetIndex = first % 128
        if (first % 2 != 0) {
            throw NullPointerException()
        }
        if (mediaRequest is MediaRequest.ActionMedia) {
            actionAdapter.write(jsonWriter, mediaRequest)
            return
        }
        if (mediaRequest !is MediaRequest.UserMedia) {
            return
        }
        // Only the UserMedia path moves tempIndexB, which the next write's parity checks read.
        val second = mediaSetIndex + 31
        tempIndexB = second % 128
        userAdapter.write(jsonWriter, mediaRequest)
    }

    private fun readRequest(jsonReader: JsonReader): MediaRequest {
        // Parsing into a tree first lets the keys be tested before a delegate is chosen;
        // fromJsonTree then converts that same object, so the stream is read once.
        val jsonObject = JsonParser.parseReader(jsonReader).asJsonObject
        // ActionMedia is preferred: an object with this key goes to actionAdapter even if it also
        // has the user key.
        val actionKey = decodeLookupName("", 65519 - KeyEvent.keyCodeFromString("")).intern()
        val result: MediaRequest
        if (jsonObject.has(actionKey)) {
            val first = mediaSetIndex + 25
            tempIndexB = first % 128
            result = actionAdapter.fromJsonTree(jsonObject)
        } else {
            val userKey = decodeLookupName("", 57781 - TextUtils.getCapsMode("", 0, 0)).intern()
            if (!jsonObject.has(userKey)) {
                // The decoded message is followed by the whole offending object in the exception
                // text.
                val message = decodeLookupName("", Gravity.getAbsoluteGravity(0, 0) + 2297).intern()
                throw JsonParseException(message + jsonObject)
            }
            val second = mediaSetIndex + 109
            tempIndexB = second % 128
            // When mediaSetIndex is odd, the sum is even, so the object is converted and then
            // NullPointerException is thrown; with the starting value 0 the sum is 109 and the
            // result is returned.
            if (second % 2 == 0) {
                val ignored: MediaRequest = userAdapter.fromJsonTree(jsonObject)
                throw NullPointerException()
            }
            result = userAdapter.fromJsonTree(jsonObject)
        }
        val last = mediaSetIndex + 123
        tempIndexB = last % 128
        return result
    }
}

/** Cursor of [MediaRequestAdapter]'s name decoder. */
@Suppress("ClassName")
private class decodeKey {
    /**
     * Receives keyIndex from decodeLookupName before either pass.
     */
    @JvmField var seed: Int = 0
    /**
     * Position both passes read; it is reset to 0 before each pass and advanced only by the
     * invoked method.
     */
    @JvmField var newStatus: Int = 0
}
