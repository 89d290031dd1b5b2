package com.meldatra.ui.di

import com.meldatra.ui.my.chatsetting.SettingChatViewModel

import org.koin.core.definition.Definition

/**
 * 聊天设置页 ViewModel Definition。
 */
internal val SettingChatViewModelDefinition: Definition<SettingChatViewModel> = {
    SettingChatViewModel(
        businessAccountRepository = get(),
        configRepository = get(),
        quickReplyRepository = get()
    )
}
