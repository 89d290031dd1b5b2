/*
 * Displays each CollectGroup as a row with its chat name, its formatted date and a horizontal list
 * of its collects. The outer ListAdapter diffs groups through CollectGroupDiffCallback. Each bind
 * builds a fresh CollectAdapter from the adapter's ids, pick-mode flag and action callback. The
 * inner lists of all rows share one view pool.
 */
package com.meldatra.ui.my.collect

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.sdk.databinding.ItemCollectGroupBinding

/**
 * 收藏分组列表适配器。
 *
 * 每条分组显示：
 * - 会话名称和日期标题
 * - 水平滑动的收藏列表
 */
class CollectGroupAdapter(
    private val chatSessionId: Long,
    private val groupId: Long,
    private val broadcastPickMode: Boolean,
    private val onAction: (CollectAction) -> Unit
) : ListAdapter<CollectGroup, CollectGroupAdapter.GroupViewHolder>(CollectGroupDiffCallback()) {

    /**
     * One pool is shared by every row's inner RecyclerView, so item views scrolled out of one row
     * can be reused by another row.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * The holder is inner so it can read the adapter's ids, pick-mode flag, callback and pool.
     */
    inner class GroupViewHolder(
        private val binding: ItemCollectGroupBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bindGroup(group: CollectGroup) {
            // 设置会话名称
            binding.tvChatName.text = group.chatName
            
            // 格式化并设置日期
            binding.tvDate.text = TimeFormatter.formatConversationTime(
                binding.root.context,
                group.timestamp
            )
            
            // 设置收藏列表
            val collectAdapter = CollectAdapter(groupId, chatSessionId, broadcastPickMode, onAction)
            // The pool is attached on every bind, so a recycled holder keeps drawing from the same
            // shared pool.
            binding.rvCollects.setRecycledViewPool(recycledViewPool)
            binding.rvCollects.layoutManager = LinearLayoutManager(
                binding.root.context,
                RecyclerView.HORIZONTAL,
                false
            )
            binding.rvCollects.adapter = collectAdapter
            // A copy of the group's collects is submitted, so the inner adapter holds its own list
            // instance.
            collectAdapter.submitList(group.collects.toList())
        }
    }

    /**
     * Inflated without attaching to the parent; RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemCollectGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GroupViewHolder(binding)
    }

    /**
     * getItem reads the list last submitted to this adapter, and the row's inner list is rebuilt
     * on each bind.
     */
    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        holder.bindGroup(getItem(position))
    }
}
