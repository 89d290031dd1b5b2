/*
 * Koin definition for the other-user info view model, where six dependencies come from the
 * container and the dispatcher is fixed.
 */
package com.meldatra.ui.di

import com.meldatra.ui.user.OtherUserInfoViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * 其他用户信息ViewModel定义
 */
val OtherUserInfoViewModelDefinition: Definition<OtherUserInfoViewModel> = definition@ {
    // Dispatchers.IO is passed directly, so Koin cannot substitute another dispatcher here.
    OtherUserInfoViewModel(
        friendRepository = get(),
        blacklistRepository = get(),
        groupListRepository = get(),
        chatServerRepository = get(),
        businessAccountRepo = get(),
        historyRepository = get(),
        ioDispatcher = Dispatchers.IO
    )
}
