package com.meldatra.ui.di

import com.meldatra.ui.chat.report.GroupSpotterViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * GroupSpotterViewModel 工厂：chatServerRepository + errorResolver + Dispatchers.IO。
 */
internal val GroupSpotterViewModelDefinition: Definition<GroupSpotterViewModel> = { params ->
    GroupSpotterViewModel(
        chatServerRepository = get(),
        errCodeMapper = get(),
        ioDispatcher = Dispatchers.IO
    )
}
