/*
 * Exposes the repository companion's effective-user-type calculation as a callable object, so
 * whoever holds this reference calls it with function syntax from a coroutine.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.BusinessLifecycleState

// Adapts Companion.effectiveUserTypeOf to a suspend (state, userType) -> Int function.
internal class EffectiveUserTypeRef(
    private val receiver: BusinessAccountRepository.Companion,
) {
    @Suppress("unused")
    suspend operator fun invoke(
        lifecycleState: BusinessLifecycleState,
        fallbackFromStorage: Int,
    ): Int = receiver.effectiveUserTypeOf(lifecycleState, fallbackFromStorage)
}
