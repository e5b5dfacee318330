/*
 * Holds one analysis result for a media item. Gson maps it to JSON through the annotated names,
 * and Android passes it between components as a Parcelable. writeToParcel and createFromParcel
 * must keep the same field order: resolution, type, on-device flag, source media, confidence
 * score. Each nullable field is preceded by an int marker, 0 for null and 1 for present.
 */
package com.zenmebex.liveness.sdk.analysis.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ResultMedia @JvmOverloads constructor(
        @SerializedName("resolution") val resolution: Resolution?,
        @SerializedName("type") val type: Analysis.Type,
        @SerializedName("is_on_device") val isOnDevice: Boolean,
        @SerializedName("source_media") val sourceMedia: SourceMedia?,
        @SerializedName("confidence_score") val confidenceScore: Float? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            if (resolution == null) writeInt(0) else {
                writeInt(1)
                // Enums are stored by name, so reading back through valueOf throws if the name
                // matches no constant.
                writeString(resolution.name)
            }
            writeString(type.name)
            writeInt(if (isOnDevice) 1 else 0)
            if (sourceMedia == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The nested object writes its fields inline, and SourceMedia.CREATOR reads them
                // back at the same position.
                sourceMedia.writeToParcel(this, flags)
            }
            if (confidenceScore == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeFloat(confidenceScore)
            }
        }
    }

    override fun toString(): String {
        // Values are joined with no separators, so adjacent fields run together and a null field
        // shows as the text null.
        return "$resolution" + "$type" + "$isOnDevice" + "$sourceMedia" + "$confidenceScore" + ""
    }

    companion object CREATOR : Parcelable.Creator<ResultMedia> {
        override fun createFromParcel(parcel: Parcel): ResultMedia {
            // Kotlin evaluates arguments left to right, so each marker int is read before its
            // value, in write order.
            return ResultMedia(
                    if (parcel.readInt() == 0) null else Resolution.valueOf(parcel.readString()),
                    Analysis.Type.valueOf(parcel.readString()),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else SourceMedia.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<ResultMedia?> {
            return arrayOfNulls(size)
        }

    }
}
