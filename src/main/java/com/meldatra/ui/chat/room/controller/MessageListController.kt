/*
 * Drives a RecyclerView whose views and adapter are handed over in setup. Until that call, and
 * again after release, most methods return early because layoutManager and recyclerView are null.
 * The scroll listener, the two buttons and the collectors started in setup all work on one set of
 * shared state. That state is the pending bottom scroll (hasPendingScroll with pendingCount), the
 * request counters the commit callbacks check through isCurrentRequest, and isUserAtBottom, which
 * is mirrored into viewModel.isAtBottom. The internal helpers below are the hooks those callbacks
 * and the touch listener call back into.
 */
package com.meldatra.ui.chat.room.controller

import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chatlist.ChatListItem
import com.meldatra.ui.chat.room.BaseChatViewModel
import com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Scrolling of the chat room's message list: follows the newest message while the user is at the
 * bottom, keeps the reading position when older pages are prepended, pages older/newer messages at
 * the list ends, and performs the jumps the view model asks for (unread seq, quoted message).
 *
 * [setup] binds the views and starts the collectors; [release] unbinds them.
 */
class MessageListController(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    val viewModel: BaseChatViewModel,
    private val savedScrollState: ScrollState? = null,
) {
    /** Reading position kept across view re-creation. */
    data class ScrollState(val position: Int, val offset: Int, val atBottom: Boolean)

    /** First visible message and its top offset, restored after the list changed above it. */
    internal data class Anchor(val clientMsgID: String, val offset: Int)

    internal var listAdapter: RealtimeMessagesAdapter? = null
        private set
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var fabScrollToBottom: View? = null
    private var tvRealtimeBadge: TextView? = null
    private var fabUnread: TextView? = null
    /**
     * Both callbacks are no-ops until setup replaces them.
     */
    private var onScrollStart: () -> Unit = {}
    private var onAtBottom: () -> Unit = {}
    /**
     * Holds every coroutine started through launch, so that release can cancel them before the
     * lifecycle ends.
     */
    private val jobs = mutableListOf<Job>()
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var touchListener: RecyclerView.OnItemTouchListener? = null

    // Requests: a commit callback acts only while the request it captured is still current.
    internal var pendingRequestId = 0L
        private set
    /**
     * Incremented by a smooth scrollToBottom, by enabling setAutoScroll, by setPendingSeq and by
     * the scroll-to-bottom button's retry, while pendingRequestId changes only in
     * onHistoryCleared; isCurrentRequest needs both to match.
     */
    internal var pendingRequestSeq = 0L
        private set
    /** Bumped by every history clear, so anchors from before a clear are not restored. */
    internal var revision = 0L
        private set
    /**
     * Starts at the revision current at construction, so a clear that happened earlier does not
     * trigger onHistoryCleared.
     */
    private var seenClearRevision = viewModel.historyClearRevision.value

    /**
     * With no saved state the list starts at the bottom; a saved state with atBottom false starts
     * with no pending scroll and a count of 0.
     */
    internal var hasPendingScroll = savedScrollState?.atBottom ?: true
    internal var pendingCount = if (hasPendingScroll) 1 else 0
    internal var pendingTarget: String? = null
    private var pendingSeq: Long? = null
    internal val pendingKey: Long? get() = pendingSeq
    internal var pendingRetry: Long? = null
    internal var hasPendingListChange = false
    internal var pendingLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    internal var isUserAtBottom = savedScrollState?.atBottom ?: true
        private set
    private var skipAnchor = false
    private var loadingNewest = false
    private var newestRequest: Long? = null
    private var lastTouchY = 0f
    private var restoreState: ScrollState? = savedScrollState

    fun setup(
        recyclerView: RecyclerView,
        fabScrollToBottom: View,
        tvRealtimeBadge: TextView,
        fabUnread: TextView,
        adapter: RealtimeMessagesAdapter,
        onScrollStart: () -> Unit,
        onAtBottom: () -> Unit,
    ) {
        this.recyclerView = recyclerView
        this.fabScrollToBottom = fabScrollToBottom
        this.tvRealtimeBadge = tvRealtimeBadge
        this.fabUnread = fabUnread
        this.listAdapter = adapter
        this.onScrollStart = onScrollStart
        this.onAtBottom = onAtBottom
        // With stackFromEnd, a list shorter than the view sits at its bottom edge.
        val manager = LinearLayoutManager(context).apply { stackFromEnd = true }
        layoutManager = manager
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter

        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // Only a drag by the user cancels pending scrolls; settling or programmatic
                // scrolls do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The user takes over: pending automatic scrolls no longer apply.
                    hasPendingScroll = false
                    pendingCount = 0
                    this@MessageListController.onScrollStart()
                }
            }

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) = onListScrolled()
        }
        scrollListener = listener
        recyclerView.addOnScrollListener(listener)
        val touch = RecyclerTouchListener({ this.onScrollStart() }, this)
        touchListener = touch
        recyclerView.addOnItemTouchListener(touch)

        fabScrollToBottom.setOnClickListener {
            // At the newest window the list is only scrolled; otherwise the scroll waits for the
            // reload to finish.
            if (viewModel.hasReachedNewest.value) {
                scrollToBottom(true)
            } else {
                // The newest page is loaded first; the commit callback then scrolls to it.
                pendingRetry = ++pendingRequestSeq
                viewModel.reloadToLatest()
            }
        }
        fabUnread.setOnClickListener { viewModel.jumpToFirstUnread() }

        launch { collectMessages(lifecycleOwner, this@MessageListController) }
        launch { collectJumpTargetSeq(lifecycleOwner, this@MessageListController) }
        launch { collectReachedNewest(lifecycleOwner, this@MessageListController) }
        launch { collectQuickJumpState(lifecycleOwner, this@MessageListController) }
        launch { collectHistoryClears(lifecycleOwner, this@MessageListController) }
        launch { recoverHistoryWhileStarted(lifecycleOwner, this@MessageListController) }
        launch {
            // Collection stops when the owner drops below STARTED and restarts from the current
            // values when it is started again.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                combine(viewModel.unreadRealTimeMessageCount, viewModel.hasReachedNewest, ::Pair).collect { (count, newest) ->
                    updateBottomButtons(count, newest)
                }
            }
        }
        launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The target is cleared by publishing "" only after a successful scroll; a target
                // that is not loaded yet stays for a later emission.
                viewModel.targetClientMsgID.collect { id ->
                    if (!id.isNullOrEmpty() && scrollToLoadedMessage(id)) viewModel.publishClientJumpTarget("")
                }
            }
        }
    }

    private fun launch(block: suspend () -> Unit) {
        jobs += lifecycleOwner.lifecycleScope.launch { block() }
    }

    private fun onListScrolled() {
        val manager = layoutManager ?: return
        val rv = recyclerView ?: return
        val count = listAdapter?.itemCount ?: 0
        // canScrollVertically(1) is false when nothing is left below, and an empty list also
        // counts as being at the bottom.
        val atBottom = count == 0 || !rv.canScrollVertically(1)
        // viewModel.isAtBottom is written only when the value flips, not on every scroll event.
        if (atBottom != isUserAtBottom) {
            isUserAtBottom = atBottom
            viewModel.isAtBottom = atBottom
        }
        // This fires on every scroll event while at the bottom of the newest window, not once.
        if (atBottom && viewModel.hasReachedNewest.value) onAtBottom()
        updateBottomButtons(viewModel.unreadRealTimeMessageCount.value, viewModel.hasReachedNewest.value)
        val first = manager.findFirstVisibleItemPosition()
        val last = manager.findLastVisibleItemPosition()
        dropUnreadJumpInView()
        // With a threshold of 3, first-visible positions 0 to 2 request older messages and
        // position 3 does not.
        if (first in 0 until LOAD_MORE_THRESHOLD) viewModel.loadOlderMessages()
        // With 50 rows, a last-visible position of 47 or more requests newer messages, but only
        // while the newest page is not loaded yet.
        if (count > 0 && last >= count - LOAD_MORE_THRESHOLD && !viewModel.hasReachedNewest.value) viewModel.loadNewerMessages()
    }

    private fun updateBottomButtons(unread: Int, reachedNewest: Boolean) {
        // Being at the list's bottom is not enough: inside an older window (reachedNewest false)
        // the button still shows.
        val away = !isUserAtBottom || !reachedNewest
        fabScrollToBottom?.visibility = if (away) View.VISIBLE else View.GONE
        tvRealtimeBadge?.let { badge ->
            badge.visibility = if (away && unread > 0) View.VISIBLE else View.GONE
            // Counts above 99 are capped, so 150 shows "99+".
            badge.text = if (unread > 99) "99+" else unread.toString()
        }
    }

    // ── Commit-callback helpers (InvokeForMessages) ──────────────

    internal fun keyOf(list: List<ChatListItem>?): String? =
        list?.firstNotNullOfOrNull { (it as? ChatListItem.MessageItem)?.message?.clientMsgID }

    /** An anchor is needed when rows change above the first visible row. */
    internal fun shouldAnchor(list: List<ChatListItem>): Boolean {
        if (skipAnchor) return false
        val current = listAdapter?.currentList ?: return false
        // Only the sizes are compared, so replacing rows without changing the count builds no
        // anchor; an empty current list never does.
        return current.isNotEmpty() && list.size != current.size
    }

    internal fun buildAnchor(): Anchor? {
        val manager = layoutManager ?: return null
        val position = manager.findFirstVisibleItemPosition()
        if (position == RecyclerView.NO_POSITION) return null
        // Returns null when no row is visible or the first visible row is not a message item.
        val item = listAdapter?.currentList?.getOrNull(position) as? ChatListItem.MessageItem ?: return null
        // The offset falls back to 0 when the row's view is not laid out.
        val top = manager.findViewByPosition(position)?.top ?: 0
        return Anchor(item.message.clientMsgID, top)
    }

    internal fun restoreAnchor(anchor: Anchor) {
        // The position is looked up by id in the view model's current list; a message that is gone
        // (-1) leaves the scroll untouched.
        val position = viewModel.getMessagePositionByClientMsgID(anchor.clientMsgID)
        if (position >= 0) layoutManager?.scrollToPositionWithOffset(position, anchor.offset)
    }

    internal fun isCurrentRequest(requestId: Long, requestSeq: Long): Boolean =
        requestId == pendingRequestId && requestSeq == pendingRequestSeq

    internal fun setSkipAnchor(skip: Boolean) {
        skipAnchor = skip
    }

    /** A list change the view asked for (refreshList) was committed. */
    internal fun refreshScroll() {
        hasPendingListChange = false
        if (isUserAtBottom) scrollToBottom()
    }

    /** Called per message emission and per history clear; acts once per clear revision. */
    internal fun onHistoryCleared() {
        val clearRevision = viewModel.historyClearRevision.value
        // Repeated calls for the same clear revision return here, so each clear is handled once.
        if (clearRevision == seenClearRevision) return
        seenClearRevision = clearRevision
        // Bumping revision and pendingRequestId makes anchors and commit callbacks captured before
        // the clear stale; the next committed list is then scrolled to the bottom.
        revision++
        pendingRequestId++
        cancelPendingJump()
        hasPendingScroll = true
        pendingCount = 1
    }

    // ── Scrolling ────────────────────────────────────────────────

    fun scrollToBottom(smooth: Boolean = false) {
        val rv = recyclerView ?: return
        val count = listAdapter?.itemCount ?: 0
        // A smooth scroll also arms a pending bottom scroll and bumps the request seq, so the next
        // committed list follows it down.
        if (smooth) {
            // The next committed list also lands at the bottom (e.g. after sending).
            hasPendingScroll = true
            pendingCount = 1
            pendingRequestSeq++
        } else {
            hasPendingScroll = false
            pendingCount = 0
        }
        // For an empty list the pending flags are updated, but neither the position nor
        // isUserAtBottom changes.
        if (count == 0) return
        if (smooth) rv.smoothScrollToPosition(count - 1) else rv.scrollToPosition(count - 1)
        isUserAtBottom = true
        viewModel.isAtBottom = true
    }

    internal fun scrollToNewest() {
        pendingRetry = null
        scrollToBottom()
    }

    internal fun scrollToKey(seq: Long) = scrollToSeq(seq)

    internal fun scrollToMessage(clientMsgID: String) {
        scrollToLoadedMessage(clientMsgID)
    }

    internal fun scrollToSeq(seq: Long) {
        // A seq that is not loaded (-1) does nothing here, and pendingSeq is kept for a later
        // attempt.
        val position = viewModel.getMessagePosition(seq)
        if (position < 0) return
        scrollToPosition(position)
        (listAdapter?.currentList?.getOrNull(position) as? ChatListItem.MessageItem)?.let {
            listAdapter?.setHighlightedMsgId(it.message.clientMsgID)
        }
        // pendingSeq is cleared only after a successful jump.
        clearPendingSeq()
    }

    /** Scrolls to a message already in the list; false when it is not loaded. */
    fun scrollToLoadedMessage(clientMsgID: String): Boolean {
        val position = viewModel.getMessagePositionByClientMsgID(clientMsgID)
        if (position < 0) return false
        // The position before the jump is kept so restoreScrollPosition can return to it;
        // scrollToSeq does not save one.
        restoreState = saveScrollState()
        scrollToPosition(position)
        listAdapter?.setHighlightedMsgId(clientMsgID)
        return true
    }

    private fun scrollToPosition(position: Int) {
        val height = recyclerView?.height ?: 0
        hasPendingScroll = false
        pendingCount = 0
        // The target row is placed a third of the way down: in a 900 px list its top lands 300 px
        // below the top edge.
        layoutManager?.scrollToPositionWithOffset(position, height / 3)
    }

    fun cancelPendingJump() {
        pendingSeq = null
        pendingTarget = null
        pendingRetry = null
    }

    /** Goes back to the position saved before the last jump (or the one the view was created with). */
    fun restoreScrollPosition() {
        // restoreState holds the saved state from construction until a scrollToLoadedMessage
        // replaces it.
        val state = restoreState ?: return
        if (state.atBottom) {
            scrollToBottom()
        } else {
            layoutManager?.scrollToPositionWithOffset(state.position, state.offset)
        }
    }

    fun saveScrollState(): ScrollState? {
        val manager = layoutManager ?: return null
        val position = manager.findFirstVisibleItemPosition()
        // Returns null when no row is visible, for example before the first layout.
        if (position == RecyclerView.NO_POSITION) return null
        val offset = manager.findViewByPosition(position)?.top ?: 0
        return ScrollState(position, offset, isUserAtBottom)
    }

    fun isAtBottom(): Boolean = isUserAtBottom

    fun setAutoScroll(enabled: Boolean) {
        hasPendingScroll = enabled
        pendingCount = if (enabled) 1 else 0
        // Only enabling bumps the request seq; disabling just clears the pending scroll.
        if (enabled) pendingRequestSeq++
    }

    /** The input area changed height; a list at the bottom stays there. */
    private fun keepBottomAfterLayout() {
        if (!isUserAtBottom) return
        // post queues the scroll on the view's thread instead of running it during the current
        // call.
        recyclerView?.post { scrollToBottom() }
    }

    /**
     * The visibility argument is ignored: showing and hiding both keep the bottom.
     */
    fun setAudioBarVisible(visible: Boolean) = keepBottomAfterLayout()

    /**
     * Only gaining focus keeps the bottom; losing focus does nothing.
     */
    fun setInputFocused(focused: Boolean) {
        if (focused) keepBottomAfterLayout()
    }

    fun updatePanelState(isOpen: Boolean) = keepBottomAfterLayout()

    fun onInputBarRestored(restored: Boolean) {
        if (restored) keepBottomAfterLayout()
    }

    fun clearQuote() {
        listAdapter?.setHighlightedMsgId("")
    }

    fun refreshList() {
        // The flag stays set until refreshScroll reports the change as committed.
        hasPendingListChange = true
        listAdapter?.notifyDataSetChanged()
    }

    // ── Jump state (CollectJumpTargetSeq, CollectReachedNewest) ──

    internal fun getAdapter(): RealtimeMessagesAdapter? = listAdapter

    internal fun showUnreadJump(count: Int?) {
        val button = fabUnread ?: return
        // A null or non-positive count hides the button; the text is still updated for 0, just not
        // shown.
        button.visibility = if (count != null && count > 0) View.VISIBLE else View.GONE
        if (count != null) button.text = count.toString()
        dropUnreadJumpInView()
    }

    /** The jump's target (the first unread message) is among the shown rows: its button goes for good. */
    private fun dropUnreadJumpInView() {
        val manager = layoutManager ?: return
        val rows = listAdapter?.currentList ?: return
        // When nothing is visible both ends are NO_POSITION (-1), getOrNull returns null, and
        // nothing matches.
        val shown = manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition()
        if (shown.any { (rows.getOrNull(it) as? ChatListItem.MessageItem)?.message?.seq == viewModel.firstUnreadSeq }) {
            // A null state hides the button through showUnreadJump.
            viewModel._unreadQuickJumpState.value = null
        }
    }

    internal fun clearJumpState() {
        // Unlike cancelPendingJump, this keeps pendingSeq.
        pendingTarget = null
        pendingRetry = null
    }

    internal fun setPendingSeq(seq: Long) {
        pendingSeq = seq
        // The new seq makes callbacks captured for an earlier jump no longer current.
        pendingRequestSeq++
    }

    internal fun getPendingSeq(): Long? = pendingSeq

    internal fun clearPendingSeq() {
        pendingSeq = null
    }

    internal fun isLoadingNewest(): Boolean = loadingNewest

    internal fun setLoadingNewest(loading: Boolean) {
        loadingNewest = loading
    }

    internal fun setNewestRequest(request: Long?) {
        newestRequest = request
    }

    /** The list reached the newest end again (after a middle window). */
    internal fun onNewestReached() {
        setLoadingNewest(false)
        // A bottom scroll is armed only if the user asked for it through the button or was already
        // at the bottom.
        if (pendingRetry != null || isUserAtBottom) {
            pendingRetry = null
            hasPendingScroll = true
            pendingCount = 1
        }
    }

    // ── Touch (RecyclerTouchListener) ────────────────────────────

    internal fun handleTap(y: Float) {
        lastTouchY = y
        // A tap stops any running fling at once.
        recyclerView?.stopScroll()
    }

    internal fun trackTouchY(y: Float) {
        lastTouchY = y
    }

    fun release() {
        // Jobs are cancelled first so no collector touches the views while they are being unbound.
        jobs.forEach { it.cancel() }
        jobs.clear()
        recyclerView?.let { rv ->
            scrollListener?.let { rv.removeOnScrollListener(it) }
            touchListener?.let { rv.removeOnItemTouchListener(it) }
            // A layout listener still waiting when release runs is removed here too.
            pendingLayoutListener?.let { rv.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        }
        pendingLayoutListener = null
        scrollListener = null
        touchListener = null
        recyclerView = null
        layoutManager = null
        listAdapter = null
        fabScrollToBottom = null
        tvRealtimeBadge = null
        fabUnread = null
        Timber.d("[MessageListController] released")
    }

    private companion object {
        /** Rows from an end at which the next page is requested. */
        const val LOAD_MORE_THRESHOLD = 3
    }
}
