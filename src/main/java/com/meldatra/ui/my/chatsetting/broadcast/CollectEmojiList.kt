package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow

/**
 * Suspends until the flow completes or the caller is cancelled.
 */
internal suspend fun BroadcastMessageFragment.collectEmojiList(
    flow: Flow<List<com.meldatra.data.model.CustomEmoji>>,
    fragment: BroadcastMessageFragment,
) {
    flow.collect(EmojiListCollector(fragment))
}
