/*
 * Shows an announcement the user sent by placing the message's display text in the outgoing
 * content view. The base class attaches long-press and tap handling to the container returned by
 * getContentView.
 */
package com.meldatra.ui.chat.room.viewholder.content.announce

import android.view.View
import android.widget.TextView
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder

/**
 * 公告消息發送 ViewHolder
 */
class AnnounceSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * This is nullable, so a layout without the text view binds without error and leaves the text
     * unset.
     */
    private val tvContent: TextView? = itemView.findViewById(ResourceIds.tv_my_content)

    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_my_content)

    override fun bindContent(message: ChatMessageEntity) {
        tvContent?.text = message.displayContent
    }
}
