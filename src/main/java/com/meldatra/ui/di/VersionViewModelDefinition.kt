/*
 * Koin definition for the version view model, resolving the chat server repository and client
 * manager.
 */
package com.meldatra.ui.di

import com.meldatra.ui.my.common.aboutme.VersionViewModel

import org.koin.core.definition.Definition

/**
 * 关于我们 版本ViewModel定义
 */
val VersionViewModelDefinition: Definition<VersionViewModel> = definition@ {
    VersionViewModel(
        chatServerRepository = get(), openIMClientManager = get()
    )
}
