/*
 * Shows batch send failures in a RecyclerView, where each row is one text view filled from a
 * single formatted string resource. New lists go in through ListAdapter. ListAdapter diffs each
 * new list against the old one with the callback below and then calls onBindViewHolder only for
 * rows that were added or changed.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemBatchMessageFailureBinding

class BatchMessageFailureAdapter : ListAdapter<BatchMessageFailure, BatchMessageFailureAdapter.FailureViewHolder>(diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FailureViewHolder {
        return FailureViewHolder(ItemBatchMessageFailureBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: FailureViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class FailureViewHolder(private val binding: ItemBatchMessageFailureBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: BatchMessageFailure) {
            // Arguments fill the format in order, and a blank error message shows as "-" so that
            // slot is never empty.
            binding.root.text = binding.root.context.getString(
                StringResources.dev_batch_message_failure_item,
                item.iteration,
                item.index,
                item.targetName,
                item.errCode,
                item.errMsg.ifBlank { "-" }
            )
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<BatchMessageFailure>() {
            override fun areItemsTheSame(oldItem: BatchMessageFailure, newItem: BatchMessageFailure): Boolean {
                // A row is identified by iteration, index and target name, so a changed error code
                // or message counts as the same row with new content.
                return oldItem.iteration == newItem.iteration &&
                    oldItem.index == newItem.index &&
                    oldItem.targetName == newItem.targetName
            }

            override fun areContentsTheSame(oldItem: BatchMessageFailure, newItem: BatchMessageFailure): Boolean {
                return oldItem == newItem
            }
        }
    }
}
