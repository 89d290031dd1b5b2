/*
 * Popup listing the session filters. It reports the tapped filter through onFilterSelected and
 * then closes itself. The binding type and its inflate function are passed to BasePopupWindow.
 * initListeners wires the three rows, and each row calls the callback before dismiss.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import com.meldatra.sdk.databinding.LayoutPopupMessagesessionFilterBinding

class MessageSessionFilterPopupWindow(
    context: Context,
    private val onFilterSelected: (MessageSessionFilter) -> Unit,
) : BasePopupWindow<LayoutPopupMessagesessionFilterBinding>(
    context,
    LayoutPopupMessagesessionFilterBinding::inflate,
) {
    override fun initListeners() {
        binding.tvAll.setOnClickListener {
            onFilterSelected(MessageSessionFilter.ALL)
            dismiss()
        }
        binding.tvUnread.setOnClickListener {
            onFilterSelected(MessageSessionFilter.UNREAD)
            dismiss()
        }
        binding.tvGroup.setOnClickListener {
            onFilterSelected(MessageSessionFilter.GROUP)
            dismiss()
        }
    }
}
