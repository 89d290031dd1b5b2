/*
 * A one-row popup: tapping the "all read" row runs the caller's callback and then closes the
 * popup.
 */
package com.meldatra.ui.common.popupWindow

import android.content.Context
import android.view.View
import com.meldatra.sdk.databinding.LayoutPopupAllReadBinding

class AllReadPopupWindow(
    context: Context,
    private val onClick: () -> Unit
) : BindingPopupWindow<LayoutPopupAllReadBinding>(context, LayoutPopupAllReadBinding::inflate) {

    override fun setupListeners() {
        binding.clAllRead.setOnClickListener { onAllReadClick(it) }
    }

    private fun onAllReadClick(view: View) {
        // The callback runs before dismiss, while the popup is still showing.
        onClick.invoke()
        dismiss()
    }
}
