/*
 * Koin definition for the batch message view model, wired with conversation, group list and
 * message repositories resolved from the container.
 */
package com.meldatra.ui.di

import com.meldatra.ui.my.common.debuginfo.batchmessage.BatchMessageViewModel

import org.koin.core.definition.Definition

/**
 * 批量消息ViewModel定义
 */
val BatchMessageViewModelDefinition: Definition<BatchMessageViewModel> = definition@ {
    BatchMessageViewModel(
        conversationRepository = get(),
        groupListRepository = get(),
        messageRepository = get()
    )
}
