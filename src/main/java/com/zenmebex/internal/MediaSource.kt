package com.zenmebex.internal

import android.os.Parcel
import android.os.Parcelable
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream

typealias MediaFile = MediaSource
typealias OzMediaSource = MediaSource

/**
 * The content of one media: a file on disk ([Storage.FILE], [path] is its path) or bytes held in
 * memory ([Storage.MEMORY], [path] is only the name).
 */
class MediaSource private constructor(
    val path: String,
    val storage: Storage,
    private var bytes: ByteArray?
) : Parcelable {

    constructor(path: String) : this(path, Storage.FILE, null)

    enum class Storage { MEMORY, FILE }

    val file: File get() = File(path)

    val absolutePath: String get() = file.absolutePath

    /** The file path, or null for media held in memory. */
    val filePath: String? get() = if (storage == Storage.FILE) path else null

    /** The last segment of [path]. */
    val sourceName: String get() = path.substringAfterLast('/')

    val fileName: String get() = sourceName

    val size: Long get() = bytes?.size?.toLong() ?: file.length()

    fun fileSize(): Long = size

    val data: ByteArray? get() = bytes ?: file.takeIf { it.exists() }?.readBytes()

    fun openStream(): InputStream = bytes?.let { ByteArrayInputStream(it) } ?: file.inputStream()

    /** Drops the bytes held in memory; a file stays where it is. */
    fun release() {
        bytes = null
    }

    override fun equals(other: Any?): Boolean =
        other is MediaSource && other.path == path && other.storage == storage &&
            (other.bytes?.contentEquals(bytes) ?: (bytes == null))

    override fun hashCode(): Int = 31 * path.hashCode() + (bytes?.contentHashCode() ?: 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(storage.name)
        parcel.writeByteArray(bytes)
    }

    override fun describeContents(): Int = 0

    companion object Factory {
        @JvmStatic
        fun fromFile(file: File): MediaSource = MediaSource(file.path, Storage.FILE, null)

        @JvmStatic
        fun fromBytes(name: String, bytes: ByteArray): MediaSource = MediaSource(name, Storage.MEMORY, bytes)

        /** The merged-method dispatcher of the media checks; its body is hidden. */
        @JvmStatic
        fun dispatch(w: Int, x: Int, y: Int, z: Int, u: Int, args: Array<Any?>, v: Int): Any? =
            throw NoSuchMethodException("member $w")

        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaSource> {
            override fun createFromParcel(parcel: Parcel) = MediaSource(
                parcel.readString()!!, Storage.valueOf(parcel.readString()!!), parcel.createByteArray()
            )
            override fun newArray(size: Int): Array<MediaSource?> = arrayOfNulls(size)
        }
    }
}
