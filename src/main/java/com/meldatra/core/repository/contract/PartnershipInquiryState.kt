/*
 * The state is either Disabled with no data or Enabled with a URL and a session token.
 */
package com.meldatra.core.repository.contract

sealed interface PartnershipInquiryState {
    data object Disabled : PartnershipInquiryState

    data class Enabled(
        val url: String,
        val sessionToken: PartnershipInquirySessionToken
    ) : PartnershipInquiryState
}
