package com.meldatra.ui.utils

import android.net.Uri

object ChatDeepLinkBuilder {

    private const val SCHEME = "vchat"
    private const val AUTHORITY = "chat"
    private const val PARAM_SESSION_ID = "session_id"
    private const val PARAM_GROUP_ID = "group_id"
    private const val PARAM_TARGET_MSG_ID = "target_msg_id"
    private const val SINGLE_CHAT_PREFIX = "si_"
    private const val REGULAR_GROUP_CHAT_PREFIX = "g_"
    private const val GROUP_CHAT_PREFIX = "sg_"

    fun singleChat(
        peerUserId: String,
        targetMsgId: Long? = null
    ): Uri? {
        // An id for which toLongOrNull returns null produces no link.
        val peer = peerUserId.takeIf { it.toLongOrNull() != null } ?: return null
        return buildChatUri(PARAM_SESSION_ID, peer, targetMsgId)
    }

    fun groupChat(
        groupId: String,
        targetMsgId: Long? = null
    ): Uri? {
        val group = groupId.takeIf { it.toLongOrNull() != null } ?: return null
        return buildChatUri(PARAM_GROUP_ID, group, targetMsgId)
    }

    fun fromConversationId(
        conversationID: String,
        sessionType: Int?,
        groupID: String?,
        selfUserId: String,
        targetMsgId: Long? = null
    ): Uri? {
        return when (val target = resolveChatTarget(conversationID, sessionType, groupID, selfUserId)) {
            null -> null
            is ChatTarget.SingleChat -> singleChat(target.peerUserId, targetMsgId)
            is ChatTarget.GroupChat -> groupChat(target.groupId, targetMsgId)
        }
    }

    /**
     * Only the scheme and host are checked, so a link with no id parameter still matches.
     */
    fun isChatDeepLink(uri: Uri): Boolean {
        return uri.scheme == SCHEME && uri.host == AUTHORITY
    }

    private fun buildChatUri(idParam: String, idValue: String, targetMsgId: Long?): Uri =
        Uri.Builder()
            .scheme(SCHEME)
            .authority(AUTHORITY)
            .appendQueryParameter(idParam, idValue)
            .apply {
                // With no target message, the parameter is left out entirely.
                if (targetMsgId != null) {
                    appendQueryParameter(PARAM_TARGET_MSG_ID, targetMsgId.toString())
                }
            }
            .build()

    fun resolveChatTarget(
        conversationID: String,
        sessionType: Int?,
        groupID: String?,
        selfUserId: String
    ): ChatTarget? {
        // A blank groupID is treated as absent.
        val explicitGroup = groupID?.takeIf { it.isNotBlank() }

        // Explicit group metadata always wins.
        if (explicitGroup != null) return ChatTarget.GroupChat(explicitGroup)

        // Session types: 1 is a single chat, 2 and 3 are group chats.
        when {
            sessionType == 2 ||
                sessionType == 3 -> {
                // Type 2 or 3 without an sg_ or g_ prefix and a non-empty remainder yields null.
                val id = stripGroupPrefix(conversationID) ?: return null
                return ChatTarget.GroupChat(id)
            }
            // Type 1, or an unknown type with the si_ prefix, goes on to participant parsing. All
            // other cases yield null.
            sessionType == 1 ||
                conversationID.startsWith(SINGLE_CHAT_PREFIX) -> Unit
            else -> return null
        }

        // Without the caller's own id, the peer cannot be told apart.
        if (selfUserId.isBlank()) return null

        // "si_alice_bob" with self "bob" gives [alice, bob], so the peer is alice.
        val participants = conversationID.removePrefix(SINGLE_CHAT_PREFIX)
            .split("_")
            .filter { it.isNotBlank() }
        if (selfUserId !in participants) return null

        // "si_bob_bob" has no participant other than self, so it yields null.
        val peerUserId = participants.firstOrNull { it != selfUserId } ?: return null
        return ChatTarget.SingleChat(peerUserId)
    }

    /**
     * "sg_12" gives "12", and "g_" alone gives null.
     */
    private fun stripGroupPrefix(conversationID: String): String? {
        if (conversationID.startsWith(GROUP_CHAT_PREFIX)) {
            return conversationID.removePrefix(GROUP_CHAT_PREFIX).takeIf { it.isNotBlank() }
        }
        if (conversationID.startsWith(REGULAR_GROUP_CHAT_PREFIX)) {
            return conversationID.removePrefix(REGULAR_GROUP_CHAT_PREFIX).takeIf { it.isNotBlank() }
        }
        return null
    }
}
