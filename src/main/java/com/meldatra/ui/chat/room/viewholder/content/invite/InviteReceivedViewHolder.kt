/*
 * Shows a received invite as a card row. The constructor looks up the avatar, name and bubble
 * views once, and each bindContent call refills the avatar and name from the message's card
 * element. The two overrides give BaseReceivedMessageViewHolder the bubble and role-label views.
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
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import chataction.ChatActionListener

/** 邀请消息 — 收到的邀请 */
class InviteReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * requireViewById throws IllegalArgumentException when the inflated row lacks this id, so a
     * wrong layout fails when the holder is built, not later at bind time.
     */
    var ivHead: ImageView = ViewCompat.requireViewById(itemView, ResourceIds.iv_other_content_head)
    var tvName: TextView = ViewCompat.requireViewById(itemView, ResourceIds.tv_other_content_name)
    var clOtherContent: ConstraintLayout = ViewCompat.requireViewById(itemView, ResourceIds.cl_other_content)

    private var currentItem: ChatMessageEntity? = null

    override fun bindContent(message: ChatMessageEntity) {
        currentItem = message

        val cardElem = message.cardElem
        // A null card or null faceURL loads the placeholder, so a recycled row drops its old avatar.
        cardElem?.faceURL.let { faceURL ->
            GlideUtil.displayImage(itemView.context, faceURL, ivHead)
        }

        // The nickname is shown when present; with no card or a null nickname the row shows
        // displayContent instead.
        val name = cardElem?.nickname ?: message.displayContent
        tvName.text = name
    }

    override fun getContentView(): View = itemView.findViewById(ResourceIds.cl_other_content)!!

    override fun getRoleView(): TextView = itemView.findViewById(ResourceIds.tv_other_user_role)!!
}
