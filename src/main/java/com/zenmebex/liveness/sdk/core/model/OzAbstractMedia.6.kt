/*
 * Describes a parcelable media item for the SDK, with one document-photo subtype that carries a
 * tag, a named source, deprecated extra tags and metadata, and a media type. OzDocumentPhoto fills
 * in the abstract members from its constructor and implements Parcelable, equality, hashing and
 * text output over those same fields. Its writeToParcel fixes a field order that any reader of the
 * parcel has to follow. Its companion keeps shared static state that toString and the other
 * members update or read.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.Expose
import com.zenmebex.internal.InstantModeSettings
import com.zenmebex.internal.OzMediaSource
import com.zenmebex.internal.OzMediaType

/**
 * Subclasses must supply mediaSource and losslessMedia, while tag, mediaType and the deprecated
 * members keep the defaults shown unless they are overridden.
 */
abstract class OzAbstractMedia() : Parcelable {
    internal abstract val mediaSource: OzMediaSource

    /**
     * Only the getter carries the deprecation, so subclasses can still override the property.
     */
    @get:Deprecated("")
    open val additionalTags: List<String> = emptyList()

    @get:Deprecated("")
    open var metaData: Map<String, String> = emptyMap()

    internal open val mediaType: OzMediaType = OzMediaType.DEFAULT

    internal abstract val losslessMedia: OzMediaSource?

    open var tag: OzMediaTag? = null

    /**
     * Marked transient, so Java serialization and Gson's default field rules skip it, unlike
     * analysisId below.
     */
    @Transient
    internal var folderId: String? = null

    @Transient
    internal var folderMeta: Float? = null
    internal var analysisId: Long? = null

    @Expose
    @Transient
    val instantModeSettings = InstantModeSettings()

    companion object {
        private var decodeKey: Long = 0
        private var decodeSeed: Long = 0
        private var stateCounter: Int = 0
        private var stateFlag: Int = 0
    }

