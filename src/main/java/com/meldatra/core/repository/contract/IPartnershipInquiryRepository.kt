/*
 * Publishes partnership inquiry state as a StateFlow within a session. currentTarget takes the
 * session token the caller expects and returns an Enabled state or null.
 */
package com.meldatra.core.repository.contract

import kotlinx.coroutines.flow.StateFlow

interface IPartnershipInquiryRepository {
    val state: StateFlow<PartnershipInquiryState>

    fun beginAuthenticatedSession(entryCode: String, userId: String)

    fun requestRefresh()

    fun invalidate()

    fun currentTarget(
        expectedSessionToken: PartnershipInquirySessionToken
    ): PartnershipInquiryState.Enabled?
}
