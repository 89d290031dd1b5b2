package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.core.repository.EmojiDataCache

/* Load emoji items */
suspend fun BroadcastMessageFragment.loadEmojiList() =
    EmojiDataCache.getEmojiItems(requireContext())
