/*
 * Ignores the received value and asks the repository to revoke exact presence on every emission.
 */
package com.meldatra.openim.repository

import kotlinx.coroutines.flow.FlowCollector

internal class SelfIdentityRevokeCollector(
    private val repository: IMFriendRepository,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        repository.revokeExactPresence()
    }
}
