package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable

/** Per-media state kept by the SDK itself (instant-mode upload); no fields are set yet. */
class InternalMetaData : Parcelable {
    override fun equals(other: Any?): Boolean = other is InternalMetaData
    override fun hashCode(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<InternalMetaData> {
            override fun createFromParcel(parcel: Parcel) = InternalMetaData()
            override fun newArray(size: Int): Array<InternalMetaData?> = arrayOfNulls(size)
        }
    }
}
