/*
 * On each emission, the recipients text is set from the view model's recipientsDisplayNames rather
 * than from the emitted list, and only while bindings exists.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.FlowCollector

internal class RecipientsCollector(
    private val fragment: BroadcastMessageFragment,
) : FlowCollector<List<BroadcastTarget>> {
    override suspend fun emit(value: List<BroadcastTarget>) {
        fragment.bindings?.tvRecipientsContent?.text = fragment.viewModel.recipientsDisplayNames
    }
}
