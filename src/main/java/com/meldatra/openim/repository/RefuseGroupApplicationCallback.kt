package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal fun refuseGroupApplicationCallback(
    groupId: String,
    fromUserID: String,
    handleMsg: String
): (OnBase<String>) -> Unit = { callback ->
    OpenIMClient.getInstance().groupManager.refuseGroupApplication(callback, groupId, fromUserID, handleMsg)
}
