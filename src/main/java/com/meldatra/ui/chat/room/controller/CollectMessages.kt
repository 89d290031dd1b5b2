/*
 * Applies message lists to the controller only while the owner is STARTED; repeatOnLifecycle
 * cancels on stop and starts a fresh collection on each restart.
 */
package com.meldatra.ui.chat.room.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun collectMessages(
    view: LifecycleOwner,
    controller: MessageListController,
) {
    view.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectMessagesLatest(controller)
    }
}
