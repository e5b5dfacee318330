/*
 * A sealed family of small value types that can be written to and read back from an Android
 * Parcel. Each subclass pairs writeToParcel with a companion CREATOR whose createFromParcel reads
 * the same fields in the same order. The Parcel holds no field names, so changing the order on one
 * side only would put values in the wrong fields. No subclass writes a type marker, so the reader
 * must already know which subclass to expect.
 */
package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable

internal sealed class ParcelableValue : Parcelable {

    data class IntQuad(
        val first: Int,
        val second: Int,
        val third: Int,
        val fourth: Int,
    ) : ParcelableValue() {

        internal companion object CREATOR : Parcelable.Creator<IntQuad> {

            /**
             * Reads the four ints in declaration order, matching the writes in writeToParcel, so a
             * quad of 1, 2, 3, 4 comes back unchanged.
             */
            override fun createFromParcel(parcel: Parcel) =
                IntQuad(
                    first = parcel.readInt(),
                    second = parcel.readInt(),
                    third = parcel.readInt(),
                    fourth = parcel.readInt(),
                )

            override fun newArray(size: Int) = arrayOfNulls<IntQuad>(size)
        }

        /**
         * Zero means the content holds no file descriptors or other special objects.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(first)
            dest.writeInt(second)
            dest.writeInt(third)
            dest.writeInt(fourth)
        }
    }

    data class Label(val value: Int) : ParcelableValue() {
        internal companion object CREATOR : Parcelable.Creator<Label> {

            override fun createFromParcel(parcel: Parcel) = Label(parcel.readInt())

            override fun newArray(size: Int) = arrayOfNulls<Label>(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(value)
        }
    }

    data class IntArrays(val arrays: List<IntArray>) : ParcelableValue() {
        internal companion object CREATOR : Parcelable.Creator<IntArrays> {
            override fun createFromParcel(parcel: Parcel): IntArrays {
                // The leading count tells how many arrays follow. For arrays [1, 2] and [3], the
                // writer sends 2, then each array with its own length prefix.
                val size = parcel.readInt()
                val serialized = ArrayList<IntArray>(size)
                for (i in 0 until size) {
                    // The !! throws if createIntArray returns null for an entry.
                    serialized.add(parcel.createIntArray()!!)
                }
                return IntArrays(arrays = serialized)
            }

            override fun newArray(size: Int) = arrayOfNulls<IntArrays>(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                // The count must come first, because createFromParcel reads it to know how many
                // arrays to read.
                writeInt(arrays.size)
                arrays.forEach { array -> writeIntArray(array) }
            }
        }
    }

    data class FloatValue(val value: Float) : ParcelableValue() {
        internal companion object CREATOR : Parcelable.Creator<FloatValue> {

            override fun createFromParcel(parcel: Parcel) = FloatValue(value = parcel.readFloat())

            override fun newArray(size: Int) = arrayOfNulls<FloatValue>(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeFloat(value)
        }
    }
}
