/*
 * Models captured media as a sealed family of three parcelable data classes (OzVideo,
 * OzDocumentPhoto and OzShotSet), each wrapping a MediaSource and optionally a lossless frame. The
 * base class reads shared fields through overridable properties, derives names, files and image
 * paths from the sources, and builds copies with merged metadata or a document photo made from the
 * lossless frame. Each subclass writes itself to a Parcel in a fixed order, and its CREATOR must
 * read the values back in exactly that order. The companion holds that Parcel layout and two
 * string decoders that resolve their per-character steps reflectively through MethodCache. Most
 * accessors also step the shared stateA/stateB counters modulo 128.
 */
package com.zenmebex.liveness.sdk.core.model

import android.media.AudioTrack
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.Expose
import com.zenmebex.internal.CharDecodeState
import com.zenmebex.internal.IntSource
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.LongDecodeState
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType
import com.zenmebex.internal.MethodCache
import java.io.File
import java.lang.reflect.Method

/**
 * Because the class is sealed, every `when (this)` below covers exactly OzVideo, OzDocumentPhoto
 * and OzShotSet, and needs no else branch.
 */
sealed class OzAbstractMedia : Parcelable {

    /**
     * Declared in the class body and not in any constructor, so data-class copy() and the Parcel
     * layouts never carry it; copyWithMetadata sets it on the copy by hand.
     */
    @Transient
    var folderId: String? = null

    /**
     * Each subclass supplies this from its primary constructor; mediaName, videoPath, photoPath,
     * archivePath and validate all start from it.
     */
    internal abstract val mediaSource: MediaSource

    /**
     * Returns the backing field; subclasses override it with their constructor value. Like most
     * accessors here, it also moves the shared counters. For example, with stateA at 0 a read sets
     * stateB to 57 and then stateA to (57 + 7) % 128 = 64.
     */
    open val tag: OzMediaTag? = null
        get() {
            val i1 = stateA + 57
            stateB = i1 % 128
            val i2 = stateB
            val value = field
            val i4 = i2 + 7
            stateA = i4 % 128
            return value
        }

    /**
     * Free-form tags; extractLosslessFrame appends one to these when it builds a document photo.
     */
    open val additionalTags: List<String> = emptyList()
        get() {
            val i1 = stateB + 125
            stateA = i1 % 128
            val i2 = stateA
            val value = field
            val i4 = i2 + 17
            stateB = i4 % 128
            return value
        }

    /**
     * Only OzVideo and OzShotSet override this, so an OzDocumentPhoto always reports null. In the
     * Parcel layout it travels as a 0/1 flag followed by a long.
     */
    open val iat: Long? = null
        get() {
            val i1 = stateB + 95
            stateA = i1 % 128
            val i2 = i1 % 2
            val value = field
            if (i2 != 0) {
                14 / 0
            }
            return value
        }

    /**
     * Subclasses override it as a constructor var. Both copy helpers merge into it with Map plus,
     * where the right-hand map wins on a duplicate key.
     */
    open var metaData: Map<String, String> = emptyMap()
        get() {
            val i1 = stateA + 11
            stateB = i1 % 128
            if (i1 % 2 == 0) {
                throw NullPointerException()
            }
            return field
        }
        set(value) {
            val i1 = stateA + 41
            stateB = i1 % 128
            if (i1 % 2 == 0) {
                field = value
                throw NullPointerException()
            }
            field = value
            val i2 = stateB + 101
            stateA = i2 % 128
        }

