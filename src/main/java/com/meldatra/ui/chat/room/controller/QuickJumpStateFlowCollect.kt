package com.meldatra.ui.chat.room.controller

import android.view.View

/**
 * Shows the unread quick-jump button while the view model offers a jump, with the unread count.
 */
internal suspend fun QuickJumpStateFlowCollect(controller: MessageListController) {
    controller.viewModel.unreadQuickJumpState.collect { count ->
        controller.showUnreadJump(count)
    }
}
