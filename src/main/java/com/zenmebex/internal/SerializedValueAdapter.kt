/*
 * Gson adapter that reads a SerializedValue by matching one JSON string against each constant's
 * jsonValue() and writes nothing on output.
 */
package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

import java.io.IOException

public class SerializedValueAdapter : TypeAdapter<SerializedValue>() {
    @Throws(IOException::class)
    private fun readRelease(reader: JsonReader?): SerializedValue? {
        // A null reader yields a null string, which can match only a constant whose jsonValue() is
        // null.
        val jsonValue = reader?.nextString()
        // Scans all constants on every read and returns the first equal one; when none matches,
        // read gives null.
        for (write in SerializedValue.values()) {
            if (write.jsonValue() == jsonValue) {
                return write
            }
        }
        return null
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader?): SerializedValue? {
        return readRelease(reader)
    }

    override fun write(out: JsonWriter?, value: SerializedValue?) {
        // Write nothing
    }
}
