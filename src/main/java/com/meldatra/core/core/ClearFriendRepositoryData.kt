/*
 * Runs the friend repository's onLogout cleanup, logging and swallowing ordinary exceptions so
 * they do not reach the caller.
 */
package com.meldatra.core.core

import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * Clears [com.meldatra.core.repository.contract.IFriendRepository] data.
 */
internal suspend fun clearFriendRepositoryData() {
    try {
        VChatCore.instance.friendRepository().onLogout()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.w(e, "Failed to clear FriendRepository data")
    }
}
