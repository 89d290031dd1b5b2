package com.meldatra.ui.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * UI 模块的 Koin 依赖注入定义。
 *
 * 这个模块包含 UI 层依赖的通用依赖项。
 */
val uiModule = module(createdAtStart = false) {
    // Singletons; with createdAtStart false, each sink is built on first lookup, then shared
    // app-wide.
    single(definition = KickPurgeListenerDefinition)
    single(definition = DepartedCleanupListenerDefinition)
    viewModel(definition = StickerViewModelDefinition)
    viewModel(definition = MultimediaFileViewModelDefinition)
    viewModel(definition = BroadcastAssistantViewModelDefinition)
    viewModel(definition = BroadcastMessageViewModelDefinition)
    viewModel(definition = BroadcastSharedViewModelDefinition)
    viewModel(definition = SettingChatViewModelDefinition)
    viewModel(definition = MessageDetailViewModelDefinition)
    viewModel(definition = GroupSpotterViewModelDefinition)
    // Single, so every GroupDetailViewModel receives the same cache instance.
    single(definition = GroupInfoCacheDefinition)
    viewModel(definition = GroupDetailViewModelDefinition)
    viewModel(definition = UpdateGroupSignViewModelDefinition)
    viewModel(definition = ModifyNameViewModelDefinition)
    viewModel(definition = EditGroupMemberViewModelDefinition)
}
