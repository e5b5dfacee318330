/*
 * Defines a Parcelable media request whose base class holds a metadata map that Gson serializes
 * under "mediaMeta". UserMedia adds a media object, serialized as "media", plus an id and an
 * analyses map. The id and analyses are transient, so Gson skips them, but they still travel
 * through a Parcel. writeToParcel and UserMediaCreator must handle the three values in the same
 * order.
 */
package com.zenmebex.liveness.sdk.core

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia
import java.nio.ByteBuffer

abstract class MediaRequest(mediaMeta: Map<String, Any?>) : Parcelable {
    @SerializedName("mediaMeta")
    private val mediaMeta: Map<String, Any?> = mediaMeta

    class UserMedia : MediaRequest {
        @SerializedName("media")
        private val media: OzAbstractMedia

        /**
         * Gson leaves transient fields out, so the JSON form of a UserMedia has no mediaId.
         */
        @Transient
        private val mediaId: String

        @Transient
        private val analyses: Map<String, Any?>

        /**
         * The same analyses map is passed up as mediaMeta, so the JSON "mediaMeta" entry shows
         * exactly the entries in analyses.
         */
        constructor(media: OzAbstractMedia, mediaId: String, analyses: Map<String, Any?>) : super(analyses) {
            this.media = media
            this.analyses = analyses
            this.mediaId = mediaId
        }

        override fun describeContents(): Int = 0

        /**
         * The write order (media, then id, then map) must match the read order in
         * createFromParcel, or the values are read into the wrong slots.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(media)
            parcel.writeString(mediaId)
            parcel.writeMap(analyses)
        }

        class UserMediaCreator : Parcelable.Creator<UserMedia> {
            override fun createFromParcel(parcel: Parcel): UserMedia {
                val media = parcel.readValue(OzAbstractMedia::class.java.classLoader) as OzAbstractMedia
                // A null string read from the parcel becomes an empty id.
                val mediaId = parcel.readString() ?: ""
                // readMap fills the map passed to it, so a new map is made for each call.
                val analyses = HashMap<String, Any?>()
                parcel.readMap(analyses, UserMedia::class.java.classLoader)
                return UserMedia(media, mediaId, analyses)
            }

            override fun newArray(size: Int): Array<UserMedia?> = arrayOfNulls(size)

            companion object {
                private val byteTableOffset: Int
                private val byteTable: ByteArray?
                private var cipherIndex: Int
                private var cipherStride: Int
                private var charIndex: Int
                private var charStride: Int
                private var charTable: CharArray
                private var charKey: Long

                init {
                    byteTableOffset = 0
                    byteTable = null
                    initByteTable()
                    cipherIndex = 0
                    cipherStride = 1
                    initCharState()
                    charIndex = 0
                    charStride = 1
                    // Unpacks the character table from its byte form.
                    val chars = CharArray(2156)
                    ByteBuffer.wrap(""
                            .toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(chars, 0, 2156)
                    charTable = chars
                    charKey = 2635282533999219564L
                }
            }
        }

        companion object {
            private const val byteTableOffset = 0
            private var cipherIndex = 0
            private var cipherStride = 0
            private var charIndex = 0
        }
    }
}
