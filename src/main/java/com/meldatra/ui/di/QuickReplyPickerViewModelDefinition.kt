/*
 * Koin definition that creates the quick reply picker view model from one repository resolved by
 * type from the container.
 */
package com.meldatra.ui.di

import com.meldatra.ui.chat.room.quickreply.QuickReplyPickerViewModel

import org.koin.core.definition.Definition

/**
 * 快捷短语 Picker ViewModel 定义。
 */
val QuickReplyPickerViewModelDefinition: Definition<QuickReplyPickerViewModel> =
    definition@ {
        QuickReplyPickerViewModel(
            repository = get(),
        )
    }
