/*
 * Two exit reasons, so an exhaustive when needs both KICKED and DISMISSED branches.
 */
package com.meldatra.core.repository.contract

enum class GroupExitReason {
    KICKED,
    DISMISSED
}
