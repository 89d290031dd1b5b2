/*
 * Wraps the OpenIM received-group-application query as a function that takes a callback, so
 * awaitOpenIM can supply its own OnBase. The stored request object is passed directly to the SDK.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GetGroupApplicationListAsRecipientReq
import io.openim.android.sdk.models.GroupApplicationInfo

internal class GroupApplicationListLookup(
    private val request: GetGroupApplicationListAsRecipientReq,
) : Function1<OnBase<List<GroupApplicationInfo>>, Unit> {
    override fun invoke(callback: OnBase<List<GroupApplicationInfo>>) {
        // Each invocation issues a new SDK call with the same request.
        OpenIMClient.getInstance().groupManager.getRecvGroupApplicationList(
            callback,
            request,
        )
    }
}