    class OzDocumentPhoto @JvmOverloads constructor(
        tag: OzMediaTag,
        name: String,
        additionalTags: List<String> = emptyList(),
        metaData: Map<String, String> = emptyMap(),
    ) : OzAbstractMedia(), Parcelable {

        /**
         * The constructor requires a non-null tag, but the property is nullable and mutable, so a
         * later null is possible, and hashCode and writeToParcel handle it.
         */
        override var tag: OzMediaTag? = tag
        internal override val mediaSource: OzMediaSource = OzMediaSource(name)
        override val additionalTags: List<String> = additionalTags
        override var metaData: Map<String, String> = metaData
        internal override val mediaType: OzMediaType = OzMediaType.DEFAULT

        /**
         * Always null for this final class, so writeToParcel always writes the 0 marker and
         * hashCode always takes the fallback for this field.
         */
        internal override val losslessMedia: OzMediaSource? = null

        /**
         * Builds its text by putting a fixed piece before each field's text; each piece comes from
         * decodeChars or decodeBytes through a one-element output array and is interned.
         */
        override fun toString(): String {
            val zero = 2 % 2
            val tagKey = TextUtils.getOffsetBefore("", 0).toChar()
            val tagOffset = ExpandableListView.getPackedPositionChild(0L) + 1
            val tagOut = arrayOfNulls<Any>(1)
            decodeChars(tagKey, "", "", "", tagOffset, tagOut)
            val beforeTag = (tagOut[0] as String).intern()
            val tagText = tag.toString()
            val sourceFloat = TypedValue.complexToFloat(0)
            // complexToFloat(0) gives 0, so the sign term is 0 and the length stays 14; a positive
            // result would lower it to 13.
            val sourceLength = 14 - (if (sourceFloat > 0.0f) 1 else if (sourceFloat == 0.0f) 0 else -1)
            val sourceKey = (android.os.Process.getGidForName("") + 26).toByte()
            val sourceOut = arrayOfNulls<Any>(1)
            decodeBytes(sourceLength, "", sourceKey, sourceOut)
            val beforeSource = (sourceOut[0] as String).intern()
            val sourceText = mediaSource.toString()
            val losslessLength = TextUtils.indexOf("", '0') + 17
            val losslessKey = ((ViewConfiguration.getScrollBarSize() shr 8) + 22).toByte()
            val losslessOut = arrayOfNulls<Any>(1)
            decodeBytes(losslessLength, "", losslessKey, losslessOut)
            val beforeLossless = (losslessOut[0] as String).intern()
            val losslessText = losslessMedia.toString()
            val additionalTagsFloat = TypedValue.complexToFloat(0)
            val additionalTagsLength =
                17 - (if (additionalTagsFloat > 0.0f) 1 else if (additionalTagsFloat == 0.0f) 0 else -1)
            val threadTime = SystemClock.currentThreadTimeMillis()
            // currentThreadTimeMillis is not negative, so both tests fail, the term is 1 and the
            // key is 108.
            val additionalTagsKey =
                (109 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toByte()
            val additionalTagsOut = arrayOfNulls<Any>(1)
            decodeBytes(additionalTagsLength, "", additionalTagsKey, additionalTagsOut)
            val beforeAdditionalTags = (additionalTagsOut[0] as String).intern()
            val additionalTagsText = additionalTags.toString()
            val metaDataKey = Color.red(0).toChar()
            val metaDataOffset = 386604446 - Color.rgb(0, 0, 0)
            val metaDataOut = arrayOfNulls<Any>(1)
            decodeChars(metaDataKey, "", "", "", metaDataOffset, metaDataOut)
            val beforeMetaData = (metaDataOut[0] as String).intern()
            val metaDataText = metaData.toString()
            val mediaTypeKey = (ImageFormat.getBitsPerPixel(0) + 1).toChar()
            val mediaTypeOffset = TextUtils.indexOf("", "", 0, 0)
            val mediaTypeOut = arrayOfNulls<Any>(1)
            decodeChars(mediaTypeKey, "", "", "", mediaTypeOffset, mediaTypeOut)
            val result = beforeTag + tagText + beforeSource + sourceText + beforeLossless + losslessText +
                    beforeAdditionalTags + additionalTagsText + beforeMetaData + metaDataText +
                    (mediaTypeOut[0] as String).intern() + mediaType + ""
            val step = flowCounter + 69
            flowState = step % 128
            val parity = step % 2
            return result
        }

        /**
         * Uses the usual multiply-by-31 chain over the same six fields that equals compares, with
         * 0 standing in for a null tag or null lossless source.
         */
        override fun hashCode(): Int {
            val zero = 2 % 2
            val step = flowCounter + 117
            flowState = step % 128
            val parity = step % 2
            val currentTag = tag
            val fallback = 0
            val tagHash: Int
            if (currentTag == null) {
                val nullStep = flowCounter + 61
                flowState = nullStep % 128
                val nullParity = nullStep % 2
                tagHash = 0
            } else {
                tagHash = tag!!.hashCode()
            }
            // Worked case: if every field hashes to 0 except mediaType, which hashes to 5, each
            // earlier product stays 0 and the result is 5.
            return ((((tagHash * 31 + mediaSource.hashCode()) * 31 +
                    (if (losslessMedia != null) losslessMedia.hashCode() else fallback)) * 31 +
                    additionalTags.hashCode()) * 31 + metaData.hashCode()) * 31 +
                    mediaType.hashCode()
        }

        /**
         * Field checks run in the same order as hashCode and stop at the first difference; only
         * another OzDocumentPhoto can compare equal.
         */
        override fun equals(other: Any?): Boolean {
            val zero = 2 % 2
            val step = flowCounter + 117
            flowState = step % 128
            if (this === other) return true
            if (other !is OzAbstractMedia.OzDocumentPhoto) return false

            // Compares the tags by reference, unlike mediaSource and the collections, which use
            // structural equality.
            if (tag !== other.tag) {
                val tagStep = flowCounter + 55
                flowState = tagStep % 128
                return false
            }
            if (mediaSource != other.mediaSource) return false
            if (losslessMedia != other.losslessMedia) {
                val losslessStep = flowCounter + 25
                flowState = losslessStep % 128
                val losslessParity = losslessStep % 2
                return false
            }
            if (additionalTags != other.additionalTags) return false
            if (metaData != other.metaData) return false

            return mediaType === other.mediaType
        }

        /**
         * Returns 0 because no file descriptors are written to the parcel.
         */
        override fun describeContents(): Int {
            val zero = 2 % 2
            val counter = flowCounter
            val firstStep = counter + 67
            flowState = firstStep % 128
            val firstParity = firstStep % 2
            val secondStep = counter + 5
            flowState = secondStep % 128
            val secondParity = secondStep % 2
            return 0
        }

        /**
         * Writes fields in a fixed order: a presence int and the tag name, the source, a presence
         * int and the lossless source, the tag list, the map size and then key-value pairs, and
         * last the media type name. A reader must take them in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val zero = 2 % 2
            val step = flowState + 113
            flowCounter = step % 128
            val parity = step % 2
            val currentTag = tag
            // The 0 or 1 marker lets a reader tell whether a tag name follows, since a null tag
            // writes nothing else.
            if (currentTag == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeString(currentTag.name)
                val tagStep = flowState + 115
                flowCounter = tagStep % 128
                val tagParity = tagStep % 2
            }
            mediaSource.writeToParcel(parcel, flags)

            val currentLossless = losslessMedia
            if (currentLossless == null) {
                val losslessStep = flowState + 53
                flowCounter = losslessStep % 128
                val losslessParity = losslessStep % 2
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                currentLossless.writeToParcel(parcel, flags)
            }

            parcel.writeStringList(additionalTags)

            val map = metaData
            // The size goes first so a reader knows how many key and value strings to read back.
            parcel.writeInt(map.size)
            val iterator = map.entries.iterator()
            val mapStep = flowCounter + 119
            flowState = mapStep % 128
            val mapParity = mapStep % 2
            while (iterator.hasNext()) {
                val entryStep = flowState + 73
                flowCounter = entryStep % 128
                val entryParity = entryStep % 2
                val entry = iterator.next()
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
            // Stored by enum name, so renaming a constant changes what gets written.
            parcel.writeString(mediaType.name)
        }

        /**
         * The table and char fields start empty and get their values only from initTable and
         * initDecodeKeys, so those must run before anything that reads them.
         */
        companion object {
            private var tableBytes: ByteArray? = null
            private var tableShift: Int = 0
            private var charKey: Long = 0
            private var charFirst: Char = '\u0000'
            private var charOffset: Int = 0
            private var charSecond: Char = '\u0000'
            private var charTable: CharArray? = null

            // Counters updated on every call; they drive the branches above.
            private var flowCounter: Int = 0
            private var flowState: Int = 0

            /**
             * Sets the char key, offset, both marker chars and an empty char table in one step.
             */
            @JvmStatic
            internal fun initDecodeKeys() {
                charKey = -3308918158072343438L
                charOffset = 1967264882
                charFirst = '\u93c5'
                charTable = charArrayOf()
                charSecond = '\u1344'
            }

            // Builds a string from the byte table, one running value per character.
            @JvmStatic
            private fun decodeTableString(start: Byte, length: Byte, seed: Byte): String {
                val last = length * 3
                var index = 4 - start * 4
                val table = tableBytes
                var value = 117 - seed
                val result = ByteArray(last + 1)
                var position = -1
                // With no table the starting value is moved by the index, and index also advances
                // past the first slot.
                if (table == null) {
                    value = index++ + -value
                }
                while (true) {
                    position++
                    result[position] = value.toByte()
                    if (position == last) {
                        // Each byte is read as a char code of the platform string constructor,
                        // using 0 as its high byte.
                        return java.lang.String(result, 0).toString()
                    }
                    val next = table!![index]
                    index++
                    value += -next
                }
            }

            /**
             * Sets the byte table to an empty array and the shift to 88, so decodeTableString can
             * run only where it needs no table bytes.
             */
            @JvmStatic
            internal fun initTable() {
                tableBytes = byteArrayOf()
                tableShift = 88
            }

            /**
             * T is erased at runtime, so the cast does no check and any Throwable, checked or not,
             * is thrown unchanged. The RuntimeException return type is never actually returned and
             * only lets callers write throw rethrow(e).
             */
            @Suppress("UNCHECKED_CAST")
            @JvmStatic
            private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException {
                throw thrown as T
            }
        }
    }
}
