/*
 * Shows blacklist entries in a RecyclerView and hands delete taps back to the caller as the row
 * position plus its entry. ListAdapter diffs each submitted list through BlackListDiffCallback.
 * Each holder remembers the entry it last bound, so its one click listener can report the right
 * row after the holder is recycled.
 */
package com.meldatra.ui.my.privacy.black

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.BlackList
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.databinding.BlackListItemBinding

/**
 * 黑名单列表项的 RecyclerView.Adapter。
 */
class BlackListAdapter(
    private val onDeleteClick: (position: Int, item: BlackList) -> Unit
) : ListAdapter<BlackList, BlackListAdapter.BlackListViewHolder>(BlackListDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlackListViewHolder {
        val binding = BlackListItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return BlackListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BlackListViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class BlackListViewHolder(
        private val binding: BlackListItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Null until the first bind, so a tap before any bind does nothing.
         */
        private var currentItem: BlackList? = null

        init {
            // 只在初始化时设置点击监听器，而不是在bind方法中
            binding.tvDelete.setOnClickListener {
                currentItem?.let { item ->
                    val pos = bindingAdapterPosition
                    // The position is NO_POSITION while the row is unbound or being removed, and
                    // such taps are dropped.
                    if (pos != RecyclerView.NO_POSITION) {
                        onDeleteClick(pos, item)
                    }
                }
            }
        }

        fun bind(item: BlackList) {
            // 保存当前item引用
            currentItem = item

            binding.apply {
                // The remark name wins when it is non-empty; otherwise the nickname is shown, or
                // blank text if both are missing. For example, remark "" with nickname "Ann" shows
                // "Ann".
                tvName.text = if (item.remarkName.isNullOrEmpty()) {
                    item.blackUserNickName ?: ""
                } else {
                    item.remarkName ?: ""
                }
                GlideUtil.displayImage(
                    itemView.context,
                    item.blackUserHeadImg ?: "",
                    ivAvatar
                )
            }
        }
    }
}
