/*
 * Binds one friend row: a business badge beside the name, the avatar, the display name, the online
 * status, and a click that passes the friend entity to the callback. bind calls bindBusinessBadge
 * first. It then resets and fills each view, since a recycled holder keeps the previous row's
 * state. The companion's create inflates the row layout unattached and wraps it.
 */
package com.meldatra.ui.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.OnlineStatusDisplay
import com.meldatra.core.utils.OnlineStatusFormatter
import com.meldatra.sdk.databinding.ItemFriendBinding
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import ui.contact.item.FriendItem

class FriendViewHolder(
    private val binding: ItemFriendBinding,
    private val onFriendClick: (FriendEntity) -> Unit,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: FriendItem, businessBadgeLookup: (String) -> Boolean) {
        val friend = item.friend

        bindBusinessBadge(item, businessBadgeLookup)
        // Clearing the image first keeps a recycled row from showing the previous friend's avatar
        // when this friend has no faceURL.
        binding.ivImg.setImageDrawable(null)
        friend.faceURL?.let {
            GlideUtil.loadImage(binding.root.context, it, binding.ivImg, true)
        }
        binding.tvName.text = friend.displayName
        val onlineState = item.onlineState
        // With no online state, a display with shouldShow false is used, so both status views are
        // hidden.
        val onlineDisplay = onlineState?.let { OnlineStatusFormatter.formatOnlineStatus(it) }
            ?: OnlineStatusDisplay(false, "", false)

        if (onlineDisplay.shouldShow) {
            // The formatter decides the green dot, while the status text shows whenever the status
            // shows at all.
            binding.ivOnline.isVisible = onlineDisplay.showGreenDot
            binding.tvOnline.isVisible = true
            binding.tvOnline.text = onlineDisplay.text

        } else {
            binding.ivOnline.isGone = true
            binding.tvOnline.isGone = true
        }

        binding.root.setOnClickListener {
            onFriendItemClicked(friend, it)
        }
    }

    fun bindBusinessBadge(item: FriendItem, lookup: (String) -> Boolean) {
        InlineBusinessBadge.applyEndBadge(
            binding.tvName,
            lookup(item.friend.userID)
        )
    }

    private fun onFriendItemClicked(item: FriendEntity, it: View) {
        onFriendClick.invoke(item)
    }

    companion object FriendFactory {

        fun create(parent: ViewGroup, onFriendClick: (FriendEntity) -> Unit): FriendViewHolder {
            val binding =
                ItemFriendBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return FriendViewHolder(binding, onFriendClick)
        }
    }
}
