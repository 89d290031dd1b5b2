/*
 * Lets the controller act as a collector of Long values: each emitted revision calls
 * onHistoryCleared, and the revision number itself is ignored.
 */
package com.meldatra.ui.chat.room.controller

import kotlinx.coroutines.flow.FlowCollector

internal class HistoryClearCollector(
    private val controller: MessageListController,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) = handleClearRevision(value)

    suspend fun handleClearRevision(_revision: Long) = controller.onHistoryCleared()
}
