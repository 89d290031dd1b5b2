/*
 * Collects every emoji list into an EmojiListCollector for the given fragment, suspending until
 * the flow ends.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import com.meldatra.openim.api.model.CustomEmojiInfo
import kotlinx.coroutines.flow.Flow

internal suspend fun BroadcastMessageFragment.collectEmojiList(
    flow: Flow<List<CustomEmojiInfo>>,
    fragment: BroadcastMessageFragment,
) {
    flow.collect(EmojiListCollector(fragment))
}
