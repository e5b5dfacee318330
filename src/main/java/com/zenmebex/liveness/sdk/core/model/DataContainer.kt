/*
 * Holds a capture session's id, optional init and build timestamps, per-key lists of media add
 * times and captured media ids, and carries them through Android Parcels. The payload bytes are
 * not held in the object but looked up in FileStore by id, and clear removes them there.
 * writeToParcel and CREATOR.createFromParcel must keep one field order: id, two flag-prefixed
 * optional longs, the counted map, then the string list. addAnalysisProfile reads the SDK session
 * token and the stored bytes, hands them with the profile to MediaPackageWriter.dispatch, and
 * blocks the calling thread until a DataContainer comes back.
 */
package com.zenmebex.liveness.sdk.core.model

import android.os.Parcel
import android.os.Parcelable
import com.zenmebex.internal.DispatchKeys
import com.zenmebex.internal.DispatchNoise
import com.zenmebex.internal.FileStore
import com.zenmebex.internal.MediaPackageWriter
import com.zenmebex.liveness.sdk.core.AnalysisProfile
import com.zenmebex.liveness.sdk.core.OzLivenessSDK
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Instances come only from create or from CREATOR, since the constructor is private.
 */
class DataContainer private constructor(
    internal val id: String,
    internal val initTime: Long?,
    internal val buildTime: Long?,
    internal val mediaAddTimeMs: Map<String, List<Long>>,
    internal val capturedMediaIds: List<String>
) : Parcelable {
    companion object {
        fun create(
            id: String,
            initTime: Long? = null,
            buildTime: Long? = null,
            mediaAddTimeMs: Map<String, List<Long>> = mapOf(),
            capturedMediaIds: List<String> = listOf()
        ): DataContainer = DataContainer(
            id = id,
            initTime = initTime,
            buildTime = buildTime,
            mediaAddTimeMs = mediaAddTimeMs,
            capturedMediaIds = capturedMediaIds
        )

        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcel machinery looks up by
         * name.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DataContainer> {

            override fun createFromParcel(source: Parcel): DataContainer {
                // A null id read from the parcel becomes an empty string rather than failing.
                val id = source.readString() ?: ""
                // An int flag says whether a long follows; non-zero means present, zero means null
                // with no long written.
                val initTime = when (source.readInt() != 0) {
                    true -> source.readLong()
                    else -> null
                }

                val buildTime = when (source.readInt() != 0) {
                    true -> source.readLong()
                    else -> null
                }

                val mediaAddTimes = mutableMapOf<String, List<Long>>()
                // The range bound is read once, so the entry count is consumed before any entries;
                // each entry is a key, a count, then that many longs. Example: {"a": [5, 7]} is
                // read as 1, "a", 2, 5, 7.
                for (i in 0 until source.readInt()) {
                    val key = source.readString() ?: ""
                    val list = mutableListOf<Long>()
                    for (j in 0 until source.readInt()) {
                        list.add(source.readLong())
                    }
                    mediaAddTimes[key] = list
                }

                // A missing list becomes an empty one.
                val capturedIds = source.createStringArrayList() ?: arrayListOf()

                return DataContainer(id, initTime, buildTime, mediaAddTimes, capturedIds)
            }

            override fun newArray(size: Int): Array<DataContainer?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Noise ints for the hidden-call sites; the values carry no meaning.
    object AnalysisRequest {
        @JvmStatic
        fun nextValue(): Int = DispatchNoise.Values.next()

        @JvmStatic
        fun nextKey(): Int = DispatchNoise.Values.next()
    }

    /**
     * Looked up in FileStore on every access, so it reflects whatever is stored under id at that
     * moment.
     */
    val bytes: ByteArray?
        get() = FileStore.get(id)

    /**
     * Remove file from FileStore by this container's id.
     */
    fun clear() {
        FileStore.remove(id)
    }

    /**
     * Passes this container's bytes, the session token and the captured media ids
     * together with [analysisProfile] on and blocks until the resulting [DataContainer] is returned.
     * @param analysisProfile analysis profile to add.
     */
    @Throws(InterruptedException::class)
    fun addAnalysisProfile(analysisProfile: AnalysisProfile): DataContainer =
        runBlocking {
            // Either missing value throws IllegalStateException before anything is dispatched.
            val sessionToken = OzLivenessSDK.service.sessionToken ?: error("")
            val data = bytes ?: error("")
            // If dispatch returns a value other than COROUTINE_SUSPENDED, that value is the result
            // at once; otherwise runBlocking waits until the continuation in args is resumed.
            val requestResult =
                suspendCoroutineUninterceptedOrReturn<DataContainer> { continuation ->
                    // The call goes through an indirect dispatcher that either returns the result
                    // or suspends and later resumes the given continuation.
                    val args = arrayOf<Any?>(
                        OzLivenessSDK.containerBuilder,
                        analysisProfile,
                        data,
                        sessionToken,
                        capturedMediaIds,
                        continuation
                    )
                    // Keys are drawn in this order, with one more drawn inline afterwards, and are
                    // passed to dispatch in a different order than drawn.
                    val firstKey = DispatchKeys.next()
                    val secondKey = DispatchKeys.next()
                    val thirdKey = DispatchKeys.next()
                    MediaPackageWriter.dispatch(
                        firstKey,
                        DispatchKeys.next(),
                        secondKey,
                        -82183032,
                        args,
                        thirdKey,
                        82183032
                    )
                }
            return@runBlocking requestResult
        }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match createFromParcel exactly, or every later field is misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        initTime?.let { initTime ->
            dest.writeInt(1)
            dest.writeLong(initTime)
        } ?: kotlin.run {
            dest.writeInt(0)
        }

        buildTime?.let { buildTime ->
            dest.writeInt(1)
            dest.writeLong(buildTime)
        } ?: kotlin.run {
            dest.writeInt(0)
        }

        // Example: {"a": [5, 7]} is written as 1, "a", 2, 5, 7.
        dest.writeInt(mediaAddTimeMs.size)
        mediaAddTimeMs.forEach { pair ->
            dest.writeString(pair.key)
            dest.writeInt(pair.value.size)
            pair.value.forEach { dest.writeLong(it) }
        }
        // Pairs with createStringArrayList on the read side.
        dest.writeStringList(capturedMediaIds)
    }
}
