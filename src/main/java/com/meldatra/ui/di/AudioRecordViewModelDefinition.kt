/*
 * Koin definition that builds the audio recording view model, passing Dispatchers.IO directly
 * instead of resolving a dispatcher from the container.
 */
package com.meldatra.ui.di

import com.meldatra.ui.chat.room.AudioRecordViewModel

import kotlinx.coroutines.Dispatchers

import org.koin.core.definition.Definition

/**
 * 音频录制ViewModel定义
 */
val AudioRecordViewModelDefinition: Definition<AudioRecordViewModel> = definition@ {
    AudioRecordViewModel(
        ioDispatcher = Dispatchers.IO
    )
}
