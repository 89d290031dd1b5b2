/*
 * Runs five refreshes in a fixed order, resolving each repository from Koin at call time: friends
 * for the given user id with forceRefresh set, then blacklist, friend applications, groups and the
 * conversation list. Only the friend step receives the user id.
 */
package com.meldatra.core.core

import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendApplicationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import org.koin.java.KoinJavaComponent
import timber.log.Timber

/**
 * Refresh all OpenIM repositories
 * Each step is independent: a failure is logged and the next repository is still refreshed
 */
internal suspend fun VChatCore.Companion.refreshOpenIMRepositories(openIMUserId: Long) {
    // The Koin lookup sits inside the try, so a missing binding is logged the same way as a failed
    // refresh.
    try {
        KoinJavaComponent.get<IFriendRepository>(IFriendRepository::class.java)
            .getFriendList(openIMUserId, forceRefresh = true)
    } catch (e: Exception) {
        Timber.e(e, "OpenIM: Failed to refresh friend repository")
    }

    try {
        KoinJavaComponent.get<IBlacklistRepository>(IBlacklistRepository::class.java).refresh()
    } catch (e: Exception) {
        Timber.e(e, "OpenIM: Failed to refresh blacklist repository")
    }

    try {
        KoinJavaComponent.get<IFriendApplicationRepository>(IFriendApplicationRepository::class.java).refresh()
    } catch (e: Exception) {
        Timber.e(e, "OpenIM: Failed to refresh friend application repository")
    }

    try {
        KoinJavaComponent.get<IGroupListRepository>(IGroupListRepository::class.java).refresh()
    } catch (e: Exception) {
        Timber.e(e, "OpenIM: Failed to refresh group repository")
    }

    // initializeFlow runs before fetchChatSessionList on the same instance, because apply returns
    // its receiver.
    try {
        // The conversation list follows the signed-in user from here on.
        KoinJavaComponent.get<IConversationRepository>(IConversationRepository::class.java)
            .apply { initializeFlow() }.fetchChatSessionList()
    } catch (e: Exception) {
        // This step runs last, so a failure here leaves every earlier refresh in effect.
        Timber.e(e, "OpenIM: Failed to refresh conversation repository")
    }
}
