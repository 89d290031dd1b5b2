/*
 * Shows the search hits from one chat as rows with avatar, sender, relative time and message text,
 * tinting the text secondary and the matched parts primary. ListAdapter diffs each submitted list,
 * using clientMsgID for identity and the item's equals for content, and redraws a row when its
 * content differs. Every bound row forwards taps to the callback passed to the adapter.
 */
package com.meldatra.ui.search.chat

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.repository.contract.HighlightMatch
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.databinding.ItemSearchChatMessageBinding

class SearchChatMessageAdapter(
    private val onItemClick: (SearchChatMessageItem) -> Unit
) : ListAdapter<SearchChatMessageItem, SearchChatMessageAdapter.MessageViewHolder>(DiffCallback()) {

    class DiffCallback : DiffUtil.ItemCallback<SearchChatMessageItem>() {
        override fun areItemsTheSame(oldItem: SearchChatMessageItem, newItem: SearchChatMessageItem): Boolean {
            // Identity by clientMsgID lets DiffUtil treat a changed hit as an update to the same
            // row rather than a remove plus an insert.
            return oldItem.clientMsgID == newItem.clientMsgID
        }

        override fun areContentsTheSame(oldItem: SearchChatMessageItem, newItem: SearchChatMessageItem): Boolean {
            return oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val binding = ItemSearchChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return MessageViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class MessageViewHolder(
        private val binding: ItemSearchChatMessageBinding,
        private val onItemClick: (SearchChatMessageItem) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SearchChatMessageItem) {
            val context = itemView.context
            GlideUtil.loadImage(context, item.userAvatar, binding.ivUserAvatar, true)
            binding.tvUserName.text = item.userName
            binding.tvMessageTime.text = formatTime(item.createTime)
            binding.tvMessageContent.text = highlightKeyword(
                item.messageContent,
                item.keyword,
                item.highlightMatches,
            )
            // The listener is set again on every bind, so a recycled view reports the item it now
            // shows, not the one it held before.
            binding.root.setOnClickListener { onItemClick(item) }
        }
        private fun formatTime(time: Long): String {
            val timeInfo = Utils.getTimeDiffer(time)
            return timeInfo
        }
        private fun highlightKeyword(
            content: String,
            keyword: String,
            highlightMatches: List<HighlightMatch>,
        ): SpannableString {
            val spannable = SpannableString(content)
            val secondaryColor = ContextCompat.getColor(itemView.context, ColorIds.foreground_secondary)
            // The whole text is tinted secondary first; highlight spans are added later and sit on
            // top, so the matched parts show in the primary color.
            spannable.setSpan(ForegroundColorSpan(secondaryColor), 0, content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 设置关键词高亮
            val color = ContextCompat.getColor(itemView.context, ColorIds.foreground_primary)
            // Precomputed matches take priority; the keyword search runs only when that list is
            // empty.
            if (highlightMatches.isNotEmpty()) {
                highlightMatches.forEach { match ->
                    val range = codePointRange(content, match.offset, match.length) ?: return@forEach
                    spannable.setSpan(ForegroundColorSpan(color), range.first, range.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } else if (keyword.isNotBlank()) {
                // Fallback: case-insensitive char by char, so the index fits the original text,
                // and only the first occurrence is highlighted.
                val start = content.indexOf(keyword, ignoreCase = true)
                if (start >= 0) {
                    // For "Hello" and the keyword "ell", start is 1 and end is 4, which covers
                    // chars 1 through 3.
                    val end = start + keyword.length
                    spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            return spannable
        }
    }
}
