package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase

internal fun quitGroupCallback(groupId: Long): (OnBase<String>) -> Unit = { callback ->
    OpenIMClient.getInstance().groupManager.quitGroup(callback, groupId.toString())
}
