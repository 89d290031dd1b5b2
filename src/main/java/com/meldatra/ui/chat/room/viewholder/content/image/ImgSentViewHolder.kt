/*
 * Sent-side counterpart of the received image row, using the "my" layout IDs. A quoting message
 * shows the quote container and the plain card is hidden; otherwise the reverse. The visible
 * ImageView goes to ChatImageSizeHelper.bind for sizing and loading.
 */
package com.meldatra.ui.chat.room.viewholder.content.image

import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder

import chataction.ChatActionListener

class ImgSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false,
) : BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    var imageView: AppCompatImageView
    var layoutQuote: ConstraintLayout
    var imageViewQuote: AppCompatImageView
    var layoutView: CardView

    init {
        // The !! fails construction at once if the layout lacks any of these views.
        layoutQuote = itemView.findViewById(ResourceIds.cl_my_content_with_quote)!!
        imageViewQuote = itemView.findViewById(ResourceIds.iv_my_content_with_quote)!!
        layoutView = itemView.findViewById(ResourceIds.cr_my_content)!!
        imageView = itemView.findViewById(ResourceIds.iv_my_content)!!
    }

    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_my)

    private fun initView(view: ImageView, message: ChatMessageEntity) {
        ChatImageSizeHelper.bind(view, message)
    }

    override fun bindContent(message: ChatMessageEntity) {
        // Each branch resets both layouts, because a recycled holder may carry the other layout's
        // visibility from an earlier message.
        if (message.quoteElem != null) {
            layoutQuote.visibility = View.VISIBLE
            layoutView.visibility = View.GONE
            initView(imageViewQuote, message)
        } else {
            layoutQuote.visibility = View.GONE
            layoutView.visibility = View.VISIBLE
            initView(imageView, message)
        }
    }
}
