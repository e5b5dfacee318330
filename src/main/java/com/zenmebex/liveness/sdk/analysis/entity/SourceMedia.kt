package com.zenmebex.liveness.sdk.analysis.entity

import android.os.Parcel
import android.os.Parcelable

/** The server's record of the media a result was computed from; the SDK reads none of its fields. */
class SourceMedia : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SourceMedia> {
            override fun createFromParcel(parcel: Parcel) = SourceMedia()
            override fun newArray(size: Int): Array<SourceMedia?> = arrayOfNulls(size)
        }
    }
}
