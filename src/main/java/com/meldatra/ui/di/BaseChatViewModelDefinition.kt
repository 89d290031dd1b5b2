/*
 * Koin definition that builds the base chat view model from fifteen container-resolved
 * dependencies plus a fixed Dispatchers.IO dispatcher.
 */
package com.meldatra.ui.di

import com.meldatra.ui.chat.room.BaseChatViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * 基础聊天ViewModel定义
 */
val BaseChatViewModelDefinition: Definition<BaseChatViewModel> = definition@ {
    // Each get() resolves by the declared parameter type, so every one of these types, including
    // the context and the saved-state handle, must be resolvable in the Koin scope or creation
    // fails.
    BaseChatViewModel(
        messageRepository = get(),
        conversationRepository = get(),
        groupListRepository = get(),
        friendCacheService = get(),
        contactRepository = get(),
        ioDispatcher = Dispatchers.IO,
        collectRepository = get(),
        businessAccountRepository = get(),
        serverRepository = get(),
        stickerCacheRepository = get(),
        context = get(),
        conversationHistoryRepository = get(),
        membershipReadiness = get(),
        newMemberCooldownRepository = get(),
        quickReplyRepository = get(),
        savedStateHandle = get()
    )
}
