package com.meldatra.ui.chat.room.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle

/**
 * Collect hasReachedNewest to decide if follow-latest should resume.
 */
internal suspend fun collectReachedNewest(
    owner: LifecycleOwner,
    controller: MessageListController
) {
    var lastReachedNewest: Boolean? = null  // 初始为 null，首次收到的值不会触发
    owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        controller.viewModel.hasReachedNewest.collect { hasReachedNewest ->
            if (lastReachedNewest == false && hasReachedNewest && !controller.isLoadingNewest()) {
                // 从 false 变为 true 时触发加载最新
                controller.setNewestRequest(null)
                controller.setLoadingNewest(true)
                controller.onNewestReached()
            }
            lastReachedNewest = hasReachedNewest
        }
    }
}
