/*
 * A single-method fun interface, so a lambda can supply the status response that refreshStatus
 * fetches.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.api.model.BusinessAccountStatusResponse
import com.meldatra.openim.api.model.ChatServerDataResponse

/** 业务账号状态的拉取源。 */
fun interface BusinessAccountStatusSource {
    suspend fun fetch(): ChatServerDataResponse<BusinessAccountStatusResponse>
}
