/*
 * Defines the actions a chat message menu can offer, each tied to the string resource used as its
 * label. The companion set FULL_ROW picks out four of the entries as a separate group.
 */
package com.meldatra.ui.chat.room.dialog

import androidx.annotation.StringRes
import com.meldatra.sdk.StringResources

/**
 * titleResId is the only data each option carries; MessageOptionAdapter turns it into text with
 * getString when binding a row.
 */
enum class MessageOption(@StringRes val titleResId: Int) {
    FORWARD(StringResources.msg_option_forward),
    QUOTE(StringResources.msg_option_quote),
    COPY(StringResources.msg_option_copy),
    RECALL(StringResources.msg_option_recall),
    COLLECT(StringResources.msg_option_collect),
    DELETE(StringResources.msg_option_delete),

    MENTION(StringResources.msg_option_mention),
    MUTE(StringResources.msg_option_mute),
    UNMUTE(StringResources.msg_option_unmute),

    REMOVE_MEMBER(StringResources.msg_option_remove_member),
    REMOVE_MEMBER_AND_DELETE_MESSAGES(StringResources.msg_option_remove_member_and_delete),

    ADD_EMOJI(StringResources.add_emoji),
    MULTIPLE_CHOICES(StringResources.multiple_choices),

    REPORT(StringResources.msg_option_report),
    DELETE_DEPARTED_MEMBER_MESSAGES(StringResources.msg_option_delete_departed_member_messages);


    companion object {
        /**
         * A Set, so a contains check on any option is a direct lookup; it holds exactly ADD_EMOJI,
         * REMOVE_MEMBER, REMOVE_MEMBER_AND_DELETE_MESSAGES and DELETE_DEPARTED_MEMBER_MESSAGES.
         */
        val FULL_ROW = setOf(
            ADD_EMOJI,
            REMOVE_MEMBER,
            REMOVE_MEMBER_AND_DELETE_MESSAGES,
            DELETE_DEPARTED_MEMBER_MESSAGES
        )

    }
}
