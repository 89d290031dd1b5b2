package com.meldatra.ui.di

import com.meldatra.ui.my.chatsetting.broadcast.BroadcastSharedViewModel

import org.koin.core.definition.Definition

/**
 * 群发共享 ViewModel Definition。
 */
internal val BroadcastSharedViewModelDefinition: Definition<BroadcastSharedViewModel> = {
    BroadcastSharedViewModel()
}
