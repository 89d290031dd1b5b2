/*
 * Suspend function object that refreshes its fixed id list on the repository on each call.
 */
package com.meldatra.openim.repository

private class RefreshSuspendLambda(
    private val repository: IMConversationHistoryRepository,
    private val ids: List<String>
) : suspend () -> Unit {

    override suspend fun invoke() {
        repository.refresh(ids)
    }
}
