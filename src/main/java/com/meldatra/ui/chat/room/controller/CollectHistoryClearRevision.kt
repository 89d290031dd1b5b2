/*
 * Forwards each history-clear revision from the view model to the controller.
 */
package com.meldatra.ui.chat.room.controller

internal suspend fun collectHistoryClearRevision(
    controller: MessageListController,
) {
    controller.viewModel.historyClearRevision.collect(HistoryClearCollector(controller))
}
