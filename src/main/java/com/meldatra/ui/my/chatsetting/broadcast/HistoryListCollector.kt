/*
 * Feeds the broadcast list flow into the fragment's adapter while the view is started. It scrolls
 * to the last row when an empty adapter receives items.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/** 收集广播消息列表；首次加载后滚到底 */
internal suspend fun BroadcastAssistantFragment.collectHistoryList(
    fragment: Fragment,
    flow: Flow<List<BroadcastListItem>>,
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // collectLatest cancels unfinished work when a newer list arrives.
        flow.collectLatest { items ->
            val shouldScrollToBottom = adapter.itemCount == 0 && items.isNotEmpty()
            // 列表提交完成后再滚动到底部
            adapter.submitList(items) {
                if (shouldScrollToBottom) {
                    binding.rvBroadcastList.post {
                        // Posting waits for layout; with 20 items it scrolls to position 19.
                        binding.rvBroadcastList.scrollToPosition(adapter.itemCount - 1)
                    }
                }
            }
        }
    }
}
