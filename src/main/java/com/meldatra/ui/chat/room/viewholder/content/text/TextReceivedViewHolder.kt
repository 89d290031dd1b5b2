/*
 * Binds a received plain-text message by passing its text view, the listener, the multi-select
 * flag and the name resolver to the shared bindTextMessage extension. The bubble and role-label
 * views are exposed to the base class through the overrides.
 */
package com.meldatra.ui.chat.room.viewholder.content.text

import android.view.View
import android.widget.TextView
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.bindTextMessage
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import chataction.ChatActionListener

class TextReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    private val resolveName: (String) -> String,
    isDialogPreview: Boolean = false
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * findViewById returns null when the layout has no such view; in that case bindContent leaves
     * the row untouched.
     */
    private val tvContent = itemView.findViewById<TextView>(ResourceIds.tv_other_content)

    override fun bindContent(message: ChatMessageEntity) {
        tvContent?.let { textView ->
            textView.bindTextMessage(message, listener, mIsMultiSelectMode, resolveName)
        }
    }

    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_other_content)!!

    override fun getRoleView(): TextView = itemView.findViewById(ResourceIds.tv_other_user_role)!!
}
