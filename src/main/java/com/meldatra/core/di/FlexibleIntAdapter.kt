/*
 * Gson adapter that turns whatever token an Int field receives into an Int or null, and writes
 * values back as plain numbers or JSON null.
 */
package com.meldatra.core.di

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** 防止 Int 字段收到 Boolean/String 等非预期类型时导致崩溃 */
internal class FlexibleIntAdapter : TypeAdapter<Int>() {
    override fun read(`in`: JsonReader): Int? {
        return when (`in`.peek()) {
            JsonToken.NULL    -> { `in`.nextNull(); null }
            JsonToken.BOOLEAN -> if (`in`.nextBoolean()) 1 else 0
            JsonToken.NUMBER  -> `in`.nextInt()
            // A string like "42" reads as 42, while "abc" or "4.5" yields 0.
            JsonToken.STRING  -> `in`.nextString().toIntOrNull() ?: 0
            else              -> { `in`.skipValue(); 0 }
        }
    }
    override fun write(out: JsonWriter, value: Int?) {
        if (value == null) out.nullValue() else out.value(value)
    }
}