    /**
     * Each subclass overrides the default with its own value (VIDEO, DOCUMENT or SHOT_SET). It is
     * parcelled by enum name and read back with valueOf, so renaming an enum constant breaks any
     * Parcel written before the rename.
     */
    internal open val mediaType: MediaType = MediaType.VIDEO
        get() {
            val counter = stateB
            val i1 = counter + 59
            stateA = i1 % 128
            val value = field
            val i3 = counter + 55
            stateA = i3 % 128
            if (i3 % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Null means no lossless frame. In that case getLosslessFrameData, getLosslessFramePath,
     * getLosslessFrameName and extractLosslessFrame all return null.
     */
    internal open val losslessMedia: MediaSource? = null
        get() {
            val i1 = stateB + 53
            var i2 = i1 % 128
            stateA = i2
            val value: MediaSource?
            if (i1 % 2 != 0) {
                value = field
                40 / 0
            } else {
                value = field
            }
            i2 += 25
            stateB = i2 % 128
            if (i2 % 2 == 0) {
                throw NullPointerException()
            }
            return value
        }

    /**
     * Not a constructor parameter, so it is lost on copy() and not written to any Parcel.
     */
    @Transient
    internal var onDeviceConfidenceScore: Float? = null
        get() {
            val counter = stateA
            val i1 = counter + 75
            stateB = i1 % 128
            val value = field
            val i3 = counter + 53
            stateB = i3 % 128
            return value
        }
        set(value) {
            var counter = stateA
            val i1 = counter + 75
            stateB = i1 % 128
            val i2 = i1 % 2
            field = value
            if (i2 == 0) {
                throw NullPointerException()
            }
            counter += 11
            stateB = counter % 128
        }

    @Transient
    private var mediaNameOverride: String? = null

    /**
     * Java-facing pair over mediaNameOverride. A non-null value set here replaces the name that
     * mediaName would derive from the path.
     */
    internal var overrideMediaName: String?
        get() {
            val i1 = stateA + 103
            stateB = i1 % 128
            val i2 = stateB
            val value = mediaNameOverride
            val i4 = i2 + 121
            stateA = i4 % 128
            return value
        }
        set(value) {
            val counter = stateB
            val i1 = counter + 15
            stateA = i1 % 128
            mediaNameOverride = value
            val i3 = counter + 15
            stateA = i3 % 128
        }

    /**
     * OzDocumentPhoto does not override this, so it keeps a fresh default instance; that instance
     * is also not part of its Parcel layout.
     */
    @field:Expose
    @Transient
    internal open val internalMetaData: InternalMetaData = InternalMetaData()
        get() {
            val i1 = stateA + 85
            stateB = i1 % 128
            val i2 = stateB
            val value = field
            val i4 = i2 + 77
            stateA = i4 % 128
            if (i4 % 2 != 0) {
                1 / 0
            }
            return value
        }

    /**
     * The result is a plain type check against OzVideo.
     */
    internal fun isVideo(): Boolean {
        val i1 = stateA + 101
        stateB = i1 % 128
        val i2 = i1 % 2
        val result = this is OzVideo
        if (i2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Returns the lossless source's data, or null when there is no lossless frame.
     */
    fun getLosslessFrameData(): ByteArray? {
        val media = losslessMedia
        if (media != null) {
            val i1 = stateB + 29
            stateA = i1 % 128
            if (i1 % 2 != 0) {
                media.data
                throw NullPointerException()
            }
            return media.data
        }
        val i1 = stateA + 3
        stateB = i1 % 128
        return null
    }

    /**
     * Reads filePath from the lossless source; this is a different property from the path that
     * getLosslessFrameName splits.
     */
    fun getLosslessFramePath(): String? {
        val media = losslessMedia
        if (media != null) {
            val i1 = stateA + 39
            stateB = i1 % 128
            val i2 = i1 % 2
            val path = media.filePath
            if (i2 == 0) {
                1 / 0
            }
            return path
        }
        val i1 = stateA + 109
        stateB = i1 % 128
        return null
    }

    /**
     * Returns the last path segment of the lossless source. For "/tmp/a/frame.jpg" it returns
     * "frame.jpg", and for a path with no '/' it returns the whole string. It returns null when
     * there is no lossless media or its path is null.
     */
    fun getLosslessFrameName(): String? {
        val media = losslessMedia
        if (media != null) {
            val path: String? = media.path
            if (path != null) {
                val i1 = stateA + 65
                stateB = i1 % 128
                val name = path.substringAfterLast('/')
                val i3 = stateA + 41
                stateB = i3 % 128
                return name
            }
        }
        return null
    }

    /**
     * Prefers the override and otherwise takes the text after the last '/' of mediaSource.path.
     * For example, "/data/v/clip.mp4" gives "clip.mp4". Setting overrideMediaName to null restores
     * the derived name.
     */
    internal val mediaName: String
        get() {
            var name = mediaNameOverride
            if (name == null) {
                val i1 = stateA + 5
                stateB = i1 % 128
                name = mediaSource.path.substringAfterLast('/')
            }
            val i1 = stateA + 85
            stateB = i1 % 128
            if (i1 % 2 == 0) {
                throw NullPointerException()
            }
            return name
        }

    /**
     * An OzVideo uses preferredMediaPath when it is set and otherwise its videoPath. Through the
     * secondary constructor preferredMediaPath is mediaPath ?: videoPath, so it is never null
     * there.
     */
    fun getMediaFile(): File {
        return when (this) {
            is OzVideo -> File(this.preferredMediaPath ?: this.videoPath)
            is OzDocumentPhoto -> File(this.photoPath)
            is OzShotSet -> File(this.archivePath)
        }
    }

    /**
     * Document photos yield photoPath, videos yield the best-shot source's filePath (null without
     * a best shot), and shot sets always yield null.
     */
    val imagePath: String?
        get() {
            if (this !is OzVideo) {
                if (this is OzDocumentPhoto) {
                    val i1 = stateA + 99
                    stateB = i1 % 128
                    if (i1 % 2 == 0) {
                        (this as OzDocumentPhoto).photoPath
                        throw NullPointerException()
                    }
                    return (this as OzDocumentPhoto).photoPath
                }
                val i1 = stateB + 5
                stateA = i1 % 128
                return null
            }
            val i1 = stateB + 47
            stateA = i1 % 128
            if (i1 % 2 != 0) {
                (this as OzVideo).bestShotMedia
                throw NullPointerException()
            }
            val media = (this as OzVideo).bestShotMedia
            if (media != null) {
                return media.filePath
            }
            return null
        }

    /**
     * Passes mediaSource in a one-element array to MediaSource.dispatch, together with fixed
     * numbers and four IntSource.next() values, and casts the result to Boolean. Kotlin evaluates
     * arguments left to right, so the four values are drawn in the order first, second, third
     * argument, last argument.
     */
    fun validate(): Boolean {
        val i1 = stateA + 109
        stateB = i1 % 128
        val args = arrayOf<Any?>(mediaSource)
        val first = IntSource.next()
        val second = IntSource.next()
        val result = MediaSource.dispatch(
            -1456502616, first,
            IntSource.next(), 1456502617, second, args, IntSource.next()
        ) as Boolean
        val i3 = stateB + 83
        stateA = i3 % 128
        return result
    }

    /**
     * Videos and shot sets get a copy carrying the new InternalMetaData. A document photo has no
     * such constructor parameter, so it is returned as is.
     */
    internal fun copyWithInternalMetadata(internalMetadata: InternalMetaData) =
        when (this) {
            is OzVideo -> this.copy(internalMetaData = internalMetadata)
            is OzShotSet -> this.copy(internalMetaData = internalMetadata)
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
     * Returns null when there is no lossless source. Otherwise it wraps that source in a new
     * OzDocumentPhoto whose photoPath is the lossless path. The two flags decide whether the extra
     * metadata entry and the extra tag are added.
     */
    internal fun extractLosslessFrame(addMetadataIsUsed: Boolean = true, sendMediaTag: Boolean = true): OzAbstractMedia? =
        this.losslessMedia?.let {
            // String constants are stored encoded; the decoder writes the result into the passed array
            val additionalMetadata = if (addMetadataIsUsed) {
                // Adds a single entry whose key is a decoded constant. Its value is a decoded
                // prefix joined with Build.MODEL, Base64-encoded with NO_WRAP so it holds no line
                // breaks.
                mapOf(
                    (arrayOfNulls<Any>(1).also { out -> decodeShifted("", 1, out) }[0] as String).intern() to String(
                        Base64.encode(
                            (arrayOfNulls<Any>(1).also { out -> decodeLongs("", 31013, out) }[0] as String)
                                .intern().plus(Build.MODEL).toByteArray(),
                            Base64.NO_WRAP
                        )
                    )
                )
            } else emptyMap()
            // With sendMediaTag false the new photo has a null tag, which OzDocumentPhoto's
            // nullable tag allows.
            val mediaTag = if (sendMediaTag) {
                OzMediaTag.PhotoSelfie
            } else null
            // Keeps this media's tags and adds one decoded tag at the end only when sendMediaTag
            // is true.
            val mediaTags = additionalTags + if (sendMediaTag) listOf(
                (arrayOfNulls<Any>(1).also { out -> decodeShifted("", 1, out) }[0] as String).intern()
            ) else emptyList()

            // No losslessMedia is passed, so the resulting photo itself has no lossless frame. Its
            // metadata is this media's map merged with the extra entry.
            OzDocumentPhoto(
                tag = mediaTag,
                mediaSource = it,
                additionalTags = mediaTags,
                metaData = this.metaData + additionalMetadata,
            )

        }

    /**
     * Its primary constructor takes sources directly. The secondary constructor builds them from
     * file paths.
     */
    data class OzVideo @JvmOverloads constructor(
        override val tag: OzMediaTag,
        override val mediaSource: MediaSource,
        override val losslessMedia: MediaSource? = null,
        internal val bestShotMedia: MediaSource? = null,
        val preferredMediaPath: String? = null,
        override val additionalTags: List<String> = listOf(),
        override val mediaType: MediaType = MediaType.VIDEO,
        override val iat: Long? = null,
        override var metaData: Map<String, String> = emptyMap(),
        override val internalMetaData: InternalMetaData = InternalMetaData()
    ) : OzAbstractMedia(), Parcelable {

        /**
         * Wraps videoPath and previewPath in MediaSource.fromFile. The preview becomes
         * bestShotMedia, losslessMedia is null, and preferredMediaPath falls back to videoPath.
         */
        constructor(
            tag: OzMediaTag,
            videoPath: String,
            previewPath: String? = null,
            mediaPath: String? = null,
            additionalTags: List<String> = listOf(),
            metaData: Map<String, String> = emptyMap()
        ) : this(
            tag,
            MediaSource.fromFile(File(videoPath)),
            null,
            previewPath?.let { MediaSource.fromFile(File(it)) },
            mediaPath ?: videoPath,
            additionalTags,
            metaData = metaData
        )

        /**
         * Computed once at construction, so it reflects mediaSource.path at that time.
         */
        val videoPath: String = mediaSource.path

        val bestShotData: ByteArray? get() = bestShotMedia?.data

        val bestShotPath: String? get() = bestShotMedia?.filePath

        /**
         * Java callers see this as getBestShotMedia() returning a document photo, while Kotlin
         * code reads the internal MediaSource under the same name. The photo reuses the video's
         * tag.
         */
        @get:JvmName("getBestShotMedia")
        val bestShotMediaDocument: OzDocumentPhoto?
            get() = bestShotMedia?.let { bestShot -> OzDocumentPhoto(tag, bestShot) }

        override fun describeContents(): Int = 0

        /**
         * The write order is: tag name, mediaSource, optional lossless, optional best shot,
         * preferredMediaPath, then the common block. CREATOR reads exactly this order, so both
         * must change together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tag.name)
            mediaSource.writeToParcel(parcel, flags)
            parcel.writeOptional(losslessMedia, flags)
            parcel.writeOptional(bestShotMedia, flags)
            parcel.writeString(preferredMediaPath)
            parcel.writeCommon(additionalTags, mediaType, iat, metaData, internalMetaData, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OzVideo> {
                // The arguments are positional and follow the primary constructor's order. The !!
                // on the tag and on the type name throws if either was written as null.
                override fun createFromParcel(parcel: Parcel) = OzVideo(
                    OzMediaTag.valueOf(parcel.readString()!!),
                    MediaSource.CREATOR.createFromParcel(parcel),
                    parcel.readOptional(),
                    parcel.readOptional(),
                    parcel.readString(),
                    parcel.createStringArrayList()!!,
                    MediaType.valueOf(parcel.readString()!!),
                    parcel.readOptionalLong(),
                    parcel.readStringMap(),
                    InternalMetaData.CREATOR.createFromParcel(parcel)
                )

                // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
                override fun newArray(size: Int): Array<OzVideo?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Media holding a document photo.
     */
    data class OzDocumentPhoto @JvmOverloads constructor(
        override val tag: OzMediaTag?,
        override val mediaSource: MediaSource,
        override val losslessMedia: MediaSource? = null,
        override val additionalTags: List<String> = emptyList(),
        override var metaData: Map<String, String> = emptyMap(),
        override val mediaType: MediaType = MediaType.DOCUMENT
    ) : OzAbstractMedia() {

        /**
         * Wraps photoPath in MediaSource.fromFile and leaves losslessMedia null.
         */
        @JvmOverloads
        constructor(
            tag: OzMediaTag,
            photoPath: String,
            additionalTags: List<String> = emptyList(),
            metaData: Map<String, String> = emptyMap()
        ) : this(tag, MediaSource.fromFile(File(photoPath)), null, additionalTags, metaData)

        /**
         * @property photoPath the path to a photo of the document
         */
        val photoPath: String = mediaSource.path

        override fun describeContents(): Int = 0

        /**
         * This layout does not use writeCommon: metadata comes before the type name, and there is
         * no iat or internalMetaData. The tag is written as a nullable string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tag?.name)
            mediaSource.writeToParcel(parcel, flags)
            parcel.writeOptional(losslessMedia, flags)
            parcel.writeStringList(additionalTags)
            parcel.writeStringMap(metaData)
            parcel.writeString(mediaType.name)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OzDocumentPhoto> {
                // A null tag string maps back to a null tag. Reads follow the writer's order, with
                // the type name read last.
                override fun createFromParcel(parcel: Parcel) = OzDocumentPhoto(
                    parcel.readString()?.let { OzMediaTag.valueOf(it) },
                    MediaSource.CREATOR.createFromParcel(parcel),
                    parcel.readOptional(),
                    parcel.createStringArrayList()!!,
                    parcel.readStringMap(),
                    MediaType.valueOf(parcel.readString()!!)
                )

                // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
                override fun newArray(size: Int): Array<OzDocumentPhoto?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Shot-set media addressed by an archive path. It carries the same iat and internalMetaData
     * fields as OzVideo.
     */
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
            mediaSource = MediaSource.fromFile(File(pathToMediaFile)),
            losslessMedia = null,
            additionalTags = additionalTags,
            metaData = meta,
        )

        /**
         * Computed once at construction from mediaSource.path. getMediaFile opens this path for a
         * shot set.
         */
        val archivePath: String = mediaSource.path

        override fun describeContents(): Int = 0

        /**
         * The layout is tag name, mediaSource, optional lossless, then the common block, so it
         * matches OzVideo apart from the two video-only fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(tag.name)
            mediaSource.writeToParcel(parcel, flags)
            parcel.writeOptional(losslessMedia, flags)
            parcel.writeCommon(additionalTags, mediaType, iat, metaData, internalMetaData, flags)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<OzShotSet> {
                // Reads are kept in named locals in stream order, because the constructor puts iat
                // before metaData and mediaType while the stream writes the type first.
                override fun createFromParcel(parcel: Parcel): OzShotSet {
                    val tag = OzMediaTag.valueOf(parcel.readString()!!)
                    val source = MediaSource.CREATOR.createFromParcel(parcel)
                    val lossless = parcel.readOptional()
                    val tags = parcel.createStringArrayList()!!
                    val type = MediaType.valueOf(parcel.readString()!!)
                    val iat = parcel.readOptionalLong()
                    val meta = parcel.readStringMap()
                    return OzShotSet(tag, source, lossless, tags, iat, meta, type, InternalMetaData.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<OzShotSet?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds the decoder keys and table, the counters that the accessors step, and the Parcel
     * helpers that the three subclasses share.
     */
    companion object {
        private lateinit var decodeTable: ByteArray
        private var decodeBase = 0
        private var xorKey = 0L
        private var charKey = 0L
        private var decoderStateA = 0
        private var decoderStateB = 0
        private var initStateA = 0
        private var initStateB = 0
        private var stateA = 0
        private var stateB = 0

        /**
         * initialize() runs before the counters are reset and before initKeys(). Every counter
         * starts from 0 or 1, which the worked numbers above assume.
         */
        init {
            initialize()
            decoderStateA = 0
            decoderStateB = 1
            initStateA = 0
            initStateB = 1
            stateA = 0
            stateB = 1
            initKeys()
            val i = initStateA + 27
            initStateB = i % 128
        }

        // The Parcel layout shared by the subclasses: a null flag (0/1) before each optional value.
        private fun Parcel.writeOptional(source: MediaSource?, flags: Int) {
            if (source == null) writeInt(0) else {
                writeInt(1)
                source.writeToParcel(this, flags)
            }
        }

        /**
         * A flag of 0 means null; any other value means a MediaSource follows.
         */
        private fun Parcel.readOptional(): MediaSource? =
            if (readInt() == 0) null else MediaSource.CREATOR.createFromParcel(this)

        /**
         * Mirrors the iat encoding in writeCommon: a 0 flag means null, otherwise a long follows.
         */
        private fun Parcel.readOptionalLong(): Long? = if (readInt() == 0) null else readLong()

        /**
         * Writes the entry count, then the key and value of each entry in iteration order.
         */
        private fun Parcel.writeStringMap(map: Map<String, String>) {
            writeInt(map.size)
            for (e in map) {
                writeString(e.key)
                writeString(e.value)
            }
        }

        /**
         * A LinkedHashMap keeps the writer's entry order. A null key or value in the stream throws
         * at the !!.
         */
        private fun Parcel.readStringMap(): Map<String, String> =
            LinkedHashMap<String, String>().also { map -> repeat(readInt()) { map[readString()!!] = readString()!! } }

        /**
         * The tail shared by OzVideo and OzShotSet: tags list, type name, iat flag and value,
         * metadata map, then internalMetaData's own parcel form.
         */
        private fun Parcel.writeCommon(
            additionalTags: List<String>, mediaType: MediaType, iat: Long?, metaData: Map<String, String>,
            internalMetaData: InternalMetaData, flags: Int
        ) {
            writeStringList(additionalTags)
            writeString(mediaType.name)
            if (iat == null) writeInt(0) else {
                writeInt(1)
                writeLong(iat)
            }
            writeStringMap(metaData)
            internalMetaData.writeToParcel(this, flags)
        }

        // The encoded tables and keys are not part of the project.
        private fun initialize() {
            decodeTable = byteArrayOf()
        }

        private fun initKeys() = Unit

        private fun decodeChars(b: Byte, s: Short, i: Int): String =
            throw UnsupportedOperationException("hidden step is not part of the project")

        // Decodes an obfuscated string into out[0], resolving the per-character steps reflectively
        private fun decodeShifted(s: String?, i: Int, out: Array<Any?>) {
            // A null input passes a null array on to CharDecodeState.prepare.
            val chars: CharArray?
            if (s != null) {
                val i2 = decoderStateA + 53
                decoderStateB = i2 % 128
                if (i2 % 2 == 0) {
                    s.toCharArray()
                    throw NullPointerException()
                }
                chars = s.toCharArray()
            } else {
                chars = null
            }
            val state = CharDecodeState()
            // The key is charKey XOR a fixed constant. The first four entries of the prepared
            // array act as a repeating mask, and the decoded text starts at index 4.
            val decoded = CharDecodeState.prepare(charKey xor 0xece45d975dedad32uL.toLong(), chars, i)
            state.index = 4
            val i2 = decoderStateB + 95
            decoderStateA = i2 % 128
            // The loop never increments state.index itself, so it relies on the second reflective
            // call to move the index forward.
            while (state.index < decoded.size) {
                val i4 = decoderStateA + 79
                decoderStateB = i4 % 128
                state.shiftedIndex = state.index - 4
                val target = state.index
                // Each character at index 4 and above is XORed with the mask character at index %
                // 4. For example, index 6 uses mask index 2, and its shiftedIndex is 2.
                val mixed = (decoded[state.index].code xor decoded[state.index % 4].code).toLong()
                val shifted = state.shiftedIndex.toLong()
                val key = charKey
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(mixed, shifted, key)
                    // The Method is taken from MethodCache when present. Only on a miss is the
                    // lookup built from platform call results and fixed numbers.
                    var method: Any? = MethodCache.get(408957760)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val i6 = 3403 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                        val i7 = View.getDefaultSize(0, 0) + 41
                        val minVolume = AudioTrack.getMinVolume()
                        val c = (47621 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                        val b: Byte = 0
                        val b1: Byte = b
                        method = MethodCache.resolve(
                            i6, i7, c, -224303238, false, decodeChars(b, b1.toShort(), b1.toInt()),
                            arrayOf<Class<*>>(java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        )
                    }
                    // Reflection wraps exceptions, so the catch rethrows the underlying cause when
                    // there is one.
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[target] = charValue
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = MethodCache.get(359448991)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val i6 = 4205 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        val i7 = 37 - View.resolveSizeAndState(0, 0, 0)
                        val c = TextUtils.getTrimmedLength("").toChar()
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        method = MethodCache.resolve(
                            i6, i7, c, -5401179, false, decodeChars(b, b1.toShort(), (b1 - 1).toByte().toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The output skips the four mask characters, so the result has decoded.size - 4
            // characters.
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        // Decodes an obfuscated string into out[0] through reflectively resolved long transforms
        private fun decodeLongs(s: String?, i: Int, out: Array<Any?>) {
            // Works in two passes: the first turns each character into a long through a reflective
            // step, and the second narrows each long back to a character.
            val i2 = decoderStateB + 27
            decoderStateA = i2 % 128
            val chars: CharArray?
            if (i2 % 2 != 0) {
                49 / 0
                chars = s?.toCharArray()
            } else {
                chars = s?.toCharArray()
            }
            val state = LongDecodeState()
            state.key = i
            // A null s fails here at the !!.
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0
            // As in decodeShifted, the loop does not advance state.index itself; the second
            // reflective call in each pass is expected to do so.
            while (state.index < chars.size) {
                val target = state.index
                val c = chars[state.index]
                val longValue: Long
                try {
                    val args = arrayOf<Any?>(c.code, state, state)
                    var method: Any? = MethodCache.get(112962522)
                    if (method == null) {
                        method = MethodCache.resolve(
                            619 - TextUtils.lastIndexOf("", '0', 0, 0),
                            35 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (46770 - ExpandableListView.getPackedPositionType(0L)).toChar(), -327483424, false,
                            "v", arrayOf<Class<*>>(Integer.TYPE, Any::class.java, Any::class.java)
                        )
                    }
                    longValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Each transformed value is XORed with xorKey, which is itself XORed with a fixed
                // constant before use.
                values[target] = longValue xor (xorKey xor 0x9d5ceff070c11a6cuL.toLong())
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = MethodCache.get(-1628893784)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val i3 = 4165 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val i4 = 41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        val c1 = (36013 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        val b: Byte = 0
                        method = MethodCache.resolve(
                            i3, i4, c1, 1948801426, false, decodeChars(b, decodeTable[1].toShort(), b.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i3 = decoderStateB + 49
                decoderStateA = i3 % 128
            }
            // The second pass resets the index and reuses the same cached advancing method as the
            // first pass.
            val result = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val i3 = decoderStateA + 65
                decoderStateB = i3 % 128
                // toInt().toChar() keeps only the low 16 bits of each long.
                result[state.index] = values[state.index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = MethodCache.get(-1628893784)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val i5 = 4164 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val i6 = 40 - Gravity.getAbsoluteGravity(0, 0)
                        val c = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 36013).toChar()
                        val b: Byte = 0
                        method = MethodCache.resolve(
                            i5, i6, c, 1948801426, false, decodeChars(b, decodeTable[1].toShort(), b.toInt()),
                            arrayOf<Class<*>>(Any::class.java, Any::class.java)
                        )
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Writes a new String built from every converted character into out[0].
            out[0] = String(result)
        }
    }
}
