/*
 * Shows the burn indicator on the fragment's host activity when it receives true and hides it when
 * it receives false. It does not skip repeated values itself; BurnStateObserver removes them
 * before they arrive.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.utils.BurnIndicatorHelper
import kotlinx.coroutines.flow.FlowCollector

internal class BurnStateCollector(
    private val fragment: BaseChatFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(isPrivateChat: Boolean) {
        applyBurnState(isPrivateChat)
    }

    private fun applyBurnState(isPrivateChat: Boolean) {
        if (isPrivateChat) {
            BurnIndicatorHelper.showIndicator(fragment.activity)
        } else {
            BurnIndicatorHelper.hideIndicator(fragment.activity)
        }
    }
}
