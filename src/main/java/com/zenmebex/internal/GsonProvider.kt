package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

typealias GsonHolder = GsonProvider
typealias getEncodersBanned = GsonProvider

/** The one Gson of the SDK, with the media, media-request and number adapters registered. */
object GsonProvider {
    private val instance: Gson by lazy {
        GsonBuilder()
            .registerTypeHierarchyAdapter(OzAbstractMedia::class.java, MediaSerializer())
            .registerTypeAdapterFactory(NumberAdapterFactory())
            .create()
    }

    @JvmStatic
    fun gson(): Gson = instance

    @JvmStatic
    fun getGson(): Gson = instance

    @JvmStatic
    fun getAnalyses(): Gson = instance
}
