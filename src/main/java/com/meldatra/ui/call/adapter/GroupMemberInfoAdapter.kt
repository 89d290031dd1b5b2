/*
 * Renders call participants as rows with an avatar, a display name and an optional role badge, and
 * passes row taps to the constructor callback. ListAdapter diffs each submitted list with
 * DIFF_CALLBACK, matching rows by userId and rebinding when participants differ by equality.
 * onCreateViewHolder inflates one row binding per holder, onBindViewHolder hands the participant
 * at a position to ViewHolder.bind, and bind picks the badge style through roleBadgeOf.
 */
package com.meldatra.ui.call.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemGroupMemberInfoBinding

/**
 * 群成员信息列表适配器
 *
 * 展示群成员的头像/名称/角色标签。
 */
class GroupMemberInfoAdapter(
    private val clickListener: (CallParticipant) -> Unit
) : ListAdapter<CallParticipant, GroupMemberInfoAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * NONE means the role label is hidden, while OWNER and ADMIN each have their own text,
     * background and colour.
     */
    enum class RoleBadge { OWNER, ADMIN, NONE }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CallParticipant>() {
            // Two entries with the same userId count as one row, so a changed name or role rebinds
            // that row instead of removing and inserting it.
            override fun areItemsTheSame(oldItem: CallParticipant, newItem: CallParticipant): Boolean {
                return oldItem.userId == newItem.userId
            }

            // Any difference reported by CallParticipant's equals causes the row to be bound
            // again.
            override fun areContentsTheSame(oldItem: CallParticipant, newItem: CallParticipant): Boolean {
                return oldItem == newItem
            }
        }

        /**
         * 映射群成员角色值到角色徽标类型
         *
         * @param role CallParticipant.role 数值
         * @return RoleBadge.OWNER（role=10 群主）/ RoleBadge.ADMIN（role=9 管理员）/ RoleBadge.NONE（其他）
         */
        internal fun roleBadgeOf(role: Int): RoleBadge = when (role) {
            10 -> RoleBadge.OWNER
            9 -> RoleBadge.ADMIN
            else -> RoleBadge.NONE
        }
    }

    inner class ViewHolder(
        private var binding: ItemGroupMemberInfoBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every view in the row is set on each call, including the role label's visibility,
         * because holders are recycled and a row that showed a badge may next show a member
         * without one.
         */
        fun bind(participant: CallParticipant) {
            with(binding) {
                // A null avatar becomes an empty string before it reaches GlideUtil.loadImage.
                GlideUtil.loadImage(itemView.context, participant.userAvatar ?: "", ivAvatar, true)
                tvName.text = participant.getDisplayName()
                // The lambda captures this participant, so it is replaced on every bind and a tap
                // always reports the row's current item.
                root.setOnClickListener { clickListener(participant) }

                when (roleBadgeOf(participant.role)) {
                    RoleBadge.OWNER -> {
                        tvRole.text = itemView.context.getString(StringResources.group_leader)
                        tvRole.setBackgroundResource(
                            DrawableResourceIds.bg_ffffff_corner_99_stroke_text_secondary
                        )
                        tvRole.setTextColor(ContextCompat.getColor(itemView.context, ColorIds.foreground_secondary))
                        tvRole.visibility = View.VISIBLE
                    }
                    RoleBadge.ADMIN -> {
                        tvRole.text = itemView.context.getString(StringResources.admin)
                        tvRole.setBackgroundResource(
                            DrawableResourceIds.bg_ffffff_corner_99_stroke_text_brand
                        )
                        tvRole.setTextColor(ContextCompat.getColor(itemView.context, ColorIds.foreground_primary))
                        tvRole.visibility = View.VISIBLE
                    }
                    RoleBadge.NONE -> {
                        // GONE takes the label out of layout; its earlier text and background stay
                        // set and are rewritten whenever a badge is shown again.
                        tvRole.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView attaches item views itself.
        val binding = ItemGroupMemberInfoBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem reads from the list most recently committed through submitList.
        val participant = getItem(position)
        holder.bind(participant)
    }
}
