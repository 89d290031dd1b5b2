package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects a flow of [BaseChatViewModel.CardClickResult] while the fragment's
 * view lifecycle is at least STARTED and hands each result to the chat fragment.
 */
private suspend fun collectCardClickResultsOnStarted(
    fragment: Fragment,
    flow: Flow<BaseChatViewModel.CardClickResult>,
    chat: BaseChatFragment,
) {
    // Each return to STARTED starts a new collection; the previous one is cancelled when the view
    // stops.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(object : FlowCollector<BaseChatViewModel.CardClickResult> {
            override suspend fun emit(value: BaseChatViewModel.CardClickResult) {
                // Results are handled one at a time; the next emission waits for
                // handleCardClickResult to return.
                chat.handleCardClickResult(value)
            }
        })
    }
}
