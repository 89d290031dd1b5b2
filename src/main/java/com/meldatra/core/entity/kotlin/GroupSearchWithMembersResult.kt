/*
 * Bundles a group entity with its list of matched member entries as one result.
 */
package com.meldatra.core.entity.kotlin

import com.meldatra.core.database.entity.MyGroupListCacheEntity

data class GroupSearchWithMembersResult(
    val group: MyGroupListCacheEntity,
    val matchedMembers: List<MatchedMemberDisplay>,
)
