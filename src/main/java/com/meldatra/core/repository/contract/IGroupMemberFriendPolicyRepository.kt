/*
 * Contract exposing a locked StateFlow, begun per authenticated session with an entry code and
 * user ID, then refreshed or invalidated.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

interface IGroupMemberFriendPolicyRepository {
    val locked: StateFlow<Boolean>

    fun beginAuthenticatedSession(
        entryCode: String,
        userId: String,
    )

    fun requestRefresh()

    fun invalidate()
}
