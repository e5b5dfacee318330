package com.zenmebex.liveness.sdk.core

import android.os.Parcel
import android.os.Parcelable

/**
 * What the capture screen records: the media of each analysis profile, the additional media, the
 * folder meta data sent with them, and the camera to use.
 */
class CaptureRequest @JvmOverloads constructor(
    val analysisProfileList: List<AnalysisProfile>,
    val folderMeta: Map<String, Any?> = emptyMap(),
    additionalMediaRequests: List<MediaRequest> = emptyList(),
    val cameraPosition: CameraPosition = CameraPosition.FRONT
) : Parcelable {

    val additionalMediaList: List<MediaRequest> = additionalMediaRequests

    override fun hashCode(): Int =
        ((analysisProfileList.hashCode() * 31 + folderMeta.hashCode()) * 31 + additionalMediaList.hashCode()) * 31 +
            cameraPosition.hashCode()

    override fun equals(other: Any?): Boolean =
        other is CaptureRequest && analysisProfileList == other.analysisProfileList &&
            folderMeta == other.folderMeta && additionalMediaList == other.additionalMediaList &&
            cameraPosition == other.cameraPosition

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(analysisProfileList.size)
        analysisProfileList.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(folderMeta.size)
        for ((k, v) in folderMeta) {
            parcel.writeString(k)
            parcel.writeValue(v)
        }
        parcel.writeInt(additionalMediaList.size)
        additionalMediaList.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeString(cameraPosition.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CaptureRequest> {
            override fun createFromParcel(parcel: Parcel): CaptureRequest {
                val loader = CaptureRequest::class.java.classLoader
                val profiles = List(parcel.readInt()) { AnalysisProfile.CREATOR.createFromParcel(parcel) }
                val meta = LinkedHashMap<String, Any?>()
                repeat(parcel.readInt()) { meta[parcel.readString()!!] = parcel.readValue(loader) }
                val additional = List(parcel.readInt()) { parcel.readParcelable<MediaRequest>(loader)!! }
                return CaptureRequest(profiles, meta, additional, CameraPosition.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<CaptureRequest?> = arrayOfNulls(size)
        }
    }
}
