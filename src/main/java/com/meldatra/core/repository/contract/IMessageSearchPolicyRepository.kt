/*
 * Exposes whether message search is allowed as a StateFlow, within a session that can be begun,
 * refreshed or invalidated.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

interface IMessageSearchPolicyRepository {
    val allowed: StateFlow<Boolean>

    fun beginAuthenticatedSession(entryCode: String, userId: String)

    fun requestRefresh()

    fun invalidate()
}
