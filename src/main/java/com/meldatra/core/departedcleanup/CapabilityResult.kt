package com.meldatra.core.departedcleanup

/**
 * Whether the departed-member cleanup may run in a group, or the error code of the failed check.
 */
sealed interface CapabilityResult {
    data class Allowed(val allowed: Boolean) : CapabilityResult
    data class CapabilityError(val errCode: Int) : CapabilityResult
}
