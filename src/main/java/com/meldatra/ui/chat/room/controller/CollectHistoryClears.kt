/*
 * Collects history-clear revisions while the lifecycle is STARTED; repeatOnLifecycle cancels the
 * collection on stop and starts it again on each restart.
 */
package com.meldatra.ui.chat.room.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun collectHistoryClears(
    view: LifecycleOwner,
    controller: MessageListController,
) {
    view.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectHistoryClearRevision(controller)
    }
}
