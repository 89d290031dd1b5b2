/*
 * Renders each emitted custom-emoji list into the sticker panel: it hides the progress bar,
 * submits the list to the adapter, and shows either the empty-state text or the list.
 */
package com.meldatra.ui.chat.room

import com.meldatra.openim.api.model.CustomEmojiInfo
import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class CustomEmojiListCollector(
    private val fragment: BaseChatFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val list = value as List<*>
        // When bindings is null, the emission is dropped with no UI change.
        fragment.bindings?.let { b ->
            b.pbCustom.visibility = View.GONE
            @Suppress("UNCHECKED_CAST")
            fragment.stickerPanelAdapter.submitList(list as List<CustomEmojiInfo>)
            b.tvCustomEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            b.rvCustomEmojis.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }
}
