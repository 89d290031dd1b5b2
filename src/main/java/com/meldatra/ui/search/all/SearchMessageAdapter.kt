/*
 * Lists individual messages found by a search, each with sender name, highlighted message text,
 * relative time and avatar, and passes the tapped SearchResultDetail to onItemClick. The keyword
 * lives in the adapter rather than in the items, is handed to each holder at bind time, and
 * setSearchKeyword rebinds all rows when it changes.
 */
package com.meldatra.ui.search.all

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.highlightText
import com.meldatra.core.entity.kotlin.SearchResultDetail
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.databinding.ItemSearchChatMessageBinding

class SearchMessageAdapter(
    private val onItemClick: (SearchResultDetail) -> Unit
) : ListAdapter<SearchResultDetail, SearchMessageAdapter.SearchMessageViewHolder>(SearchMessageAdapter.SearchMessageDiffCallback()) {

    /**
     * Empty until setSearchKeyword is called; every bind passes the current value to
     * highlightText.
     */
    private var searchKeyword: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchMessageViewHolder {
        val binding = ItemSearchChatMessageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return SearchMessageViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: SearchMessageViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, searchKeyword)
    }

    /**
     * A keyword change alters no item, so DiffUtil would find nothing to update;
     * notifyDataSetChanged makes every visible row rebind with the new keyword.
     */
    fun setSearchKeyword(keyword: String) {
        searchKeyword = keyword
        notifyDataSetChanged()
    }

    class SearchMessageViewHolder(
        private val binding: ItemSearchChatMessageBinding,
        private val onItemClick: (SearchResultDetail) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(message: SearchResultDetail, searchKeyword: String) {
            // A null nickName shows a fixed fallback label, and a null message becomes an empty
            // string before trimming and highlighting.
            binding.tvUserName.text = message.nickName ?: "未知用戶"
            binding.tvMessageContent.text = (message.message?.trim() ?: "").highlightText(
                searchKeyword,
                itemView.context
            )
            binding.tvMessageTime.text = Utils.getTimeDiffer(message.createTime)

            GlideUtil.displayImage(
                itemView.context, message.headerImg ?: "", binding.ivUserAvatar,
                transformCircle = true
            )

            // Set on every bind so a recycled row reports the message it currently shows.
            binding.root.setOnClickListener { onItemClick(message) }
        }
    }

    class SearchMessageDiffCallback : DiffUtil.ItemCallback<SearchResultDetail>() {
        override fun areItemsTheSame(
            oldItem: SearchResultDetail,
            newItem: SearchResultDetail
        ): Boolean {
            // Rows are matched by id alone; areContentsTheSame then uses SearchResultDetail's
            // equals to decide whether to rebind.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: SearchResultDetail,
            newItem: SearchResultDetail
        ): Boolean {
            return oldItem == newItem
        }
    }
}
