/*
 * Hides the custom-emoji progress bar on every emission and ignores the value; nothing happens
 * when bindings or the bar is absent.
 */
package com.meldatra.ui.chat.room

import android.view.View
import kotlinx.coroutines.flow.FlowCollector

class CustomEmojiVisibilityCollector(
    private val fragment: BaseChatFragment
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        fragment.bindings?.pbCustom?.let { v -> v.visibility = View.GONE }
    }
}
