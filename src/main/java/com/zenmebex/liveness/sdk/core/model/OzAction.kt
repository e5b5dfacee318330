package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable

/** A capture action the user is asked to perform. Parcelled by name. */
enum class OzAction : Parcelable {
    Blank, HeadLeft, HeadRight, HeadUp, HeadDown, Scan, OneShot, Smile, EyeBlink;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OzAction> {
            override fun createFromParcel(parcel: Parcel): OzAction = valueOf(parcel.readString()!!)
            override fun newArray(size: Int): Array<OzAction?> = arrayOfNulls(size)
        }
    }
}
