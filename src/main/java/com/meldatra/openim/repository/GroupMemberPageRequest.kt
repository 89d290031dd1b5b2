/*
 * Requests one page of up to 500 members of a group from the OpenIM group manager.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupMembersInfo
import kotlin.jvm.internal.Ref

internal class GroupMemberPageRequest(
    private val groupId: Long,
    private val offset: Ref.IntRef
) : (OnBase<List<GroupMembersInfo>>) -> Unit {
    override fun invoke(callback: OnBase<List<GroupMembersInfo>>) {
        // The offset is read each time this runs, so a caller can advance it between pages.
        OpenIMClient.getInstance().groupManager
            .getGroupMemberList(callback, groupId.toString(), 0, offset.element, 500)
    }
}
