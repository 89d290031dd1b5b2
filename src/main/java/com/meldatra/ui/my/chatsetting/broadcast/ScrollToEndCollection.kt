/*
 * Sends each Unit signal from the flow to a ScrollToEndCollector for the fragment, inside
 * repeatOnLifecycle.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import kotlinx.coroutines.flow.Flow

/**
 * 滚动到底部收集 - repeatOnLifecycle 内部
 */
class ScrollToEndCollection(
    private val flow: Flow<Unit>,
    private val fragment: BroadcastAssistantFragment,
) {
    suspend operator fun invoke() {
        flow.collect(ScrollToEndCollector(fragment))
    }
}
