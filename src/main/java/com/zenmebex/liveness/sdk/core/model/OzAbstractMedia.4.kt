/*
 * Defines parcelable media items: a sealed base holding shared media fields, a video variant that
 * flattens its constructor values into a Parcel and rebuilds them through its Creator, and a
 * document-photo variant that exposes its constructor values through overrides.
 * OzVideo.writeToParcel and Creator.createFromParcel must agree field for field on order and on
 * the 0/1 presence flags written before nullable values. The companion objects hold static
 * string-decoding state; OzDocumentPhoto's companion initializer fills it before assigning
 * CREATOR. decryptString then walks the encoded text one character at a time, resolving helper
 * methods by id through MethodCache and reflection, and writes the result into an output array.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.media.AudioTrack
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.Expose
import com.zenmebex.internal.CipherState
import com.zenmebex.internal.MediaDetails
import com.zenmebex.internal.MediaMode
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MethodCache
import java.lang.reflect.Method
import java.util.LinkedHashMap

/**
 * Each subclass carries its own constructor properties, so these base fields are separate from the
 * values the subclasses write to a Parcel.
 */
sealed class OzAbstractMedia : Parcelable {
    private var mediaTag: OzMediaTag? = null
    @Transient
    private var textValue: String? = null
    @Transient
    private var floatValue: Float? = null
    private var longValue: Long? = null
    private var source: MediaSource? = null
    private val additionalTags: List<String> = emptyList()
    private var metaData: Map<String, String> = emptyMap()
    private val mediaSet: MediaMode = MediaMode.DEFAULT
    @Expose
    @Transient
    private val details: MediaDetails = MediaDetails()

    /**
     * Keeps every constructor value so the Parcel round trip can rebuild an equal video without
     * touching the base-class fields.
     */
    class OzVideo(
        private val mediaTag: OzMediaTag,
        private val mediaSource: MediaSource,
        private val tagPayload: MediaSource?,
        private val extraPayload: MediaSource?,
        private val videoMediaSet: String,
        private val videoTags: List<String>,
        private val videoMode: MediaMode,
        private val folderMetaValue: Long?,
        private var videoMetaData: Map<String, String>,
        private val folderId: MediaDetails
    ) : OzAbstractMedia() {

        companion object {
            /**
             * Shared by decodeBytes and set by initDecodeTable; it stays null until that
             * initializer has run.
             */
            private var decodeTable: ByteArray? = null
            private var decodeOffset: Int = 0
            private var keyChars: CharArray? = null
            private var keySeed: Int = 0

            @JvmField
            val CREATOR: Parcelable.Creator<OzVideo> = Creator()

            @JvmStatic
            internal fun initKeys() {
                keySeed = 1255640753
                keyChars = charArrayOf()
            }

            // Builds a string from the decode table, starting at the given offsets.
            @JvmStatic
            private fun decodeBytes(b: Byte, b1: Byte, b2: Byte): String {
                // The first argument sets the length: the output holds 1 - b*4 bytes, so b = 0
                // gives a one-byte array and negative values give longer ones.
                val length = b * 4
                val table = decodeTable
                // The second and third arguments shift the first byte value and the starting table
                // position; for example, b1 = 0 starts the value at 108 and b2 = 0 starts the
                // table index at 4.
                var tableIndex = 4 - b2 * 2
                var value = 108 - b1 * 2
                val out = ByteArray(1 - length)
                val last = 0 - length
                val index: Int
                if (table == null) {
                    index = 0
                    value = last + value
                    tableIndex++
                } else {
                    index = 0
                }
                var position = index
                // Writes the current value, then adds the next table byte as a running delta, so
                // each byte depends on every earlier table entry read; with all three arguments
                // zero it returns after one byte without reading the table.
                while (true) {
                    out[position] = value.toByte()
                    if (position == last) {
                        // This String constructor takes a high byte of 0, so each output char is
                        // the unsigned value of its byte, from 0 to 255.
                        return java.lang.String(out, 0).toString()
                    }
                    position++
                    value += table!![tableIndex]
                    tableIndex++
                }
            }

            /**
             * Must run before decodeBytes reads the table; OzDocumentPhoto's companion initializer
             * calls it together with initKeys.
             */
            @JvmStatic
            internal fun initDecodeTable() {
                decodeTable = byteArrayOf()
                decodeOffset = 82
            }

            /**
             * The unchecked cast to T lets a checked Throwable be thrown without being wrapped;
             * the RuntimeException return type only lets callers write throw rethrow(...), because
             * the method never returns normally.
             */
            @Suppress("UNCHECKED_CAST")
            @JvmStatic
            private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
                throw thrown as T
            }
        }

        // Returns 0 because none of the written values are marked as file descriptors.
        override fun describeContents(): Int = 0

