/*
 * Runs one keyword search over group names and member names through the OpenIM group manager, then
 * turns each raw hit into an app group entity paired with the members that matched. A hit whose
 * group the mapper cannot convert is dropped. Members with an empty display name are also dropped.
 * An OpenIMException from the search is logged and turned into an empty list, so a caller cannot
 * tell a failed search from one with no matches.
 */
package com.meldatra.openim.repository

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.GroupSearchWithMembersResult
import com.meldatra.core.entity.kotlin.MatchedMemberDisplay
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.GroupMapper
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.GroupSearchParam
import timber.log.Timber

suspend fun IMGroupListRepository.searchGroupsWithMembersRequest(
    keyword: String
): List<GroupSearchWithMembersResult> {
    return try {
        val rawResults = awaitOpenIM {
            OpenIMClient.getInstance().groupManager.searchGroupsWithMembers(
                it,
                GroupSearchParam().apply {
                    // Only the single keyword is sent, and group IDs are not searched, so results
                    // come from group names and members only.
                    this.keywordList = listOf(keyword)
                    this.isSearchGroupID = false
                    this.isSearchGroupName = true
                    this.isSearchMember = true
                }
            )
        }

        val selfUserId = VChatCore.serviceUid

        rawResults.mapNotNull { result ->
            val group = GroupMapper.toGroupEntity(result.groupInfo, selfUserId, 0) ?: return@mapNotNull null

            val matchedMembers = result.matchedMemberDetails
                ?.mapNotNull { member ->
                    val displayName = member.displayName.orEmpty()
                    // A member without a display name is skipped, but a member whose member info
                    // is null is kept, with an empty userId.
                    if (displayName.isEmpty()) return@mapNotNull null

                    MatchedMemberDisplay(
                        userId = member.member?.userID.orEmpty(),
                        displayName = displayName,
                        matchReason = member.matchReason
                    )
                }
                .orEmpty()

            GroupSearchWithMembersResult(
                group = group,
                matchedMembers = matchedMembers
            )
        }
    } catch (e: OpenIMException) {
        Timber.e(e, "searchGroupsWithMembers failed: keyword=$keyword")
        emptyList()
    }
}
