/*
 * A popup for choosing a friend sort order: each of its three rows passes its FriendSortOption to
 * the caller and then closes the popup.
 */
package com.meldatra.ui.common.popupWindow

import android.content.Context
import android.view.View
import com.meldatra.sdk.databinding.LayoutPopupSortMenuBinding
import com.meldatra.ui.contacts.FriendSortOption

class SortMenuPopupWindow(
    context: Context,
    private val onSortSelected: (FriendSortOption) -> Unit
) : BindingPopupWindow<LayoutPopupSortMenuBinding>(context, LayoutPopupSortMenuBinding::inflate) {

    override fun initViews() {
        // The listeners are attached in initViews rather than in setupListeners. Both run once
        // from the base init, in that order, so the effect is the same.
        binding.tvSortRecentAdd.setOnClickListener { onRecentlyAddedClick(it) }
        binding.tvSortName.setOnClickListener { onNameClick(it) }
        binding.tvSortRecentChat.setOnClickListener { onRecentlyChatClick(it) }
    }

    fun showBelow(anchor: View) {
        // Shows at once with no offset and no post, unlike showAnchored, so the anchor must
        // already be attached.
        showAsDropDown(anchor)
    }

    private fun onRecentlyAddedClick(view: View) {
        onSortSelected(FriendSortOption.RECENTLY_ADDED)
        dismiss()
    }

    private fun onNameClick(view: View) {
        onSortSelected(FriendSortOption.NAME)
        dismiss()
    }

    private fun onRecentlyChatClick(view: View) {
        onSortSelected(FriendSortOption.RECENTLY_CHAT)
        dismiss()
    }
}
