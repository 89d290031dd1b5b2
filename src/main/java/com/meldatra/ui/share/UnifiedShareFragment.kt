/*
 * Lets the user pick recipients from four tabbed lists (recent chats, contacts, groups, tags),
 * then either forwards content to them or hands them to the broadcast editor. handleArguments
 * reads shareType, takes the matching payload out of ShareDataStore, passes it to the ViewModel
 * and clears the store. The ViewModel owns the candidate lists and the selection, which observers
 * push into the adapters and mirror into selectedTargets. Item clicks and select-all taps pass
 * through exceedsBroadcastLimit before reaching the ViewModel. Confirming either calls
 * sendContent, whose sendResult drives the loading bar, back-key interception and error dialogs,
 * or stores BroadcastTarget entries in an activity-scoped ViewModel and navigates on.
 */
package com.meldatra.ui.share

import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentUnifiedShareBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.common.popupWindow.SortMenuPopupWindow
import com.meldatra.ui.contacts.FriendSortOption
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastSharedViewModel
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastTargetType
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastTarget
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 统一分享页面Fragment
 *
 * 负责：
 * 1. 展示最近聊天、联系人、群组、标签等分享目标
 * 2. 根据来源类型（消息转发/收藏/外部文件/URL/广播消息）初始化和处理数据
 * 3. 处理用户选择目标、点击确认发送等交互
 *
 * 路由参数（shareType）：
 * - shareType=1：消息转发
 * - shareType=2：从收藏分享
 * - shareType=3：从外部应用分享
 * - shareType=4：从URL分享
 * - shareType=5：从广播消息发送
 */
class UnifiedShareFragment : BaseFragment<FragmentUnifiedShareBinding>() {

    // ==================== 依赖注入与参数 ====================
    internal val viewModel: UnifiedShareViewModel by viewModel()

    /**
     * 广播消息共享ViewModel（用于传递选中的广播目标）
     * 使用 activityViewModel() 获取Activity级别的ViewModel实例，
     * 使得多个 Fragment 可以共享同一个ViewModel实例。
     */
    private val broadcastSharedViewModel: BroadcastSharedViewModel by activityViewModel()

    /** 来自路由的导航参数（使用Safe Args自动生成） */
    private val args: UnifiedShareFragmentArgs by navArgs()

    // ==================== UI组件 ====================
    /** #2.UI组件声明 - 各区域的 RecyclerView 适配器 */
    private lateinit var selectedTargetsAdapter: SelectedShareTargetAdapter
    /**
     * Recent chats, contacts, groups and tags each get their own adapter instance, but all four
     * route clicks through handleTargetSelection, so the broadcast limit applies equally in every
     * tab.
     */
    private lateinit var recentChatAdapter: ShareTargetAdapter
    private lateinit var contactsAdapter: ShareTargetAdapter
    private lateinit var groupsAdapter: ShareTargetAdapter
    private lateinit var tagsAdapter: ShareTargetAdapter

    /** 排序弹出窗 */
    private var sortPopupWindow: SortMenuPopupWindow? = null

    /** 转发过程返回键拦截 */
    private var forwardBackCallback: OnBackPressedCallback? = null

    // ==================== 数据存储 ====================
    /** #3.数据存储 - 分享来源类型（消息转发/收藏/外部文件/URL/广播消息/未知） */
    private var sourceType: Int = SOURCE_TYPE_UNKNOWN

    /** #3.数据存储 - 从外部分享的URI列表（来源类型为 EXTERNAL 时使用） */
    private var sharedFiles: List<Uri>? = null

    /** #3.数据存储 - 从收藏分享的ID列表（来源类型为 COLLECT 时使用） */
    private var collectIds: List<String>? = null

    /** #3.数据存储 - 从聊天消息转发的消息列表（来源类型为 MESSAGE 时使用） */
    private var transferredMessages: List<ForwardMessageItem>? = null

    /** 已选择的目标列表（当前源目标列表，用于在确认操作时使用） */
    var selectedTargets: List<ShareTarget> = emptyList()
        private set

    /** 搜索防抖协程 */
    private var searchJob: Job? = null

    // ==================== 常量定义 ====================
    companion object {
        /**
         * Not read by any code shown in this class.
         */
        private const val TAG = "UnifiedShareFragment"

        /** 分享来源类型常量 */
        const val SOURCE_TYPE_UNKNOWN = 0      // 未知来源类型
        /**
         * These values are compared against args.shareType in handleArguments; any other value
         * leaves sourceType at SOURCE_TYPE_UNKNOWN.
         */
        const val SOURCE_TYPE_MESSAGE = 1      // 消息转发
        const val SOURCE_TYPE_COLLECT = 2      // 从收藏分享
        const val SOURCE_TYPE_EXTERNAL = 3     // 从外部应用分享
        const val SOURCE_TYPE_URL = 4          // 从URL分享
        const val SOURCE_TYPE_BROADCAST = 5    // 从广播消息发送
    }


