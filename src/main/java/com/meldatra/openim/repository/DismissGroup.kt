/*
 * Dismisses a group through OpenIM, converting the numeric group ID to the string form the SDK
 * takes, and logs only after the await returns.
 */
package com.meldatra.openim.repository

import com.meldatra.openim.bridge.awaitOpenIM

import io.openim.android.sdk.OpenIMClient

import timber.log.Timber

internal suspend fun IMGroupListRepository.dismissGroupRequest(groupId: Long) {
    awaitOpenIM<String> { callback ->
        OpenIMClient.getInstance().groupManager.dismissGroup(callback, groupId.toString())
    }
    Timber.d("IMGroupListRepository: dismissGroup success, groupId=$groupId")
}
