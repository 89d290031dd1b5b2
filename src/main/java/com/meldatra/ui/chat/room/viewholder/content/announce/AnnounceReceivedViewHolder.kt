/*
 * Shows an announcement received in a chat. The base class handles the avatar, name, role label
 * and taps, and this class only writes the message's display text into the incoming content view.
 */
package com.meldatra.ui.chat.room.viewholder.content.announce

import android.view.View
import android.widget.TextView
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder

/**
 * 公告消息接收 ViewHolder
 */
class AnnounceReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    private val tvContent: TextView? = itemView.findViewById(ResourceIds.tv_other_content)

    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_other_content)
    /**
     * Each call looks the view up again. A layout without it returns null, and the base class then
     * skips the role label.
     */
    override fun getRoleView(): TextView? = itemView.findViewById(ResourceIds.tv_other_user_role)

    override fun bindContent(message: ChatMessageEntity) {
        tvContent?.text = message.displayContent
    }
}
