/*
 * Runs a CustomEmojiVisibilityCollector over the flow only while the view lifecycle is STARTED,
 * and begins a fresh collection each time it returns to STARTED.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend inline fun collectCustomEmojiVisibilityOnStarted(fragment: Fragment, flow: Flow<Any?>, chatFragment: BaseChatFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(CustomEmojiVisibilityCollector(chatFragment))
    }
}
