/*
 * Shows group members as a single-choice list for picking a new admin. Each row shows a display
 * name, an optional secondary line, an avatar and a radio button. The selection lives in the
 * adapter as one user ID, not in the rows, and bind reads it to set each radio. A click toggles
 * that ID, redraws the old and new rows, and reports the member to the caller only while a
 * selection remains. clearSelection lets the caller reset it from outside.
 */
package com.meldatra.ui.chat.groupDetail.management.addAdmin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.databinding.ItemAddGroupAdminBinding

class AddGroupAdminAdapter(
    private val onMemberClick: (GroupUser) -> Unit
) : ListAdapter<GroupMemberSearchRow, AddGroupAdminAdapter.GroupAdminViewHolder>(GroupMemberDiffCallback()) {

    // 单选状态跟踪 - 只跟踪选中用户的ID
    private var selectedUserId: Long? = null

    inner class GroupAdminViewHolder(private val binding: ItemAddGroupAdminBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(memberRow: GroupMemberSearchRow) {
            val member = memberRow.member
            // 设置用户名
            binding.tvName.text = member.displayName

            binding.tvMatchedName.text = memberRow.secondaryText
            binding.tvMatchedName.contentDescription = memberRow.secondaryText
            // An empty secondary text hides the line with GONE, so it takes no space in the row.
            binding.tvMatchedName.visibility = if (memberRow.secondaryText.isNotEmpty()) View.VISIBLE else View.GONE

            // 加载头像
            GlideUtil.loadImage(
                itemView.context,
                member.userHeadImg ?: "",
                binding.ivAvatar,
                true
            )

            // 判断是否选中 - 通过比较当前选中的用户ID
            val isSelected = selectedUserId?.let { it == member.userId } ?: false
            binding.btnRadio.isChecked = isSelected

            // 设置点击事件
            binding.root.setOnClickListener {
                // The position is read at click time rather than captured in bind, because the row
                // may have moved since. NO_POSITION during removal or relayout ignores the tap.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener

                val clickedMember = getItem(position).member
                // This is looked up before selectedUserId changes. It is -1 when nothing is
                // selected or the selected member is no longer in currentList.
                val previousSelectedPosition = currentList.indexOfFirst { it.member.userId == selectedUserId }

                // 如果点击的是当前已选中的用户，则取消选择
                if (selectedUserId == clickedMember.userId) {
                    selectedUserId = null
                } else {
                    // 选择新用户
                    selectedUserId = clickedMember.userId
                }

                // 通知之前选中项更新（取消选中状态）
                if (previousSelectedPosition >= 0) {
                    // Selection is not part of the DiffUtil contents, so the old and new rows must
                    // be redrawn by hand.
                    notifyItemChanged(previousSelectedPosition)
                }

                // 通知当前点击项更新（选中状态变化）
                notifyItemChanged(position)

                // 只有在选中状态时才回调点击
                if (selectedUserId != null) {
                    // Deselecting fires no callback, so the caller is not told when the choice is
                    // cleared.
                    onMemberClick(clickedMember)
                }
            }

            // 单选按钮也触发点击
            binding.btnRadio.setOnClickListener {
                // Radio taps go through the row's listener, so both share one toggle path.
                binding.root.performClick()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupAdminViewHolder {
        val binding = ItemAddGroupAdminBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GroupAdminViewHolder(binding)
    }

    override fun onBindViewHolder(holder: GroupAdminViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    // 数据差异回调
    class GroupMemberDiffCallback : DiffUtil.ItemCallback<GroupMemberSearchRow>() {
        override fun areItemsTheSame(oldItem: GroupMemberSearchRow, newItem: GroupMemberSearchRow): Boolean {
            // Rows are matched by user ID, so a row whose texts change is updated in place rather
            // than removed and re-added.
            return oldItem.member.userId == newItem.member.userId
        }

        override fun areContentsTheSame(oldItem: GroupMemberSearchRow, newItem: GroupMemberSearchRow): Boolean {
            // Relies on GroupMemberSearchRow's equals, and the selection state is not compared
            // here.
            return oldItem == newItem
        }
    }

    // 清除选择
    fun clearSelection() {
        // The position must be found before the ID is cleared, since afterwards the lookup would
        // compare against null.
        val previousSelectedPosition = currentList.indexOfFirst { it.member.userId == selectedUserId }
        selectedUserId = null
        if (previousSelectedPosition >= 0) {
            notifyItemChanged(previousSelectedPosition)
        }
    }
}
