/*
 * Contract for fetching the presence of listed members of one group in a single suspend call.
 */
package com.meldatra.core.repository.contract

interface IGroupMemberPresenceRepository {
    suspend fun fetchGroupMemberPresence(
        groupID: String,
        userIDs: List<String>,
    ): GroupMemberPresenceResult
}
