/*
 * Models captured liveness media as Android Parcelable objects. An abstract base keeps private
 * backing state for duration, source, metadata and internal metadata, plus one counter shared
 * across the process. A parcelable data class describes a set of shots, taking its tag, source,
 * optional lossless source, extra tags, iat value, metadata, type and internal metadata through
 * its primary constructor. A secondary constructor builds the source from a local file path
 * instead. Its toString interleaves strings decoded at run time with each property's text in a
 * fixed order.
 */
package com.zenmebex.liveness.sdk.core.model

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Parcelable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.Expose
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import java.io.File

abstract class OzAbstractMedia : Parcelable {

    /**
     * Marked transient, so Java serialization skips it, and so does Gson with its default
     * exclusion of transient fields.
     */
    @Transient
    private var _duration: Float? = null

    private var _media: MediaSource? = null

    private var _metadata: Map<String, String> = emptyMap()

    @Expose
    @Transient
    private val _internalMetaData = InternalMetaData()

    companion object {
        // Held in the companion, so a single value is shared by every instance of every subclass
        // in the process.
        private var _counter = 0L
    }

    /**
     * Parcelize generates the parcel code from primary constructor properties only. Values set in
     * the class body are not written, and they are computed again when the object is rebuilt. As a
     * data class, equals, hashCode and copy use the same eight properties.
     */
    @Parcelize
    data class OzShotSet @JvmOverloads constructor(
        override val tag: OzMediaTag,
        override val mediaSource: MediaSource,
        override val losslessMedia: MediaSource? = null,
        override val additionalTags: List<String> = emptyList(),
        override val iat: Long? = null,
        override var metaData: Map<String, String> = emptyMap(),
        override val mediaType: MediaType = MediaType.SHOT_SET,
        override val internalMetaData: InternalMetaData = InternalMetaData()
    ) : OzAbstractMedia(), Parcelable {

        /**
         * Creates a shot set from the media file at [pathToMediaFile].
         *
         * @param ozMediaTag Tag of the media.
         * @param pathToMediaFile local path to the media file.
         * @param additionalTags User strings.
         * @param meta User key-value pairs.
         */
        @JvmOverloads
        constructor(
            ozMediaTag: OzMediaTag, pathToMediaFile: String,
            additionalTags: List<String> = emptyList(),
            meta: Map<String, String> = emptyMap()
        ) : this(
            tag = ozMediaTag,
            mediaSource = MediaSource.Companion.fromFile(File(pathToMediaFile)),
            losslessMedia = null,
            additionalTags = additionalTags,
            metaData = meta,
        )

        /**
         * Declared outside the primary constructor, so equals, hashCode and copy ignore it.
         * IgnoredOnParcel keeps it out of the parcel, and it is reassigned from nonSaved each time
         * an instance is built or unparceled.
         */
        @IgnoredOnParcel
        val archivePath: String = nonSaved

        // Field labels are kept encoded and decoded at run time.
        override fun toString(): String {
            // Each decoder call writes its result into slot 0 of a one-element array, and the
            // caller reads it back from there. The arguments mix constants with results of
            // platform calls.
            val out1 = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf("", "", 0) + 14,
                true,
                ExpandableListView.getPackedPositionChild(0L) + 284,
                "",
                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 7,
                out1
            )
            // The cast requires the decoder to have stored a non-null String; a null or another
            // type in the slot throws here.
            val part1 = (out1[0] as String).intern()
            val tagText = tag.toString()

            val out2 = arrayOfNulls<Any>(1)
            decodeString(
                13 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                true,
                278 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                "",
                11 - Color.alpha(0),
                out2
            )
            val part2 = (out2[0] as String).intern()
            val sourceText = mediaSource.toString()

            val out3 = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.getModifierMetaStateMask().toByte() + 17,
                false,
                282 - ExpandableListView.getPackedPositionGroup(0L),
                "",
                10 - android.os.Process.getElapsedCpuTime().compareTo(0L),
                out3
            )
            val part3 = (out3[0] as String).intern()
            // losslessMedia may be null, and calling toString on a nullable value then yields the
            // text "null" instead of throwing. The same applies to iat below.
            val losslessText = losslessMedia.toString()

            val out4 = arrayOfNulls<Any>(1)
            decodeString(
                android.os.Process.getElapsedCpuTime().compareTo(0L) + 16,
                true,
                (ViewConfiguration.getJumpTapTimeout() shr 16) + 281,
                "",
                TextUtils.getTrimmedLength("") + 17,
                out4
            )
            val part4 = (out4[0] as String).intern()
            val tagsText = additionalTags.toString()

            val maxVolume = AudioTrack.getMaxVolume()
            // Maps the sign of maxVolume to 1, 0 or -1 and subtracts it from 1, so a positive
            // maximum volume gives 0 and a zero maximum gives 1.
            val code5 = (1 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)).toShort()
            val length = PointF.length(0f, 0f)
            val out5 = arrayOfNulls<Any>(1)
            decodeKeyedString(
                code5,
                -1760225735 - (if (length > 0f) 1 else if (length == 0f) 0 else -1),
                -107 - ExpandableListView.getPackedPositionGroup(0L),
                (KeyEvent.getMaxKeyCode() shr 16) + 2083235060,
                TextUtils.indexOf("", "").toByte(),
                out5
            )
            val part5 = (out5[0] as String).intern()
            val iatText = iat.toString()

            val fraction = TypedValue.complexToFraction(0, 0f, 0f)
            val out6 = arrayOfNulls<Any>(1)
            decodeKeyedString(
                (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1).toShort(),
                -1760225735 - (ViewConfiguration.getEdgeSlop() shr 16),
                TextUtils.indexOf("", '0') - 106,
                2083235066 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                (android.os.Process.getElapsedCpuTime().compareTo(0L) - 1).toByte(),
                out6
            )
            val part6 = (out6[0] as String).intern()
            // metaData is a var, so replacing it after an instance is placed in a hash-based
            // collection changes its hashCode and can make the instance hard to find there.
            val metaText = metaData.toString()

            val out7 = arrayOfNulls<Any>(1)
            decodeKeyedString(
                Color.red(0).toShort(),
                -1760225735 - ExpandableListView.getPackedPositionType(0L),
                -107 - ExpandableListView.getPackedPositionType(0L),
                View.MeasureSpec.getSize(0) + 2083235077,
                TextUtils.getCapsMode("", 0, 0).toByte(),
                out7
            )
            val part7 = (out7[0] as String).intern()
            val typeText = mediaType.toString()

            val out8 = arrayOfNulls<Any>(1)
            decodeKeyedString(
                KeyEvent.getDeadChar(0, 0).toShort(),
                -1760225735 - View.combineMeasuredStates(0, 0),
                -108 - MotionEvent.axisFromString(""),
                KeyEvent.getModifierMetaStateMask().toByte() + 2083235090,
                (ViewConfiguration.getFadingEdgeLength() shr 16).toByte(),
                out8
            )
            // Parts are joined in a fixed order: a decoded part, then tag, source, lossless
            // source, extra tags, iat, metadata and media type, ending with internalMetaData's own
            // toString. The trailing empty string does not change the result.
            return part1 + tagText + part2 + sourceText + part3 + losslessText + part4 + tagsText + part5 +
                    iatText + part6 + metaText + part7 + typeText + (out8[0] as String).intern() +
                    internalMetaData + ""
        }
    }
}
