package com.meldatra.ui.di

import com.meldatra.ui.chat.messageDetail.MessageDetailViewModel

import org.koin.core.definition.Definition

/**
 * 消息详情 ViewModel 工厂：messageRepository + SavedStateHandle。
 */
internal val MessageDetailViewModelDefinition: Definition<MessageDetailViewModel> = { params ->
    MessageDetailViewModel(
        messageRepository = get(),
        savedStateHandle = get(),
    )
}
