/*
 * For each signal, waits 300 ms and then smooth-scrolls the broadcast list to its last item.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * 滚动到底部收集
 */
class ScrollToEndCollector(
    private val fragment: BroadcastAssistantFragment,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        delay(300)
        val count = fragment.adapter.itemCount
        // An empty list is skipped, since count - 1 would be -1. A null binding also skips the
        // scroll.
        if (count > 0) {
            fragment.bindings?.rvBroadcastList?.smoothScrollToPosition(count - 1)
        }
    }
}
