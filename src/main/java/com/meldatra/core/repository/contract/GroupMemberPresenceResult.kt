/*
 * Result of a member presence lookup: a map of users, the payload-free Denied or Dismissed
 * outcomes, or Failed with an error code.
 */
package com.meldatra.core.repository.contract

sealed interface GroupMemberPresenceResult {
    data class Success(
        val users: Map<String, GroupMemberPresence>,
    ) : GroupMemberPresenceResult

    data object Denied : GroupMemberPresenceResult

    data object Dismissed : GroupMemberPresenceResult

    data class Failed(
        val errCode: Int,
    ) : GroupMemberPresenceResult
}
