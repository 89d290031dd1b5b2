/*
 * Keeps history recovery active only while the owner is STARTED; stopping cancels the inner wait,
 * and each restart retries recovery.
 */
package com.meldatra.ui.chat.room.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

internal suspend fun recoverHistoryWhileStarted(
    view: LifecycleOwner,
    controller: MessageListController,
) {
    view.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        keepHistoryRecoveryAlive(controller)
    }
}
