/*
 * Koin definition that builds each StickerViewModel, resolving its cache and businessAccount
 * arguments from the container.
 */
package com.meldatra.ui.di

import com.meldatra.ui.my.chatsetting.sticker.StickerViewModel

import org.koin.core.definition.Definition

internal val StickerViewModelDefinition: Definition<StickerViewModel> = { params ->
    StickerViewModel(
        cache = get(),
        businessAccount = get()
    )
}
