/*
 * Sent-side counterpart of the received video holder. A message with a quoteElem plays in the
 * quote container's video view, and any other message plays in the plain video view.
 * getContentView gives the base class the cl_my view.
 */
package com.meldatra.ui.chat.room.viewholder.content.video

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
import com.meldatra.ui.common.widget.ChatVideoView
import chataction.ChatActionListener

/** 视频消息 — 发出的视频 */
class VideoSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    private var videoView: ChatVideoView? = itemView.findViewById(ResourceIds.video_view)
    private var clMyContentWithQuote: ConstraintLayout? =
        itemView.findViewById(ResourceIds.cl_my_content_with_quote)
    private var videoViewWithQuote: ChatVideoView? =
        itemView.findViewById(ResourceIds.video_view_quote)

    override fun bindContent(message: ChatMessageEntity) {
        // Example: a reply with quoteElem set shows the quote container and hides videoView.
        // Rebinding the same row with a plain video reverses both flags, then loads the plain
        // view.
        if (message.quoteElem != null) {
            clMyContentWithQuote?.visibility = View.VISIBLE
            videoView?.visibility = View.GONE
            videoViewWithQuote?.initView(message)
        } else {
            clMyContentWithQuote?.visibility = View.GONE
            videoView?.visibility = View.VISIBLE
            videoView?.initView(message)
        }
    }

    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_my)!!
}
