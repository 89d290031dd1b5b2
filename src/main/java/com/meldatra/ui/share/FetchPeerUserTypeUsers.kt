/*
 * Callable that asks the OpenIM user-info manager for the profile of one user ID, delivering the
 * result to the given OnBase callback.
 */
package com.meldatra.ui.share

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.UserInfo

/**
 * 依使用者 ID 向 OpenIM 查詢使用者資料
 */
internal class FetchPeerUserTypeUsers(private val userId: String) : (OnBase<List<UserInfo>>) -> Unit {

    override fun invoke(callback: OnBase<List<UserInfo>>) {
        OpenIMClient.getInstance().userInfoManager
            .getUsersInfo(callback, listOf(userId))
    }
}
