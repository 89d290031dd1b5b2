package app.chat.util

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.GroupInfo
import com.meldatra.core.entity.kotlin.Quote
import timber.log.Timber
import kotlin.math.roundToInt

// Maps a message content type to its quote type name
fun Int.toContentType(): String = when (this) {
    102 -> "pic"
    103 -> "audio"
    104 -> "video"
    105 -> "file"
    108 -> "card"
    110 -> "invite"
    115 -> "emo"
    else -> "txt"
}

/** Whether the message extras mark this message with the "vchat" migration source. */
val ChatMessageEntity.isMigratedMessage: Boolean
    get() = hasVchatMigrationSource(ex)

fun hasVchatMigrationSource(ex: String?): Boolean {
    // The substring test skips JSON parsing for most extras. Malformed JSON or a non-object root
    // returns false.
    if (ex.isNullOrEmpty() || !ex.contains("migrationSource")) return false
    return try {
        val map = com.google.gson.Gson().fromJson(ex, Map::class.java) as? Map<*, *> ?: return false
        // The value must be exactly the string "vchat". A number or any other string never
        // matches.
        map["migrationSource"] == "vchat"
    } catch (_: Exception) {
        false
    }
}

/**
 * Merges two JSON object strings; keys of [newEx] override those of [existingEx].
 * If either is not a JSON object, falls back to whichever string is present.
 */
fun mergeJsonExtras(existingEx: String?, newEx: String?): String {
    val existing = parseJsonObject(existingEx)
    val incoming = parseJsonObject(newEx)

    if (existing != null && incoming != null) {
        // Merging is top level only. A nested object in newEx replaces the old one whole. Example:
        // {"a":1,"b":{"x":1}} plus {"b":{"y":2}} gives {"a":1,"b":{"y":2}}.
        var out = existing.deepCopy()
        for ((key, value) in incoming.entrySet()) {
            out.add(key, value)
        }
        return out.toString()
    }
    // If only one side is a JSON object, that side's raw string wins. If neither is, a non-empty
    // newEx wins, and otherwise existingEx or "" is returned.
    if (existing == null) {
        if (incoming == null) {
            if (!newEx.isNullOrEmpty()) return newEx
            return existingEx.orEmpty()
        }
        // incoming parsed, so newEx cannot be null here.
        return newEx!!
    }
    // existing parsed, so existingEx cannot be null here.
    return existingEx!!
}

fun parseJsonObject(json: String?): JsonObject? {
    // Null, empty, malformed input, arrays and primitives all yield null.
    if (json.isNullOrEmpty()) return null
    return try {
        val el = JsonParser.parseString(json)
        if (el.isJsonObject) el.asJsonObject else null
    } catch (_: Exception) {
        null
    }
}

// Parse group info from content
fun ChatMessageEntity.parseGroupInfo(): GroupInfo {
    return try {
        var jsonContent = displayContent.trim()
        timber.log.Timber.d("parseGroupInfo :$jsonContent")
        // If content starts with a quote, it's a JSON string that needs to be unescaped
        if (jsonContent.startsWith("\"") && jsonContent.endsWith("\"")) {
            try {
                // Remove surrounding quotes and unescape the JSON string
                jsonContent = Gson().fromJson(jsonContent, String::class.java)
            } catch (e: Exception) {
                // If unescaping fails, continue with original content
            }
        }

        // Now parse the actual JSON content into GroupInfo object
        Gson().fromJson(jsonContent, GroupInfo::class.java)
    } catch (e: Exception) {
        // Every failure falls back to a default GroupInfo, so callers never see a parse exception.
        Timber.d("parseGroupInfo fail:$e")
        // Return empty GroupInfo if parsing fails
        GroupInfo()
    }
}

// Parse the number before the first |, rounded to a whole number not below zero
fun String?.parseNumberAfterPipe(): Long? {
    return if (this != null && this.contains("|")) {
        val numberPart = this.substringBefore("|").trim()
        if (numberPart.isNotEmpty()) {
            // Only the text before the first | is read. "12.6|abc" gives 13, "-3|x" gives 0, and
            // "abc|x", "|x" or a string without | give null.
            numberPart.toDoubleOrNull()?.let { value ->
                if (!value.isNaN() && !value.isInfinite()) {
                    // roundToInt clamps values beyond the Int range, so the result never exceeds
                    // Int.MAX_VALUE.
                    value.roundToInt().coerceAtLeast(0).toLong()
                } else {
                    null
                }
            }
        } else {
            null
        }
    } else {
        null
    }
}

// Extract function to convert ChatMessageEntity to Quote
fun ChatMessageEntity.toQuote(gson: Gson): Quote {
    // The user ids are joined with commas, or "" when there are none.
    val mentionGson = atTextElem?.atUserList?.joinToString(",") ?: ""

    // The unnamed arguments bind by position, so they must stay at their exact index in Quote's
    // parameter list. The id is clientMsgID's 32-bit hash widened to Long.
    return Quote(
        id = this.clientMsgID.hashCode().toLong(),
        channelId = this.groupID?.toLongOrNull() ?: 0L,
        senderId = this.sendID.toLongOrNull() ?: 0L,
        sender = this.senderNickname,
        avatar = this.senderFaceUrl,
        0,
        content = if (this.contentType == 110) {
            // For type invite (110), parse the content as GroupInfo
            gson.toJson(this.parseGroupInfo())
        } else {
            this.displayContent
        },
        contentType = this.contentType.toContentType(),
        "",
        createdTimestamp = this.sendTime,
        status = this.status,
        burnDuration = this.readDelete,
        0L,
        mentionGson = mentionGson,
        null,
        null,
        seq = this.seq.toInt()
    )
}

/**
 * Builds a revoke notice copy of this message: content type 2101 and body "revoke_ntf",
 * optionally followed by |id|nickname (as the notice row reads it) or |id. Several other fields are reset.
 */
fun ChatMessageEntity.withRevokeNotice(
    revokeMsgId: String?,
    revokedNtfRevokerNickname: String?,
): ChatMessageEntity {
    // Blank counts as absent. Nick "Ann" with id "42" gives "revoke_ntf|42|Ann". Nick alone gives
    // "revoke_ntf|Ann|Ann". Id alone gives "revoke_ntf|42". Neither gives "revoke_ntf".
    val suffix = buildString {
        append("revoke_ntf")
        val nick = revokedNtfRevokerNickname?.takeIf { it.isNotBlank() }
        val id = revokeMsgId?.takeIf { it.isNotBlank() }
        if (nick != null) {
            val idPart = id ?: nick
            append("|$idPart|$nick")
        } else if (id != null) {
            append("|$id")
        }
    }
    // Every argument binds by position, so this depends on the entity's 38-field order. Reordering
    // the entity's fields silently changes which ones are reset.
    return copy(
        component1(), component2(), component3(), component4(), component5(), component6(),
        2101,
        component8(), component9(), component10(), component11(), component12(), component13(),
        component14(), component15(),
        null, null, null, null, null, null, null, null, null,
        component25(),
        null, 0, 0, 0L, suffix,
        component31(), component32(), component33(), component34(), component35(), component36(),
        component37(), component38(),
    )
}
