package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import timber.log.Timber

internal suspend fun refuseGroupApplicationRequest(groupId: String, fromUserID: String, handleMsg: String) {
    awaitOpenIM(refuseGroupApplicationCallback(groupId, fromUserID, handleMsg))
    Timber.d("IMGroupListRepository: refuseGroupApplication success, groupId=${groupId}, fromUserID=${fromUserID}")
}
