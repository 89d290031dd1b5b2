package com.meldatra.ui.di

import com.meldatra.ui.chat.groupDetail.updateSign.UpdateGroupSignViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * 更新群签名 ViewModel 工厂：groupListRepository + Dispatchers.IO。
 */
internal val UpdateGroupSignViewModelDefinition: Definition<UpdateGroupSignViewModel> = { params ->
    UpdateGroupSignViewModel(
        groupListRepository = get(),
        ioDispatcher = Dispatchers.IO
    )
}
