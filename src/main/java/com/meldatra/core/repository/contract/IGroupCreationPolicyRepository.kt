/*
 * Contract for tracking whether group creation is allowed, exposed as a StateFlow, with session
 * tokens, refresh requests and recorded denials.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

const val ERR_MEMBER_CREATE_GROUP_DISABLED = 20738

interface IGroupCreationPolicyRepository {
    val availability: StateFlow<GroupCreationAvailability>

    fun beginAuthenticatedSession()

    fun captureAllowedSessionToken(): GroupCreationSessionToken?

    fun requestRefresh(reason: GroupCreationRefreshReason)

    /**
     * The token type is what captureAllowedSessionToken returns, and that can be null, so a caller
     * needs a non-null capture first.
     */
    fun recordAuthoritativeDenial(attemptToken: GroupCreationSessionToken)

    fun invalidate(reason: GroupCreationInvalidationReason)
}
