/*
 * Marks the view model unavailable on each false value collected; true values are ignored.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import kotlinx.coroutines.flow.FlowCollector

internal class AvailabilityCollector(
    val model: QuickReplyManageViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) model.markUnavailable()
    }
}
