/*
 * Koin definition for the in-conversation search view model, resolving message, friend cache,
 * search policy and history dependencies by type.
 */
package com.meldatra.ui.di

import com.meldatra.ui.search.chat.SearchChatHistoryViewModel

import org.koin.core.definition.Definition

/**
 * 会话内搜索ViewModel定义
 */
val SearchChatHistoryViewModelDefinition: Definition<SearchChatHistoryViewModel> = definition@ {
    SearchChatHistoryViewModel(
        messageRepository = get(),
        friendCacheService = get(),
        messageSearchPolicyRepository = get(),
        historyRepository = get()
    )
}
