/*
 * Shows a short preview of group members in a RecyclerView, optionally followed by an "add member"
 * tile. submitMembers sorts the members, keeps at most four, appends the add tile and hands the
 * list to ListAdapter. MemberDiffCallback then works out which rows changed. getItemViewType gives
 * each item kind its own view type, so onCreateViewHolder can build the matching holder and
 * onBindViewHolder can cast to it. Both holders inflate the same item layout, and their clicks
 * call the callbacks passed to the constructor.
 */
package com.meldatra.ui.chat.groupDetail

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.sortedForGroupMemberList
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.databinding.ItemMemberBinding

/**
 * 群成员适配器
 * 使用 submitList 处理列表更新
 */
class GroupMemberAdapter(
    private val onMemberClick: (GroupUser) -> Unit,
    private val onAddMemberClick: () -> Unit,
    private val friendCacheService: FriendCacheService
) : ListAdapter<GroupMemberAdapter.MemberItem, GroupMemberAdapter.BaseViewHolder>(
    MemberDiffCallback()
) {

    /**
     * A row is either one member or the add tile; AddButton is an object, so every list shares a
     * single instance.
     */
    sealed class MemberItem {
        data class Member(val groupUser: GroupUser) : MemberItem()
        object AddButton : MemberItem()
    }

    companion object {
        private const val TYPE_MEMBER = 0
        private const val TYPE_ADD = 1
    }

    abstract class BaseViewHolder(binding: ItemMemberBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The when needs no else branch because it covers every MemberItem subclass.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is MemberItem.Member -> TYPE_MEMBER
        is MemberItem.AddButton -> TYPE_ADD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val binding = ItemMemberBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // viewType only ever comes from getItemViewType, so the else branch is reached only for a
        // value it never returns.
        return when (viewType) {
            TYPE_MEMBER -> MemberViewHolder(binding)
            TYPE_ADD -> AddMemberViewHolder(binding)
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The casts hold because each holder was created for the view type of this same item kind;
        // a mismatch would throw ClassCastException.
        when (val item = getItem(position)) {
            is MemberItem.Member -> (holder as MemberViewHolder).bind(item.groupUser)
            is MemberItem.AddButton -> (holder as AddMemberViewHolder).bind()
        }
    }

    /**
     * 提交成员列表，自动处理 diff 与动画。
     * @param members 群成员列表
     * @param showAddButton 是否展示“添加成员”按钮
     */
    fun submitMembers(members: List<GroupUser>?, showAddButton: Boolean = true) {
        val newList = mutableListOf<MemberItem>()
        // Null members gives no member rows, and the add tile can still follow. For example, ten
        // members with showAddButton true give four Member rows plus the tile, five rows in total.
        members
            ?.sortedForGroupMemberList()
            ?.take(4)
            ?.forEach { newList.add(MemberItem.Member(it)) }

        if (showAddButton) {
            newList.add(MemberItem.AddButton)
        }
        // submitList compares this new list with the current one through MemberDiffCallback, so
        // only changed rows are rebound.
        submitList(newList)
    }

    inner class MemberViewHolder(private val binding: ItemMemberBinding) : BaseViewHolder(binding) {
        fun bind(groupUser: GroupUser) {
            binding.tvName.text = friendCacheService
                .resolveRemark(groupUser.userId, groupUser.displayName)

            // A null avatar URL is passed on as an empty string.
            val imageUrl = groupUser.userHeadImg ?: ""
            GlideUtil.loadImage(itemView.context, imageUrl, binding.ivAvatar, true)

            // The listener is set again on every bind, so a recycled view reports the member now
            // bound to it.
            binding.root.setOnClickListener {
                onMemberClick(groupUser)
            }
        }
    }

    inner class AddMemberViewHolder(private val binding: ItemMemberBinding) : BaseViewHolder(binding) {
        fun bind() {
            // The shared layout has a name field, which is blanked so the tile shows only the add
            // icon.
            binding.tvName.text = ""
            binding.ivAvatar.setImageResource(DrawableResourceIds.ic_add_circle)
            binding.root.setOnClickListener {
                onAddMemberClick.invoke()
            }
        }
    }

    /** DiffUtil 回调，用于判断列表项是否相同及内容是否变化 */
    private class MemberDiffCallback : DiffUtil.ItemCallback<MemberItem>() {
        /**
         * Members match by userId alone, so a member whose other fields change keeps its row. The
         * add tile always matches itself, and a member never matches the tile.
         */
        override fun areItemsTheSame(oldItem: MemberItem, newItem: MemberItem): Boolean {
            return when {
                oldItem is MemberItem.Member && newItem is MemberItem.Member ->
                    oldItem.groupUser.userId == newItem.groupUser.userId
                oldItem is MemberItem.AddButton && newItem is MemberItem.AddButton -> true
                else -> false
            }
        }

        /**
         * For members, any difference that GroupUser equality detects causes a rebind.
         */
        override fun areContentsTheSame(oldItem: MemberItem, newItem: MemberItem): Boolean {
            return when {
                oldItem is MemberItem.Member && newItem is MemberItem.Member ->
                    oldItem.groupUser == newItem.groupUser
                oldItem is MemberItem.AddButton && newItem is MemberItem.AddButton -> true
                else -> false
            }
        }
    }
}
