package com.meldatra.openim.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

// Starts the three child coroutines of an initial sync in the given scope; the first two get the
// scope's job so they can act on the whole sync.
internal class InitialSyncLauncher(
    private val generation: Long,
    private val repository: IMConversationRepository,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val job = scope.coroutineContext.job
        scope.launch { InitialSyncGenerationWatcher(generation, repository, job)(this) }
        scope.launch { InitialSyncDeadlineWatcher(repository, job, generation)(this) }
        scope.launch { InitialSyncCollector(repository)(this) }
    }
}