    /**
     * For the first four types the payload is only taken, and ShareDataStore only cleared, when
     * the store's list is non-null; otherwise sourceType stays unknown and nothing is passed to
     * the ViewModel. Broadcast reads no payload and only changes the title bar. This needs
     * bindings, so it must run after the view exists.
     */
    private fun handleArguments() {
        when (args.shareType) {
            //shareType=1：消息转发
            SOURCE_TYPE_MESSAGE -> {
                val items = ShareDataStore.dataList?.filterIsInstance<ForwardMessageItem>()
                if (items != null) {
                    sourceType = SOURCE_TYPE_MESSAGE
                    transferredMessages = items
                    viewModel.handleChatMessages(items)
                    // The merge flag is read from the raw arguments Bundle under the
                    // "merge_forward" key rather than from the Safe Args class; a missing key
                    // counts as false.
                    viewModel.setMergeForward(arguments?.getBoolean("merge_forward") == true)
                    // The store is cleared right after its payload is handed to the ViewModel. If
                    // this screen re-creates its view later, handleArguments finds the list null
                    // and does not reprocess the payload.
                    ShareDataStore.clearAll()
                }
            }
            //shareType=2：从收藏分享
            SOURCE_TYPE_COLLECT -> {
                val data = ShareDataStore.idList?.filterIsInstance<String>()
                if (data != null) {
                    sourceType = SOURCE_TYPE_COLLECT
                    collectIds = data
                    viewModel.handleCollectionItems(data)
                    ShareDataStore.clearAll()
                }
            }
            //shareType=3：从外部应用分享
            SOURCE_TYPE_EXTERNAL -> {
                val uris = ShareDataStore.uriList?.filterIsInstance<Uri>()
                if (uris != null) {
                    sourceType = SOURCE_TYPE_EXTERNAL
                    sharedFiles = uris
                    viewModel.handleExternalFiles(uris, requireContext())
                    ShareDataStore.clearAll()
                }
            }
            //shareType=4：从URL分享
            SOURCE_TYPE_URL -> {
                val urls = ShareDataStore.itemList?.filterIsInstance<UrlItem>()
                if (urls != null) {
                    sourceType = SOURCE_TYPE_URL
                    viewModel.handleUrlItems(urls)
                    ShareDataStore.clearAll()
                }
            }
            //shareType=5：从广播消息发送
            SOURCE_TYPE_BROADCAST -> {
                sourceType = SOURCE_TYPE_BROADCAST
                // 修改标题栏为"选择联系人"
                bindings?.viewTitleBar?.apply {
                    setTitle(R.string.select_contact)
                    setRightText(R.string.confirm_ren)
                }
            }
            else -> { }
        }
    }

    /**
     * 处理返回键事件
     */
    private fun handleBackPressed() {
        // Only a message forward whose sendResult is Idle (sending) cancels the forward instead of
        // leaving. In every other case, including a finished or failed send, the screen is simply
        // popped.
        if (sourceType == SOURCE_TYPE_MESSAGE && viewModel.sendResult.value is DataResult.Idle) {
            viewModel.cancelForward()
        } else {
            findNavController().popBackStack()
        }
    }

    /**
     * 广播消息处理：
     * 将选中的 ShareTarget 列表转换为 Recipient 列表，
     * 存储到 BroadcastSharedViewModel，然后导航到广播消息编辑页面
     */
    private fun handleBroadcast(selectedTargets: List<ShareTarget>) {
        // 将 ShareTarget 转换为 Recipient
        val broadcastMessages = selectedTargets.map { target ->
            val targetType = when {
                // isTag is checked before isGroup, so a target with both flags becomes a TAG
                // recipient.
                target.isTag -> BroadcastTargetType.TAG
                target.isGroup -> BroadcastTargetType.GROUP
                else -> BroadcastTargetType.USER
            }

            // The ID is carried as a string, so the broadcast side receives the textual form of
            // whatever type id has.
            val targetID = target.id.toString()

            // A non-empty remark name wins over the plain name. The send confirmation dialog uses
            // name only.
            val targetName = if (target.remarkName.isNotEmpty()) target.remarkName else target.name

            // A tag counts as its tagCount members and anything else as one. This matches the
            // weighting used by exceedsBroadcastLimit and the selected-count label.
            val memberCount = if (target.isTag) target.tagCount else 1

            BroadcastTarget(
                type = targetType,
                id = targetID,
                name = targetName,
                avatar = target.avatar,
                memberCount = memberCount
            )
        }

        // 使用 BroadcastSharedViewModel 存储选中的广播目标
        broadcastSharedViewModel.setSelectedTargets(broadcastMessages)

        // 导航到广播消息编辑页面
        val action = UnifiedShareFragmentDirections.actionUnifiedShareFragmentToBroadcastMessageFragment()
        // BroadcastSharedViewModel is scoped to the Activity, so the destination fragment can read
        // the targets stored just before this navigation.
        findNavController().navigateSafely(action)
    }

