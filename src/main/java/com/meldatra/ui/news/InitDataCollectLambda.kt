/*
 * Collects the group-creation availability flow into an InitDataCollector bound to the fragment,
 * suspending until the flow ends.
 */
package com.meldatra.ui.news

import com.meldatra.core.repository.contract.GroupCreationAvailability
import kotlinx.coroutines.flow.Flow

class InitDataCollectLambda(
    private val flow: Flow<GroupCreationAvailability>,
    private val fragment: NewsFragment
) {
    suspend fun run() {
        flow.collect(InitDataCollector(fragment))
    }
}
