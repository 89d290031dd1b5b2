/*
 * Pairs the id list with the member-name state, both unchanged. In the result, the list's element
 * type is widened to List<*>.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import com.meldatra.ui.common.memberSearch.GroupMemberNames

internal object MemberNamesCombiner {
    suspend operator fun invoke(
        list: List<Long>,
        memberNames: GroupMemberNames.State
    ): Pair<List<*>, GroupMemberNames.State> = list to memberNames
}