    /**
     * 处理目标选择状态变更
     * @return true表示允许选择，false表示拒绝选择
     */
    private fun handleTargetSelection(target: ShareTarget, isSelected: Boolean): Boolean {
        // The limit applies only to broadcast and only when adding; deselecting is always allowed.
        // A maxTargets of zero or less means no limit. Example: with a limit of 10 and a tag of 8
        // plus one user already selected (9), adding a tag of 3 gives 12 > 10 and is rejected.
        if (isSelected && exceedsBroadcastLimit(listOf(target))) {
            // Returning false tells the adapter to reject the toggle, so the ViewModel's selection
            // is left untouched.
            return false
        }
        // 允许选择，更新ViewModel
        viewModel.updateTargetSelection(target, isSelected)
        // Accepted changes go to the ViewModel. The fragment's selectedTargets copy is only
        // updated later, when the selectedTargets LiveData observer fires.
        return true
    }

    /**
     * 选择或全选前检查广播目标人数上限（tag 计 tagCount 人，其余计 1 人），超出时提示并返回true
     */
    private fun exceedsBroadcastLimit(items: List<ShareTarget>): Boolean {
        // Counts are based on the fragment's mirrored selectedTargets, so the check relies on the
        // observer having synced it from the ViewModel.
        val maxTargets = args.maxTargets
        // Outside broadcast mode, or with maxTargets of zero or below, nothing is ever rejected.
        if (sourceType != SOURCE_TYPE_BROADCAST || maxTargets <= 0) return false
        // Items already selected are dropped so they are not counted twice. Identity is the triple
        // of id, isGroup and isTag, so a user and a group sharing an id are distinct. Example:
        // limit 10, one user selected, and select-all over three contacts that include that user:
        // added holds two, total is 1 + 2 = 3, and the selection is allowed.
        val added = items.filter { item ->
            selectedTargets.none { it.id == item.id && it.isGroup == item.isGroup && it.isTag == item.isTag }
        }
        val total = selectedTargets.sumOf { if (it.isTag) it.tagCount else 1 } +
            added.sumOf { if (it.isTag) it.tagCount else 1 }
        // Reaching the limit exactly is allowed; only a total strictly above maxTargets is
        // rejected.
        if (total <= maxTargets) return false
        SnackbarToaster.showToast(
            requireContext(),
            getString(R.string.broadcast_max_targets_exceeded, maxTargets),
            SnackType.WARNING
        )
        // True means the caller must abort the selection. A warning toast showing the limit has
        // already been shown.
        return true
    }

    /**
     * 初始化 UI 组件与列表展示形式
     * 包括：
     * - 创建各区域的适配器
     * - 设置 RecyclerView 的 [LayoutManager] 与适配器
     * - 初始化标签页选择状态
     * - 初始化排序按钮文案
     */
    private fun initUI() {
        // Must run before setupListeners and observeData, because both use the lateinit adapters
        // created here.
        bindings?.apply {
            // 创建已选目标的适配器
            selectedTargetsAdapter = SelectedShareTargetAdapter { target ->
                // 点击已选中的Item，转为未选中状态
                viewModel.updateTargetSelection(target, false)
            }

            //创建适配器
            recentChatAdapter = ShareTargetAdapter(
                onItemClick = { item, isSelected ->
                    handleTargetSelection(item, isSelected)
                }
            )

            // The contacts adapter is the only list whose observer scrolls back to the top after
            // each update.
            contactsAdapter = ShareTargetAdapter(
                onItemClick = { item, isSelected ->
                    handleTargetSelection(item, isSelected)
                }
            )

            groupsAdapter = ShareTargetAdapter(
                onItemClick = { item, isSelected ->
                    handleTargetSelection(item, isSelected)
                }
            )

            tagsAdapter = ShareTargetAdapter(
                onItemClick = { item, isSelected ->
                    handleTargetSelection(item, isSelected)
                }
            )

            // 设置RecyclerView
            rvSelectedTargets.apply {
                // The selected strip scrolls horizontally, while every candidate list below it
                // uses a vertical linear layout.
                layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
                adapter = selectedTargetsAdapter
            }

            // 设置RecyclerView（recent使用线性布局）
            rvRecentChats.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = recentChatAdapter
            }

            // 设置RecyclerView（联系人使用线性布局）
            rvContacts.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = contactsAdapter
            }

