package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import timber.log.Timber

internal suspend fun quitGroupRequest(groupId: Long) {
    awaitOpenIM(quitGroupCallback(groupId))
    Timber.d("IMGroupListRepository: quitGroup success, groupId=${groupId}")
}
