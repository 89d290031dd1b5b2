/*
 * Forwards only each view state's showInitialSyncHint value to the downstream collector, one emit
 * per state.
 */
package com.meldatra.ui.news

import kotlinx.coroutines.flow.FlowCollector

class ShowInitialSyncHintMapper(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<NewsViewModel.NewsViewState> {
    override suspend fun emit(value: NewsViewModel.NewsViewState) {
        collector.emit(value.showInitialSyncHint)
    }
}
