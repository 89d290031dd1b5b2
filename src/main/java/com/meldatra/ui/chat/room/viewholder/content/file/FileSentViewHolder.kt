/*
 * Sent-side counterpart of the received file row, using the "my" layout IDs. bindContent writes
 * the file name and points the download icon's click at the listener's onMessageForward for the
 * bound message.
 */
package com.meldatra.ui.chat.room.viewholder.content.file

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder

import chataction.ChatActionListener

class FileSentViewHolder(itemView: View, listener: ChatActionListener, isDialogPreview: Boolean = false) :
    BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {
    
    var tvFile: TextView? = null
    var ivDownload: ImageView? = null
    
    init {
        tvFile = itemView.findViewById(ResourceIds.tv_my_file)
        ivDownload = itemView.findViewById(ResourceIds.iv_download)
    }
    
    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_my_content)
    
    override fun bindContent(message: ChatMessageEntity) {
        tvFile?.text = message.fileElem?.fileName ?: ""
        // The listener is replaced on every bind, so a recycled holder forwards the message it now
        // shows, not an earlier one.
        ivDownload?.setOnClickListener {
            listener.onMessageForward(message)
        }
    }
}
