/*
 * Shows a received video in one of two layouts: a plain ChatVideoView, or a quote container with
 * its own ChatVideoView when the message carries a quoteElem. bindContent picks the layout on
 * every bind and sets both visibilities, since a recycled row may still show the other layout.
 */
package com.meldatra.ui.chat.room.viewholder.content.video

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import com.meldatra.ui.common.widget.ChatVideoView
import chataction.ChatActionListener

/** 视频消息 — 收到的视频 */
class VideoReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * All three lookups are nullable, so a layout missing any of them just skips that part of
     * binding.
     */
    private var videoView: ChatVideoView? = itemView.findViewById(ResourceIds.video_view)
    private var clMyContentWithQuote: ConstraintLayout? =
        itemView.findViewById(ResourceIds.cl_my_content_with_quote)
    private var videoViewWithQuote: ChatVideoView? =
        itemView.findViewById(ResourceIds.video_view_quote)

    override fun bindContent(message: ChatMessageEntity) {
        if (message.quoteElem != null) {
            clMyContentWithQuote?.visibility = View.VISIBLE
            videoView?.visibility = View.GONE
            // Only the quote container is made visible; the quote-side video view's own visibility
            // is left as the layout sets it.
            videoViewWithQuote?.initView(message)
        } else {
            clMyContentWithQuote?.visibility = View.GONE
            videoView?.visibility = View.VISIBLE
            videoView?.initView(message)
        }
    }

    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_other_content)!!

    override fun getRoleView(): TextView = itemView.findViewById(ResourceIds.tv_other_user_role)!!
}
