package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.BusinessLifecycleState

// An account counts as a business account when its effective user type is 2.
private val IsBusinessAccountRef: suspend (BusinessLifecycleState, Int) -> Boolean = { state, userType ->
    BusinessAccountRepository.effectiveUserTypeOf(state, userType) == 2
}
