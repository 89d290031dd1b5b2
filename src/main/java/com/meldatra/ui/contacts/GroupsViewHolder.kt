/*
 * Binds the groups section of the contacts list. Up to three groups, ordered by GroupIdComparator,
 * fill three fixed slots, and a total-count link opens all groups through a callback. Every bind
 * shows or hides each slot, and the divider lines follow the second and third slots, so a recycled
 * holder keeps no stale groups. Tapping a slot asks navigateSafely to open the chat screen with
 * that group's id. The companion's create inflates the layout unattached and passes all
 * dependencies through.
 */
package com.meldatra.ui.contacts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemContactGroupsBinding
import com.meldatra.ui.utils.extension.navigateSafely
import ui.contact.item.GroupSectionItem

class GroupsViewHolder(
    private val binding: ItemContactGroupsBinding,
    private val onGroupClick: (Group) -> Unit,
    private val onAllGroupsClick: () -> Unit,
    private val navController: NavController,
) :
    RecyclerView.ViewHolder(binding.root) {

    // Orders groups by id, newest first
    class GroupIdComparator : Comparator<Group> {
        /**
         * Compares p1 with p0, which reverses the natural order of id. For example, ids 3, 9 and 5
         * sort to 9, 5 and 3.
         */
        override fun compare(p0: Group, p1: Group): Int {
            return compareValues(p1.id, p0.id)
        }
    }


    fun bind(item: GroupSectionItem) {
        // The expand link shows only for three or more groups. Its text and listener are still set
        // when it is hidden.
        binding.tvAllGroupCount.isVisible = item.totalCount >= 3
        binding.tvAllGroupCount.text =
            binding.tvAllGroupCount.context.getString(
                StringResources.expand_all_group_chats,
                item.totalCount
            )
        binding.tvAllGroupCount.setOnClickListener(::onAllGroupsClicked)
        // sortedWith returns a new list and leaves item.groups as it is. Only the first three
        // entries are used below.
        val list = item.groups.sortedWith(GroupIdComparator())

        list.getOrNull(0)
            ?.let {
                binding.grvRecentGroup1.apply {
                    // A missing image or name falls back to an empty string rather than null.
                    setIcon(it.groupImg ?: "")
                    setLabel(it.groupName ?: "")
                    isVisible = true
                    setOnClickListener { v ->
                        onRecentGroup1Clicked(it, v)
                    }
                }
            }
            ?: run {
                // The slot is hidden here because a recycled holder may have shown a group in it.
                binding.grvRecentGroup1.isGone = true
            }

        list.getOrNull(1)
            ?.let {
                binding.grvRecentGroup2
                    .apply {
                        setIcon(it.groupImg ?: "")
                        setLabel(it.groupName ?: "")
                        isVisible = true
                        // viewLine1 goes with the second slot, so a section with one group shows
                        // no divider.
                        binding.viewLine1.isVisible = true
                        setOnClickListener { v ->
                            onRecentGroup2Clicked(it, v)
                        }
                    }
            }
            ?: run {
                binding.grvRecentGroup2.isGone = true
                binding.viewLine1.isGone = true
            }

        list.getOrNull(2)
            ?.let {
                binding.grvRecentGroup3.apply {
                    setIcon(it.groupImg ?: "")
                    setLabel(it.groupName ?: "")
                    isVisible = true
                    binding.viewLine2.isVisible = true
                    setOnClickListener { v ->
                        onRecentGroup3Clicked(it, v)
                    }
                }
            }
            ?: run {
                binding.grvRecentGroup3.isGone = true
                binding.viewLine2.isGone = true
            }
    }

    private fun onAllGroupsClicked(view: View) {
        onAllGroupsClick.invoke()
    }

    private fun onRecentGroup1Clicked(it: Group, view: View) {
        // Opens the chat with the group id as the second argument and zero for the other two.
        navController.navigateSafely(
            ContactsFragmentDirections.actionContactsFragmentToBaseChatFragment(
                0L,
                it.id,
                0L,
            )
        )
    }

    private fun onRecentGroup2Clicked(it: Group, view: View) {
        navController.navigateSafely(
            ContactsFragmentDirections.actionContactsFragmentToBaseChatFragment(
                0L,
                it.id,
                0L,
            )
        )
    }

    private fun onRecentGroup3Clicked(it: Group, view: View) {
        navController.navigateSafely(
            ContactsFragmentDirections.actionContactsFragmentToBaseChatFragment(
                0L,
                it.id,
                0L,
            )
        )
    }

    companion object GroupsFactory {
        fun create(
            parent: ViewGroup,
            onGroupClick: (Group) -> Unit,
            onAllGroupsClick: () -> Unit,
            navController: NavController,
        ): GroupsViewHolder {
            val binding =
                ItemContactGroupsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return GroupsViewHolder(binding, onGroupClick, onAllGroupsClick, navController)
        }
    }
}
