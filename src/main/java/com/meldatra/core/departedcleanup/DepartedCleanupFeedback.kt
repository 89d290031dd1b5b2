package com.meldatra.core.departedcleanup

/**
 * What the admin is told when a departed-member cleanup settles.
 */
enum class DepartedCleanupFeedback {
    DELETED,
    UNCONFIRMED,
    REJECTED,
    REJOINED,
}
