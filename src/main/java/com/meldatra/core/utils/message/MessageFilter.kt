package com.meldatra.core.utils.message

import com.meldatra.core.config.MessageType

/**
 * Which messages a conversation list or preview may show.
 */
object MessageFilter {

    private const val QUOTE = 114

    /**
     * False for internal notifications and group invitation notices, which no conversation shows;
     * every other message is shown in any conversation type and to any group role.
     */
    @JvmStatic
    fun shouldShow(contentType: Int, conversationType: Int, groupRole: Int): Boolean =
        !MessageType.isHiddenInternalNotification(contentType) &&
            !MessageType.isGroupInvitationNotification(contentType)

    /** True for a reply that quotes another message. */
    @JvmStatic
    fun isQuoteMessageType(contentType: Int?): Boolean = contentType == QUOTE
}
