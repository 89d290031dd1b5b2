/*
 * Binds conversation list rows. Each row has a swipe menu with pin, mute, read and delete buttons,
 * plus a content area with avatar, resolved name, message preview, time and badges. A full bind
 * runs bindSwipeButtons and then bindContentView, which calls bindBusinessBadge and
 * buildMessageText. Each button click closes the swipe menu and passes the item and its state at
 * bind time to the ActionListener given to setActionListener. refreshBusinessBadges sends a
 * "business_badge" payload, and the payload overload then reruns only the name badge and the
 * message text. businessBadgeLookup decides which user IDs get a badge, and its default never
 * shows one.
 */
package com.meldatra.ui.news

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.database.entity.MessageSessionUiItem
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.TimestampFormatter
import com.meldatra.openim.bridge.OpenIMMentionBridge
import com.meldatra.sdk.R
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import com.meldatra.ui.common.widget.SwipeMenuLayout
import com.meldatra.ui.utils.ConversationDisplayName

class NewsAdapter(
    private val friendCacheService: FriendCacheService
) : BaseQuickAdapter<MessageSessionUiItem, QuickViewHolder>() {

    companion object
    
    fun closeCurrentSwipeMenu() {
        SwipeMenuLayout.closeCurrentMenu()
    }
    
    /**
     * Stays null until setActionListener runs; clicks before that still close the menu but notify
     * nobody.
     */
    private var listener: ActionListener? = null

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
    }
    
    /**
     * 业务标签查询回调, 判断某个 userID 是否显示业务标签.
     * 默认返回 false (无标签).
     */
    var businessBadgeLookup: (String) -> Boolean = { false }
    
    /**
     * 聊天消息项操作监听器接口
     * 定义用户可在消息项上执行的所有操作
     */
    interface ActionListener {
        /**
         * 当点击置顶/取消置顶按钮时触发
         * @param item 会话数据对象
         * @param isPinned 当前是否处于置顶状态
         */
        fun onPinToggled(item: MessageSessionUiItem, isPinned: Boolean)
        
        /**
         * 当点击删除按钮时触发
         * @param item 会话数据对象
         */
        fun onDeleteClicked(item: MessageSessionUiItem)

        /**
         * 当点击免打扰/取消免打扰按钮时触发
         * @param item 会话数据对象
         * @param isNotDisturb 当前是否处于免打扰状态
         */
        fun onMuteToggled(item: MessageSessionUiItem, isNotDisturb: Boolean)

        /**
         * 当点击标记已读/未读按钮时触发
         * @param item 会话数据对象
         * @param hasUnread 当前是否有未读消息
         */
        fun onReadToggled(item: MessageSessionUiItem, hasUnread: Boolean)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): QuickViewHolder {
        return QuickViewHolder(R.layout.item_news_chat_new, parent)
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: MessageSessionUiItem?) {
        // A null item returns without binding, so the holder keeps whatever it last showed.
        if (item == null) return
        
        val swipeLayout = holder.getView<SwipeMenuLayout>(R.id.swipe_menu_layout)

        // Holders are reused, so a menu left open by the previous item is closed before the new
        // item is bound.
        swipeLayout.closeMenuImmediately()

        // 绑定滑动操作按钮
        bindSwipeButtons(holder, item, swipeLayout)

        // 绑定左侧内容
        bindContentView(holder, item)
    }
    
    /**
     * 绑定滑动菜单操作按钮
     * 包括置顶、免打扰、标记已读和删除按钮
     */
    private fun bindSwipeButtons(holder: QuickViewHolder, item: MessageSessionUiItem, swipeLayout: SwipeMenuLayout) {
        // 置顶按钮
        val isPinned = item.isPinned
        holder.setImageResource(
            R.id.iv_btn_pin,
            if (isPinned) R.drawable.ic_unpin else R.drawable.ic_pin_to_top
        )
        // isPinned is captured at bind time, so the listener receives the state shown on the row,
        // e.g. true for a pinned row, and decides the new state itself.
        holder.getView<View>(R.id.btn_pin).setOnClickListener {
            swipeLayout.closeMenu()
            listener?.onPinToggled(item, isPinned)
        }

        // 免打扰按钮
        val isNotDisturb = item.isNotDisturb
        holder.setImageResource(
            R.id.iv_btn_mute,
            if (isNotDisturb) R.drawable.ic_volume_high else R.drawable.ic_volume_slash_fill
        )
        holder.getView<View>(R.id.btn_mute).setOnClickListener {
            swipeLayout.closeMenu()
            listener?.onMuteToggled(item, isNotDisturb)
        }

        // 标记已读/未读按钮
        val isUnread = item.unreadCount > 0
        holder.setImageResource(
            R.id.iv_btn_read,
            if (isUnread) R.drawable.message_notif else R.drawable.ic_message_read
        )
        holder.getView<View>(R.id.btn_read).setOnClickListener {
            swipeLayout.closeMenu()
            listener?.onReadToggled(item, isUnread)
        }

        // 删除按钮
        holder.getView<View>(R.id.btn_delete).setOnClickListener {
            swipeLayout.closeMenu()
            listener?.onDeleteClicked(item)
        }
    }
    
    /**
     * 绑定内容区域数据
     * 包括头像、昵称、消息内容、时间、未读数等
     */
    private fun bindContentView(holder: QuickViewHolder, item: MessageSessionUiItem) {
        // The online indicator is always hidden for these rows.
        holder.setGone(R.id.iv_online, true)
        
        // 加载头像
        val placeholderType = if (item.isGroup) ImagePlaceholder.GROUP else ImagePlaceholder.AVATAR
        GlideUtil.loadImage(
            context,
            item.headImg,
            holder.getView<ImageView>(R.id.iv_head),
            transformCircle = true,
            placeholderType = placeholderType
        )
        
        // 设置名称：群聊直接使用名称，单聊经过解析
        if (item.isGroup) {
            // 群聊消息，直接使用消息体的 name 字段
            holder.setText(R.id.tv_name, item.name)
        } else {
            // 单聊消息，结合好友缓存解析显示名称
            val friendIdVal = item.userID?.toLongOrNull() ?: 0L
            val cachedFriendInfo = friendCacheService.getFriend(friendIdVal)
            
            val displayName = ConversationDisplayName.resolveDisplayName(
                conversationType = item.conversationType,
                showName = item.name,
                fallbackNickname = cachedFriendInfo?.let { it.remark?.takeIf(String::isNotBlank) ?: it.nickname }
            ) {
                holder.itemView.context.getString(R.string.conversation_unknown_user)
            }
            
            holder.setText(R.id.tv_name, displayName)
        }
        bindBusinessBadge(holder, item)
        
        // 草稿标识
        holder.setGone(R.id.tv_draft, !item.hasDraft)
        
        // 消息内容和时间
        val msgText = buildMessageText(holder, item)
        // Time is hidden whenever the preview is empty. Both count views are hidden here and shown
        // again below only if the badge calls for them.
        holder.setGone(R.id.tv_time, msgText.isEmpty())
            .setText(R.id.tv_msg, msgText)
            .setText(R.id.tv_time, 
                TimestampFormatter.formatChatListTime(item.latestMsgSendTime, holder.itemView.context))
            .setGone(R.id.tv_unread_count, true)
            .setGone(R.id.iv_muted_count, true)
        
        // 免打扰标识
        holder.setGone(R.id.iv_do_not_disturb, !item.isNotDisturb)
        
        // Combines unread count, join-apply count, mute state and new-conversation state into a
        // count and a dot flag used below.
        val badge = ConversationBadges.computeBadge(
            item.unreadCount,
            item.groupJoinApplyCount,
            item.isNotDisturb,
            item.isNewConversation
        )
        
        if (badge.count > 0L) {
            holder.setGone(R.id.tv_unread_count, false)
                .setText(R.id.tv_unread_count, if (badge.count > 99L) "99+" else badge.count.toString())
        }
        
        holder.setGone(R.id.iv_muted_count, !badge.showDot)
        
        // @提及标识
        holder.setGone(R.id.tv_at, !item.hasAtMention)
        
        // 系统通知标识
        holder.setGone(R.id.tv_notice, true)
        
        // 置顶标识
        holder.setGone(R.id.iv_pin, !item.isPinned)
        
        // 聊天类型图标
        holder.setGone(R.id.iv_chat_type, true)
    }
    
    /**
     * 构建消息文本内容
     * 包括草稿、@提及、发送者昵称等
     */
    private fun buildMessageText(holder: QuickViewHolder, item: MessageSessionUiItem): CharSequence {
        // A draft takes precedence over the latest message, and a null draft text becomes empty.
        val rawText = if (item.hasDraft) {
            item.draftText ?: ""
        } else {
            item.displayMessage
        }
        var trimmedText = rawText.trim()

        // ContentType=106 的消息：将 @所有人 标签替换为本地化文本
        if (item.latestMsgContentType == 106) {
            val atAllTag = OpenIMMentionBridge.getAtAllTag()
            // An empty tag from the bridge skips replacement; otherwise both the bare and the
            // quoted tag forms become the localized text.
            if (atAllTag.isNotEmpty()) {
                val allPeople = holder.itemView.context.getString(R.string.all_people)
                trimmedText = trimmedText
                    .replace("@$atAllTag", "@$allPeople")
                    .replace("@\"$atAllTag\"", "@$allPeople")
            }
        }

        var text: CharSequence = trimmedText

        // The sender prefix applies only to group previews of messages, not drafts or notification
        // conversations. It also needs a non-blank nickname, non-empty text and a content type
        // within 101..120.
        if (!item.hasDraft && item.isGroup && !item.isNotificationConversation) {
            val senderNickname = item.latestMsgSenderNickname
            val messageContentType = item.latestMsgContentType
            if (!senderNickname.isNullOrBlank() && text.isNotEmpty() && messageContentType in 101..120) {
                val tvMsg = holder.getView<TextView>(R.id.tv_msg)
                // When tv_msg is not laid out yet, the title width falls back to 60% of the screen
                // width; for example, a 1080 px screen gives 648.
                text = InlineBusinessBadge.formatWithBadge(
                    textView = tvMsg,
                    format = holder.itemView.context.getString(R.string.chat_list_sender_message_format),
                    sender = item.latestMsgSenderNickname ?: "",
                    message = trimmedText,
                    isBadged = item.latestMsgSendID?.let(businessBadgeLookup) == true,
                    maxTitleWidth = tvMsg.width.takeIf { width -> width > 0 }
                        ?: (holder.itemView.resources.displayMetrics.widthPixels * 0.6f).toInt()
                )
            }
        }
        
        return text
    }

    private fun bindBusinessBadge(holder: QuickViewHolder, item: MessageSessionUiItem) {
        val nameView = holder.getView<TextView>(R.id.tv_name)
        // Only one-to-one rows can get the end badge; groups always pass false to applyEndBadge.
        val shouldShowEndBadge = !item.isGroup &&
            item.userID?.let(businessBadgeLookup) == true
        InlineBusinessBadge.applyEndBadge(nameView, shouldShowEndBadge)
    }

    /**
     * 刷新业务标签: 轻量级刷新 tv_name 和 tv_msg, 不触发头像加载.
     */
    fun refreshBusinessBadges() {
        // Does nothing on an empty list; otherwise every row gets the "business_badge" payload.
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount, "business_badge")
        }
    }

    override fun onBindViewHolder(
        holder: QuickViewHolder,
        position: Int,
        item: MessageSessionUiItem?,
        payloads: List<Any>
    ) {
        // A null item or no payloads means a full bind through the super call.
        if (item == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, item, payloads)
        } else if (payloads.all { it == "business_badge" }) {
            bindBusinessBadge(holder, item)
            holder.setText(
                R.id.tv_msg,
                buildMessageText(holder, item)
            )
        } else {
            super.onBindViewHolder(holder, position, item, payloads)
        }
    }
}
