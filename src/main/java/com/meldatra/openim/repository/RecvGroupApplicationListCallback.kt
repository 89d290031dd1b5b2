package com.meldatra.openim.repository

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupApplicationInfo

internal val RecvGroupApplicationListCallback: (OnBase<List<GroupApplicationInfo>>) -> Unit = {
    callback -> OpenIMClient.getInstance().groupManager.getRecvGroupApplicationList(callback) }
