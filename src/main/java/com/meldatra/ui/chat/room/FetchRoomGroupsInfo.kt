/*
 * Function object that asks the OpenIM group manager for the room group's info and hands the
 * outcome to the caller's callback.
 */
package com.meldatra.ui.chat.room

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.GroupInfo

internal class FetchRoomGroupsInfo(private val model: BaseChatViewModel) : (OnBase<List<GroupInfo>>) -> Unit {

    override fun invoke(callback: OnBase<List<GroupInfo>>) {
        // The request always holds exactly one group ID, the model's roomGroupId as a string.
        OpenIMClient.getInstance().groupManager.getGroupsInfo(callback, listOf(model.roomGroupId.toString()))
    }
}
