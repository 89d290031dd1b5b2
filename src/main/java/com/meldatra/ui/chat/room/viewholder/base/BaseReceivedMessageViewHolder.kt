/*
 * Binds the shared parts of an incoming chat message row: the avatar, the sender name with an
 * optional business badge, and a group role label. It then passes the body to a subclass through
 * bindContent and wires long-press and tap handlers on the body view the subclass returns.
 * bindMsgType drives this sequence. cleanup releases the avatar image loaded during binding.
 */
package com.meldatra.ui.chat.room.viewholder.base

import androidx.core.view.ViewCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import chataction.ChatActionListener
import com.bumptech.glide.Glide
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import timber.log.Timber

/**
 * 收到訊息的 ViewHolder 基類（包含頭像、名稱）
 * 統一處理收到訊息的通用邏輯
 */
abstract class BaseReceivedMessageViewHolder(
    itemView: View,
    listener: ChatActionListener,
    isDialogPreview: Boolean = false
) : BaseMessageViewHolder(itemView, listener, isDialogPreview) {

    /** 名稱區最大寬度相對螢幕寬度的比例 */
    private companion object {
        /**
         * A 1080 px wide screen gives 1080 × 0.65 = 702 px as the name's maximum width.
         */
        const val NAME_MAX_WIDTH_RATIO = 0.65f
    }

    /**
     * requireViewById throws if the id is absent, so every layout used with a subclass must
     * contain both the avatar and the name views.
     */
    private val avatarView: ImageView = ViewCompat.requireViewById(itemView, ResourceIds.iv_other_img)
    private val nameView: TextView = ViewCompat.requireViewById(itemView, ResourceIds.tv_other_name)

    /** 依發送者 ID 判斷是否顯示商家徽章 */
    var businessBadgeLookup: (String) -> Boolean = { false }

    init {
        nameView.maxLines = 1
        nameView.ellipsize = TextUtils.TruncateAt.END
        // The width is read once at construction. A long name is cut to one line ending in an
        // ellipsis instead of pushing the role label out of the row.
        nameView.maxWidth = (itemView.resources.displayMetrics.widthPixels * NAME_MAX_WIDTH_RATIO).toInt()
    }
    
    /** 抽象方法：獲取內容視圖（供子類實現） */
    abstract fun getContentView(): View?
    
    /** 抽象方法：獲取角色視圖（供子類實現） */
    abstract fun getRoleView(): TextView?
    
    /** 抽象方法：綁定內容（供子類實現） */
    abstract fun bindContent(message: ChatMessageEntity)

    /**
     * The lookup is stored so later calls to bindMsgType reuse it. The badge needs three things: a
     * group message, a non-preview row, and a lookup that returns true for the sender id.
     */
    fun bindBusinessBadge(message: ChatMessageEntity, lookup: (String) -> Boolean) {
        businessBadgeLookup = lookup
        // 僅在非預覽的群組訊息中顯示徽章
        val showBadge = !isDialogPreview && message.isGroupMessage && lookup(message.sendID)
        InlineBusinessBadge.applyEndBadge(nameView, showBadge)
    }
    
    override fun bindMsgType(message: ChatMessageEntity) {
        // This uses the stored lookup. Until a caller sets one, it is the default that always
        // returns false, so no badge appears.
        bindBusinessBadge(message, businessBadgeLookup)
        // Each branch sets visibility explicitly, so rebinding the holder with another message
        // leaves no state from the previous one.
        if (isDialogPreview) {
            avatarView.visibility = View.GONE
            nameView.visibility = View.GONE
            getRoleView()?.visibility = View.GONE
        } else {
            if (message.isGroupMessage) { 
                nameView.visibility = View.VISIBLE
                nameView.text = message.senderNickname ?: ""
                // 顯示群主/管理员标签
                when (message.senderRole) {
                    // Role code 10 shows the leader label and 9 shows the manager label. Any other
                    // value hides the role view.
                    10 -> { // 群主
                        getRoleView()?.visibility = View.VISIBLE
                        getRoleView()?.text = itemView.context.getText(StringResources.group_leader)
                    }
                    9 -> { // 管理员
                        getRoleView()?.visibility = View.VISIBLE
                        getRoleView()?.text = itemView.context.getText(StringResources.group_manager)
                    }
                    else -> {
                        getRoleView()?.visibility = View.GONE
                    }
                }
            } else {
                nameView.visibility = View.GONE
                getRoleView()?.visibility = View.GONE
            }
            
            // A null face URL becomes an empty string before it is handed to GlideUtil.
            avatarView.visibility = View.VISIBLE
            (message.senderFaceUrl ?: "").let { faceUrl ->
                // 使用統一的 Glide 載入
                GlideUtil.loadImage(
                    itemView.context,
                    faceUrl,
                    avatarView
                )
            }
            
            // Listeners are replaced on every bind, so they capture the sender id of the message
            // currently shown.
            avatarView.setOnClickListener {
                listener.onUserAvatarClick(message.sendID)
            }
            
            // The listener's Boolean result tells Android whether the long press was consumed.
            avatarView.setOnLongClickListener {
                listener.onUserAvatarLongClick(message.sendID)
            }
        }

        // 綁定內容
        bindContent(message)

        // This is attached after bindContent, so the handlers go on whatever view getContentView
        // returns once the content is bound.
        getContentView()?.setOnLongClickListener { view ->
            listener.onMessageLongClick(message, view)
        }

        // 點擊重發
        getContentView()?.setOnClickListener {
            // In multi-select mode a tap collects the message. Otherwise the tap asks the listener
            // to resend it.
            if (mIsMultiSelectMode) {
                listener.onMessageCollect(message)
            } else {
                listener.onMessageResend(message)
            }
        }
    }
    
    /**
     * The base cleanup runs first. Any exception from Glide or the view is logged at debug level
     * and swallowed, so cleanup never throws.
     */
    override fun cleanup() {
        super.cleanup()
        // 清理頭像圖片（統一處理）
        try {
            Glide.with(itemView.context).clear(avatarView)
            avatarView.setImageDrawable(null)
        } catch (e: Exception) {
            Timber.d(e, "清理頭像圖片時發生錯誤")
        }
    }
}
