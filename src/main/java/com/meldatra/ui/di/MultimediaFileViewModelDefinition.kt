package com.meldatra.ui.di

import com.meldatra.ui.chat.room.multimedia.MultimediaFileViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * MultimediaFileViewModel 工厂：messageRepository + Dispatchers.IO + conversationHistoryRepository。
 *
 * @see MultimediaFileViewModel
 */
internal val MultimediaFileViewModelDefinition: Definition<MultimediaFileViewModel> = { params ->
    MultimediaFileViewModel(
        messageRepository = get(),
        ioDispatcher = Dispatchers.IO,
        historyRepository = get()
    )
}
