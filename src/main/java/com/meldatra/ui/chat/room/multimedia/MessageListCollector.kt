/*
 * Applies each emitted pair of message list and wiped-filter flag to the fragment's pager. Each
 * emission first has the pager children discard unreadable content. It then cancels share and save
 * jobs and drops downloading ids for messages that no longer qualify. If the private conversation
 * was removed, it navigates away. Otherwise it sorts by seq and then send time, in the direction
 * set by args, and rebuilds the pager. The first non-empty list initializes the pager and later
 * lists restore the current message's position. An empty list closes the screen once the pager
 * exists or the filter was wiped.
 */
package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class MessageListCollector(
    private val fragment: MultimediaFileDetailFragment
) : FlowCollector<Pair<List<ChatMessageEntity>, Boolean>> {
    override suspend fun emit(value: Pair<List<ChatMessageEntity>, Boolean>) {
        val messages = value.first
        val mediaFilterWiped = value.second
        // Only children that are MultimediaFileDetailPagerFragment are told to discard content;
        // other child fragments are skipped.
        val pagerFragments = fragment.childFragmentManager.fragments.mapNotNull { it as? MultimediaFileDetailPagerFragment }
        pagerFragments.forEach { it.discardUnreadableContent() }
        // Cancel pending share/save jobs whose message is gone or no longer usable
        val saveReadableIds = messages.filter { fragment.viewModel.canUseItem(it) }.map { it.clientMsgID }.toSet()
        // Iterating over a copy of the keys lets entries be removed from the map inside the loop.
        for (id in fragment.shareJobs.keys.toList()) {
            if (id !in saveReadableIds) {
                fragment.shareJobs.remove(id)?.cancel()
            }
        }
        for (id in fragment.saveJobs.keys.toList()) {
            if (id !in saveReadableIds) {
                fragment.saveJobs.remove(id)?.cancel()
            }
        }
        // Downloading ids are checked against every message in this emission, not only usable
        // ones, and the linked set keeps the survivors in their order.
        fragment.downloadingMsgIds.update { ids ->
            ids.filterTo(linkedSetOf()) { mid -> messages.any { it.clientMsgID == mid } }
        }
        // Removal returns before the new list reaches the pager, so fragment.messages keeps its
        // previous value.
        if (fragment.viewModel.privateConversationRemoved.value as Boolean) {
            fragment.navigateAfterInvalidation()
            return
        }
        val list = messages
        if (list.isNotEmpty()) {
            // Example, newest first: seq 5, 7, 7 with sendTime 10, 30, 20 sorts to seq 7 (30), seq
            // 7 (20), seq 5 (10).
            val sorted = if (fragment.args.isNewestFirst) {
                list.sortedWith(SendTimeDescendingTiebreakComparator(SeqDescendingComparator()))
            } else {
                list.sortedWith(SendTimeAscendingTiebreakComparator(SeqAscendingComparator()))
            }
            fragment.messages = sorted
            if (!fragment.isViewPagerInitialized) {
                val clickedMessageId = fragment.args.clickedMessageId
                // A clicked id that is not in the list gives -1, which is coerced to 0, so the
                // pager opens at the first item.
                val clickedPosition = sorted.indexOfFirst { it.clientMsgID == clickedMessageId }.coerceAtLeast(0)
                Timber.d("Loaded ${sorted.size} messages, clicked position: $clickedPosition")
                fragment.setupViewPager()
                fragment.isViewPagerInitialized = true
                // Prefer the message last shown, fall back to the clicked one
                val currentMsgID = fragment.viewModel.detailCurrentMsgId.value
                // If the stored id is empty or not found (-1), the range check fails and the
                // clicked position is used instead.
                val resolvedPosition = if (currentMsgID.isNotEmpty()) {
                    sorted.indexOfFirst { it.clientMsgID == currentMsgID }
                } else {
                    clickedPosition
                }.takeIf { it >= 0 && it < sorted.size } ?: clickedPosition
                // When bindings is null, no position is applied, but the pager still counts as
                // initialized.
                fragment.bindings?.let { binding ->
                    binding.viewPage.setCurrentItem(resolvedPosition, false)
                    fragment.updateHeaderInfo(resolvedPosition)
                    fragment.updateProgressForCurrentPage()
                }
            } else {
                val currentMsgID = fragment.viewModel.detailCurrentMsgId.value
                fragment.setupViewPager()
                val targetPosition = if (currentMsgID.isNotEmpty()) {
                    sorted.indexOfFirst { it.clientMsgID == currentMsgID }
                } else {
                    -1
                }
                Timber.d("Updated ${sorted.size} messages, restored position: $targetPosition, sortedList.lastIndex:${sorted.lastIndex}, binding.viewPage.currentItem:${fragment.binding.viewPage.currentItem}, viewModel.detailCurrentIndex.value:${fragment.viewModel.detailCurrentIndex.value}")
                fragment.bindings?.let { binding ->
                    if (targetPosition < 0 || targetPosition >= sorted.size) {
                        // The sorted list is non-empty here, so the range is valid; for example, a
                        // stored index of 9 on a 4-item list shows item 3.
                        val basePosition = fragment.viewModel.detailCurrentIndex.value
                            .coerceIn(0, sorted.lastIndex)
                        binding.viewPage.setCurrentItem(basePosition, false)
                        fragment.updateHeaderInfo(basePosition)
                    } else {
                        binding.viewPage.setCurrentItem(targetPosition, false)
                        fragment.updateHeaderInfo(targetPosition)
                    }
                    fragment.updateProgressForCurrentPage()
                }
            }
        } else if (fragment.isViewPagerInitialized || mediaFilterWiped) {
            // An empty list that arrives before the pager is set up, without a wiped filter,
            // changes nothing and the screen keeps waiting.
            fragment.messages = emptyList()
            fragment.bindings?.viewPage?.setAdapter(null)
            fragment.safeNavigateUp()
        }
    }
}
