/*
 * Renders a received contact-card message in one of three states read from the message's cardElem,
 * and treats a missing card or a missing state as loading. Each bind rewrites the avatar, the name
 * text and the click behaviour of the inner card area. This matters because the holder is
 * recycled, so every branch must undo what another branch may have set. Only the failed state
 * keeps a click handler, which hands the message to the listener's onMessageDelete.
 */
package com.meldatra.ui.chat.room.viewholder.content.card

import androidx.core.view.ViewCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.meldatra.core.database.entity.CardResolveState
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.R
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder

import chataction.ChatActionListener

/**
 * 收到的个名片消息 ViewHolder
 *
 * 状态:
 *  - Loading: 头像占位图, tvName = 加载中文案, clCardContent 不可点击
 *  - Resolved: 头像真实, tvName = nickname, clCardContent 不可点击
 *  - Failed: 头像占位图, tvName = 加载失败文案, 点击 clCardContent 将消息交给 listener 处理
 */
class CardReceivedViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false,
) : BaseReceivedMessageViewHolder(itemView, listener, isDialogPreview) {

    /**
     * Each view is looked up once at construction. requireViewById throws if the inflated layout
     * lacks the id, so this holder only works with the received-card layout.
     */
    var ivHead: ImageView = ViewCompat.requireViewById(itemView, R.id.iv_other_content_head)
    var tvName: TextView = ViewCompat.requireViewById(itemView, R.id.tv_other_content_name)
    var clOtherContent: ConstraintLayout = ViewCompat.requireViewById(itemView, R.id.cl_other_content)
    private val clCardContent: ConstraintLayout = ViewCompat.requireViewById(itemView, R.id.cl_other_card_content)
    private var currentItem: ChatMessageEntity? = null

    override fun getContentView(): View {
        // The non-null assertion makes binding fail with a NullPointerException if the layout has
        // no cl_other_content.
        return itemView.findViewById(R.id.cl_other_content)!!
    }

    override fun getRoleView(): TextView? {
        return itemView.findViewById(R.id.tv_other_user_role)
    }

    override fun bindContent(message: ChatMessageEntity) {
        currentItem = message
        val card = message.cardElem
        // A message with no cardElem, or a card whose resolveState is null, falls back to the
        // loading look.
        val state = card?.resolveState ?: CardResolveState.LOADING

        when (state) {
            CardResolveState.RESOLVED -> {
                // ifBlank turns empty and whitespace-only URLs into null, so a faceURL of "  "
                // shows the placeholder and is never passed to Glide.
                val url = card?.faceURL?.ifBlank { null }
                if (url != null) {
                    GlideUtil.loadImage(itemView.context, url, ivHead)
                } else {
                    ivHead.setImageResource(R.drawable.headimg)
                }
                tvName.text = card?.nickname ?: ""
                clCardContent.setOnClickListener(null)
                // This line must come after setOnClickListener, because on Android that call marks
                // the view clickable even when given null. Swapping the two would leave the area
                // clickable when a holder that showed a failed card is rebound as resolved.
                clCardContent.isClickable = false
            }

            CardResolveState.LOADING -> {
                ivHead.setImageResource(R.drawable.headimg)
                tvName.text = itemView.context.getString(R.string.card_state_loading)
                clCardContent.setOnClickListener(null)
                clCardContent.isClickable = false
            }

            CardResolveState.FAILED -> {
                ivHead.setImageResource(R.drawable.headimg)
                tvName.text = itemView.context.getString(R.string.card_state_load_failed)
                // Setting a non-null listener also makes the area clickable, so this branch needs
                // no isClickable line. The lambda captures this bind's message, not currentItem.
                clCardContent.setOnClickListener {
                    listener.onMessageDelete(message)
                }
            }
        }
    }
}
