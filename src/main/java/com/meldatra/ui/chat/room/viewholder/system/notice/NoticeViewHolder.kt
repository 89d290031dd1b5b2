/*
 * Turns a system notice message into one localized line of text in a chat row. bindMsgType takes
 * the notice string, splits it with PipeStringUtils into a leading key and its arguments, and
 * picks the text by key: call summaries, group events, burn-after-reading toggles, revokes and
 * friend approvals. Unknown keys show the raw string. The formatSingle and formatDouble helpers
 * fall back to the generic group notice when names are missing. A blank result collapses the row
 * to zero height and a non-blank one restores it, while parseRevokeNotificationText is a pure
 * function that receives every string it needs as a parameter.
 */
package com.meldatra.ui.chat.room.viewholder.system.notice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import chataction.ChatActionListener
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.PipeStringUtils
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.chat.room.viewholder.base.BaseMessageViewHolder

/**
 * System notification message ViewHolder
 * 
 * Features:
 * 1. Extend BaseMessageViewHolder
 * 2. Display system notifications
 * 3. Support enter/exit/revoke/burn after reading/mute/call summary notifications
 * 4. Support parsing notification content (PipeStringUtils protocol)
 * 5. Dynamic layout, auto collapse if no content
 */
class NoticeViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false,
    var role: Int = 0
) : BaseMessageViewHolder(itemView, listener, isDialogPreview) {
    
    private val tvContent: TextView? = itemView.findViewById(ResourceIds.tv_content)
    
    /**
     * Bind message type data (notification content)
     * 
     * The notification content is parsed by PipeStringUtils into a key and its arguments;
     * known keys are replaced by localized text, unknown keys keep the raw content.
     * 
     * @param message Message object
     */
    override fun bindMsgType(message: ChatMessageEntity) {
        // Use notification_content if available, otherwise fallback to content
        val notificationContent = message.notificationContent ?: message.displayContent
        
        // The key decides the branch below, and the payload is read by position, so the order of
        // the pipe segments matters to each case.
        val rawKey = PipeStringUtils.firstSegment(notificationContent)
        val payload = PipeStringUtils.tailSegments(notificationContent)
        // The cleared-announcement flag is checked first, so it wins over whatever key the content
        // carries.
        val text = when {
            message.isGroupAnnouncementCleared -> {
                itemView.context.getString(StringResources.group_announcement_cleared)
            }
            rawKey == "call_summary_ntf" -> {
                // A missing or non-numeric field becomes 0. Example: duration "125" with endType
                // "5" gives the rejected text plus "02:05", while endType 0 or any unlisted code
                // gives the plain ended text.
                val duration = payload.getOrNull(1)?.toIntOrNull() ?: 0
                val endType = payload.getOrNull(2)?.toIntOrNull() ?: 0
                val endTypeText = when (endType) {
                    1 -> itemView.context.getString(StringResources.call_summary_hungup)
                    2 -> itemView.context.getString(StringResources.call_summary_timeout)
                    4 -> itemView.context.getString(StringResources.call_summary_cancelled)
                    5 -> itemView.context.getString(StringResources.call_summary_rejected)
                    7 -> itemView.context.getString(StringResources.call_summary_force_ended)
                    else -> itemView.context.getString(StringResources.call_summary_ended)
                }
                // The time is only added for a positive duration, so an unanswered or cancelled
                // call shows the end reason alone.
                if (duration > 0) {
                    itemView.context.getString(
                        StringResources.call_summary_with_duration,
                        endTypeText,
                        formatCallDuration(duration)
                    )
                } else {
                    endTypeText
                }
            }
            else -> {
                // Keys that name one person go through formatSingle and keys that name two go
                // through formatDouble. The generic, burn and friend keys take no arguments.
                when (rawKey) {
                    "group_ntf_invited" -> formatDouble(StringResources.group_ntf_invited, payload)
                    "group_ntf_kicked" -> formatDouble(StringResources.group_ntf_kicked, payload)
                    "group_ntf_quit" -> formatSingle(StringResources.group_ntf_quit, payload)
                    "group_ntf_enter" -> formatSingle(StringResources.group_ntf_enter, payload)
                    "group_ntf_created" -> formatSingle(StringResources.group_ntf_created, payload)
                    "group_ntf_dismissed" -> formatSingle(StringResources.group_ntf_dismissed, payload)
                    "group_ntf_transfer" -> formatDouble(StringResources.group_ntf_transfer, payload)
                    "group_ntf_muted" -> formatDouble(StringResources.group_ntf_muted, payload)
                    "group_ntf_unmuted" -> formatDouble(StringResources.group_ntf_unmuted, payload)
                    "group_ntf_group_muted" -> formatSingle(StringResources.group_ntf_group_muted, payload)
                    "group_ntf_group_unmuted" -> formatSingle(StringResources.group_ntf_group_unmuted, payload)
                    "group_ntf_cooldown_updated" -> formatSingle(StringResources.group_ntf_cooldown_updated, payload)
                    "group_ntf_generic" -> itemView.context.getString(StringResources.group_ntf_generic)
                    "burn_open" -> itemView.context.getString(StringResources.burn_open)
                    "burn_close" -> itemView.context.getString(StringResources.burn_close)
                    "revoke_ntf" -> {
                        // The current user ID lets the revoke text say "you" when the revoker is
                        // this user.
                        val userId = VChatCore.openIMClientManager.getCurrentUserID()
                        val selfRevokeText = itemView.context.getString(StringResources.msg_revoke_self)
                        // The format is fetched unfilled because parseRevokeNotificationText fills
                        // in the nickname itself with String.format.
                        val noticeFormat = itemView.context.resources.getString(StringResources.msg_revoke_notice)
                        val noticeGeneric = itemView.context.getString(StringResources.msg_revoke_notice_generic)
                        parseRevokeNotificationText(
                            notes = payload,
                            currentUserID = userId,
                            selfText = selfRevokeText,
                            otherFmt = noticeFormat,
                            genericText = noticeGeneric
                        )
                    }
                    "friend_ntf_approved" -> itemView.context.getString(StringResources.friend_ntf_approved)
                    else -> notificationContent
                }
            }
        }
        
        // A blank text, for example an empty raw string under an unknown key, hides the row.
        // Height is also set to 0 so no gap is left, but only when layout params already exist.
        if (text.isBlank()) {
            itemView.visibility = View.GONE
            itemView.layoutParams = itemView.layoutParams?.apply {
                height = 0
            }
        } else {
            // Both visibility and height are reset here because a recycled holder may still carry
            // the collapsed state of an earlier blank notice.
            itemView.visibility = View.VISIBLE
            itemView.layoutParams = itemView.layoutParams?.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            tvContent?.text = text
        }
    }

    /**
     * Example: 125 seconds gives "02:05". Minutes are not capped at 59, so 3725 seconds gives
     * "62:05".
     */
    private fun formatCallDuration(seconds: Int): String {
        val minutes = seconds / 60
        val remainSeconds = seconds % 60
        return "%02d:%02d".format(minutes, remainSeconds)
    }

    /**
     * A missing or blank name gives the generic group text rather than a template with an empty
     * slot.
     */
    private fun formatSingle(resId: Int, parts: List<String>): String {
        val nickname = parts.getOrNull(0)?.takeIf { it.isNotBlank() } ?: return itemView.context.getString(StringResources.group_ntf_generic)
        return itemView.context.getString(resId, nickname)
    }

    /**
     * Both names are required. If either is missing or blank, the generic group text is returned.
     */
    private fun formatDouble(resId: Int, parts: List<String>): String {
        val a = parts.getOrNull(0)?.takeIf { it.isNotBlank() } ?: return itemView.context.getString(StringResources.group_ntf_generic)
        val b = parts.getOrNull(1)?.takeIf { it.isNotBlank() } ?: return itemView.context.getString(StringResources.group_ntf_generic)
        return itemView.context.getString(resId, a, b)
    }
    
    companion object {
        /**
         * Example: notes ["u1","Ann"] with current user "u1" gives selfText, and with "u2" gives
         * otherFmt filled with "Ann". Entries after the second are ignored.
         */
        fun parseRevokeNotificationText(
            notes: List<String>,
            currentUserID: String,
            selfText: String,
            otherFmt: String,
            genericText: String
        ): String {
            if (notes.size >= 2) {
                val revokerUserID = notes[0]
                val revokerNickname = notes[1]
                // The non-blank check keeps an empty current ID from matching an empty revoker ID.
                val isSelf = revokerUserID == currentUserID && currentUserID.isNotBlank()
                return if (isSelf) {
                    selfText
                } else {
                    if (revokerNickname.isNotBlank()) {
                        String.format(otherFmt, revokerNickname)
                    } else {
                        genericText
                    }
                }
            }
            // A single entry is taken as the nickname only, so it can never produce the self text.
            if (notes.size == 1) {
                val revokerNickname = notes[0]
                return if (revokerNickname.isNotBlank()) {
                    String.format(otherFmt, revokerNickname)
                } else {
                    genericText
                }
            }
            // An empty list reaches here and gets the generic text.
            return genericText
        }
    }
}