        // Write order is the contract with Creator.createFromParcel; adding, removing or
        // reordering a write here needs the same change in the reader.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                // Enums are written by name, so renaming an OzMediaTag or MediaMode constant
                // breaks reading of parcels written earlier.
                writeString(mediaTag.name)
                mediaSource.writeToParcel(this, flags)
                // Nullable values get an int flag first, 0 for null and 1 for present, and the
                // value is written only when present.
                val payload = tagPayload
                if (payload == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    payload.writeToParcel(this, flags)
                }
                val extra = extraPayload
                if (extra == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    extra.writeToParcel(this, flags)
                }
                writeString(videoMediaSet)
                writeStringList(videoTags)
                writeString(videoMode.name)
                val metaValue = folderMetaValue
                if (metaValue == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeLong(metaValue)
                }
                // The map is written as its size followed by alternating key and value strings, in
                // the map's iteration order.
                videoMetaData.also { mt ->
                    writeInt(mt.size)
                    for (e in mt) {
                        writeString(e.key)
                        writeString(e.value)
                    }
                }
                // Written last, matching the reader, which rebuilds it after the metadata map.
                folderId.writeToParcel(this, flags)
            }
        }

        class Creator : Parcelable.Creator<OzVideo> {
            override fun newArray(size: Int): Array<OzVideo?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): OzVideo {
                // A null or unknown name throws here, so a parcel not written by writeToParcel
                // fails at the first field.
                val mediaTag = OzMediaTag.valueOf(parcel.readString()!!)
                val mediaSource = MediaSource.CREATOR.createFromParcel(parcel)
                // Each flag is read before the value it guards, so a flag of 0 skips the value
                // read entirely and keeps the stream aligned.
                val tagPayload = if (parcel.readInt() == 0) null else MediaSource.CREATOR.createFromParcel(parcel)
                val extraPayload = if (parcel.readInt() == 0) null else MediaSource.CREATOR.createFromParcel(parcel)
                val videoMediaSet = parcel.readString()!!
                val videoTags = parcel.createStringArrayList()!!
                val videoMode = MediaMode.valueOf(parcel.readString()!!)
                // Any nonzero flag counts as present, which covers the 1 written by writeToParcel.
                val folderMetaValue = if (parcel.readInt() != 0) parcel.readLong() else null
                val size = parcel.readInt()
                // LinkedHashMap keeps pairs in parcel order; a repeated key keeps the last value
                // read while the map keeps that key's first position.
                val map = LinkedHashMap<String?, String?>(size)
                for (i in 0 until size) {
                    map[parcel.readString()] = parcel.readString()
                }
                // The cast is unchecked, so a null key or value read from the parcel stays in the
                // map despite the non-null type.
                @Suppress("UNCHECKED_CAST")
                val videoMetaData = map as Map<String, String>
                val folderId = MediaDetails.CREATOR.createFromParcel(parcel)
                return OzVideo(
                    mediaTag,
                    mediaSource,
                    tagPayload,
                    extraPayload,
                    videoMediaSet,
                    videoTags,
                    videoMode,
                    folderMetaValue,
                    videoMetaData,
                    folderId
                )
            }
        }
    }

    /**
     * Only mediaTag and sourcePayload must be supplied; the other values default to empty
     * collections, no lossless media and MediaMode.DOCUMENT.
     */
    class OzDocumentPhoto(
        private val mediaTag: OzMediaTag?,
        private val sourcePayload: MediaSource,
        private val losslessPayload: MediaSource? = null,
        private val additionalTagList: List<String> = emptyList(),
        private var metaDataMap: Map<String, String> = emptyMap(),
        private val photoMediaSet: MediaMode = MediaMode.DOCUMENT
    ) : OzAbstractMedia() {

        /**
         * Constructor properties are assigned before body initializers run, so getMediaSource()
         * already returns sourcePayload here.
         */
        private val mediaSetText = getMediaSource().path

        override fun getTag() = mediaTag

        override fun getMediaSource(): MediaSource = sourcePayload

        override fun getLosslessMedia(): MediaSource? = losslessPayload
        override fun getAdditionalTags(): List<String> = additionalTagList

        override fun getMetaData(): Map<String, String> = metaDataMap

        companion object {
            private var cipherLong: Long = 0L
            private var cipherChar: Char = '\u0000'
            private var cipherInt: Int = 0

            @JvmField
            val CREATOR: Parcelable.Creator<OzDocumentPhoto>

            /**
             * Runs once when the companion is first loaded, setting the decode table and key
             * fields before CREATOR is assigned.
             */
            init {
                initDecodeTable()
                initKeys()
                CREATOR = OzMediaCreator()
            }

            // Decodes an obfuscated string and stores the result in out[0].
            @JvmStatic
            private fun decryptString(
                seed: Char,
                tableText: String?,
                keyText: String?,
                dataText: String?,
                offset: Int,
                out: Array<Any?>
            ) {
                // keyText, tableText and dataText must be non-null, since the !! checks throw
                // otherwise; the outer catch passes that failure on through rethrow.
                try {
                    val data = dataText?.toCharArray()
                    val keySource = keyText?.toCharArray()
                    val tableSource = tableText?.toCharArray()
                    val state = CipherState()
                    val keyLength = keySource!!.size
                    // Copies are worked on so the per-character updates to key and table stay
                    // local to this call.
                    val key = CharArray(keyLength)
                    val tableLength = tableSource!!.size
                    val table = CharArray(tableLength)
                    System.arraycopy(keySource, 0, key, 0, keyLength)
                    System.arraycopy(tableSource, 0, table, 0, tableLength)
                    // The seed changes only the first key char, and offset only the third table
                    // char, so tableText needs at least three chars.
                    key[0] = (key[0].code xor seed.code).toChar()
                    table[2] = table[2] + offset.toChar().code
                    val dataLength = data!!.size
                    val result = CharArray(dataLength)
                    val mask = -0x2deba3888abdeb8eL
                    state.index = 0
                    // state carries the running index, plus a value that the third helper call
                    // leaves in it and that is read back after the fourth call.
                    while (state.index < dataLength) {
                        var first = 0
                        var second = 0
                        try {
                            // Each helper is looked up by id in MethodCache; on a miss it is
                            // loaded with an id, length and tag computed from platform calls with
                            // fixed arguments.
                            var method = MethodCache.find(2041468518)
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val id = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 5370
                                val length = 40 - TextUtils.indexOf("", "")
                                val tag = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 5590).toChar()
                                val zero: Byte = 0
                                method = MethodCache.load(
                                    id, length, tag, -1821441444, false, decodeBytes(zero, zero, zero),
                                    arrayOf<Class<*>?>(Any::class.java)
                                )
                            }
                            // Two helper calls on state give first, used to index table, and
                            // second, used to index both key and table.
                            first = (method as Method).invoke(null, state) as Int
                            var nextMethod = MethodCache.find(292433533)
                            if (nextMethod == null) {
                                val id = 4606 - Color.blue(0)
                                val length = 46 - View.resolveSizeAndState(0, 0, 0)
                                val tag = ((ViewConfiguration.getLongPressTimeout() shr 16) + 26522).toChar()
                                val zero: Byte = 0
                                nextMethod = MethodCache.load(
                                    id, length, tag, -72385977, false,
                                    decodeBytes(zero, zero, (zero.toInt() or 0x34).toByte()),
                                    arrayOf<Class<*>?>(Any::class.java)
                                )
                            }
                            second = (nextMethod as Method).invoke(null, state) as Int
                        } catch (e: Throwable) {
                            // Method.invoke wraps errors in InvocationTargetException, so
                            // rethrowing its cause surfaces the helper's own exception.
                            throw e.cause ?: e
                        }
                        // Cycles through the first four key chars, so key needs at least four
                        // chars once the data reaches four chars.
                        val mixedKey = key[state.index % 4].code * 32718
                        val tableChar = table[first]
                        try {
                            var method = MethodCache.find(-913819564)
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                method = MethodCache.load(
                                    404 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 42,
                                    (TextUtils.lastIndexOf("", '0', 0) + 17867).toChar(), 592014446, false, "",
                                    arrayOf<Class<*>?>(Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                )
                            }
                            (method as Method).invoke(null, state, mixedKey, tableChar.code)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Uses second as a direct key index, so the value it returns must stay
                        // below the key length.
                        val secondKey = key[second].code * 32718
                        val secondChar = table[first]
                        var decoded: Char
                        try {
                            var method = MethodCache.find(-140328202)
                            if (method == null) {
                                val scale = TypedValue.complexToFloat(0)
                                val id = 2470 - (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1)
                                val length = 43 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val tag = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                val zero: Byte = 0
                                method = MethodCache.load(
                                    id, length, tag, 493065932, false,
                                    decodeBytes(zero, zero, (zero.toInt() or 0x33).toByte()),
                                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                )
                            }
                            decoded = (method as Method).invoke(null, secondKey, secondChar.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Feeding the decoded char into table and state.value into key makes each
                        // later character depend on the ones before it.
                        table[second] = decoded
                        key[second] = state.value
                        val index = state.index
                        val dataChar = data[state.index]
                        // Every operand is widened to Long for the XORs; only the low 16 bits
                        // survive the final toInt().toChar().
                        result[index] = (key[second].code.toLong() xor dataChar.code.toLong()
                                xor (cipherLong xor mask)
                                xor (cipherInt.toLong() xor mask).toInt().toLong()
                                xor (cipherChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                        state.index++
                    }
                    // The method returns nothing, so the decoded text is handed back through the
                    // first slot of the caller's array.
                    out[0] = String(result)
                } catch (thrown: Throwable) {
                    // Any failure, including the unwrapped helper exceptions, is rethrown
                    // unchanged instead of being wrapped.
                    throw rethrow<Throwable>(thrown)
                }
            }
        }
    }
}
