/*
 * Shows a list of broadcast targets in a RecyclerView, one row per target with an icon or avatar
 * and a name. Lists arrive through submitList, and RecipientDiffCallback compares the old and new
 * lists so only changed rows are rebound. Each bind sets the image from the target type and
 * avatar, then the name.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.meldatra.core.utils.GlideUtil
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.ItemRecipientBinding

class RecipientAdapter : ListAdapter<BroadcastTarget, RecipientAdapter.RecipientViewHolder>(RecipientDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val binding = ItemRecipientBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return RecipientViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class RecipientViewHolder(val binding: ItemRecipientBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(recipient: BroadcastTarget) {
            // Only TAG gets the tag icon; every other type falls through to the user branch.
            when (recipient.type) {
                BroadcastTargetType.TAG -> {
                    // 标签：显示标签图标
                    Glide.with(binding.ivAvatar).clear(binding.ivAvatar)
                    binding.ivAvatar.setImageResource(R.drawable.ic_tag_bold)
                }

                else -> {
                    // 用户：有头像地址时加载头像，否则显示默认头像
                    if (recipient.avatar.isNotEmpty()) {
                        GlideUtil.displayImage(itemView.context, recipient.avatar, binding.ivAvatar)
                    } else {
                        // Both branches always set an image, and a pending load is cleared first, so
                        // a recycled holder never keeps the previous row's avatar.
                        Glide.with(binding.ivAvatar).clear(binding.ivAvatar)
                        binding.ivAvatar.setImageResource(R.mipmap.headimg)
                    }
                }
            }

            // The name is set for every type, after the image.
            binding.tvName.text = recipient.name
        }
    }

    class RecipientDiffCallback : DiffUtil.ItemCallback<BroadcastTarget>() {
        override fun areItemsTheSame(oldItem: BroadcastTarget, newItem: BroadcastTarget): Boolean {
            // Identity is type plus id, so a tag and a user that share an id, say both "42", count
            // as different rows.
            return oldItem.type == newItem.type && oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: BroadcastTarget, newItem: BroadcastTarget): Boolean {
            // Uses BroadcastTarget's equality, so any field it compares changed will rebind the row.
            return oldItem == newItem
        }
    }
}
