/*
 * Collects mark-all-read results into a MarkAllReadResultCollector for the fragment, suspending
 * until the flow ends.
 */
package com.meldatra.ui.news

import com.meldatra.core.repository.contract.MarkAllReadResult
import kotlinx.coroutines.flow.Flow

class MarkAllReadCollectLambda(
    private val flow: Flow<MarkAllReadResult>,
    private val fragment: NewsFragment
) {
    suspend fun run() {
        flow.collect(MarkAllReadResultCollector(fragment))
    }
}
