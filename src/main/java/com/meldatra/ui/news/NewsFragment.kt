/*
 * Runs the conversation list screen: NewsViewModel's viewState flow fills a RecyclerView through
 * NewsAdapter, and row swipe actions, taps, pull-to-refresh and the filter, add and mark-all-read
 * popups send requests back to the view model or navigate away. onViewCreated calls initView, then
 * creates the business badge tracker, then initData, which builds the adapter and starts the flow
 * collectors. Scroll position is saved in onPause and restored after onResume or the next list
 * emission, whichever runs first. Badge requests are rebuilt from the rows on screen after
 * scrolling stops, after layout changes, after list updates and on resume. The open add-menu popup
 * is kept in a shared field so the group-creation collector can update it.
 */
package com.meldatra.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.util.setOnDebouncedItemClick
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.MessageSessionUiItem
import com.meldatra.core.repository.contract.GroupCreationAvailability
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentNewsBinding
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.common.businessbadge.BadgeRangeCalculator
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.common.popupWindow.AddMenuPopupWindow
import com.meldatra.ui.common.popupWindow.AllReadPopupWindow
import com.meldatra.ui.common.popupWindow.MessageSessionFilter
import com.meldatra.ui.common.popupWindow.MessageSessionFilterPopupWindow
import com.meldatra.ui.common.widget.SwipeMenuLayout
import com.meldatra.ui.createGroup.GroupCreationGateViewModel
import com.meldatra.ui.error.ErrorResolver
import com.meldatra.ui.memberSelection.MemberSelectionAction
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class NewsFragment : Fragment() {
    internal lateinit var mBinding: FragmentNewsBinding
    internal var mAdapter: NewsAdapter? = null
    internal val mViewModel by viewModel<NewsViewModel>()
    internal val groupCreationGateViewModel by viewModel<GroupCreationGateViewModel>()
    private val friendCacheService by inject<FriendCacheService>()
    internal val errCodeMapper by inject<ErrorResolver>()
    private val businessBadgeRepository by inject<IBusinessBadgeRepository>()
    /**
     * Created in onViewCreated and set to null in onDestroyView; every use goes through a safe
     * call, so badge reports and lookups do nothing outside that window.
     */
    private var businessBadgeTracker: BusinessBadgeTracker? = null
    
    // 滚动位置保持相关
    private var savedScrollPosition: Int = RecyclerView.NO_POSITION
    /**
     * Pixel top of the first visible row's view. It is negative when that row is partly scrolled
     * off, for example -40 when 40px of it are hidden above the list.
     */
    private var savedScrollOffset: Int = 0
    /**
     * Set only by saveScrollPosition when a LinearLayoutManager is attached, and cleared once
     * restoreScrollPosition has applied a scroll.
     */
    private var shouldRestoreScrollPosition: Boolean = false
    
    /** 新增号小窗菜单的当前实例引用，用于在 onDestroyView 中主动清理 */
    internal var activeAddMenuPopup: AddMenuPopupWindow? = null

    /**
     * DiffUtil.Callback —— 以对象相等判断是否为同一条目，以 conversationID 判断内容是否相同。
     */
    class MessageSessionDiffCallback(
        private val oldList: List<MessageSessionUiItem>,
        private val newList: List<MessageSessionUiItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = oldList.size
        override fun getNewListSize() = newList.size
        /**
         * A row counts as the same item only when the whole MessageSessionUiItem is equal, and its
         * contents are then compared by conversationID alone.
         */
        override fun areItemsTheSame(oldPos: Int, newPos: Int) =
            oldList[oldPos] == newList[newPos]
        override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
            val old = oldList[oldPos]
            val new = newList[newPos]
            return old.conversationID == new.conversationID
        }
    }

    /**
     * Shows an error snackbar whose text ErrorResolver builds from a fixed code, an empty message
     * and ErrSource.UNKNOWN. It is internal so code in the same module can call it.
     */
    internal fun showCreateGroupDenied() {
        SnackbarToaster.show(
            requireContext(),
            errCodeMapper.resolve(requireContext(), 20738, "", ErrSource.UNKNOWN),
            SnackType.ERROR
        )
    }

    /**
     * Picks the user whose badge each row shows: a notification conversation gives nothing, a
     * one-to-one row gives its userID, and a group row gives its latestMsgSendID. For example,
     * [notification, single "a", group sent by "b"] yields ["a", "b"]. Duplicates are kept.
     */
    private fun businessBadgeUserIDs(items: List<MessageSessionUiItem>): List<String> {
        return items.mapNotNull { item ->
            when {
                item.isNotificationConversation -> null
                !item.isGroup -> item.userID
                else -> item.latestMsgSendID
            }
        }
    }

    private fun visibleBusinessBadgeUserIDs(): List<String> {
        val adapter = mAdapter ?: return emptyList()
        // With no adapter or no visible range the result is empty. Visible positions are read with
        // getOrNull, so indices past the adapter's current items are skipped instead of throwing.
        val range = BadgeRangeCalculator.getVisibleRange(mBinding.rvNewsFragmentList) ?: return emptyList()
        val visibleItems = range.mapNotNull(adapter.items::getOrNull)
        return businessBadgeUserIDs(visibleItems)
    }

    /**
     * Called after scrolling stops, after layout changes, after list updates and after a resumed
     * scroll restore. It sends only the rows currently on screen.
     */
    internal fun reportVisibleBusinessBadges() {
        businessBadgeTracker?.request(visibleBusinessBadgeUserIDs())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mBinding = FragmentNewsBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    /**
     * The tracker and popup references are dropped before super.onDestroyView, so later callbacks
     * cannot reach views that are gone. Dismissing the popup also runs its dismiss listener, which
     * clears the same field.
     */
    override fun onDestroyView() {
        // 页面销毁 → 清空 tracker 实例引用
        businessBadgeTracker = null
        // 页面销毁 → 主动关闭未关闭的新增号小窗并断开引用
        activeAddMenuPopup?.dismiss()
        activeAddMenuPopup = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Saving here gives onResume a position to restore after another screen has been shown.
        saveScrollPosition()
    }

    /**
     * On every resume the filter goes back to ALL along with its label, and the list is reloaded
     * with false, while pull-to-refresh passes true. The tracker receives replaceRequests, not
     * request, with the rows now visible.
     */
    override fun onResume() {
        super.onResume()
        //每次回到页面自动筛选回默认的 重新获取列表数据
        mViewModel.setFilter(MessageSessionFilter.ALL)
        mBinding.tvFilter.text = getString(MessageSessionFilter.ALL.displayNameRes)
        mViewModel.getAllChatSessionList(false)
        businessBadgeTracker?.replaceRequests(visibleBusinessBadgeUserIDs())
        //每次切换到会话页获取一次好友列表
        VChatCore.getFriendRepository().getFriendList(CacheUtils.getUID(), false)

        // 使用 post 确保在布局完成后再恢复滚动位置
        if (shouldRestoreScrollPosition) {
            // post waits for the pending layout pass before scrolling. The nested post waits one
            // more pass so the visible range reflects the restored scroll before badges are
            // reported.
            mBinding.rvNewsFragmentList.post {
                restoreScrollPosition()
                // 恢复滚动位置后，上报可见好友的业务 badge 状态
                mBinding.rvNewsFragmentList.post { reportVisibleBusinessBadges() }
            }
        }
    }

    /**
     * 保存滚动位置（在 onPause 时调用）
     * 记录当前第一个可见条目的位置及其顶部偏移量
     */
    private fun saveScrollPosition() {
        // Without a LinearLayoutManager nothing is saved. On an empty list
        // findFirstVisibleItemPosition gives NO_POSITION, no view is found and the offset becomes
        // 0. The flag is still set, and restoreScrollPosition then ignores it.
        val layoutManager = mBinding.rvNewsFragmentList.layoutManager as? LinearLayoutManager
        layoutManager?.let {
            savedScrollPosition = it.findFirstVisibleItemPosition()
            val firstVisibleView = it.findViewByPosition(savedScrollPosition)
            savedScrollOffset = firstVisibleView?.top ?: 0
            shouldRestoreScrollPosition = true
        }
    }


    /**
     * 恢复滚动位置（在 onResume 时调用）
     * 按保存的位置及偏移量滚动列表
     */
    private fun restoreScrollPosition() {
        // A position of 0 also returns early, which leaves the flag set. A saved position of 5
        // with offset -40 scrolls row 5 so it starts 40px above the list top. The method is also
        // called on every viewState emission, so whichever call scrolls first clears the flag.
        if (!shouldRestoreScrollPosition || savedScrollPosition == RecyclerView.NO_POSITION || savedScrollPosition <= 0) {
            return
        }

        val layoutManager = mBinding.rvNewsFragmentList.layoutManager as? LinearLayoutManager
        layoutManager?.scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset)
        shouldRestoreScrollPosition = false
    }

    /**
     * The online status subscription follows start and stop, not resume and pause, so it stays
     * active while the screen is visible but paused.
     */
    override fun onStart() {
        super.onStart()
        // 页面可见 → 订阅在线状态
        mViewModel.subscribeOnlineStatus()
    }

    override fun onStop() {
        super.onStop()
        // 页面不可见 → 取消在线状态订阅
        mViewModel.unsubscribeOnlineStatus()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The tracker is created before initData so the collectors started there can find it. Its
        // callback refreshes badges through mAdapter, which is set in initData.
        businessBadgeTracker = createBusinessBadgeTracker(businessBadgeRepository) {
            mAdapter?.refreshBusinessBadges()
        }
        initData()
    }

    private fun initView() {
        //初始化recyclerview 性能优化配置
        mBinding.rvNewsFragmentList.apply {
            // setHasFixedSize states that the RecyclerView's own size does not change with adapter
            // content, so adapter updates need not re-measure the list.
            setHasFixedSize(true) // 列表项大小固定，优化性能
            itemAnimator = null   // 去掉 RecyclerView 默认动画
            // 设置 viewType 0 的 ViewHolder 缓存池大小
            recycledViewPool.setMaxRecycledViews(0, 20)
        }

        //设置消息分类筛选popwindow
        mBinding.clFilter.setOnClickListener {
            // Each click builds a new filter popup. Choosing a filter updates the label and the
            // view model's filter together.
            var filterPopupWindows= MessageSessionFilterPopupWindow(requireContext()) { filter ->
                mBinding.tvFilter.text = getString(filter.displayNameRes)
                mViewModel.setFilter(filter)
            }
            filterPopupWindows.showAnchored(it)
        }

        //设置新增号按钮菜单popwindow
        mBinding.titleBar.setOnRightClickListener { view ->
            val addMenu = AddMenuPopupWindow(
                context = requireContext(),
                navController = findNavController(),
            )
            // The menu offers three destinations: add friend, scan QR code, and member selection
            // with CREATE_GROUP and an empty ID array.
            addMenu.setActions(
                AddMenuPopupWindow.NavigationActions(
                    NewsFragmentDirections.actionNewsFragmentToAddFriendFragment(),
                    NewsFragmentDirections.actionNewsFragmentToScanQRCodeFragment(),
                    NewsFragmentDirections.actionNewsFragmentToMemberSelectionFragment(
                        MemberSelectionAction.CREATE_GROUP,
                        longArrayOf()
                    ),
                )
            )
            // The starting enabled state comes from the current availability. The collector in
            // initData updates it while the menu stays open.
            addMenu.setCreateGroupEnabled(
                groupCreationGateViewModel.availability.value == GroupCreationAvailability.ALLOWED
            )
            // CreateGroupClickAction receives this fragment, so it can reach the fragment's
            // internal members such as showCreateGroupDenied.
            addMenu.setFallbackAction(CreateGroupClickAction(this))
            // The field is cleared only if it still holds this popup, so dismissing an older popup
            // cannot erase a newer one.
            addMenu.setOnDismissListener { if (activeAddMenuPopup == addMenu) activeAddMenuPopup = null }
            // Stored before showing so the availability collector in initData can update this
            // popup while it is open.
            activeAddMenuPopup = addMenu
            addMenu.showAnchored(view)
        }
        
        // 设置一键已读按钮（TitleBar 右侧第二个按钮）
        mBinding.titleBar.setOnRightTwoClickListener { view ->
            val allReadPopup = AllReadPopupWindow(requireContext()) { mViewModel.markAllSessionsRead() }
            allReadPopup.showAnchored(view)
        }
    }

    /**
     * 初始化页面数据配置
     */
    private fun initData() {
        // 监听建群权限变化，同步到已打开的新增号小窗
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs for the life of the view and changes the create-group entry only while an add
            // menu is open.
            groupCreationGateViewModel.availability.collect { availability ->
                activeAddMenuPopup?.setCreateGroupEnabled(availability == GroupCreationAvailability.ALLOWED)
            }
        }

        //初始化筛选条件显示
        mBinding.tvFilter.text = getString(MessageSessionFilter.ALL.displayNameRes)

        // 初始化 Adapter
        mAdapter = NewsAdapter(friendCacheService).apply {
            // A row shows a business badge only when the tracker reports that user as visible.
            // With no tracker the answer is false.
            businessBadgeLookup = { userID ->
                businessBadgeTracker?.isVisible(userID) == true
            }
            setActionListener(object : NewsAdapter.ActionListener {
                // isTopBefore is the state before the tap, so true sends 0 and false sends 1.
                // Notification rows are addressed by conversationID and other rows by their
                // legacyIds pair.
                override fun onPinToggled(item: MessageSessionUiItem, isTopBefore: Boolean) {
                    Timber.d("onPinClick: item=$item")
                    // isTopBefore 为点击切换之前的状态，传入切换后的新值
                    if (item.isNotificationConversation) {
                        // 通知会话按 conversationID 定位，IsTop = 点击后的相反值
                        mViewModel.updateSessionTopByConvId(item.conversationID, if (!isTopBefore) 1 else 0)
                    } else {
                        val (sendID, recvID) = item.legacyIds()
                        mViewModel.updateSessionTop(sendID, recvID, if (!isTopBefore) 1 else 0)
                    }
                }

                // Same inversion as pinning: a muted row sends 0 and an unmuted row sends 1.
                override fun onMuteToggled(item: MessageSessionUiItem, isMuteBefore: Boolean) {
                    Timber.d("onMuteClick: item=$item")
                    if (item.isNotificationConversation) {
                        mViewModel.updateSessionDoNotDisturbByConvId(item.conversationID, if (!isMuteBefore) 1 else 0)
                    } else {
                        val (sendID, recvID) = item.legacyIds()
                        mViewModel.updateSessionDoNotDisturb(sendID, recvID, if (!isMuteBefore) 1 else 0)
                    }
                }

                override fun onReadToggled(item: MessageSessionUiItem, hasUnread: Boolean) {
                    Timber.d("onReadClick: item=$item")
                    if (item.isNotificationConversation) {
                        // A row with unread messages sends 0 (read), a read one sends 1 (unread).
                        mViewModel.updateSessionUnreadByConvId(item.conversationID, if (hasUnread) 0L else 1L)
                    } else {
                        val (sendID, recvID) = item.legacyIds()
                        mViewModel.updateSessionUnread(sendID, recvID, if (hasUnread) 0L else 1L)
                    }
                }

                override fun onDeleteClicked(item: MessageSessionUiItem) {
                    Timber.d("onDeleteClick: item=$item")
                    // The session is deleted only after confirmation in a dialog with destructive
                    // styling, using conversationID or the legacyIds pair as for the other
                    // actions.
                    DialogUtils.showConfirmDialog(
                        requireContext(),
                        title = getString(StringResources.dialog_delete_session_title),
                        msg = getString(StringResources.dialog_delete_session_message),
                        confirmBtnCallback = {
                            if (item.isNotificationConversation) {
                                mViewModel.deleteSessionByConvId(item.conversationID)
                            } else {
                                val (sendID, recvID) = item.legacyIds()
                                mViewModel.deleteSession(sendID, recvID)
                            }
                        },
                        isDestructive = true
                    )
                }
            })
        }

        // 设置每个 item 的点击监听
        mAdapter?.setOnDebouncedItemClick { adapter, view, position ->
            // 记录 item 的点击事件日志
            Timber.d("onItemClick: position=$position")
            // Any open swipe menu is closed before navigating. A null item at the position is
            // ignored.
            SwipeMenuLayout.closeCurrentMenu()
            val item = adapter.getItem(position) as MessageSessionUiItem?
            //点击进入聊天室
            if (item!=null){
                if (item.isNotificationConversation) {
                    // 通知会话：按 conversationID 路由
                    val action = NewsFragmentDirections
                        .actionNewsFragmentToBaseChatFragment(0L, 0L, 0L, item.conversationID)
                    findNavController().navigateSafely(action)
                } else {
                    val (sendID, recvID) = item.legacyIds()
                    val action = NewsFragmentDirections
                        .actionNewsFragmentToBaseChatFragment(sendID, recvID, 0L)
                    findNavController().navigateSafely(action)
                }
            }
        }


        // 下拉刷新监听
        mBinding.refreshLayout.setOnRefreshListener {
            // 按当前状态设置刷新动画; the collector in setupObserver then shows it while the list is read (a read
            // that ends before the collector runs is never seen there, and must not leave the pulled spinner on)
            mBinding.refreshLayout.isRefreshing =
                mViewModel.isRefreshing.value || mViewModel.viewState.value.showInitialSyncHint
            // 刷新会话列表
            mViewModel.getAllChatSessionList(true)
        }
        // Makes sure the refresh layout, which contains the list, is shown.
        mBinding.refreshLayout.visibility = View.VISIBLE

        // 初始化 LinearLayoutManager，并设置给 RecyclerView
        val layoutManager = LinearLayoutManager(activity)
        // The layout manager is a LinearLayoutManager, which saveScrollPosition and
        // restoreScrollPosition require through their casts.
        mBinding.rvNewsFragmentList.layoutManager = layoutManager
        // 将适配器 mAdapter 设置给 RecyclerView
        mBinding.rvNewsFragmentList.adapter = mAdapter

        // 添加滚动监听器 - 实现滚动时自动关闭当前按钮栏
        mBinding.rvNewsFragmentList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 当列表开始拖动时，关闭当前打开的菜单
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Starting a drag closes the open swipe menu, so a half-open row does not stay
                    // open while the list moves.
                    mAdapter?.closeCurrentSwipeMenu()
                }
                // 滚动停止 → 上报当前可见好友的业务 badge 状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleBusinessBadges()
                }
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dx、dy 均为 0 时（布局变化触发）上报当前可见好友的业务 badge 状态
                if (dx == 0 && dy == 0) {
                    // RecyclerView calls onScrolled with 0 and 0 after a layout pass, so this
                    // covers row changes that involve no scroll.
                    reportVisibleBusinessBadges()
                }
            }
        })

        // 监听数据变化
        setupObserver()

        /**
         * 顶部搜索
         */
        mBinding.clSearch.setOnClickListener({
            val action = NewsFragmentDirections
                .actionNewsFragmentToSearchAllFragment()
            findNavController().navigateSafely(action)

        })

    }

    /**
     * 设置 Flow 观察者
     */
    private fun setupObserver() {
        // 合并刷新状态与初始同步提示，驱动下拉刷新动画
        viewLifecycleOwner.lifecycleScope.launch {
            // The spinner is shown while either a refresh is running or the initial sync hint is
            // set. distinctUntilChanged on the mapped hint keeps unrelated viewState changes from
            // emitting again.
            combine(
                mViewModel.isRefreshing,
                mViewModel.viewState.map { it.showInitialSyncHint }.distinctUntilChanged(),
            ) { refreshing, showInitialSyncHint -> refreshing || showInitialSyncHint }
                .collect { showRefreshing -> mBinding.refreshLayout.isRefreshing = showRefreshing }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Each state submits the items, tries the pending scroll restore, and posts a badge
            // report so it runs after the new layout. It then sets the progress, network error and
            // empty views, hides the filter bar when needed, and lifts it to 14f or sets it back
            // to 0f.
            mViewModel.viewState.collectLatest { state ->
                // 更新列表
                mAdapter?.submitList(state.items)
                restoreScrollPosition()
                // 列表设置/更新后，上报可见好友的业务 badge 状态
                mBinding.rvNewsFragmentList.post { reportVisibleBusinessBadges() }
                mBinding.llNewsProgressBar.isVisible = state.showInitialSyncHint
                mBinding.llNetworkError.isVisible = state.showNetworkError
                mBinding.llEmpty.isVisible = state.showEmpty

                // 隐藏/显示筛选条
                mBinding.llFilterContainer.isGone = state.isFilterHidden
                // 按状态调整筛选条层级
                mBinding.llFilterContainer.translationZ = if (state.shouldElevateFilterBar) 14f else 0f
                mBinding.llFilterContainer.elevation = if (state.shouldElevateFilterBar) 14f else 0f
            }
        }
        
        // 监听一键已读结果
        val markAllReadFlow = mViewModel.markAllRead
        viewLifecycleOwner.lifecycleScope.launch {
            // Results are only logged, and nothing on screen changes.
            markAllReadFlow.collect { result ->
                Timber.d("markAllRead: result=$result")
            }
        }

        // 监听置顶结果
        val updateTopFlow = mViewModel.updateTopResponse
        viewLifecycleOwner.lifecycleScope.launch {
            // Each result is a pair of a success flag and an error code. A failure shows an error
            // snackbar built from the code, and a success shows nothing.
            updateTopFlow.collect { (success, errCode) ->
                if (!success) {
                    SnackbarToaster.show(
                        requireContext(),
                        errCodeMapper.resolve(requireContext(), errCode, "", ErrSource.UNKNOWN),
                        SnackType.ERROR
                    )
                }
            }
        }
    }

}
