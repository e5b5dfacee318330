package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.zenmebex.liveness.sdk.core.model.OzAbstractMedia

typealias GsonHolder = GsonProvider

/** The one Gson of the SDK, with the media, media-request, number and enum-list adapters registered. */
object GsonProvider {
    private val instance: Gson by lazy {
        GsonBuilder()
            .registerTypeHierarchyAdapter(OzAbstractMedia::class.java, MediaSerializer())
            .registerTypeAdapterFactory(NumberAdapterFactory())
            .registerTypeAdapterFactory(MediaRequestAdapterFactory())
            .registerTypeAdapter(object : TypeToken<List<FrameKind>>() {}.type, EnumListAdapter())
            .registerTypeAdapter(object : TypeToken<List<EntryType>>() {}.type, EntryTypeListAdapter())
            .registerTypeAdapter(SerializedValue::class.java, SerializedValueAdapter())
            .registerTypeAdapter(ComparisonOperator::class.java, ComparisonOperatorAdapter())
            .create()
    }

    @JvmStatic
    fun gson(): Gson = instance

    @JvmStatic
    fun getGson(): Gson = instance
}
