/*
 * Renders one NewsViewState onto the news fragment: filter label, error toast, empty text or
 * session list, and the title bar's unread button. List changes are diffed off the main thread and
 * dispatched to the existing adapter.
 */
package com.meldatra.ui.news

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager

import com.meldatra.core.utils.Utils
import com.meldatra.sdk.StringResources
import com.meldatra.ui.common.popupWindow.MessageSessionFilter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 会话页状态观察与列表渲染。
 **/
internal suspend fun NewsFragment.invokeWithState(state: NewsViewModel.NewsViewState) {
    mBinding.tvFilter.text = getString(state.currentFilter.displayNameRes)
    // An error state stops here, so the list and the unread button keep their previous contents.
    if (state.error != null) {
        Utils.toast(errCodeMapper.resolve(requireContext(), state.error.first, state.error.second, state.error.third))
        return
    }

    state.filteredChatSessions?.let { list ->
        if (list.isEmpty()) {
            // While the first sync runs, the syncing text shows only if showInitialSyncHint is
            // set; otherwise the empty view stays hidden.
            if (state.isInitialSyncing) {
                mBinding.tvEmpty.text = getString(StringResources.chat_list_initial_syncing)
                mBinding.tvEmpty.visibility = if (state.showInitialSyncHint) android.view.View.VISIBLE else android.view.View.GONE
            } else {
                mBinding.tvEmpty.text = getString(
                    if (state.currentFilter == MessageSessionFilter.UNREAD) StringResources.chat_list_empty_message_unread
                    else StringResources.chat_list_empty_message
                )
                mBinding.tvEmpty.visibility = android.view.View.VISIBLE
            }
            mBinding.rvNewsFragmentList.visibility = android.view.View.GONE
        } else {
            mBinding.tvEmpty.visibility = android.view.View.GONE
            mBinding.rvNewsFragmentList.visibility = android.view.View.VISIBLE

            val oldList = mAdapter?.items.orEmpty()
            val diffResult = withContext(Dispatchers.Default) {
                DiffUtil.calculateDiff(NewsFragment.MessageSessionDiffCallback(oldList, list))
            }
            val layoutManager = mBinding.rvNewsFragmentList.layoutManager as? LinearLayoutManager
            val firstPosition = layoutManager?.findFirstVisibleItemPosition() ?: 0

            // Items are swapped before dispatchUpdatesTo so the adapter's counts match the
            // notifications being sent.
            mAdapter?.items = list
            diffResult.dispatchUpdatesTo(mAdapter!!)
            // 列表原本停留在顶部附近时，刷新后回到顶部
            if (firstPosition <= 1 && firstPosition > -1) {
                // Uses the position taken before the update: 0 and 1 scroll to the top, -1
                // (nothing visible) does not, and a non-linear layout manager counts as 0.
                mBinding.rvNewsFragmentList.scrollToPosition(0)
            }
            mBinding.rvNewsFragmentList.post {
                reportVisibleBusinessBadges()
            }
        }
    }

    mBinding.titleBar.setRightTwoButtonVisible(state.hasUnread())
}
