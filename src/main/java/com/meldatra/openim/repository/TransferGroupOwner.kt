/*
 * Hands group ownership to another user through the OpenIM group manager and logs once the call
 * returns.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import timber.log.Timber

suspend fun IMGroupListRepository.transferGroupOwnerRequest(
    groupId: Long,
    newOwnerUserID: String
) {
    awaitOpenIM {
        // This call takes the callback first, unlike setGroupMemberInfo, which takes it last.
        OpenIMClient.getInstance().groupManager.transferGroupOwner(
            it,
            groupId.toString(),
            newOwnerUserID
        )
    }
    Timber.d("IMGroupListRepository: transferGroupOwner success, groupId=$groupId, newOwner=$newOwnerUserID")
}
