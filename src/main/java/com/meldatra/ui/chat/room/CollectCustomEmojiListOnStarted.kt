/*
 * Collects the flow into a CustomEmojiListCollector only while the fragment's view is at least
 * STARTED, cancelling on stop and restarting collection on each start.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend inline fun collectCustomEmojiListOnStarted(fragment: Fragment, flow: Flow<Any?>, chatFragment: BaseChatFragment) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(CustomEmojiListCollector(chatFragment))
    }
}
