/*
 * Reads the JSON friend request token into FriendRequestToken variants, chosen by the JSON token
 * kind and then by the string's content. Writing ignores the value and always emits null, so a
 * token read here is never sent back.
 */
package com.meldatra.openim.api.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.meldatra.core.entity.kotlin.FriendRequestToken

class FriendRequestTokenAdapter : TypeAdapter<FriendRequestToken>() {
    
    override fun read(reader: JsonReader): FriendRequestToken {
        return when (reader.peek()) {
            // nextNull must consume the token, or the reader stays on it and the next read fails.
            JsonToken.NULL -> {
                reader.nextNull()
                FriendRequestToken.WithheldNull
            }
            JsonToken.STRING -> {
                val value = reader.nextString()
                
                when {
                    // Empty and whitespace-only strings are told apart: "" gives WithheldEmpty, "
                    // " gives Invalid, "abc" gives Granted("abc").
                    value.isEmpty() -> FriendRequestToken.WithheldEmpty
                    value.isBlank() -> FriendRequestToken.Invalid
                    else -> FriendRequestToken.Granted(value)
                }
            }
            else -> {
                reader.skipValue() // 跳过未知类型
                FriendRequestToken.Invalid
            }
        }
    }
    
    override fun write(writer: JsonWriter, value: FriendRequestToken?) {
        // 始终写出 null
        writer.nullValue()
    }
}
