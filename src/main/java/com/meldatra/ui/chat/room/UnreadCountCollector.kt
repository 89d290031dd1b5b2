package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.FlowCollector

internal class UnreadCountCollector(private val model: BaseChatViewModel) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (!model.isAtBottomSnapshot() && value > model._unreadRealTimeMessageCount.value) {
            model._unreadRealTimeMessageCount.value = value
        }
    }
}
