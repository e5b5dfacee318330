/*
 * Gson adapter that turns a JSON string into the ComparisonOperator with a matching
 * serializedName, returning null if none matches; write does nothing, so serializing emits no
 * value.
 */
package com.zenmebex.internal

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ComparisonOperatorAdapter : TypeAdapter<ComparisonOperator>() {
    override fun write(out: JsonWriter?, anEnum: ComparisonOperator?) {
        //NOP
    }

    override fun read(`in`: JsonReader?) = readOperator(`in`)

    private fun readOperator(reader: JsonReader?): ComparisonOperator? {
        val str = reader?.nextString()
        // Scans the enum values in declaration order and returns the first one whose
        // serializedName equals the read string.
        for (item in ComparisonOperator.values()) {
            if (item.serializedName() == str) return item
        }
        return null
    }
}
