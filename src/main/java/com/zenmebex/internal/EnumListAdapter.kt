package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Reads a JSON array of strings as a list of [FrameKind] values matched by their label.
 * Unknown labels are skipped; writing does nothing.
 */
class EnumListAdapter : TypeAdapter<List<FrameKind>>() {
    override fun read(reader: JsonReader): List<FrameKind> {
        return reader.readEnumList()
    }

    override fun write(writer: JsonWriter, value: List<FrameKind>?) {
        // NOP
    }

    private fun JsonReader.readEnumList(): List<FrameKind> {
        beginArray()
        return generateSequence { if (hasNext()) nextString() else null }
            .mapNotNull { name -> FrameKind.values().firstOrNull { name == it.label } }
            .toList()
            .also { endArray() }
    }
}
