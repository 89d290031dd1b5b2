package com.meldatra.ui.di

import com.meldatra.ui.chat.groupDetail.modifyName.ModifyNameViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * 更新群名 ViewModel 工厂：groupListRepository + Dispatchers.IO。
 */
internal val ModifyNameViewModelDefinition: Definition<ModifyNameViewModel> = { params ->
    ModifyNameViewModel(
        groupListRepository = get(),
        ioDispatcher = Dispatchers.IO
    )
}
