/*
 * Shows a received image message in one of two layouts: a quote container when the message quotes
 * another, or a plain card otherwise. bindContent shows one layout, hides the other, and hands
 * that layout's ImageView to ChatImageSizeHelper.bind, which sizes it and starts the Glide load.
 */
package com.meldatra.ui.chat.room.viewholder.content.image

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder

import chataction.ChatActionListener

class ImgReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false,
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    var imageView: AppCompatImageView
    var layoutQuote: ConstraintLayout
    var imageViewQuote: AppCompatImageView
    var layoutView: CardView

    init {
        // Each !! makes construction fail at once if the inflated layout lacks one of these four
        // views, so bindContent can use them without null checks.
        layoutQuote = itemView.findViewById(ResourceIds.cl_other_content_with_quote)!!
        imageViewQuote = itemView.findViewById(ResourceIds.iv_other_content_with_quote)!!
        layoutView = itemView.findViewById(ResourceIds.cr_other_content)!!
        imageView = itemView.findViewById(ResourceIds.iv_other_content)!!
    }

    override fun getContentView(): View? = itemView.findViewById(ResourceIds.cl_other_content)

    override fun getRoleView(): TextView? = itemView.findViewById(ResourceIds.tv_other_user_role)

    private fun initView(view: ImageView, message: ChatMessageEntity) {
        ChatImageSizeHelper.bind(view, message)
    }

    override fun bindContent(message: ChatMessageEntity) {
        // Both branches set both visibilities, because a recycled holder may still show the other
        // layout from its previous message.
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
