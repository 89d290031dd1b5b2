package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.ConversationHistoryState

/**
 * Collects the history repository state.
 * When the history binding accepts a new state, (re)wires the conversation observers and runs any
 * pending initial load; once history is retired, marks the room session as retired.
 */
class HistoryStateCollector(private val model: BaseChatViewModel) :
    kotlinx.coroutines.flow.FlowCollector<ConversationHistoryState> {

    override suspend fun emit(value: ConversationHistoryState) {
        handleHistoryState(value)
    }

    internal suspend fun handleHistoryState(state: ConversationHistoryState) {
        val steadyHistoryBinding = model.historyBinding
        // Observer wiring and the initial load run only when a binding exists and accepts this
        // snapshot.
        if (steadyHistoryBinding?.bindSnapshot(state) == true) {
            // A blank conversation ID takes the full observer setup; otherwise only the history
            // watch is refreshed.
            if (model.conversationID.isBlank()) {
                model.initializeConversationObservers()
            } else {
                model.refreshHistoryWatch()
            }

            val pendingInitialLoadTarget = model.historyInitialLoadTarget
            if (pendingInitialLoadTarget != null) {
                model.initMessagesData(pendingInitialLoadTarget.toLong())
            }
        }
        // Retirement is checked on every emission, even when the snapshot was rejected.
        if (model.isHistoryRetired) {
            model._roomSessionRetired.value = true
        }
    }
}
