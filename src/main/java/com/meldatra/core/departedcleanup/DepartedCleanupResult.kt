package com.meldatra.core.departedcleanup

/**
 * Outcome of a departed cleanup request: accepted, failed with code and detail, or unconfirmed.
 */
sealed interface DepartedCleanupResult {
    data class Accepted(val acceptance: DepartedCleanupAcceptance) : DepartedCleanupResult
    data class Failure(val errCode: Int, val detail: String) : DepartedCleanupResult
    data object Unconfirmed : DepartedCleanupResult
}