            // 设置RecyclerView（群组使用线性布局）
            rvGroups.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = groupsAdapter
            }
            rvTag.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = tagsAdapter
            }


            // Selects the first (recent chats) tab. setupListeners registers the tab listener only
            // afterwards.
            tabLayout.selectTab(tabLayout.getTabAt(0));

            // The starting label is the same text that showSortPopup shows for
            // FriendSortOption.RECENTLY_ADDED.
            tvSort.text = getString(R.string.menu_sort_by_recent_add)
        }
    }

    /**
     * 监听 ViewModel 的 LiveData 更新，驱动UI渲染
     * - selectedTargets：更新选中区数量与列表，同时刷新发送按钮可用状态
     * - recentChats/contacts/groups/tags：更新各自分组数据
     * - isXxxAllSelected：更新全选按钮的图标状态
     * - uploadResult/sendResult：处理上传/发送的结果反馈与界面状态
     */
    private fun observeData() {
        // 已选择目标数据
        viewModel.selectedTargets.observe(viewLifecycleOwner) { selectedTargets ->
            // 更新选中区UI
            bindings?.let { binding ->
                if (selectedTargets.isNotEmpty()) {
                    // The selected strip is only visible when at least one target is chosen; an
                    // empty selection hides it and keeps the old adapter contents.
                    binding.clSelect.visibility = View.VISIBLE
                    // 计算实际选中的总人数（如果是tag，计算所有选中tag的总人数）
                    val totalPersonCount = selectedTargets.sumOf { target ->
                        if (target.isTag) {
                            target.tagCount
                        } else {
                            1
                        }
                    }
                    // The label shows people, not targets. Example: one tag with tagCount 8 plus
                    // two users gives 8 + 1 + 1 = 10.
                    binding.tvSelectCount.text = getString(R.string.selected, totalPersonCount)
                    // 提交选中列表数据到适配器
                    selectedTargetsAdapter.submitList(selectedTargets.toList())
                } else {
                    binding.clSelect.visibility = View.GONE
                }

            }

            // 同步成员变量
            this@UnifiedShareFragment.selectedTargets = selectedTargets

            // 更新发送按钮状态
            updateSendButtonState()
        }

        // 观察最近聊天
        viewModel.recentChats.observe(viewLifecycleOwner) { recent ->
            recentChatAdapter.submitList(recent.toList()) // 显式转为不可变列表
        }

        // 观察联系人列表
        viewModel.contacts.observe(viewLifecycleOwner) { contacts ->
            bindings?.let { binding ->
                // 更新联系人标题
                binding.tvContactsTitle.text = getString(R.string.contacts_counts, contacts.size)
                // The commit callback runs after the adapter has applied the new list, so the
                // scroll to the top happens after a re-filter or re-sort instead of before it.
                contactsAdapter.submitList(contacts.toList()) {
                    // 列表更新完成后滚动到顶部
                    bindings?.rvContacts?.scrollToPosition(0)
                }
            }
        }

        // 观察群组
        viewModel.groups.observe(viewLifecycleOwner) { groups ->
            groupsAdapter.submitList(groups.toList())
        }

        // 观察标签
        viewModel.tags.observe(viewLifecycleOwner) { tags ->
            bindings?.let { binding ->
                if (tags.isEmpty()){
                    // An empty tag list swaps the RecyclerView for an empty-state text. The
                    // adapter still receives the empty list.
                    binding.rvTag.visibility=View.GONE
                    binding.tvTagEmpty.visibility=View.VISIBLE
                }else{
                    binding.rvTag.visibility=View.VISIBLE
                    binding.tvTagEmpty.visibility=View.GONE
                }
                // toList() hands the adapter a new list instance on every emission, so the diff
                // always compares distinct list objects.
                tagsAdapter.submitList(tags.toList())
            }
        }

        // 观察全选状态变化，更新图标
        viewModel.isRecentChatsAllSelected().observe(viewLifecycleOwner) { allSelected ->
            // 更新全选图标
            bindings?.let { binding ->
                binding.ivSelectedRecentAll?.setImageResource(
                    if (allSelected) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked
                )
            }
        }

        // 观察全选状态变化，更新图标
        viewModel.isContactsAllSelected().observe(viewLifecycleOwner) { allSelected ->
            // 更新全选图标
            bindings?.let { binding ->
                binding.ivSelectedContactsAll?.setImageResource(
                    if (allSelected) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked
                )
            }
        }

        // 观察全选状态变化，更新图标
        viewModel.isGroupsAllSelected().observe(viewLifecycleOwner) { allSelected ->
            // 更新全选图标
            bindings?.let { binding ->
                binding.ivSelectedGroupsAll?.setImageResource(
                    if (allSelected) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked
                )
            }
        }

        // 观察全选状态变化，更新图标
        viewModel.isTagsAllSelected().observe(viewLifecycleOwner) { allSelected ->
            // 更新全选图标
            bindings?.let { binding ->
                binding.ivSelectedTagAll?.setImageResource(
                    if (allSelected) R.drawable.checkbox_checked else R.drawable.checkbox_unchecked
                )
            }
        }

        // 观察上传结果
        viewModel.uploadResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is DataResult.SuccessResult -> {
                    // 上传成功，不需要额外显示
                }
                is DataResult.ErrorResult -> {
                    // Only a failure shows a toast. Success and Idle (in progress) produce no UI
                    // here.
                    SnackbarToaster.showToast(
                        requireContext(),
                        getString(R.string.upload_failed),
                        SnackType.ERROR
                    )
                }
                is DataResult.Idle -> {
                    // 上传中，不需要额外显示
                }
                else -> {}
            }
        }

        // 观察发送结果
        viewModel.sendResult.observe(viewLifecycleOwner) { result ->
            bindings?.let { binding ->
                // 消息转发发送中时由本页拦截返回键
                forwardBackCallback?.isEnabled = result is DataResult.Idle && sourceType == SOURCE_TYPE_MESSAGE
                // The back callback is enabled only while a message forward is Idle, so
                // handleBackPressed can cancel the forward. Every other state lets the system back
                // key act normally.
                when (result) {
                    is DataResult.SuccessResult -> {
                        // On success the loading bar is hidden, a success toast is shown, and the
                        // screen is popped.
                        binding.pbLoading.visibility = View.GONE
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(R.string.forward_success),
                            SnackType.SUCCESS
                        )
                        // The screen leaves after any successful send, whatever the source type.
                        findNavController().popBackStack()
                    }
                    is DataResult.ErrorResult -> {
                        // Every error hides the loading bar first, before the cases below choose
                        // how to report it.
                        binding.pbLoading.visibility = View.GONE
                        // 消费该错误
                        viewModel.consumeSendError(result)
                        // When the result carries no UiError, one is built from its code, message
                        // and source, so the checks below always have an error to inspect.
                        val uiError = result.uiError ?: UiError(
                            errCode = result.errCode,
                            errMsg = result.message,
                            source = result.source
                        )
                        // Checked top to bottom: local limit, partial-success codes from the SDK
                        // source, errors that handleError intercepts, then presentSendFailure for
                        // the rest.
                        when {
                            // presentLocalLimit still gives handleError the first chance before
                            // falling back to a toast.
                            uiError.source == ErrSource.LOCAL_LIMIT -> presentLocalLimit(uiError)
                            // 部分成功：弹窗提示
                            uiError.source == ErrSource.OPENIM_SDK && ForwardResultErrors.isPartialErrorCode(uiError.errCode) -> {
                                // A partial result is shown as a non-cancelable notice with only a
                                // positive button. The screen stays open.
                                DialogUtils.showCommonDialog(
                                    context = requireContext(),
                                    title = getString(R.string.notice),
                                    content = errCodeMapper.resolveError(requireContext(), uiError),
                                    showContent = true,
                                    showNegative = false,
                                    cancelable = false
                                )
                            }
                            // 统一错误处理器处理能拦截的错误
                            handleError(uiError) -> Unit
                            else -> presentSendFailure(result, uiError)
                        }
                    }
                    is DataResult.Idle -> {
                        // 发送中，显示加载
                        binding.pbLoading.visibility = View.VISIBLE
                    }
                    else -> {
                        binding.pbLoading.visibility = View.GONE
                    }
                }
            }
        }
    }

    /** 本地限制错误：统一错误处理未拦截时 Toast 提示 */
    private fun presentLocalLimit(uiError: UiError) {
        // If the shared error handler consumes the error, no toast is shown here.
        if (handleError(uiError)) return
        val ctx = requireContext()
        // The ViewModel's localLimitExceeded supplies the specific message. When it is null, the
        // generic forward-failed text is used.
        val currentLimit = viewModel.localLimitExceeded
        val text = currentLimit?.getMessage(ctx)
            ?: getString(R.string.forward_failed)
        SnackbarToaster.showToast(ctx, text, SnackType.ERROR)
    }

    /** 转发失败：按错误码与来源弹窗或 Toast 提示 */
    private fun presentSendFailure(result: DataResult.ErrorResult, uiError: UiError) {
        // For error code 1413 a toast with the resolved error text is always shown. The dialog
        // built below may follow it.
        if (result.errCode == 1413) {
            SnackbarToaster.showToast(
                requireContext(),
                errCodeMapper.resolveError(requireContext(), uiError),
                SnackType.ERROR
            )
        }
        // The per-target rows of the last forward are only formatted in the 1413 case.
        val lastForwardResults = viewModel.lastForwardResults
        // 1413 场景：用逐目标结果构建弹窗文案
        val perTargetText: String? = if (result.errCode == 1413) {
            formatForwardResults(lastForwardResults)
        } else null

        // The message to show is chosen in order: per-target text, message-forward mapping, code
        // 99001, then the raw result message.
        val errorMessage = when {
            // formatForwardResults returns null when a failed row has code 10000. The choice then
            // falls through to the later branches.
            perTargetText != null -> when {
                // If any target succeeded, the per-target list is shown. If all failed and the
                // rows involve one distinct target and conversation-type pair, an empty string
                // suppresses the dialog, so only the earlier toast remains.
                lastForwardResults.any { it.ok } -> perTargetText
                // 全部失败且只涉及一个目标时不弹窗
                lastForwardResults.map { it.targetID to it.targetConversationType }.distinct().size <= 1 -> ""
                else -> perTargetText
            }
            // For message forwards the result message is compared as exact text against fixed
            // strings. Each match selects a specific string resource, and anything else maps to
            // forward_failed.
            sourceType == SOURCE_TYPE_MESSAGE -> {
                val messageRes = when (result.message) {
                    "\u8a0a\u606f\u540c\u6b65\u4e2d\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66" ->
                        R.string.error_forward_source_syncing
                    "\u90e8\u5206\u8a0a\u606f\u8f49\u767c\u5931\u6557" ->
                        R.string.error_partial_message_forward_failed
                    "\u6c92\u6709\u53ef\u8f49\u767c\u7684\u5167\u5bb9" ->
                        R.string.error_forward_no_content
                    "\u6c92\u6709\u53ef\u8f49\u767c\u7684\u8a0a\u606f" ->
                        R.string.error_forward_no_messages
                    "\u8acb\u9078\u64c7\u8f49\u767c\u5c0d\u8c61" ->
                        R.string.error_forward_choose_target
                    "\u8f49\u767c\u6578\u91cf\u5df2\u9054\u4e0a\u9650" ->
                        R.string.error_forward_batch_limit
                    else -> R.string.forward_failed
                }
                // The chosen resource is wrapped in a UiError with an empty message and resolved
                // through errCodeMapper, so the code and source of the result still reach the
                // mapper.
                errCodeMapper.resolveError(
                    requireContext(),
                    UiError(result.errCode, "", result.source, messageRes)
                )
            }
            // Only reached for non-message sources whose code is 99001 and that produced no
            // per-target text.
            result.errCode == 99001 ->
                getString(R.string.error_partial_collect_forward_failed)
            else -> result.message
        }
        when {
            // A non-empty message becomes a non-cancelable dialog. Its title is "tips" when it
            // lists per-target results and "forward failed" otherwise.
            errorMessage.isNotEmpty() -> {
                // This dialog shows only a positive button and can't be dismissed by tapping
                // outside.
                DialogUtils.showCommonDialog(
                    context = requireContext(),
                    title = getString(if (perTargetText != null) R.string.tips else R.string.forward_failed),
                    content = errorMessage,
                    showContent = true,
                                    showNegative = false,
                    cancelable = false
                )
            }
            // An empty message with code 1413 shows nothing more, because the toast at the top
            // already ran. Any other empty message falls back to a generic failure toast.
            result.errCode == 1413 -> {
                // 1413 已在前面 Toast 提示
            }
            else -> SnackbarToaster.showToast(
                requireContext(),
                getString(R.string.forward_failed),
                SnackType.ERROR
            )
        }
    }

    /**
     * 设置各交互监听：
     * - 返回、确认发送
     * - Tabs切换
     * - 搜索输入防抖与过滤
     * - 各区域全选
     * - 排序
     */
    private fun setupListeners() {
        // 拦截返回键，是否启用由发送结果观察者控制
        val callback = object : OnBackPressedCallback(false) {
            // The callback starts disabled. Only the sendResult observer turns it on.
            override fun handleOnBackPressed() = handleBackPressed()
        }
        // Registering with viewLifecycleOwner removes the callback when the view is destroyed, so
        // it can't outlive the binding it uses.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        // The callback is kept so the sendResult observer can toggle it. onDestroyView drops this
        // reference.
        forwardBackCallback = callback

        // The title-bar back button always calls handleBackPressed, whether or not the system-back
        // callback is enabled.
        bindings?.apply {
            // ==================== 返回按钮 ====================
            viewTitleBar.setOnBackClickListener { handleBackPressed() }

            // ==================== 确认发送按钮 ====================
            viewTitleBar.setOnRightClickListener{
                // Tapping confirm with nothing selected does nothing. The button's grey look from
                // updateSendButtonState is only visual.
                if (selectedTargets.isNotEmpty()) {

                    // 广播消息：直接导航到广播消息编辑页面
                    if (sourceType == SOURCE_TYPE_BROADCAST) {
                        handleBroadcast(selectedTargets)
                        // Broadcast skips the confirmation dialog and any send.
                        return@setOnRightClickListener
                    }

                    // 其他来源：显示确认弹窗后发送
                    val confirmText = when (selectedTargets.size) {
                        // The dialog title names up to three targets, joined by commas. Example:
                        // five targets give the first three names and the count 5 via the
                        // multiple-target string.
                        1 -> getString(R.string.confirm_send_to_single, selectedTargets[0].name)
                        2 -> getString(R.string.confirm_send_to_single, "${selectedTargets[0].name},${selectedTargets[1].name}")
                        3 -> getString(R.string.confirm_send_to_single, "${selectedTargets[0].name},${selectedTargets[1].name},${selectedTargets[2].name}")
                        else -> getString(R.string.confirm_send_to_multiple, "${selectedTargets[0].name},${selectedTargets[1].name},${selectedTargets[2].name}", selectedTargets.size)
                    }

                    // Cancel does nothing. Confirm sends to the selectedTargets list current when
                    // the dialog is confirmed, which still reflects this screen's selection.
                    DialogUtils.showConfirmDialog(
                        context = requireContext(),
                        title = confirmText,
                        cancelText = getString(R.string.cancel),
                        onConfirm = { viewModel.sendContent(selectedTargets) },
                        onCancel = { }
                    )
                }
            }

            // ==================== Tabs切换 ====================
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Tab positions 0 to 3 each show exactly one content container and hide the other
                // three. Any other position changes nothing.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    when (tab.position) {
                        0 -> {
                            clRecentContent.visibility = View.VISIBLE
                            clChatContent.visibility = View.GONE
                            clGroupContent.visibility = View.GONE
                            clTagContent.visibility = View.GONE
                        }
                        1 -> {
                            clRecentContent.visibility = View.GONE
                            clChatContent.visibility = View.VISIBLE
                            clGroupContent.visibility = View.GONE
                            clTagContent.visibility = View.GONE
                        }
                        2 ->  {
                            clRecentContent.visibility = View.GONE
                            clChatContent.visibility = View.GONE
                            clGroupContent.visibility = View.VISIBLE
                            clTagContent.visibility = View.GONE
                        }
                        3 ->  {
                            clRecentContent.visibility = View.GONE
                            clChatContent.visibility = View.GONE
                            clGroupContent.visibility = View.GONE
                            clTagContent.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })

            // ==================== 搜索功能 ====================
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Each keystroke filters at once, then cancels any pending delayed job and
                // schedules the same query again after 300 ms.
                override fun afterTextChanged(s: Editable?) {
                    // The query is trimmed, so leading or trailing spaces alone filter the same as
                    // the text without them.
                    val query = s.toString().trim()
                    // 立即过滤
                    viewModel.filterTargets(query)

                    // 取消之前的防抖任务
                    searchJob?.cancel()

                    // 防抖：300ms后执行搜索
                    searchJob = viewLifecycleOwner.lifecycleScope.launch {
                        // The job runs in the view lifecycle scope, so a pending delayed filter is
                        // cancelled when the view is destroyed.
                        delay(300)
                        viewModel.filterTargets(query)
                    }
                }
            })

            // ==================== 全选切换 ====================
            clRecent.setOnClickListener {
                // The select-all flag is read with a non-null assertion, so its LiveData must
                // already hold a value when the row is tapped.
                val isAllSelected = viewModel.isRecentChatsAllSelected().value!!
                // The limit check only runs when switching to all-selected; clearing the whole
                // section always goes through.
                if (!isAllSelected && exceedsBroadcastLimit(viewModel.recentChats.value.orEmpty())) return@setOnClickListener
                viewModel.selectAllRecentChats(!isAllSelected)
            }

            // Same toggle as the recent-chats row, applied to the contacts list and its
            // all-selected flag.
            clContact.setOnClickListener {
                val isAllSelected = viewModel.isContactsAllSelected().value!!
                if (!isAllSelected && exceedsBroadcastLimit(viewModel.contacts.value.orEmpty())) return@setOnClickListener
                viewModel.selectAllContacts(!isAllSelected)
            }

            // Same toggle as the recent-chats row, applied to the groups list and its all-selected
            // flag.
            clGroup.setOnClickListener {
                val isAllSelected = viewModel.isGroupsAllSelected().value!!
                if (!isAllSelected && exceedsBroadcastLimit(viewModel.groups.value.orEmpty())) return@setOnClickListener
                viewModel.selectAllGroups(!isAllSelected)
            }

            // Same toggle, but the limit check for tags reads _oringinalTags from the ViewModel
            // rather than the tags LiveData that feeds the adapter.
            clTag.setOnClickListener {
                val isAllSelected = viewModel.isTagsAllSelected().value!!
                // When _oringinalTags has no value, orEmpty() counts no added members, so the
                // check only weighs what is already selected.
                if (!isAllSelected && exceedsBroadcastLimit(viewModel._oringinalTags.value.orEmpty())) return@setOnClickListener
                viewModel.selectAllTags(!isAllSelected)
            }

        }

        // ==================== 排序功能 ====================
        bindings?.let { binding -> binding.tvSort.setOnClickListener { view ->
                showSortPopup(view)
            }
        }
    }

    /**
     * 展示排序弹窗并处理用户选择：
     * - 显示排序弹窗
     * - 切换排序选项并同步按钮文案
     */
    private fun showSortPopup(anchorView: View) {
        // A second tap while the popup is open is ignored, so at most one popup is shown at a
        // time.
        if (sortPopupWindow?.isShowing == true) {
            return // 已经显示则不再显示
        }

        // 定义显示文本获取函数
        val getDisplayText = { sortOption: FriendSortOption ->
            when (sortOption) {
                // Every FriendSortOption has a label here. Adding an option without a branch stops
                // this exhaustive when from compiling.
                FriendSortOption.RECENTLY_ADDED -> getString(R.string.menu_sort_by_recent_add)
                FriendSortOption.NAME -> getString(R.string.menu_sort_by_name)
                FriendSortOption.RECENTLY_CHAT -> getString(R.string.menu_sort_by_recent_chat)
            }
        }

        // 创建SortMenuPopupWindow
        sortPopupWindow = SortMenuPopupWindow(requireContext()) { selectedOption ->
            // 当选中项改变时，更新按钮文本
            bindings?.let { binding ->
                viewModel.setSortOption(selectedOption)
                // The ViewModel is updated before the label, and the update is skipped if the
                // view's binding is already gone.
                binding.tvSort.text = getDisplayText(selectedOption)
            }
        }

        // 显示弹出窗口
        sortPopupWindow?.showBelow(anchorView)
    }

    /**
     * Reads the mirrored selectedTargets, so it must be called after that field is updated, as the
     * selection observer does.
     */
    private fun updateSendButtonState() {
        val isEmpty = selectedTargets.isEmpty()
        bindings?.let { binding ->
            if (!isEmpty){
                // A non-empty selection gets the primary background with inverse text. An empty
                // one gets the disabled background and colour.
                binding.viewTitleBar.setRightTextBackground(R.drawable.bg_button_primary_corner_4)
                binding.viewTitleBar.setRightTextColor(R.color.foreground_inverse)
            }else {
                binding.viewTitleBar.setRightTextBackground(R.drawable.bg_button_disable_corner_4)
                binding.viewTitleBar.setRightTextColor(R.color.foreground_disable)
            }
        }
    }

    /**
     * 把一批逐目标结果格式化为 "昵称: 成功/失败" 逐行字符串，
     * 按会话类型区分同 ID 的目标。
     *
     * - 若存在 errCode=10000 的失败条目 → 返回 null
     */
    internal fun formatForwardResults(
        rows: List<ForwardTargetResult>
    ): String? {
        // Any failed row with code 10000 makes the whole result null, and the caller then chooses
        // another message.
        if (!rows.isNullOrEmpty() && rows.any { !it.ok && it.errCode == 10000 }) return null
        // Rows are grouped by target ID and conversation type, so one ID used for both a user and
        // a group gives two lines.
        return rows
            .groupBy { Pair(it.targetID, it.targetConversationType) }
            .entries
            .joinToString("\n") { (key, items) ->
                val (targetID, convType) = key
                // Only conversation type 3 is treated as a group when matching rows back to
                // selected targets.
                val isGroup = convType == 3
                // 优先用选中 target 的展示名
                val label = selectedTargets.firstOrNull { it.id.toString() == targetID && it.isGroup == isGroup }?.name
                    ?: targetID
                // Example: a target with rows ok, failed gives the partial-success text. Rows all
                // ok give success, and all failed give failed.
                val result = when {
                    items.isEmpty() || items.all { it.ok } -> getString(R.string.success)
                    items.any { it.ok } -> getString(R.string.forward_partial_success)
                    else -> getString(R.string.failed)
                }
                "$label: $result"
            }
    }

    /**
     * The popup is dismissed before its reference is dropped so it doesn't stay attached to a
     * destroyed view. The back callback itself was already removed through viewLifecycleOwner.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 清理排序窗体
        sortPopupWindow?.dismiss()
        sortPopupWindow = null
        forwardBackCallback = null
    }

    /**
     * Order matters: initUI creates the adapters, setupListeners creates the back callback toggled
     * by the sendResult observer, and handleArguments sets sourceType and passes the payload
     * before observeData and initData start loading and rendering.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
        setupListeners()
        handleArguments()
        observeData()
        viewModel.initData()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentUnifiedShareBinding {
        // The binding is inflated with the caller's attachToRoot flag. BaseFragment exposes it as
        // the nullable bindings used throughout this class.
        return FragmentUnifiedShareBinding.inflate(inflater, container, attachToRoot)
    }
}
