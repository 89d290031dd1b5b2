package com.meldatra.ui.chat.room

import android.content.Context
import com.meldatra.core.repository.EmojiDataCache

class EmojiListLoader(private val fragment: BaseChatFragment) {
    /**
     * requireContext throws when the fragment is detached, so call this only while attached.
     */
    suspend fun load() = EmojiDataCache.getEmojiItems(fragment.requireContext())
}

/** The room's emoji panel list, read once and cached. */
suspend fun loadEmojiData(context: Context) = EmojiDataCache.getEmojiItems(context)
