/*
 * Lets a start time and its frame list, whose JSON keys are video_start_ns and data, travel
 * through an Android Parcel; writeToParcel emits the long, the frame count, then each frame's own
 * bytes, and CREATOR reads them back in that same order.
 */
package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideoFrames(
    @SerializedName("video_start_ns")
    val videoStartNs: Long,
    @SerializedName("data")
    val frames: List<VideoFrame>,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoFrames> {
            // Reads in the order writeToParcel writes, so the long must come before the count.
            override fun createFromParcel(parcel: Parcel) = VideoFrames(
                parcel.readLong(),
                List(parcel.readInt()) {
                    VideoFrame.CREATOR.createFromParcel(parcel)
                },
            )

            override fun newArray(size: Int) = Array<VideoFrames?>(size) {
                null
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoFrames) return false
        if (videoStartNs != other.videoStartNs) return false
        // VideoFrame does not override equals, so list comparison matches frames only when they
        // are the same instances.
        if (frames != other.frames) return false
        return true
    }

    override fun hashCode() = videoStartNs.hashCode().times(31) + frames.hashCode()

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeLong(videoStartNs)
        writeInt(frames.size)
        frames.forEach { data -> data.writeToParcel(this, flags) }
    }
}

/** One entry of [VideoFrames.frames]; its fields are not named anywhere in the tree. */
class VideoFrame : Parcelable {
    override fun describeContents() = 0

    /**
     * Writes nothing, so two frames parcel as just the long and the int 2.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VideoFrame> {
            override fun createFromParcel(parcel: Parcel) = VideoFrame()

            override fun newArray(size: Int) = arrayOfNulls<VideoFrame>(size)
        }
    }
}
