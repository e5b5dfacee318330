/*
 * Models a captured shot set as parcelable media. packShotSet hands the shot list and the SDK
 * context to BitmapPacker, then wraps the returned file's absolute path in an OzShotSet, or
 * returns null if no file comes back. OzShotSet holds eight properties and uses all of them in
 * equals and hashCode. writeToParcel writes them in a fixed order, and CREATOR reads them back in
 * that same order. The convenience constructor sets lossless media and iat to null, the media type
 * to label, and creates a new InternalMetaData.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.internal.BitmapPacker
import com.zenmebex.internal.InternalMetaData
import com.zenmebex.internal.MediaSource
import com.zenmebex.internal.MediaType
import com.zenmebex.liveness.sdk.core.OzLivenessSDK

abstract class OzAbstractMedia : Parcelable {

    companion object {

        // Packs the shots into one file; null when packing yields no file.
        @JvmStatic
        fun packShotSet(tag: OzMediaTag, shots: List<String>): OzShotSet? {
            val zip = BitmapPacker.packBitmaps(
                OzLivenessSDK.requireContext,
                shots
            )

            return zip?.absolutePath?.let { path ->
                OzShotSet(tag, path)
            }
        }
    }

    class OzShotSet(
        override val tag: OzMediaTag,
        override val mediaSource: MediaSource,
        override val losslessMedia: MediaSource?,
        override val additionalTags: List<String>,
        override val iat: Long?,
        override var metaData: Map<String, String>,
        override val mediaType: MediaType,
        override val internalMetaData: InternalMetaData
    ) : OzAbstractMedia(), Parcelable {

        @JvmOverloads
        constructor(
            tag: OzMediaTag,
            mediaSource: String,
            additionalTags: List<String> = emptyList(),
            metaData: Map<String, String> = emptyMap()
        ) : this(
            tag,
            MediaSource(mediaSource),
            null,
            additionalTags,
            null,
            metaData,
            MediaType.label,
            InternalMetaData()
        )

        /**
         * Combines the properties using a multiplier of 31, with a null losslessMedia or iat
         * counting as 0. It uses the same eight properties that equals compares, so equal sets
         * hash alike.
         */
        override fun hashCode(): Int {
            var result = tag.hashCode()
            result = 31 * result + mediaSource.hashCode()
            result = 31 * result + (losslessMedia?.hashCode() ?: 0)
            result = 31 * result + additionalTags.hashCode()
            result = 31 * result + (iat?.hashCode() ?: 0)
            result = 31 * result + metaData.hashCode()
            result = 31 * result + mediaType.hashCode()
            result = 31 * result + internalMetaData.hashCode()
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OzShotSet) return false
            if (tag != other.tag) return false
            if (mediaSource != other.mediaSource) return false
            if (losslessMedia != other.losslessMedia) return false
            if (additionalTags != other.additionalTags) return false
            if (iat != other.iat) return false
            if (metaData != other.metaData) return false
            if (mediaType != other.mediaType) return false
            if (internalMetaData != other.internalMetaData) return false
            return true
        }

        override fun describeContents(): Int = 0

        /**
         * The write order here must match createFromParcel exactly. Each nullable field is
         * preceded by an int flag: 1 followed by the value, or 0 alone. Enums are written by name,
         * so reading restores them with valueOf.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(tag.name)
            mediaSource.writeToParcel(dest, flags)
            if (losslessMedia != null) {
                dest.writeInt(1)
                losslessMedia!!.writeToParcel(dest, flags)
            } else dest.writeInt(0)
            dest.writeStringList(additionalTags)
            if (iat != null) {
                dest.writeInt(1)
                dest.writeLong(iat!!)
            } else dest.writeInt(0)
            // The map is stored as its size followed by alternating keys and values. For example,
            // two entries are written as 2, k1, v1, k2, v2.
            dest.run {
                writeInt(metaData.size)
                metaData.forEach {
                    writeString(it.key)
                    writeString(it.value)
                }
            }
            dest.writeString(mediaType.name)
            internalMetaData.writeToParcel(dest, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<OzShotSet> = object : Parcelable.Creator<OzShotSet> {

                override fun createFromParcel(parcel: Parcel) = OzShotSet(
                    tag = OzMediaTag.valueOf(parcel.readString()!!),
                    mediaSource = MediaSource.CREATOR.createFromParcel(parcel),
                    losslessMedia = parcel.run {
                        // Reads the presence flag written by writeToParcel. A 0 means no lossless
                        // media was stored, so no MediaSource is read.
                        if (readInt() == 0) null else MediaSource.CREATOR.createFromParcel(
                            this
                        )
                    },
                    additionalTags = parcel.createStringArrayList()!!,
                    iat = parcel.run {
                        if (readInt() == 0) null else readLong()
                    },
                    metaData = parcel.run {
                        // The size is read first, and each repeat then reads one key and one value
                        // in write order. A null string at either position throws because of the
                        // !! check.
                        val size = readInt()
                        mutableMapOf<String, String>().apply {
                            repeat(size) { put(readString()!!, readString()!!) }
                        }
                    },
                    mediaType = MediaType.valueOf(parcel.readString()!!),
                    internalMetaData = InternalMetaData.CREATOR.createFromParcel(parcel)
                )

                override fun newArray(size: Int) = arrayOfNulls<OzShotSet>(size)
            }
        }
    }
}
