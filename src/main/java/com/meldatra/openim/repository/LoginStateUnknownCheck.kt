/*
 * Answers, each time it is invoked, whether the repository's lifecycle state is Unknown, reading
 * the live state value rather than a stored one.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.BusinessLifecycleState

internal class LoginStateUnknownCheck(
    private val repository: BusinessAccountRepository,
) {
    operator fun invoke(): Boolean =
        repository._lifecycleState.value == BusinessLifecycleState.Unknown
}
