/*
 * Shows chat messages and date separators in a RecyclerView, diffing by message clientMsgID or
 * separator date. Each row's view type comes from the message contentType plus the sender side,
 * and ViewHolderFactory builds the matching holder. Binding passes each holder the highlight,
 * multi-select state and badge lookup, and reports each unread incoming message once. String
 * payloads drive partial updates: "business_badge" rebinds only the badge, while any other payload
 * falls through to a full bind.
 */
package com.meldatra.ui.chat.room.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import chataction.ChatActionListener
import com.meldatra.core.config.MessageType
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.ui.chat.room.viewholder.ViewHolderFactory
import com.meldatra.ui.chat.room.viewholder.base.BaseMessageViewHolder
import com.meldatra.ui.chat.room.viewholder.base.BaseReceivedMessageViewHolder
import com.meldatra.ui.chat.room.viewholder.system.date.DateSeparatorViewHolder
import chatlist.BubbleTypeResolver
import chatlist.ChatListItem
import timber.log.Timber

/**
 * RecyclerView 的信息 Adapter
 */
class RealtimeMessagesAdapter(
    private val ownerId: String,
    private val groupChat: Boolean = false,
    private val listener: ChatActionListener,
    private val messageReadListener: (ChatMessageEntity) -> Unit,
    private val resolveName: (String) -> String
) : ListAdapter<ChatListItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /** The language the list is translated into; blank while translation is off. */
    var translateLanguage: String = ""
    
    companion object {
        /**
         * Messages match by clientMsgID and separators by date, and a message never matches a
         * separator. Contents compare the whole message with equals, so any changed field rebinds
         * that row.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ChatListItem>() {
            override fun areItemsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean {
                return if (oldItem is ChatListItem.MessageItem && newItem is ChatListItem.MessageItem) {
                    oldItem.message.clientMsgID == newItem.message.clientMsgID
                } else if (oldItem is ChatListItem.DateSeparator && newItem is ChatListItem.DateSeparator) {
                    oldItem.date == newItem.date
                } else {
                    false
                }
            }
            
            override fun areContentsTheSame(oldItem: ChatListItem, newItem: ChatListItem): Boolean {
                return if (oldItem is ChatListItem.MessageItem && newItem is ChatListItem.MessageItem) {
                    oldItem.message == newItem.message
                } else if (oldItem is ChatListItem.DateSeparator && newItem is ChatListItem.DateSeparator) {
                    oldItem.date == newItem.date
                } else {
                    false
                }
            }
        }
    }
    
    /**
     * Ids already reported as read. The set is only added to, so scrolling back or rebinding a row
     * never reports it twice.
     */
    private val readMessageIds = mutableSetOf<String>()
    private var bubbleStyle: Int = 0

    private var highlightedMsgId: String = ""
    /**
     * Tells received-message holders whether to show the business badge; call
     * refreshBusinessBadges after replacing it.
     */
    var businessBadgeLookup: (String) -> Boolean = { false }

    /**
     * Notifies every row with the business_badge payload, which the payload overload turns into a
     * badge-only rebind.
     */
    fun refreshBusinessBadges() {
        if (itemCount > 0) {
            notifyItemRangeChanged(0, itemCount, "business_badge")
        }
    }

    /**
     * Rebinds the whole list, because both the old and the new highlighted rows must redraw and
     * neither position is looked up.
     */
    fun setHighlightedMsgId(msgId: String) {
        highlightedMsgId = msgId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderFactory.createViewHolder(parent, viewType, listener, groupChat, resolveName, bubbleStyle)
    }
    
    /**
     * 回收時清理資源
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is BaseMessageViewHolder) {
            holder.cleanup()
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Out-of-range positions are logged and skipped, and any exception thrown while binding is
        // logged rather than rethrown.
        if (position < 0 || position >= itemCount) {
            Timber.d("無效位置: $position, itemCount: $itemCount")
            return
        }
        try {
            val item = getItem(position)
            when {
                holder is DateSeparatorViewHolder -> { if (item is ChatListItem.DateSeparator) holder.bind(item.date) }
                holder is BaseMessageViewHolder && item is ChatListItem.MessageItem -> {
                    // Selection state and the badge lookup are set before bind. Received holders
                    // get the current lookup each time, so a replaced lookup reaches every rebound
                    // row.
                    holder.bindMultiSelect(item.message, multiSelectEnabled, selectedIds.contains(item.message.clientMsgID), selectionCallback)
                    (holder as? BaseReceivedMessageViewHolder)?.businessBadgeLookup = businessBadgeLookup
                    holder.bind(item.message, showDateHeader = false, highlightMsgId = highlightedMsgId)
                    // Only incoming messages not yet read are reported, and each clientMsgID at
                    // most once for the life of this adapter.
                    if (!item.message.isSelfMessage && !item.message.isRead && !readMessageIds.contains(item.message.clientMsgID)) {
                        readMessageIds.add(item.message.clientMsgID)
                        messageReadListener(item.message)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.d(e, "綁定 ViewHolder 時出錯，位置: $position")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // The badge is rebound alone only when every payload is business_badge. A selection
            // payload or a mix goes to super, which calls the full two-argument bind.
            val businessBadgeOnly = payloads.all { it == "business_badge" }
            if (businessBadgeOnly) {
                val item = if (position in 0 until itemCount) getItem(position) else null
                if (holder is BaseReceivedMessageViewHolder && item is ChatListItem.MessageItem) {
                    holder.bindBusinessBadge(item.message, businessBadgeLookup)
                }
                return
            }
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Date separators use view type 7. Messages combine a bubble category with the sender side:
     * contentType 102 gives category 2, which is then resolved for self or received.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) ?: return 0
        return when (item) {
            is ChatListItem.DateSeparator -> 7
            is ChatListItem.MessageItem -> {
                val bubbleType = getMessageBubbleType(item.message)
                BubbleTypeResolver.resolve(bubbleType, item.message.isSelfMessage)
            }
        }
    }

    private fun getMessageBubbleType(message: ChatMessageEntity): Int {
        return when (message.contentType) {
            101, 106, 114 -> 0
            115 -> 1
            102 -> 2
            105 -> 3
            103 -> 4
            104 -> 5
            108 -> 6
            110, 1606 -> 8
            else -> {
                // For 1519, a cleared announcement gives 9 and non-blank notification text gives
                // 11. Otherwise 1519 takes the same checks as unknown types, ending at 9 for
                // notifications or 0.
                if (message.contentType == 1519 && message.isGroupAnnouncementCleared) {
                    9
                } else {
                    val text = message.notificationContent
                    if (message.contentType == 1519 && text != null && text.isNotBlank()) {
                        11
                    } else if (
                        message.contentType == 1701 ||
                        message.contentType == 1201 ||
                        MessageType.isNotification(message.contentType)
                    ) {
                        9
                    } else {
                        0
                    }
                }
            }
        }
    }
    
    // 多選支持
    private var multiSelectEnabled = false
    private var onMultiSelectChanged: ((Boolean) -> Unit)? = null
    private var selectedIds: List<String> = emptyList()
    private var selectionCallback: ((ChatMessageEntity, Boolean) -> Unit)? = null
    
    /**
     * 啟用/禁用多選模式
     */
    fun setMultiSelectEnabled(enabled: Boolean) {
        // Setting the current value again does nothing, so the listener fires only on a real
        // change, after the rebind is queued.
        if (multiSelectEnabled != enabled) {
            multiSelectEnabled = enabled
            notifyDataSetChanged()
            onMultiSelectChanged?.invoke(enabled)
        }
    }
    
    /**
     * 設置多選變化監聽器
     */
    fun setOnMultiSelectChanged(callback: ((Boolean) -> Unit)?) {
        this.onMultiSelectChanged = callback
    }
    
    /**
     * 設置气泡風格
     */
    fun setBubbleStyle(style: Int) {
        // bubbleStyle is read only in onCreateViewHolder, when holders are built.
        bubbleStyle = style
        notifyDataSetChanged()
    }
    
    /**
     * 更新选中狀態
     */
    fun updateSelectedIds(selectedIds: List<String>) {
        val oldSelectedIds = this.selectedIds
        this.selectedIds = selectedIds
        // This is the symmetric difference of the two selections: old [a, b] and new [b, c] give
        // [a, c], so only rows whose selection flipped are notified.
        val changedIds = (oldSelectedIds - selectedIds.toSet()) + (selectedIds - oldSelectedIds.toSet())
        changedIds.forEach { msgId ->
            currentList.forEachIndexed { index, item ->
                if (item is ChatListItem.MessageItem && item.message.clientMsgID == msgId) {
                    notifyItemChanged(index, "selection")
                }
            }
        }
    }
    
    /**
     * 設置选择回調
     */
    fun setSelectionCallback(callback: ((ChatMessageEntity, Boolean) -> Unit)?) {
        this.selectionCallback = callback
    }
}
