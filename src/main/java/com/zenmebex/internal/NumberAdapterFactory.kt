/*
 * Wraps Gson's adapter for number types so that NaN and infinite Double or Float values are
 * written as JSON null instead of being handed on. Every other value, and every read, goes to the
 * delegate adapter that Gson would otherwise have used.
 */
package com.zenmebex.internal

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.io.IOException

internal class NumberAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson try the other factories; primitive class tokens such as double
        // are not subclasses of Number, so they fail this check.
        if (!Number::class.java.isAssignableFrom(type.rawType)) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return NumberAdapter(gson.getDelegateAdapter(this, type) as TypeAdapter<Any>) as TypeAdapter<T>
    }

    private class NumberAdapter(private var delegate: TypeAdapter<Any>) : TypeAdapter<Any>() {
        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: Any?) {
            if (value is Double && (value.isNaN() || value.isInfinite())) {
                out.nullValue()
                return
            }
            if (value is Float && (value.isNaN() || value.isInfinite())) {
                out.nullValue()
                return
            }
            delegate.write(out, value)
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): Any? {
            // Reads are not changed, so a value written as null comes back as null, not as NaN.
            return delegate.read(`in`)
        }
    }

}
