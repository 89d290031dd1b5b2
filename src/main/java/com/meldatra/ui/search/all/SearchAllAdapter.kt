/*
 * Shows a mixed list of search results in a RecyclerView, where section headers, contacts, groups
 * and chat-message matches arrive as one flat list of SearchAllResult items. getItemViewType turns
 * each item's SearchResultType into an integer view type, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder hands the item to that holder's bind. The click callback and search
 * keyword are given once to the adapter and passed into each non-header holder, so they stay fixed
 * for the adapter's lifetime. Row holders colour every case-insensitive match of the keyword, and
 * SearchAllDiffCallback lets ListAdapter update only changed rows when a new list is submitted.
 */
package com.meldatra.ui.search.all

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.HeaderType
import com.meldatra.core.entity.kotlin.SearchAllResult
import com.meldatra.core.entity.kotlin.SearchResultType
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemSearchChatMessageBinding
import com.meldatra.sdk.databinding.ItemSearchHeaderBinding

/**
 * onItemClick receives the whole bound result for any non-header row; searchKeyword is used by
 * contact, group and message rows alike, so showing a different keyword means building a new
 * adapter.
 */
class SearchAllAdapter(
    private val onItemClick: (SearchAllResult) -> Unit,
    private val searchKeyword: String
) :
    ListAdapter<SearchAllResult, RecyclerView.ViewHolder>(SearchAllAdapter.SearchAllDiffCallback()) {

    /**
     * Integer view types; each SearchResultType maps to exactly one of them, and
     * onCreateViewHolder must accept every value produced by getItemViewType.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CONTACT = 1
        private const val TYPE_GROUP = 2
        private const val TYPE_CHAT_MESSAGE = 3
    }

    /**
     * The when is an exhaustive expression over SearchResultType, so adding a new result type
     * stops compiling until it is given a view type here.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).type) {
            SearchResultType.HEADER -> TYPE_HEADER
            SearchResultType.CONTACT -> TYPE_CONTACT
            SearchResultType.GROUP -> TYPE_GROUP
            SearchResultType.CHAT_MESSAGE -> TYPE_CHAT_MESSAGE
        }
    }

    /**
     * Contact, group and chat-message rows all inflate the same chat-message layout and differ
     * only in the holder that fills it; the else branch is reached only by a view type
     * getItemViewType never returns.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val binding = ItemSearchHeaderBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                HeaderViewHolder(binding)
            }
            TYPE_CONTACT -> {
                val binding = ItemSearchChatMessageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ContactViewHolder(binding, onItemClick, searchKeyword)
            }
            TYPE_GROUP -> {
                val binding = ItemSearchChatMessageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                GroupViewHolder(binding, onItemClick, searchKeyword)
            }
            TYPE_CHAT_MESSAGE -> {
                val binding = ItemSearchChatMessageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ChatMessageViewHolder(binding, onItemClick, searchKeyword)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    /**
     * Dispatches on the holder's class rather than the view type; since each view type creates
     * exactly one holder class, the holder always matches the kind of item it is given.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is HeaderViewHolder -> holder.bind(item)
            is ContactViewHolder -> holder.bind(item)
            is GroupViewHolder -> holder.bind(item)
            is ChatMessageViewHolder -> holder.bind(item)
        }
    }

    class HeaderViewHolder(private val binding: ItemSearchHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(result: SearchAllResult) {
            // Header items carry no title text; the id picks the section, 1 for contacts, 2 for
            // groups and 3 for chat, and any other id leaves the title empty.
            binding.tvHeaderTitle.text = when (result.id) {
                1L -> binding.root.context.getString(HeaderType.CONTACTS.titleRes)
                2L -> binding.root.context.getString(HeaderType.GROUPS.titleRes)
                3L -> binding.root.context.getString(HeaderType.CHAT.titleRes)
                else -> ""
            }
        }
    }

    /**
     * Binds a contact result: avatar, highlighted title, and an optional second line built from
     * the nickname and matched tags.
     */
    class ContactViewHolder(
        private val binding: ItemSearchChatMessageBinding,
        private val onItemClick: (SearchAllResult) -> Unit,
        private val searchKeyword: String
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(result: SearchAllResult) {
            // The listener is replaced on each bind so a recycled view reports the result it now
            // shows, not the one it held before.
            binding.root.setOnClickListener { onItemClick(result) }
            GlideUtil.displayImage(
                itemView.context, result.avatar ?: "", binding.ivUserAvatar, transformCircle = true
            )
            binding.tvUserName.text = if (searchKeyword.isNotEmpty()) highlight(
                result.title, searchKeyword
            ) else result.title
            var remarkName = ""
            var tagsText = ""
            var content = ""

            // When the contact has a remark name, the second line shows its nickName through the
            // nickname_content format string.
            if (result.remarkName.isNotEmpty()) {
                remarkName = itemView.context.getString(StringResources.nickname_content, result.nickName)
                content = remarkName
            }

            // Matched tags are joined with ", " into the tag_with_colon format; tags [a, b] give
            // the argument "a, b".
            if (!result.matchedTags.isNullOrEmpty()) {
                tagsText = itemView.context.getString(
                    StringResources.tag_with_colon,
                    result.matchedTags?.joinToString(", ")
                )
            }

            // Both parts give "<nickname text>/<tags text>", otherwise whichever one exists; with
            // neither the line is set to GONE, and setting visibility both ways keeps a recycled
            // row from showing stale text.
            if (remarkName.isNotEmpty() || tagsText.isNotEmpty()) {
                if (remarkName.isNotEmpty() && tagsText.isNotEmpty()) {
                    content = "$remarkName/$tagsText"
                } else if (remarkName.isNotEmpty()) {
                    content = remarkName
                } else {
                    content = tagsText
                }
                binding.tvMessageContent.visibility = View.VISIBLE
                binding.tvMessageContent.text = if (searchKeyword.isNotEmpty()) highlight(
                    content, searchKeyword
                ) else content
            } else {
                binding.tvMessageContent.visibility = View.GONE
            }
        }

        /**
         * Colours each case-insensitive occurrence of keyword, scanning left to right: for "Alice
         * alice" and keyword "al", spans cover 0..2 and 6..8, then indexOf returns -1 and the loop
         * ends.
         */
        private fun highlight(text: String, keyword: String): SpannableString {
            val spannable = SpannableString(text)
            // This check also prevents an endless loop, because indexOf with an empty keyword
            // returns startIndex and the scan would never advance.
            if (keyword.isEmpty()) return spannable
            var startIndex = 0
            while (startIndex < text.length) {
                val index = text.indexOf(keyword, startIndex, ignoreCase = true)
                if (index < 0) break
                spannable.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            itemView.context,
                            ColorIds.foreground_primary
                        )
                    ),
                    index, index + keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Advancing past the whole match skips overlapping matches: in "aaa" with keyword
                // "aa" only 0..2 is coloured.
                startIndex = index + keyword.length
            }
            return spannable
        }
    }

    /**
     * Binds a group result like a contact, but with the group placeholder image and a second line
     * listing matched member names.
     */
    class GroupViewHolder(
        private val binding: ItemSearchChatMessageBinding,
        private val onItemClick: (SearchAllResult) -> Unit,
        private val searchKeyword: String
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(result: SearchAllResult) {
            binding.root.setOnClickListener { onItemClick(result) }
            GlideUtil.displayImage(
                itemView.context, result.avatar ?: "", binding.ivUserAvatar, transformCircle = true,
                placeholderType = ImagePlaceholder.GROUP
            )
            binding.tvUserName.text = if (searchKeyword.isNotEmpty()) highlight(
                result.title, searchKeyword
            ) else result.title
            // Matched members are joined with ", " into the include format; with none the line is
            // set to GONE so a recycled row drops earlier text.
            if (!result.matchedMembers.isNullOrEmpty()) {
                binding.tvMessageContent.visibility = View.VISIBLE
                val content = itemView.context.getString(
                    StringResources.include,
                    result.matchedMembers?.joinToString(", ")
                )
                binding.tvMessageContent.text = if (searchKeyword.isNotEmpty()) highlight(
                    content, searchKeyword
                ) else content
            } else {
                binding.tvMessageContent.visibility = View.GONE
            }
        }

        /**
         * Same non-overlapping, case-insensitive colouring as in ContactViewHolder, reading the
         * colour through this holder's itemView context.
         */
        private fun highlight(text: String, keyword: String): SpannableString {
            val spannable = SpannableString(text)
            if (keyword.isEmpty()) return spannable
            var startIndex = 0
            while (startIndex < text.length) {
                val index = text.indexOf(keyword, startIndex, ignoreCase = true)
                if (index < 0) break
                spannable.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            itemView.context,
                            ColorIds.foreground_primary
                        )
                    ),
                    index, index + keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startIndex = index + keyword.length
            }
            return spannable
        }
    }

    /**
     * Binds a conversation with matching messages: a single match shows its trimmed text and time,
     * several show a count and time.
     */
    class ChatMessageViewHolder(
        private val binding: ItemSearchChatMessageBinding,
        private val onItemClick: (SearchAllResult) -> Unit,
        private val searchKeyword: String
    ) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(result: SearchAllResult) {
            binding.root.setOnClickListener { onItemClick(result) }
            // A positive groupId selects the group placeholder; a null or non-positive groupId
            // falls back to the personal avatar placeholder.
            GlideUtil.displayImage(
                itemView.context, result.avatar ?: "", binding.ivUserAvatar, transformCircle = true,
                placeholderType = if ((result.groupId ?: 0L) > 0L) ImagePlaceholder.GROUP else ImagePlaceholder.AVATAR
            )
            binding.tvUserName.text = if (searchKeyword.isNotEmpty()) highlight(
                result.title, searchKeyword
            ) else result.title

            val messageCount = result.messageCount
            val singleMessage = result.singleMessage

            // 处理显示逻辑
            if (messageCount == 1 && !singleMessage.isNullOrEmpty()) {
                // 只有一条消息的情况
                val trimmedMessage = singleMessage.trim().toString()
                binding.tvMessageContent.visibility = View.VISIBLE
                binding.tvMessageContent.text = if (searchKeyword.isNotEmpty()) highlight(trimmedMessage, searchKeyword) else trimmedMessage
                binding.tvMessageTime.visibility = View.VISIBLE
                // The time comes from the first entry in messages; with an empty list or a null
                // createTime the time view stays visible but blank.
                binding.tvMessageTime.text = result.messages.firstOrNull()?.createTime?.let { Utils.getTimeDiffer(it) } ?: ""
            } else if (messageCount != null && messageCount > 1) {
                // 多条消息的情况
                binding.tvMessageContent.visibility = View.VISIBLE
                // The count is not highlighted; 3 messages show "3" followed by the
                // num_chat_history string.
                binding.tvMessageContent.text = messageCount.toString() + itemView.context.getString(StringResources.num_chat_history)
                binding.tvMessageTime.visibility = View.VISIBLE
                // The first entry of messages is treated as the latest, so the order of that list
                // decides which time is shown.
                val latestMessage = result.messages.firstOrNull()
                binding.tvMessageTime.text = latestMessage?.createTime?.let { Utils.getTimeDiffer(it) } ?: ""
            } else {
                // 其他情况，隐藏消息内容和时间
                binding.tvMessageContent.visibility = View.GONE
                // Reached when messageCount is null or below 1, or is 1 with a null or empty
                // singleMessage; both lines are hidden.
                binding.tvMessageTime.visibility = View.GONE
            }
        }

        /**
         * Unlike the other holders' copies this one is public, but it colours matches the same
         * way.
         */
        fun highlight(text: String, keyword: String): SpannableString {
            val spannable = SpannableString(text)
            if (keyword.isEmpty()) return spannable
            var startIndex = 0
            while (startIndex < text.length) {
                val index = text.indexOf(keyword, startIndex, ignoreCase = true)
                if (index < 0) break
                spannable.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            itemView.context,
                            ColorIds.foreground_primary
                        )
                    ),
                    index, index + keyword.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                startIndex = index + keyword.length
            }
            return spannable
        }
    }

    class SearchAllDiffCallback : DiffUtil.ItemCallback<SearchAllResult>() {
        override fun areItemsTheSame(
            oldItem: SearchAllResult, newItem: SearchAllResult
        ): Boolean {
            // Identity compares type as well as id, so a header and a contact that both have id 1
            // count as different rows.
            return oldItem.type == newItem.type && oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: SearchAllResult, newItem: SearchAllResult
        ): Boolean {
            // Relies on SearchAllResult's equals; any difference it reports makes ListAdapter
            // rebind the row.
            return oldItem == newItem
        }
    }
}
