package com.meldatra.ui.di

import com.meldatra.ui.my.chatsetting.broadcast.BroadcastMessageViewModel

import org.koin.core.definition.Definition

/**
 * 群发消息 ViewModel Definition。
 */
internal val BroadcastMessageViewModelDefinition: Definition<BroadcastMessageViewModel> = {
    BroadcastMessageViewModel(
        chatServerRepository = get(),
        configRepository = get(),
        stickerCacheRepository = get()
    )
}
