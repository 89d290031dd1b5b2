package com.meldatra.ui.chat.room.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import chatlist.ChatListItem

/**
 * Collect unread jump target seq and trigger targeted scrolling.
 */
internal suspend fun collectJumpTargetSeq(
    owner: LifecycleOwner,
    controller: MessageListController
) {
    owner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        controller.viewModel.unreadJumpTargetSeq.collect { targetSeq ->
            if (targetSeq != null && targetSeq > 0) {
                controller.clearJumpState()
                controller.viewModel.targetMsgId.value?.let { msgId ->
                    controller.viewModel.consumeSeqJumpTarget(msgId)
                }
                controller.setPendingSeq(targetSeq)
                timber.log.Timber.i("[REQ-ACT-011][Scroll] pending set: targetSeq=$targetSeq (awaiting adapter commitCallback)")

                val vmPos = controller.viewModel.getMessagePosition(targetSeq)
                val adapterSize = controller.getAdapter()?.itemCount ?: 0
                val vmSize = controller.viewModel.messagesFlow.value.size
                val itemSeqAtPos = (controller.getAdapter()?.currentList?.getOrNull(vmPos) as? ChatListItem.MessageItem)?.entity?.seq
                // Requirement: do not fast-path scroll when VM and Adapter lists look inconsistent.
                // We only fast-path when sizes match and the item at the vm position matches the target seq.
                val isConsistent = adapterSize == vmSize &&
                    itemSeqAtPos == targetSeq
                if (vmPos >= 0 && vmPos < adapterSize && isConsistent) {
                    timber.log.Timber.i("[REQ-ACT-011][Scroll] fast path aligned: position=$vmPos size=$adapterSize")
                    controller.scrollToSeq(targetSeq)
                } else if (vmPos >= 0 && vmPos < adapterSize) {
                    timber.log.Timber.i("[REQ-ACT-011][Scroll] fast path SKIPPED — list mismatch: vmSize=$vmSize adapterSize=$adapterSize itemSeqAtPosition=$itemSeqAtPos; await commitCallback")
                }
            } else {
                if (controller.getPendingSeq() != null) {
                    controller.clearPendingSeq()
                }
            }
        }
    }
}
