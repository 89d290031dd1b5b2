/*
 * Shows chat messages as a recycled list of media rows. Each row is inflated from the item layout
 * and given to a MultimediaFileViewHolder together with the click callback, which receives the
 * tapped message. Lists passed to the adapter are diffed, so only rows that changed are rebound.
 */
package com.meldatra.ui.chat.room.multimedia

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.databinding.ItemMultimediaFileBinding

class MultimediaFileAdapter(
	private val onItemClick: (ChatMessageEntity) -> Unit
) : ListAdapter<ChatMessageEntity, MultimediaFileViewHolder>(DiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultimediaFileViewHolder {
        val binding = ItemMultimediaFileBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MultimediaFileViewHolder(binding, onItemClick)
    }

    override fun onBindViewHolder(holder: MultimediaFileViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class DiffCallback : DiffUtil.ItemCallback<ChatMessageEntity>() {
        override fun areItemsTheSame(oldItem: ChatMessageEntity, newItem: ChatMessageEntity): Boolean {
            // Row identity is the clientMsgID, so a message whose fields change keeps its row and
            // is rebound instead of being removed and reinserted.
            return oldItem.clientMsgID == newItem.clientMsgID
        }

        override fun areContentsTheSame(oldItem: ChatMessageEntity, newItem: ChatMessageEntity): Boolean {
            return oldItem == newItem
        }
    }
}
