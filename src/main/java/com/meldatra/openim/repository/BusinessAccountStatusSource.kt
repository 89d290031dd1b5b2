package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.BusinessLifecycleState

/** 业务账号状态的拉取源。 */
fun interface BusinessAccountStatusSource {
    /**
     * The result may be null, so callers must handle a missing state.
     */
    suspend fun fetch(): BusinessLifecycleState?
}
