package com.meldatra.app.push

import org.json.JSONObject

/**
 * The IM server's fields in a push's extras: which conversation a chat message belongs to, its
 * session type (1 single, 2 and 3 group) and group id.
 */
class OpenImPushExPayload(
    val conversationID: String?,
    val sessionType: Int?,
    val groupID: String?,
) {
    /** A chat message push names its conversation. */
    val isChatMessage: Boolean
        get() = !conversationID.isNullOrBlank()

    companion object {
        /** Null for null, empty or non-JSON extras. */
        fun parse(extras: String?): OpenImPushExPayload? {
            if (extras.isNullOrEmpty()) return null
            val json = runCatching { JSONObject(extras) }.getOrNull() ?: return null
            return OpenImPushExPayload(
                conversationID = json.optString("conversationID").takeIf { it.isNotEmpty() },
                sessionType = if (json.has("sessionType")) json.optInt("sessionType") else null,
                groupID = json.optString("groupID").takeIf { it.isNotEmpty() },
            )
        }
    }
}
