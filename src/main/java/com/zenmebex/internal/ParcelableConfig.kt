package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable

/** A configuration carried inside EventsConnection; the project holds none of its fields. */
internal class ParcelableConfig : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ParcelableConfig> {
            override fun createFromParcel(parcel: Parcel) = ParcelableConfig()
            override fun newArray(size: Int): Array<ParcelableConfig?> = arrayOfNulls(size)
        }
    }
}
