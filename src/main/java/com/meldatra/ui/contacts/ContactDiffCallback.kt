/*
 * Tells the RecyclerView differ how contact rows match. Rows of different kinds never match.
 * Friend rows match by user ID and are then compared in full by equality.
 */
package com.meldatra.ui.contacts

import androidx.recyclerview.widget.DiffUtil
import ui.contact.item.ContactHeaderItem
import ui.contact.item.FriendItem
import ui.contact.item.GroupSectionItem
import ui.contact.item.ListItem

class ContactDiffCallback : DiffUtil.ItemCallback<ListItem>() {

    override fun areContentsTheSame(
        oldItem: ListItem,
        newItem: ListItem,
    ): Boolean {
        return when {
            oldItem is GroupSectionItem && newItem is GroupSectionItem -> oldItem == newItem
            oldItem is ContactHeaderItem && newItem is ContactHeaderItem -> oldItem == newItem
            oldItem is FriendItem && newItem is FriendItem -> oldItem == newItem
            else -> false
        }
    }

    override fun areItemsTheSame(
        oldItem: ListItem,
        newItem: ListItem,
    ): Boolean {
        return when {
            // Any two group sections, like any two headers, count as the same row, so a change in
            // them is seen as a content update, not a removal and an insertion.
            oldItem is GroupSectionItem && newItem is GroupSectionItem -> true
            oldItem is ContactHeaderItem && newItem is ContactHeaderItem -> true
            oldItem is FriendItem && newItem is FriendItem -> oldItem.friend.userID == newItem.friend.userID
            else -> false
        }
    }
}
