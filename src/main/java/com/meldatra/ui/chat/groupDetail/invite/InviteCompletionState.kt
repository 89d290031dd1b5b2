/*
 * Holds the latest invite completion in a StateFlow, so observers keep seeing it until it is
 * removed by its id.
 */
package com.meldatra.ui.chat.groupDetail.invite

import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class InviteCompletionState {

    private val idCounter = AtomicLong(0L)

    private val _completions = MutableStateFlow<InviteCompletion?>(null)
    val completions: StateFlow<InviteCompletion?> = _completions.asStateFlow()

    fun removeCompletion(id: Long) {
        // Clears only when the stored completion has this id, so removing an older id after a
        // newer recordSent keeps the newer one.
        _completions.update { current ->
            if (current?.id == id) null else current
        }
    }

    fun recordSent(sent: InviteUiState.Sent) {
        // Ids start at 1 and rise per call, so repeated sends with equal content still differ and
        // the flow emits each one.
        val completion = InviteCompletion(
            id = idCounter.incrementAndGet(),
            messageRes = sent.messageRes,
            summary = sent.summary
        )
        _completions.value = completion
    }
}
