/*
 * Collector that accepts every UiState emission and discards it.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

object EmojiCollector : FlowCollector<UiState<*>> {
    override suspend fun emit(value: UiState<*>) {
    }
}
