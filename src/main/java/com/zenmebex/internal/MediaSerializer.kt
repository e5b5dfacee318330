/*
 * Converts OzAbstractMedia values into Gson JSON trees. serialize hands off to a companion
 * dispatcher that picks a writer by subtype, and each writer builds a JsonObject whose first entry
 * is a string property and whose other entries are the media's fields, run through the caller's
 * context. Every key, and that first value, is produced at run time by decipherPairs or
 * decodeAlphabet. Both load helper methods by reflection through MethodCache, with method names
 * built by methodName. The companion's private fields are fixed inputs those decoders read:
 * tables, round constants, a seed and branch flags.
 */
package com.zenmebex.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Gson serializer that writes videos, document photos and shot sets as JSON objects.
 */
class MediaSerializer : JsonSerializer<OzAbstractMedia> {

    /**
     * Gson calls this for values registered against OzAbstractMedia, and the whole result comes
     * from serializeMedia.
     */
    override fun serialize(
        src: OzAbstractMedia?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return serializeMedia(src, typeOfSrc, context)
    }

    companion object {
        /**
         * Dispatches on the runtime subtype. A null media matches no is-branch, so it falls to
         * else and becomes JsonNull, as does any other subclass.
         */
        private fun serializeMedia(
            media: OzAbstractMedia?,
            type: Type?,
            context: JsonSerializationContext?
        ): JsonElement = when (media) {
            is OzAbstractMedia.OzVideo ->
                serializeVideo(context, media)
            is OzAbstractMedia.OzDocumentPhoto ->
                serializeDocumentPhoto(context, media)
            is OzAbstractMedia.OzShotSet ->
                serializeShotSet(context, media)
            else ->
                JsonNull.INSTANCE
        }

        /**
         * Writes a video as one leading string property followed by eight fields in a fixed order.
         * JsonObject keeps insertion order, so the output order follows these calls.
         */
        private fun serializeVideo(
            context: JsonSerializationContext?,
            video: OzAbstractMedia.OzVideo
        ): JsonElement = JsonObject().also { json ->
            json.addProperty(
                decodeAlphabet(null, 126 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), null, "").intern(),
                decipherPairs("", KeyEvent.normalizeMetaState(0) + 5).intern()
            )
            // context?.serialize yields null when context is null, and JsonObject.add stores a
            // null value as JsonNull, so every field key is still written. The integer passed to
            // decipherPairs is the length of the key it returns.
            json.add(decipherPairs("", 2 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).intern(), context?.serialize(video.tag))
            json.add(decipherPairs("", 10 - TextUtils.indexOf("", '0', 0, 0)).intern(), context?.serialize(video.mediaSource))
            // This key comes from decodeAlphabet instead, where the integer is an offset applied
            // to each index into its character table.
            json.add(decodeAlphabet(null, KeyEvent.keyCodeFromString("") + 127, null, "").intern(), context?.serialize(video.bestShotMedia))
            json.add(decipherPairs("", 12 - ExpandableListView.getPackedPositionChild(0L)).intern(), context?.serialize(video.losslessMedia))
            json.add(decipherPairs("", TextUtils.indexOf("", "") + 18).intern(), context?.serialize(video.preferredMediaPath))
            json.add(decipherPairs("", -16777202 - Color.rgb(0, 0, 0)).intern(), context?.serialize(video.additionalTags))
            json.add(decipherPairs("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 9).intern(), context?.serialize(video.metaData))
            // iat is written last for videos and shot sets; document photos do not write it.
            json.add(decipherPairs("", 3 - (ViewConfiguration.getLongPressTimeout() shr 16)).intern(), context?.serialize(video.iat))
        }

        /**
         * Photos get the leading property plus four fields: tag, mediaSource, additionalTags and
         * metaData, with no bestShotMedia, losslessMedia, preferredMediaPath or iat.
         */
        private fun serializeDocumentPhoto(
            context: JsonSerializationContext?,
            photo: OzAbstractMedia.OzDocumentPhoto
        ): JsonElement = JsonObject().also { json ->
            json.addProperty(
                decodeAlphabet(null, Color.argb(0, 0, 0, 0) + 127, null, "").intern(),
                decodeAlphabet(null, signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 127, null, "").intern()
            )
            json.add(decipherPairs("", Process.getElapsedCpuTime().compareTo(0L) + 2).intern(), context?.serialize(photo.tag))
            json.add(decipherPairs("", ExpandableListView.getPackedPositionChild(0L) + 12).intern(), context?.serialize(photo.mediaSource))
            json.add(decipherPairs("", ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 15).intern(), context?.serialize(photo.additionalTags))
            json.add(decipherPairs("", Process.getElapsedCpuTime().compareTo(0L) + 8).intern(), context?.serialize(photo.metaData))
        }

        /**
         * Shot sets write six fields after the leading property. Compared with videos, they leave
         * out bestShotMedia and preferredMediaPath.
         */
        private fun serializeShotSet(
            context: JsonSerializationContext?,
            shotSet: OzAbstractMedia.OzShotSet
        ): JsonElement = JsonObject().also { json ->
            json.addProperty(
                decodeAlphabet(null, 127 - View.resolveSize(0, 0), null, "").intern(),
                decipherPairs("", ExpandableListView.getPackedPositionType(0L) + 4).intern()
            )
            json.add(decipherPairs("", TextUtils.getCapsMode("", 0, 0) + 3).intern(), context?.serialize(shotSet.tag))
            json.add(decipherPairs("", 10 - TextUtils.indexOf("", '0')).intern(), context?.serialize(shotSet.mediaSource))
            json.add(decipherPairs("", signOf(AudioTrack.getMinVolume()) + 13).intern(), context?.serialize(shotSet.losslessMedia))
            json.add(decipherPairs("", (ViewConfiguration.getEdgeSlop() shr 16) + 14).intern(), context?.serialize(shotSet.additionalTags))
            json.add(decipherPairs("", 9 - (ViewConfiguration.getScrollBarSize() shr 8)).intern(), context?.serialize(shotSet.metaData))
            json.add(decipherPairs("", 3 - KeyEvent.getDeadChar(0, 0)).intern(), context?.serialize(shotSet.iat))
        }

        /**
         * Values methodName subtracts after writing its first byte.
         */
        private val keyBytes: ByteArray? = ByteArray(0)

        /**
         * Masked with 0x1f in decipherPairs and with 0xb in decodeAlphabet to form the b argument
         * of methodName.
         */
        private val keyOffset: Int = 38

        /**
         * When non-null, each char is mapped through a reflective method to build the table that
         * decodeAlphabet indexes into.
         */
        private val keyChars: CharArray? = CharArray(0)

        /**
         * Chooses decodeAlphabet's branch. Reverse is tested first and reads byteText's bytes,
         * forward reads text's chars, and with both false the indices array is used.
         */
        private val useForward: Boolean = true

        private val useReverse: Boolean = true

        /**
         * Passed to a reflective method whose Int result is subtracted from every table character
         * in decodeAlphabet.
         */
        private val seedInt: Int = 1898751065

        /**
         * Round constants for decipherPairs. charC and charA are XORed with the same 64-bit mask,
         * then cut to 16 bits and added to the shifted low and high chars. charD and charB go
         * unchanged as the last argument of the two reflective round calls.
         */
        private var charA: Char = '\u6034'

        private var charB: Char = '\u28b3'

        private val charC: Char = '\udd7c'

        private var charD: Char = '\u5f1b'

        // 1 for a positive value, 0 for zero, -1 otherwise (also for NaN).
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // A failed reflective call is rethrown as its cause when it has one.
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by its target in
                // InvocationTargetException, so rethrowing the cause surfaces the target's own
                // error. A throwable with no cause is rethrown as it is.
                throw e.cause ?: e
            }

        // Decodes the input two characters at a time in 16 rounds; the round functions are loaded by reflection.
        private fun decipherPairs(input: String, length: Int): String {
            val chars = input.toCharArray()
            val cursor = BlockCursor()
            // result has the input's size, and the final String keeps only its first length chars,
            // so length must not exceed the input size.
            val result = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each pass handles the chars at position and position+1, so the input needs an even
            // length.
            while (cursor.position < chars.size) {
                block[0] = chars[cursor.position]
                block[1] = chars[cursor.position + 1]
                // sum starts at 58224 and drops by 40503 after each round: 17721 after the first
                // round, and 58224 - 16*40503 = -589824 after the sixteenth. It is reset for every
                // pair.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = block[1]
                    val low = block[0]
                    // toChar keeps only the low 16 bits of the XORed constant, so the added term
                    // is the shifted low char plus a value from 0 to 65535.
                    val mixedLow = (low.code + sum) xor
                        ((low.code shl 4) + (charC.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shiftedLow = low.code ushr 5
                    // The combining step lives in the reflectively loaded method. It receives the
                    // old high char, the two mixes of the low char and charD, and its Char result
                    // becomes the new high char.
                    val newHigh = unwrapped {
                        // Both round calls share lookup id 1588842985 and load id -1267563053, and
                        // load is reached only when lookup returns null.
                        var method = MethodCache.lookup(1588842985)
                        if (method == null) {
                            val b: Byte = 5
                            val b1 = (b - 5).toByte()
                            method = MethodCache.load(
                                1601 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                44 - (Process.myPid() shr 22),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                -1267563053,
                                false,
                                methodName(b, b1.toShort(), (b1 - 1).toByte()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, high.code, mixedLow, shiftedLow, charD.code) as Char
                    }
                    // The high char must be replaced before the second half so that mixedHigh uses
                    // the new value, while previousLow keeps the low char this round started with.
                    block[1] = newHigh
                    val previousLow = block[0]
                    val mixedHigh = (newHigh.code + sum) xor
                        ((newHigh.code shl 4) + (charA.code.toLong() xor 0x29968eb57e2a3b87L).toInt().toChar().code)
                    val shiftedHigh = newHigh.code ushr 5
                    val newLow = unwrapped {
                        var method = MethodCache.lookup(1588842985)
                        if (method == null) {
                            val b: Byte = 5
                            val b1 = (b - 5).toByte()
                            method = MethodCache.load(
                                ImageFormat.getBitsPerPixel(0) + 1602,
                                ExpandableListView.getPackedPositionType(0L) + 44,
                                KeyEvent.keyCodeFromString("").toChar(),
                                -1267563053,
                                false,
                                methodName(b, b1.toShort(), (b1 - 1).toByte()),
                                arrayOf<Class<*>>(Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, previousLow.code, mixedHigh, shiftedHigh, charB.code) as Char
                    }
                    block[0] = newLow
                    // Each round alternates the halves: the high char is rebuilt from the low one,
                    // then the low from the new high.
                    sum -= 40503
                }
                // After 16 rounds the pair is stored at the same positions it was read from.
                result[cursor.position] = block[0]
                result[cursor.position + 1] = block[1]
                // Nothing else in this loop changes cursor.position, so this reflective call on
                // the cursor is what moves the loop to the next pair.
                unwrapped {
                    var method = MethodCache.lookup(606158476)
                    if (method == null) {
                        val b = (keyOffset and 0x1f).toByte()
                        val b1: Byte = 0
                        method = MethodCache.load(
                            4374 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                            TextUtils.lastIndexOf("", '0', 0) + 46,
                            (29074 - MotionEvent.axisFromString("")).toChar(),
                            -824153418,
                            false,
                            methodName(b, b1.toShort(), (b1 - 1).toByte()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, cursor, cursor)
                }
            }
            // length sets the result size: with a 20-char buffer and a length of 6, only the first
            // 6 decoded chars are returned.
            return String(result, 0, length)
        }

        // Maps each index, read from the end, through the decoded alphabet shifted by a reflective key.
        private fun decodeAlphabet(text: String?, offset: Int, indices: IntArray?, byteText: String?): String {
            // bytes and chars are both built up front. The reverse branch needs bytes, the forward
            // branch needs chars, and !! throws there if the one it needs is null.
            val bytes = if (byteText != null) (byteText as java.lang.String).getBytes("") else null
            val chars = text?.toCharArray()
            val cursor = CharCursor()
            // table starts as keyChars and is replaced by a translated copy of the same size; a
            // null keyChars leaves table null.
            var table = keyChars
            if (table != null) {
                val decoded = CharArray(table.size)
                var index = 0
                while (index < table.size) {
                    val code = table[index].code
                    decoded[index] = unwrapped {
                        var method = MethodCache.lookup(-1689325443)
                        if (method == null) {
                            val b = (keyOffset and 0xb).toByte()
                            val b1 = (b - 2).toByte()
                            method = MethodCache.load(
                                TextUtils.indexOf("", "", 0) + 4373,
                                signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 45,
                                (29075 - signOf(TypedValue.complexToFraction(0, 0.0f, 0.0f))).toChar(),
                                1905239111,
                                false,
                                methodName(b, b1.toShort(), (b1 - 1).toByte()),
                                arrayOf<Class<*>>(Int::class.java)
                            )
                        }
                        (method as Method).invoke(null, code) as Char
                    }
                    index++
                }
                table = decoded
            }
            // The key is computed once per call from seedInt and then subtracted from every output
            // char.
            val key = unwrapped {
                var method = MethodCache.lookup(-1695856741)
                if (method == null) {
                    val b: Byte = 0
                    val b1: Byte = b
                    method = MethodCache.load(
                        View.getDefaultSize(0, 0) + 2074,
                        Color.red(0) + 88,
                        (64399 - KeyEvent.getDeadChar(0, 0)).toChar(),
                        1881805729,
                        false,
                        methodName(b, b1.toShort(), (b1 - 1).toByte()),
                        arrayOf<Class<*>>(Int::class.java)
                    )
                }
                (method as Method).invoke(null, seedInt) as Int
            }
            // Output slot i reads bytes[length-1-i], so with three bytes slot 0 reads bytes[2] and
            // slot 2 reads bytes[0]. The byte plus offset is the table index, and a negative
            // signed byte lowers that index.
            if (useReverse) {
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    decoded[cursor.position] =
                        (table!![bytes[cursor.length - 1 - cursor.position] + offset].code - key).toChar()
                    // As in decipherPairs, this reflective call on the cursor advances position;
                    // the loop body sets it nowhere else.
                    unwrapped {
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            method = MethodCache.load(
                                (Process.myTid() shr 22) + 3188,
                                KeyEvent.keyCodeFromString("") + 44,
                                (9568 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                -367668450,
                                false,
                                methodName(b, b1.toShort(), (b1 - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                return String(decoded)
            }
            // Same reversed reading over text's chars, except that offset is subtracted from each
            // char code instead of added.
            if (useForward) {
                cursor.length = chars!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    decoded[cursor.position] =
                        (table!![chars[cursor.length - 1 - cursor.position].code - offset].code - key).toChar()
                    unwrapped {
                        // Uses the same lookup id 13928228 and load id -367668450 as the reverse
                        // branch.
                        var method = MethodCache.lookup(13928228)
                        if (method == null) {
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            method = MethodCache.load(
                                3187 - TextUtils.indexOf("", '0', 0),
                                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 45,
                                (9568 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                -367668450,
                                false,
                                methodName(b, b1.toShort(), (b1 - 1).toByte()),
                                arrayOf<Class<*>>(Any::class.java, Any::class.java)
                            )
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    }
                }
                return String(decoded)
            }
            // This branch advances itself without a reflective call. It copies next into position
            // on each pass and stops once position reaches the array length.
            var next = 0
            cursor.length = indices!!.size
            val decoded = CharArray(cursor.length)
            while (true) {
                cursor.position = next
                if (cursor.position >= cursor.length) {
                    break
                }
                decoded[cursor.position] =
                    (table!![indices[cursor.length - 1 - cursor.position] - offset].code - key).toChar()
                next = cursor.position + 1
            }
            return String(decoded)
        }

        // Builds the name of a reflectively loaded method from keyBytes.
        private fun methodName(b: Byte, s: Short, b1: Byte): String {
            // value starts at b+114 and size at s*3+1. Every call in this class passes s as 0, so
            // size is 1 and the loop returns right after writing its first byte, before keyBytes
            // is indexed.
            var value = b + 114
            val size = s * 3 + 1
            val source = keyBytes
            var index = b1 + 4
            val bytes = ByteArray(size)
            var position = 0
            // With a null keyBytes, the starting index is subtracted from value once before the
            // first byte is written.
            if (source == null) {
                value += -index
            }
            while (true) {
                bytes[position] = value.toByte()
                if (++position == size) {
                    // Each byte becomes one character with a zero high byte.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // For longer names, each later byte is the previous value minus the next keyBytes
                // entry, starting at index b1+5.
                index++
                value += -source!![index]
            }
        }
    }
}
