package com.meldatra.ui.di

import com.meldatra.ui.my.chatsetting.broadcast.BroadcastAssistantViewModel

import org.koin.core.definition.Definition

/**
 * 群发助手 ViewModel Definition。
 */
internal val BroadcastAssistantViewModelDefinition: Definition<BroadcastAssistantViewModel> = {
    BroadcastAssistantViewModel(
        chatServerRepository = get(),
        configRepository = get(),
        friendCacheService = get(),
        groupListRepository = get()
    )
}
