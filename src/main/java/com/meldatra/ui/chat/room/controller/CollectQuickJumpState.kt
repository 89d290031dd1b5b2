package com.meldatra.ui.chat.room.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collects quick jump state while the owner is at least STARTED.
 */
internal suspend fun collectQuickJumpState(
    owner: LifecycleOwner,
    controller: MessageListController
) {
    owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        com.meldatra.ui.chat.room.controller.QuickJumpStateFlowCollect(controller)
    }
}
