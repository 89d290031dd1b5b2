/*
 * Two invalidation reasons, so an exhaustive when over this enum needs exactly two branches.
 */
package com.meldatra.core.repository.contract

enum class GroupCreationInvalidationReason {
    LOGOUT_OR_ACCOUNT_CHANGED,
    ORGANIZATION_CHANGED
}
