/*
 * Shows a list of shared groups in a RecyclerView, each row with a circular group avatar and the
 * group name, and reports a tapped row back through onGroupClick. ListAdapter compares each
 * submitted list against the previous one with DIFF_CALLBACK. onCreateViewHolder inflates a row,
 * and onBindViewHolder hands the item at that position to its holder. The holder stores the item
 * so its one click listener, set at creation, reports whichever group it currently shows.
 */
package com.meldatra.ui.user.friendCommonGroups

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.databinding.ItemCommonGroupBinding

/**
 * 共同群组列表 Adapter
 */
class CommonGroupAdapter(
    private val onGroupClick: (CommonGroup) -> Unit
) : ListAdapter<CommonGroup, CommonGroupAdapter.CommonGroupViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonGroupViewHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding = ItemCommonGroupBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CommonGroupViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CommonGroupViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class CommonGroupViewHolder(
        private val binding: ItemCommonGroupBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        // 当前绑定的群组，点击监听器从 holder 读取以支持复用
        private var boundGroup: CommonGroup? = null

        /**
         * The listener is set once per holder rather than in bind, so recycled rows never stack
         * listeners; a tap before the first bind finds boundGroup null and does nothing.
         */
        init {
            binding.root.setOnClickListener {
                boundGroup?.let { onGroupClick.invoke(it) }
            }
        }

        fun bind(group: CommonGroup) {
            boundGroup = group
            binding.apply {
                // 加载群头像
                GlideUtil.loadImage(
                    root.context, group.groupImg, ivGroupAvatar,
                    transformCircle = true,
                    placeholderType = ImagePlaceholder.GROUP
                )

                tvGroupName.text = group.groupName
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CommonGroup>() {
            // Rows are matched by group id, so a renamed group keeps its row and is only rebound.
            override fun areItemsTheSame(oldItem: CommonGroup, newItem: CommonGroup): Boolean =
                oldItem.id == newItem.id

            // Equality of the whole CommonGroup decides whether a matched row needs rebinding.
            override fun areContentsTheSame(oldItem: CommonGroup, newItem: CommonGroup): Boolean =
                oldItem == newItem
        }
    }
}
