/*
 * Collects refresh outcome pairs into a RefreshErrorCollector, suspending until the flow ends.
 */
package com.meldatra.ui.news

import kotlinx.coroutines.flow.Flow

class RefreshErrorCollectLambda(
    private val flow: Flow<Pair<Boolean, Int>>,
    private val fragment: NewsFragment
) {
    suspend fun run() {
        flow.collect(RefreshErrorCollector(fragment))
    }
}
