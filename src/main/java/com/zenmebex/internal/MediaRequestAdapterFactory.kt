/*
 * Gives Gson a MediaRequestAdapter for the MediaRequest type only, wrapping Gson's own adapters
 * for ActionMedia and UserMedia; for any other type it returns null so Gson asks the next factory.
 */
package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.zenmebex.liveness.sdk.core.MediaRequest

class MediaRequestAdapterFactory : TypeAdapterFactory {

    @SuppressWarnings("unchecked")
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // An exact class match means subtypes get null here, so the delegate lookups below do not
        // return to this factory.
        if (type.rawType != MediaRequest::class.java) {
            return null
        }
        val actionAdapter = gson.getAdapter(MediaRequest.ActionMedia::class.java)
        val userAdapter = gson.getAdapter(MediaRequest.UserMedia::class.java)
        return MediaRequestAdapter(
            actionAdapter = actionAdapter,
            userAdapter = userAdapter
        ) as TypeAdapter<T>
    }
}
