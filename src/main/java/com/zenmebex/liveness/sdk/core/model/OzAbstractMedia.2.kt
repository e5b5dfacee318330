/*
 * Models captured media (video, shot set and document photo) as a sealed Parcelable hierarchy and
 * derives further media from it. Each subclass supplies its own main source and an optional
 * lossless source. The base-class copy helpers dispatch on the concrete type, so any new subclass
 * must be added to each when. extractLosslessFrame(config) reads a flag from metaData, combines it
 * with config switches, and passes the result to the two-flag overload, which wraps the lossless
 * source in a new OzDocumentPhoto.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Build
import android.os.Parcelable
import android.util.Base64
import com.google.gson.annotations.Expose
import com.zenmebex.internal.InternalMetadata
import com.zenmebex.internal.MediaSet
import com.zenmebex.internal.MediaSource
import com.zenmebex.liveness.sdk.customization.OzConfig
import kotlinx.parcelize.Parcelize

sealed class OzAbstractMedia() : Parcelable {

    /**
     * Gson skips transient fields, and Parcelize only writes constructor properties, so this value
     * lives only in memory; copyWithMetadata carries it across by hand because data-class copy
     * cannot see this private base field.
     */
    @Transient
    private var folderId: String? = null

    open val additionalTags: List<String> = emptyList()

    open var metaData: Map<String, String> = emptyMap()

    protected open val mediaSet: MediaSet = MediaSet.DEFAULT

    internal abstract val mediaSource: MediaSource

    internal abstract fun getLosslessMedia(): MediaSource?

    @Expose
    @Transient
    open val instantModeState: InternalMetadata = InternalMetadata()

    /**
     * OzDocumentPhoto has no instantModeState parameter, so it comes back unchanged. In
     * copyWithMetadata below, the map + lets additionalMetadata win on duplicate keys, so {a=1} +
     * {a=2} gives {a=2}.
     */
    internal fun copyWithInternalMetadata(internalMetadata: InternalMetadata) =
        when (this) {
            is OzVideo -> this.copy(instantModeState = internalMetadata)
            is OzShotSet -> this.copy(instantModeState = internalMetadata)
            is OzDocumentPhoto -> this
        }

    /**
     * Returns a copy of [OzAbstractMedia] with additional metadata.
     */
    internal fun copyWithMetadata(additionalMetadata: Map<String, String>) =
        when (this) {
            is OzVideo -> this.copy(metaData = metaData + additionalMetadata)
            is OzShotSet -> this.copy(metaData = metaData + additionalMetadata)
            is OzDocumentPhoto -> this.copy(metaData = metaData + additionalMetadata)
        }.also { it.folderId = this.folderId }

    /**
     * Returns null when there is no lossless source. Otherwise the payload is that source. With
     * addMetadataIsUsed, one entry is added whose value is Base64 of a decoded prefix followed by
     * Build.MODEL; NO_WRAP keeps it on one line.
     */
    internal fun extractLosslessFrame(addMetadataIsUsed: Boolean = true, sendMediaTag: Boolean = true): OzAbstractMedia? =
        this.getLosslessMedia()?.let {
            // String constants are stored encoded; the decoder writes the result into the passed array
            val additionalMetadata = if (addMetadataIsUsed) {
                mapOf(
                    (arrayOfNulls<Any>(1).also { out -> decodeString("", 1, out) }[0] as String).intern() to String(
                        Base64.encode(
                            (arrayOfNulls<Any>(1).also { out -> decodeCharString("", 31013, out) }[0] as String)
                                .intern().plus(Build.MODEL).toByteArray(),
                            Base64.NO_WRAP
                        )
                    )
                )
            } else emptyMap()
            // With sendMediaTag false, the photo gets no analyses tag and only the inherited
            // additionalTags.
            val mediaTag = if (sendMediaTag) {
                OzMediaTag.PhotoSelfie
            } else null
            // The if-expression is the right operand of +, so the decoded tag is appended after
            // the inherited tags rather than replacing them.
            val mediaTags = additionalTags + if (sendMediaTag) listOf(
                (arrayOfNulls<Any>(1).also { out -> decodeString("", 1, out) }[0] as String).intern()
            ) else emptyList()

            // The new photo keeps the default mediaSet and has no lossless source of its own, so
            // extracting again from it yields null.
            OzDocumentPhoto(
                analyses = mediaTag,
                payload = this.getLosslessMedia()!!,
                additionalTags = mediaTags,
                metaData = this.metaData + additionalMetadata,
            )

        }

    internal fun extractLosslessFrame(config: OzConfig): List<OzAbstractMedia> {
        // A missing key falls back to a decoded default. toBoolean is true only for "true" in any
        // case, so every other value counts as false.
        val flag = metaData[(arrayOfNulls<Any>(1).also { out -> decodeString("", 1, out) }[0] as String).intern()]
            ?: (arrayOfNulls<Any>(1).also { out -> decodeString("", 1, out) }[0] as String).intern()
        val fromOriginal = flag.toBoolean()
        val media = extractLosslessFrame(
            fromOriginal || config.losslessFrameSendingDataForAnalysisEnabled,
            config.losslessFrameSendingMediaTagEnabled
        )
        // Example: with the flag false and sendLosslessFrame false, the list is empty even when a
        // frame exists; with the flag true, the frame is returned with its metadata whatever the
        // config says.
        return listOfNotNull(if (fromOriginal || config.sendLosslessFrame) media else null)
    }

    @Parcelize
    data class OzVideo internal constructor(
        val analyses: OzMediaTag?,
        val payload: MediaSource,
        val lossless: MediaSource?,
        private val bestShotPayload: MediaSource?,
        val mediaUrl: String,
        override val additionalTags: List<String> = mutableListOf(),
        override val mediaSet: MediaSet = MediaSet.DEFAULT,
        val folderMeta: Long? = null,
        override var metaData: Map<String, String>,
        override val instantModeState: InternalMetadata = InternalMetadata()
    ) : OzAbstractMedia() {

        /**
         * A video reports its payload as the source, so copies made with a new payload change this
         * too.
         */
        override val mediaSource: MediaSource
            get() = payload

        fun getBestShotPayload(): MediaSource? {
            return bestShotPayload
        }

        override fun getLosslessMedia(): MediaSource? {
            return lossless
        }

    }

    @Parcelize
    data class OzShotSet internal constructor(
        val shots: List<MediaSource>,
        val lossless: MediaSource?,
        val bestShotPayload: MediaSource?,
        val mediaUrl: String,
        override val additionalTags: List<String> = mutableListOf(),
        override var metaData: Map<String, String>,
        override val mediaSet: MediaSet = MediaSet.DEFAULT,
        override val instantModeState: InternalMetadata = InternalMetadata()
    ) : OzAbstractMedia() {

        /**
         * A shot set reports a fixed upload source rather than any of its shots.
         */
        override val mediaSource: MediaSource
            get() = MediaSource.THIRD_PARTY_UPLOAD

        override fun getLosslessMedia(): MediaSource? {
            return lossless
        }

    }

    @Parcelize
    data class OzDocumentPhoto internal constructor(
        val analyses: OzMediaTag?,
        val payload: MediaSource,
        val lossless: MediaSource? = null,
        override val additionalTags: List<String> = mutableListOf(),
        override var metaData: Map<String, String>,
        override val mediaSet: MediaSet = MediaSet.DEFAULT
    ) : OzAbstractMedia() {

        override val mediaSource: MediaSource
            get() = payload

        override fun getLosslessMedia(): MediaSource? = lossless

    }

    companion object {
        /**
         * Builds a shot set with no lossless or best-shot source, an empty URL, empty metadata and
         * default tags and media set.
         */
        @JvmStatic
        fun packShotSet(tag: OzMediaTag, shots: List<MediaSource>): OzShotSet =
            OzShotSet(shots, null, null, "", metaData = emptyMap())
    }
}
