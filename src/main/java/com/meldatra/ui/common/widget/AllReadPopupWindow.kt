/*
 * A popup whose single clickable area runs the supplied callback and then closes the popup.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import com.meldatra.sdk.databinding.LayoutPopupAllReadBinding

class AllReadPopupWindow(context: Context, private val onClick: () -> Unit):
    BasePopupWindow<LayoutPopupAllReadBinding>(context, LayoutPopupAllReadBinding::inflate) {

    override fun initListeners() {
        binding.clAllRead.setOnClickListener {
            onClick()
            dismiss()
        }
    }
}
