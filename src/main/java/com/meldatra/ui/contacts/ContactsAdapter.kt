/*
 * Displays the contacts list as three kinds of rows: a group section, a contact header and friend
 * rows. The type of each item picks the view holder, and ContactDiffCallback supplies the list
 * diffing. Click callbacks and the NavController are handed to the holders when they are created.
 * A swappable business badge lookup can be refreshed on its own: a payload-only change makes
 * friend rows rebind just their badge instead of going through a full bind.
 */
package com.meldatra.ui.contacts

import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.entity.kotlin.Group
import ui.contact.item.ContactHeaderItem
import ui.contact.item.FriendItem
import ui.contact.item.GroupSectionItem
import ui.contact.item.ListItem

class ContactsAdapter(
    private val onFriendClick: (FriendEntity) -> Unit,
    private val onGroupClick: (Group) -> Unit,
    private val onAllGroupsClick: () -> Unit,
    private val onSortClick: (View) -> Unit,
    private val navController: NavController
) : ListAdapter<ListItem, RecyclerView.ViewHolder>(ContactDiffCallback()) {

    /**
     * The item's own type value is the view type, so it must be 0, 1 or 2, or onCreateViewHolder
     * throws.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> GroupsViewHolder.create(parent, onGroupClick, onAllGroupsClick, navController)
            1 -> ContactHeaderViewHolder.create(parent, onSortClick)
            2 -> FriendViewHolder.create(parent, onFriendClick)
            else -> throw IllegalArgumentException("Unknown viewType: $viewType")
        }
    }

    /**
     * Until a lookup is set, it answers false for every string, so no friend row shows the badge.
     */
    private var businessBadgeLookup: (String) -> Boolean = { false }

    /**
     * Swapping the lookup does not redraw anything by itself; call refreshBusinessBadges
     * afterwards so visible rows pick it up.
     */
    fun setBusinessBadgeLookup(lookup: (String) -> Boolean) {
        businessBadgeLookup = lookup
    }

    fun refreshBusinessBadges() {
        if (itemCount > 0) {
            // Sending the payload over every row routes binding into the badge-only path of the
            // payload overload below.
            notifyItemRangeChanged(0, itemCount, PAYLOAD_BUSINESS_BADGE)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // When only the business badge changed, rebind just the badge of friend rows.
        if (payloads.isNotEmpty() && payloads.all { it == PAYLOAD_BUSINESS_BADGE }) {
            // Group and header rows ignore a badge-only update.
            if (holder is FriendViewHolder) {
                // The cast holds because view type 2 creates FriendViewHolder, so a friend holder
                // is only ever bound at a FriendItem position.
                val item = getItem(position) as FriendItem
                holder.bindBusinessBadge(item, businessBadgeLookup)
            }
        } else {
            // An empty or mixed payload list goes through the base class, which falls back to the
            // two-argument full bind.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    companion object {
        private const val PAYLOAD_BUSINESS_BADGE = "business_badge"
    }

    /**
     * A full bind matches on the holder's class and casts the item to match; a holder of any other
     * class is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GroupsViewHolder -> holder.bind(getItem(position) as GroupSectionItem)
            is ContactHeaderViewHolder -> holder.bind(getItem(position) as ContactHeaderItem)
            is FriendViewHolder -> holder.bind(getItem(position) as FriendItem, businessBadgeLookup)
        }
    }
}
