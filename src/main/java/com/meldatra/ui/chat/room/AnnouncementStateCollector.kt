/*
 * Shows or hides the chat announcement banner from each emitted state, writing text and visibility
 * through the fragment's nullable bindings, so a missing view does nothing.
 */
package com.meldatra.ui.chat.room

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class AnnouncementStateCollector(
    private val fragment: BaseChatFragment,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Any non-null value of another type throws here.
        val state = value as BaseChatViewModel.AnnouncementState?
        val text = state?.text
        if (!fragment.viewModel.isGroupChat() || state == null || state.read || text.isNullOrBlank()) {
            fragment.bindings?.clAnnouncement?.visibility = View.GONE
            return
        }
        fragment.bindings?.tvAnnouncement?.text = text
        fragment.bindings?.clAnnouncement?.visibility = View.VISIBLE
    }
}
