/*
 * Row model for the sticker adapter: one add tile, or one wrapped sticker.
 */
package com.meldatra.ui.my.chatsetting.sticker

import com.meldatra.openim.api.model.CustomEmojiInfo

sealed class StickerItem {
    object AddButton : StickerItem()
    data class StickerData(val emoji: CustomEmojiInfo) : StickerItem()
}
