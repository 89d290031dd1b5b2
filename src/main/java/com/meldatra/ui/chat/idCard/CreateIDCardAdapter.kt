/*
 * Shows a list of contacts that the user can pick from. DiffUtil matches rows by id and compares
 * them with equals, and it returns StateMode.SELECTED as the payload when isSelected differs, so
 * only the radio button is re-checked. Tapping the row or the radio button passes the bound
 * FriendItem to onClick. The adapter never changes isSelected itself, so the caller has to submit
 * a new list for a selection to show.
 */
package com.meldatra.ui.chat.idCard

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.FriendItem
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.Drawable2
import com.meldatra.sdk.databinding.ItemCreateIdCardBinding

/**
 * Create ID Card contact list adapter.
 * Implements partial bind via payloads to prevent full re-bind when only [StateMode.SELECTED] changes.
 */
class CreateIDCardAdapter(
    private val onClick: (FriendItem) -> Unit
) : ListAdapter<FriendItem, CreateIDCardAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FriendItem>() {
            override fun areItemsTheSame(oldItem: FriendItem, newItem: FriendItem): Boolean {
                return oldItem.id == newItem.id
            }
            // Equal contents mean no rebind at all. When contents differ, getChangePayload decides
            // between a partial bind and a full bind.
            override fun areContentsTheSame(oldItem: FriendItem, newItem: FriendItem): Boolean {
                return oldItem == newItem
            }
            
            // A null payload makes RecyclerView call onBindViewHolder with empty payloads, which
            // leads to a full bind().
            override fun getChangePayload(oldItem: FriendItem, newItem: FriendItem): Any? {
                return if (oldItem.isSelected != newItem.isSelected) StateMode.SELECTED else null
            }
        }
    }

    inner class ViewHolder(private val binding: ItemCreateIdCardBinding) : RecyclerView.ViewHolder(binding.root) {
        
        /**
         * bind() sets this and both click listeners read it. It stays null until the first bind,
         * so taps before then are ignored.
         */
        private var boundItem: FriendItem? = null

        init {
            // Listeners are attached once per holder rather than on every bind, so a recycled
            // holder reports whatever item it last bound.
            itemView.setOnClickListener { onItemClick(it) }
            binding.rbSelect.setOnClickListener { onSelectClick(it) }
        }

        private fun onItemClick(v: View) {
            boundItem?.let { onClick(it) }
        }
        
        private fun onSelectClick(v: View) {
            boundItem?.let { onClick(it) }
        }

        fun bind(item: FriendItem) {
            boundItem = item
            binding.tvName.text = item.name
            
            binding.rbSelect.visibility = View.VISIBLE
            binding.rbSelect.isChecked = item.isSelected

            // An empty URL skips Glide and sets the default head image, which also clears a
            // recycled holder's previous avatar.
            if (item.avatarUrl.isNotEmpty()) {
                GlideUtil.displayImage(binding.root.context, item.avatarUrl, binding.ivAvatar)
            } else {
                binding.ivAvatar.setImageResource(Drawable2.headimg)
            }
        }
        
        // Partial UI update.
        fun bindPayloads(item: FriendItem, payloads: List<Any>) {
            // Payloads from several diffs can be merged into one list, so this checks for the
            // marker instead of the first element.
            if (payloads.contains(StateMode.SELECTED)) {
                binding.rbSelect.isChecked = item.isSelected
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCreateIdCardBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Empty payloads come from a first bind or a null change payload, so every view is
        // refreshed.
        if (payloads.isEmpty()) {
            holder.bind(getItem(position))
        } else {
            holder.bindPayloads(getItem(position), payloads)
        }
    }

    /**
     * The only payload the diff produces.
     */
    enum class StateMode { SELECTED }
}
