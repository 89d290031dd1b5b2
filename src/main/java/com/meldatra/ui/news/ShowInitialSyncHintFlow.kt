/*
 * A flow of the showInitialSyncHint flag, built on each collect by collecting the view-state flow
 * through a ShowInitialSyncHintMapper.
 */
package com.meldatra.ui.news

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ShowInitialSyncHintFlow(
    private val source: Flow<NewsViewModel.NewsViewState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ShowInitialSyncHintMapper(collector))
    }
}
