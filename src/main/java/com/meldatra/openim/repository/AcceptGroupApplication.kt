/*
 * Accepts a pending join request for a group through the OpenIM group manager, and logs the group
 * and applicant only once the await returns normally.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient
import timber.log.Timber

/**
 * 同意入群申请。
 */
internal suspend fun IMGroupListRepository.acceptGroupApplicationRequest(
    groupId: String,
    fromUserID: String,
    handleMsg: String,
) {
    awaitOpenIM<String> { cb ->
        OpenIMClient.getInstance().groupManager.acceptGroupApplication(cb, groupId, fromUserID, handleMsg)
    }
    Timber.d("IMGroupListRepository: acceptGroupApplication success, groupId=$groupId, fromUserID=$fromUserID")
}
