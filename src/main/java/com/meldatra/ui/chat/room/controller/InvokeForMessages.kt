/*
 * Shows one emitted message list and decides how to scroll once the adapter commits it. Request
 * and revision values are read before submitting. An anchor is saved when the reader is away from
 * the bottom. The commit callback then runs one scroll action, chosen by priority, and skips
 * commits that are stale.
 */
package com.meldatra.ui.chat.room.controller

import chatlist.ChatListItem
import timber.log.Timber

internal suspend fun List<ChatListItem>.invokeForMessages(controller: MessageListController) {
    controller.onHistoryCleared()
    // Read before submitList so the asynchronous commit callback can tell if the request changed
    // while the list was being diffed.
    val requestId = controller.pendingRequestId
    val requestSeq = controller.pendingRequestSeq
    val revision = controller.revision
    val previousKey = controller.keyOf(controller.listAdapter?.currentList)
    val currentKey = controller.keyOf(this)
    // A null previous key never counts as a change.
    val firstItemChanged = previousKey != null && previousKey != currentKey
    // No anchor is saved while a scroll is pending or the reader is at the bottom, because
    // explicit scrolls handle those cases.
    val anchor = if (
        !controller.hasPendingScroll &&
        !controller.isUserAtBottom &&
        (firstItemChanged || controller.shouldAnchor(this))
    ) {
        controller.buildAnchor()
    } else {
        null
    }
    val anchorSaved = anchor != null
    val needScrollToTarget = controller.hasPendingScroll
    val isUserAtBottom = controller.isUserAtBottom
    Timber.d(
        "[MessageListController] messagesFlow emit size=${size}, anchorSaved=$anchorSaved, firstItemChanged=$firstItemChanged, needScrollToTarget=$needScrollToTarget, isUserAtBottom=$isUserAtBottom",
    )
    controller.listAdapter?.submitList(this) {
        // Ignore stale commits: the request changed or a newer list was emitted meanwhile.
        if (
            controller.isCurrentRequest(requestId, requestSeq) &&
            this == controller.viewModel.messagesFlow.value
        ) {
            val target = controller.pendingTarget
            if (controller.hasPendingScroll || controller.pendingTarget != null) {
                // Target was copied above, so this commit uses up the pending target.
                controller.pendingTarget = null
            }
            val key = controller.pendingKey
            // Only the first matching branch runs, so a pending scroll to the bottom takes
            // priority over the key, target, retry, list-change and anchor cases.
            when {
                controller.hasPendingScroll && controller.pendingCount > 0 -> controller.scrollToBottom()
                key != null -> controller.scrollToKey(key)
                target != null -> controller.scrollToMessage(target)
                controller.pendingRetry != null -> controller.scrollToNewest()
                controller.hasPendingListChange &&
                    controller.listAdapter?.currentList?.isNotEmpty() == true -> {
                    controller.setSkipAnchor(false)
                    controller.refreshScroll()
                }
                // Restores the anchor only if no revision change happened since it was captured.
                anchor != null && revision == controller.revision -> controller.restoreAnchor(anchor)
            }
        }
    }
}
