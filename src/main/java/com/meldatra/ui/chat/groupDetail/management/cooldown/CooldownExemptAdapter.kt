/*
 * Shows the members exempt from the new-member cooldown in a RecyclerView list, one row per
 * GroupMemberSearchRow. Each row's cancel button passes its GroupUser to the onCancelExempt
 * callback, and the caller updates the exempt list. The cancelEnabled flag is shared by all rows.
 * When it changes, every row is rebound so the buttons pick up the new state. Rows are matched by
 * member userId, and a row is rebound only when its whole GroupMemberSearchRow differs by
 * equality.
 */
package com.meldatra.ui.chat.groupDetail.management.cooldown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.databinding.ItemCooldownExemptMemberBinding

/**
 * Adapter for the cooldown exempt members list.
 * Each row shows avatar + name + secondary text
 * and a "Cancel exempt" button that removes the member from the exempt list.
 */
internal class CooldownExemptAdapter(
    private val onCancelExempt: (GroupUser) -> Unit
) : ListAdapter<GroupMemberSearchRow, CooldownExemptAdapter.ExemptViewHolder>(ExemptDiffCallback) {


    /**
     * Read inside bind, so a change only reaches rows that are bound again after it is made.
     */
    var cancelEnabled: Boolean = true
        set(value) {
            // Returning early on an unchanged value avoids rebinding every row for nothing.
            if (field == value) return
            field = value
            // With an empty list, itemCount is 0 and no rows are touched.
            notifyItemRangeChanged(0, itemCount)
        }

    inner class ExemptViewHolder(private val binding: ItemCooldownExemptMemberBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(row: GroupMemberSearchRow) {
            val member = row.member
            binding.tvName.text = member.displayName
            // The secondary text sets the label, its content description and whether it is shown.
            // An empty string hides the view with GONE so the row collapses to the name.
            binding.tvMatchedName.text = row.secondaryText
            binding.tvMatchedName.contentDescription = row.secondaryText
            binding.tvMatchedName.visibility =
                if (row.secondaryText.isNotEmpty()) View.VISIBLE else View.GONE
            GlideUtil.displayImage(
                itemView.context,
                member.userHeadImg ?: "",
                binding.ivAvatar,
                true
            )
            binding.btnCancelExempt.isEnabled = cancelEnabled
            // Each bind attaches a new listener that captures this row's member, so a recycled
            // holder never cancels the member it showed before.
            binding.btnCancelExempt.setOnClickListener { onCancelExempt(member) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExemptViewHolder {
        val binding = ItemCooldownExemptMemberBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ExemptViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ExemptViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    private object ExemptDiffCallback : DiffUtil.ItemCallback<GroupMemberSearchRow>() {
        /**
         * Identity is the member's userId, so a row whose other fields change is updated in place
         * instead of being removed and inserted.
         */
        override fun areItemsTheSame(
            oldItem: GroupMemberSearchRow, newItem: GroupMemberSearchRow
        ): Boolean = oldItem.member.userId == newItem.member.userId

        override fun areContentsTheSame(
            oldItem: GroupMemberSearchRow, newItem: GroupMemberSearchRow
        ): Boolean = oldItem == newItem
    }
}
