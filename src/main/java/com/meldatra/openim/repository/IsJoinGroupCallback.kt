package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM
import io.openim.android.sdk.OpenIMClient

internal suspend fun isJoinGroup(groupId: String): Boolean = awaitOpenIM {
    callback ->
    OpenIMClient.getInstance().groupManager.isJoinGroup(groupId, callback)
}
