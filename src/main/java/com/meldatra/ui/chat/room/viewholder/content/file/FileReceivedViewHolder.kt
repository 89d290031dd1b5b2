/*
 * Shows a received file message as its file name plus a download icon, inside the received-message
 * layout provided by BaseReceivedMessageViewHolder. Both views are looked up once at construction.
 * On each bind, tapping the icon hands the current message to the listener's onMessageForward.
 */
package com.meldatra.ui.chat.room.viewholder.content.file

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder

import chataction.ChatActionListener

class FileReceivedViewHolder(itemView: View, listener: ChatActionListener, isDialogPreview: Boolean = false) :
    BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {
    
    var tvFile: TextView? = null
    var ivDownload: ImageView? = null
    
    init {
        tvFile = itemView.findViewById(ResourceIds.tv_other_file)
        ivDownload = itemView.findViewById(ResourceIds.iv_download)
    }
    
    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_other_content)
    
    override fun getRoleView(): TextView? = itemView.findViewById(ResourceIds.tv_other_user_role)
    
    override fun bindContent(message: ChatMessageEntity) {
        // A missing fileElem or file name shows an empty string, so a recycled row never keeps the
        // previous message's name.
        tvFile?.text = message.fileElem?.fileName ?: ""
        ivDownload?.setOnClickListener {
            listener.onMessageForward(message)
        }
    }
}
