/*
 * Three-way state in which PENDING is a separate value, distinct from both ALLOWED and DENIED.
 */
package com.meldatra.core.repository.contract

enum class GroupCreationAvailability {
    PENDING,
    ALLOWED,
    DENIED
}
