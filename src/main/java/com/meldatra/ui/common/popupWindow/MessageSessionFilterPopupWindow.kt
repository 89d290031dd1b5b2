/*
 * A popup with one row per MessageSessionFilter value. Tapping a row reports that filter to the
 * caller and then closes the popup. The popup keeps no record of which filter is current.
 */
package com.meldatra.ui.common.popupWindow

import android.content.Context
import android.view.View
import com.meldatra.sdk.databinding.LayoutPopupMessagesessionFilterBinding

class MessageSessionFilterPopupWindow(
    context: Context,
    private val onFilterSelected: (MessageSessionFilter) -> Unit
) : BindingPopupWindow<LayoutPopupMessagesessionFilterBinding>(context, LayoutPopupMessagesessionFilterBinding::inflate) {

    override fun setupListeners() {
        // The row-to-filter mapping is fixed here, so a new enum value also needs its own row and
        // handler.
        binding.tvAll.setOnClickListener { onAllClick(it) }
        binding.tvUnread.setOnClickListener { onUnreadClick(it) }
        binding.tvGroup.setOnClickListener { onGroupClick(it) }
    }

    private fun onAllClick(view: View) {
        onFilterSelected(MessageSessionFilter.ALL)
        dismiss()
    }

    private fun onUnreadClick(view: View) {
        onFilterSelected(MessageSessionFilter.UNREAD)
        dismiss()
    }

    private fun onGroupClick(view: View) {
        onFilterSelected(MessageSessionFilter.GROUP)
        dismiss()
    }
}
