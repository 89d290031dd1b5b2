/*
 * Ties an id, owner entry and destination to an existing-account hint flag.
 */
package com.meldatra.ui.auth.login

data class AuthNavigation(
    val id: Long,
    val owner: AuthEntry,
    val destination: AuthDestination,
    val showExistingAccountHint: Boolean,
)
