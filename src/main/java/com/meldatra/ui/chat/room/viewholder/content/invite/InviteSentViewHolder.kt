/*
 * Shows a sent invite as a card row, using the my-side view ids. Views are resolved once at
 * construction, and bindContent refills the avatar and name from the card element on every bind.
 * Only the bubble view is overridden here, so the role label is left to BaseSentMessageViewHolder.
 */
package com.meldatra.ui.chat.room.viewholder.content.invite

import androidx.core.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.chat.room.viewholder.base.BaseSentMessageViewHolder
import chataction.ChatActionListener

/** 邀请消息 — 发出的邀请 */
class InviteSentViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseSentMessageViewHolder(itemView, listener, isDialogPreview) {

    var ivHead: ImageView = ViewCompat.requireViewById(itemView, ResourceIds.iv_my_content_head)
    var tvName: TextView = ViewCompat.requireViewById(itemView, ResourceIds.tv_my_content_name)
    var clMyContent: ConstraintLayout = ViewCompat.requireViewById(itemView, ResourceIds.cl_my_content)

    private var currentItem: ChatMessageEntity? = null

    override fun bindContent(message: ChatMessageEntity) {
        currentItem = message

        val cardElem = message.cardElem
        // Without a card or faceURL the placeholder is loaded, so a recycled row drops its old avatar.
        cardElem?.faceURL.let { faceURL ->
            GlideUtil.displayImage(itemView.context, faceURL, ivHead)
        }

        // Falls back to displayContent when the card or its nickname is null, so a recycled row
        // never keeps the previous message's name.
        val name = cardElem?.nickname ?: message.displayContent
        tvName.text = name
    }

    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_my_content)!!
}
