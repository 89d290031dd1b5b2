/*
 * Applies each emoji list to the custom sticker panel by hiding the progress bar, submitting the
 * list to the adapter, and showing either the empty text or the list.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.view.View
import com.meldatra.openim.api.model.CustomEmojiInfo
import kotlinx.coroutines.flow.FlowCollector

internal class EmojiListCollector(
    private val fragment: BroadcastMessageFragment,
) : FlowCollector<List<CustomEmojiInfo>> {
    override suspend fun emit(value: List<CustomEmojiInfo>) {
        // Emissions arriving while bindings is null change nothing.
        fragment.bindings?.let { b ->
            b.pbCustom.visibility = View.GONE
            fragment.stickerPanelAdapter.submitList(value)
            b.tvCustomEmpty.visibility = if (value.isEmpty()) View.VISIBLE else View.GONE
            b.rvCustomEmojis.visibility = if (value.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }
}
