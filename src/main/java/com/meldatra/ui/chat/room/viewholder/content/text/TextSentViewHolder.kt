/*
 * Sent-side counterpart of the received text holder. bindContent passes the text view, listener,
 * multi-select flag and name resolver to bindTextMessage, and getContentView exposes the my-side
 * bubble.
 */
package com.meldatra.ui.chat.room.viewholder.content.text

import android.view.View
import android.widget.TextView
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.bindTextMessage
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
import chataction.ChatActionListener

class TextSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    private val resolveName: (String) -> String,
    isDialogPreview: Boolean = false
) : BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    private val tvContent = itemView.findViewById<TextView>(ResourceIds.tv_my_content)

    /**
     * Nothing is bound when the layout has no tv_my_content view, because tvContent is then null.
     */
    override fun bindContent(message: ChatMessageEntity) {
        tvContent?.let { textView ->
            textView.bindTextMessage(message, listener, mIsMultiSelectMode, resolveName)
        }
    }

    /**
     * The !! throws NullPointerException if the row has no cl_my_content view.
     */
    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_my_content)!!
}
