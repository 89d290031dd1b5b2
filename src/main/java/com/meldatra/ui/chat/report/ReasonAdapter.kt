/*
 * Shows report reasons in a RecyclerView, rendering each reason's string resource and passing the
 * tapped ReportReason to the callback. Items arrive through ListAdapter's submitted list, which
 * DiffUtil compares by id for identity and by equality for content. Each holder attaches its click
 * listener once and looks up the item by its current position on every tap.
 */
package com.meldatra.ui.chat.report

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.databinding.ItemSpotterReasonBinding

class ReasonAdapter(
    private val onItemClick: (ReportReason) -> Unit,
) : ListAdapter<ReportReason, ReasonAdapter.ReasonViewHolder>(ReasonDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReasonViewHolder {
        val binding = ItemSpotterReasonBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return ReasonViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ReasonViewHolder,
        position: Int,
    ) {
        holder.bind(getItem(position))
    }

    /**
     * Diff callback for efficient list updates.
     */
    class ReasonDiffCallback : DiffUtil.ItemCallback<ReportReason>() {

        override fun areItemsTheSame(
            oldItem: ReportReason,
            newItem: ReportReason,
        ): Boolean {
           // Same id means the same row, even if its text changed.
           return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: ReportReason,
            newItem: ReportReason,
        ): Boolean {
            // Relies on ReportReason's equals to decide whether the row needs rebinding.
            return oldItem == newItem
        }
    }

    /**
     * ViewHolder for a single reason item.
     *
     * @property binding Auto-generated view binding for the item layout.
     */
    inner class ReasonViewHolder(
        private val binding: ItemSpotterReasonBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.tvReason.setOnClickListener {
                val position = bindingAdapterPosition
                // Position is NO_POSITION while the item is being removed or the adapter is
                // recomputing, so such taps are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(getItem(position))
                }
            }
        }

        fun bind(reason: ReportReason) {
            // The reason holds a resource id, resolved here with the item view's context.
            binding.tvReason.text = itemView.context.getString(reason.textResId)
        }
    }
}
