/*
 * Lists candidate conversations as checkable rows. Tapping a row only passes its conversation ID
 * to onToggle. The checked state shown is set from item.selected each time the row is bound, so it
 * reflects whichever list was last submitted.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemBatchMessageTargetBinding

class BatchMessageTargetAdapter(
    private val onToggle: (String) -> Unit
) : ListAdapter<BatchMessageTarget, BatchMessageTargetAdapter.TargetViewHolder>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TargetViewHolder {
        return TargetViewHolder(ItemBatchMessageTargetBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: TargetViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Declared inner so that bind can reach the adapter's onToggle.
     */
    inner class TargetViewHolder(private val binding: ItemBatchMessageTargetBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: BatchMessageTarget) {
            // Group conversations have their name wrapped in a format string, while one-to-one
            // conversations show the bare name.
            val prefix = if (item.isGroup) binding.root.context.getString(StringResources.dev_batch_message_group_prefix, item.name) else item.name
            binding.root.text = prefix
            binding.root.isChecked = item.selected
            // The listener captures this item's ID and is replaced on every bind, so a recycled
            // row reports the conversation it currently shows.
            binding.root.setOnClickListener { onToggle(item.conversationID) }
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<BatchMessageTarget>() {
            override fun areItemsTheSame(oldItem: BatchMessageTarget, newItem: BatchMessageTarget): Boolean {
                // Identity is the conversation ID alone, so flipping selected is a content change
                // on the same row rather than a remove and insert.
                return oldItem.conversationID == newItem.conversationID
            }

            override fun areContentsTheSame(oldItem: BatchMessageTarget, newItem: BatchMessageTarget): Boolean {
                return oldItem == newItem
            }
        }
    }
}
