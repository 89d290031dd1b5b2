/*
 * Shows another user's profile: it reads the user id from the navigation arguments, asks
 * OtherUserInfoViewModel to load that user, and renders what the view model's flows emit (avatar,
 * name, remark, chat ID, friend or blacklist state, common groups and tags). Clicks are turned
 * into navigation actions or view model calls, and the view model's results come back through the
 * observed flows. setupViews runs before setupObservers so that the lateinit adapter and the
 * hidden ID row exist before any data arrives. The business badge tracker is created in
 * onViewCreated, refreshed in onResume and dropped in onDestroyView.
 */
package com.meldatra.ui.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DimenIds
import com.meldatra.sdk.Drawable2
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.R
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseOtherUserInfoBinding
import com.meldatra.sdk.databinding.PopupFriendMoreBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.copyToClipboard
import com.meldatra.ui.utils.extension.navigateSafely
import com.meldatra.ui.utils.extension.releasePresenter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onEach
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * 对方用户信息 Fragment
 * 负责 UI 展示和用户交互，业务逻辑委托给 [OtherUserInfoViewModel]
 */
class BaseOtherUserInfoFragment : BaseFragment<FragmentBaseOtherUserInfoBinding>() {

    /**
     * Koin's viewModel delegate gives a ViewModel tied to this fragment, so it outlives view
     * re-creation while the fragment stays on the back stack.
     */
    internal val viewModel: OtherUserInfoViewModel by viewModel()
    /**
     * userId is a Long; loadUserInfo and getProfileUserID both treat values of zero or below as no
     * valid user.
     */
    internal val args: BaseOtherUserInfoFragmentArgs by navArgs()
    /**
     * Assigned only in setupRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var commonGroupsAdapter: GroupListAdapter
    private val businessBadgeRepository: IBusinessBadgeRepository by inject()
    /**
     * Nullable so onDestroyView can drop it; onResume calls it through ?. so nothing happens while
     * it is null.
     */
    private var businessBadgeTracker: BusinessBadgeTracker? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        setupObservers()
        // 不在 onViewCreated 中调用 setupStatusBarPadding()
        loadUserInfo()
        // Created after loadUserInfo has started. Each time the tracker invokes the callback, the
        // end badge on tvName is re-applied using the tracker's visibility for the profile user;
        // bindings?. makes this a no-op once the view is gone.
        businessBadgeTracker = createBusinessBadgeTracker(businessBadgeRepository) { tracker ->
            bindings?.tvName?.let { nameText ->
                InlineBusinessBadge.applyEndBadge(nameText, tracker.isVisible(getProfileUserID()))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume replaces the tracked ids. listOfNotNull turns a missing id into an empty
        // list, e.g. userId 0 gives null from getProfileUserID and so
        // replaceRequests(emptyList()).
        businessBadgeTracker?.replaceRequests(listOfNotNull(getProfileUserID()))
    }

    override fun onDestroyView() {
        // The next onViewCreated builds a new tracker bound to the new view.
        businessBadgeTracker = null
        super.onDestroyView()
    }

    private fun getProfileUserID(): String? {
        // Example: 42L becomes "42"; 0L or -5L become null.
        return args.userId.takeIf { it > 0L }?.toString()
    }

    private fun setupStatusBarPadding() {
        bindings?.let { vb ->
            ViewCompat.setOnApplyWindowInsetsListener(vb.root) { _, windowInsets ->
                val statusBarHeight = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                vb.titleBar.setPadding(
                    vb.titleBar.paddingLeft,
                    statusBarHeight,
                    vb.titleBar.paddingRight,
                    vb.titleBar.paddingBottom
                )
                Timber.d("Status bar height: ${statusBarHeight}px")
                windowInsets
            }
        }
    }

    private fun setupViews() {
        // 初始状态：隐藏 ID 显示
        updateChatId(null)
        bindings?.apply {
            titleBar.apply {
                setTitle(getString(StringResources.friend_details))
                setBackButtonVisible(true)
                setOnBackClickListener {
                    // The back button only pops this screen off the navigation stack.
                    findNavController().popBackStack()
                }
            }
        }
        try {
            val appName = requireContext().applicationInfo.loadLabel(requireContext().packageManager).toString()
        } catch (e: Exception) {
        }
        bindings?.tvIdTitle?.text = resources.getString(StringResources.chat_id)
        // The recycler view is set up before the click listeners, and both are set up before
        // setupObservers starts collecting.
        setupRecyclerView()
        setupClickListeners()
        bindings?.apply {
            button.setText(StringResources.chat_message)
            // The message icon is tinted with the base background colour so it matches the
            // button's text.
            button.setLeftTextViewIconWithTint(
                DrawableResourceIds.h_message,
                ColorIds.background_base
            )
        }
    }


    private fun setupRecyclerView() {
        // Each group row click is forwarded to onCommonGroupClick, which opens that group's chat.
        commonGroupsAdapter = GroupListAdapter { group ->
            onCommonGroupClick(group)
        }

        bindings?.apply {
            recyclerView.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = commonGroupsAdapter
            }

            // 添加滚动监听器
            scrollContent.setOnScrollChangeListener { v: androidx.core.widget.NestedScrollView, _, scrollY, _, oldScrollY ->
                // 检查是否滚动到底部
                if (scrollY > oldScrollY) {
                    // Paging runs only on a downward scroll (scrollY > oldScrollY) that has
                    // reached the end, where canScrollVertically(1) is false. Example: scrollY
                    // 800, oldScrollY 780 and nothing left below, so the next page is requested
                    // for args.userId.
                    if (!v.canScrollVertically(1)) {
                        // 到达底部，加载更多
                        viewModel.loadMoreCommonGroups(args.userId)
                    }
                }
            }
        }
    }

    private fun onCommonGroupClick(group: CommonGroup) {
        // 跳转到群聊
        findNavController().navigateSafely(
            BaseOtherUserInfoFragmentDirections.actionBaseOtherUserInfoFragmentToBaseChatFragment(
                0L,
                group.id,
                0L
            )
        )
    }
    private fun setupClickListeners() {
        bindings?.apply {
            // 发消息按钮
            button.setOnClickListener {
                navigateToChat()
            }
            tvRemarkName.setOnClickListener {
                editRemark()
            }

            tvTagName.setOnClickListener {
                editTag()
            }

            // 复制点击事件
            tvCopyId.setOnClickListener {
                // The ID is read from the view model's current value, not from tvId's text. A null
                // or blank ID returns early, matching updateChatId, which hides the copy button in
                // that case.
                val userInfo = viewModel.combinedUserInfo.value
                val chatId = userInfo?.virtualId

                if (chatId.isNullOrBlank()) {
                    return@setOnClickListener
                }

                // 复制到剪贴板
                chatId.copyToClipboard(requireContext())

                // 显示复制成功提示
                val message = getString(StringResources.copy_short_success)
                SnackbarToaster.showToast(requireContext(), message, SnackType.SUCCESS)
            }

            // 查看所有共同群聊
            layoutGroupChats.setOnClickListener {
                // 跳转到查看所有共同群聊页面
                viewAllCommonGroups()
            }
            // The title bar's right action opens the more-actions popup, anchored to the view that
            // was tapped.
            titleBar.setOnRightClickListener { anchor ->
                showCustomPopup(anchor)
            }
        }
    }


    /**
     * Each flow below is launched in the view lifecycle's scope, so collection ends when the view
     * is destroyed. flowWithLifecycle also pauses collection whenever the view lifecycle drops
     * below STARTED.
     */
    private fun setupObservers() {
        // 观察合并后的完整用户信息
        viewModel.combinedUserInfo.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { userInfo ->
                userInfo?.let {
                    // Null emissions are skipped, so the last rendered user stays on screen.
                    updateUI(it)
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 加入黑名单状态
        viewModel.addToBlacklistState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { state ->
                state.handle(
                    onLoading = { },
                    onSuccess = {
                        SnackbarToaster.showToast(
                            context = requireContext(),
                            message = getString(StringResources.contact_added_to_blacklist),
                            type = SnackType.SUCCESS
                        )
                    },
                    onFailure = {
                    }
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 删除好友状态
        viewModel.deleteFriendState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { state ->
                state.handle(
                    onLoading = { },
                    onSuccess = {
                        // 返回上一页
                        if (findNavController().previousBackStackEntry?.destination?.id == R.id.BaseGroupIntroFragment) {
                            // When the previous screen is BaseGroupIntroFragment, the stack is
                            // popped back to mainFragment, and false keeps mainFragment itself.
                            // Otherwise only this screen is popped.
                            findNavController().popBackStack(R.id.mainFragment, false)
                        } else {
                            findNavController().popBackStack()
                        }
                    },
                    onFailure = { }
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 观察导航到聊天事件
        viewModel.navigateToChatState.flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach { (sessionId, groupId) ->
                // 跳转到聊天页面
                findNavController().navigateSafely(
                    BaseOtherUserInfoFragmentDirections.actionBaseOtherUserInfoFragmentToBaseChatFragment(
                        sessionId = sessionId,
                        groupId = groupId
                    )
                )
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // This flow and loadFriendDetailErrorEvent are not wrapped in flowWithLifecycle, so they
        // are collected for the whole life of the view, even while it is stopped.
        viewModel.errorState
            .onEach { error ->
                error?.let {
                    // 记录错误信息
                    Timber.e("Add remark error: $it")
                }
            }.launchIn(viewLifecycleOwner.lifecycleScope)

        // 观察共同群聊数据
        viewLifecycleOwner.lifecycleScope.launch { collectCommonGroups(viewModel.commonGroupsState, this@BaseOtherUserInfoFragment) }

        viewLifecycleOwner.lifecycleScope.launch { observeTagsOnStarted(this@BaseOtherUserInfoFragment, viewModel.tags, this@BaseOtherUserInfoFragment) }

        // 处理加载好友详情错误事件（关闭页面）
        viewModel.loadFriendDetailErrorEvent
            .onEach {
                // Any emission closes this screen, whatever the event value is.
                findNavController().popBackStack()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun loadUserInfo() {
        val userId = args.userId
        // Non-positive ids are only logged. No request is made and the ID row stays hidden.
        if (userId > 0) {
            viewModel.loadUserInfo(userId)
        } else {
            Timber.e("Invalid user ID: $userId")
        }
    }

    private fun viewAllCommonGroups() {
        val state = viewModel.commonGroupsState.value
        // Returns early when the state does not offer "view all", so the view model is not asked
        // for an action.
        if (!state.showViewAll) {
            return
        }

        // The view model decides the outcome. SHOW_ALL opens the full common-group list for this
        // user, and any value not listed here does nothing.
        when (viewModel.commonGroupViewAllAction()) {
            CommonGroupViewAllAction.SHOW_ALL -> {
                // 导航到查看所有共同群聊页面
                findNavController().navigateSafely(
                    BaseOtherUserInfoFragmentDirections.actionBaseOtherUserInfoFragmentToFriendCommonGroupListFragment(args.userId)
                )
            }

            CommonGroupViewAllAction.UPGRADE_PROMPT -> releasePresenter()

            else -> Unit
        }
    }

    private fun showCustomPopup(anchorView: View) {
        val popupBinding = PopupFriendMoreBinding.inflate(layoutInflater)
        val textHeight = resources.getDimensionPixelSize(DimenIds.popup_height)
        // The height is fixed by the popup_height dimension and the width wraps its content. The
        // last argument makes the popup focusable, so it takes input while shown.
        val popupWindow = PopupWindow(
            popupBinding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            textHeight,
            true
        ).apply {
            // Lets a tap outside the popup dismiss it.
            isOutsideTouchable = true
            elevation = 36f

            // Both menu buttons dismiss the popup first and then ask for confirmation. The view
            // model call runs only from the dialog's onPositive callback.
            popupBinding.btnBlacklist.setOnClickListener {
                dismiss()
                DialogUtils.showCommonDialog(
                    requireActivity(),
                    title = getString(StringResources.add_to_the_blacklist),
                    content = getString(StringResources.confirm_block_contact),
                    showContent = true,
                    onPositive = { viewModel.addToBlackList(args.userId) },
                )
            }

            popupBinding.btnDelete.setOnClickListener {
                dismiss()
                DialogUtils.showCommonDialog(
                    requireActivity(),
                    title = getString(StringResources.delete_a_contact),
                    content = getString(StringResources.confirm_delete_contact),
                    showContent = true,
                    onPositive = {
                        viewModel.deleteFriend(args.userId)
                    },
                )
            }
        }

        // Shown directly below the anchor with no offset.
        popupWindow.showAsDropDown(anchorView, 0, 0)
    }

    internal fun updateUI(compainedUserInfo: OtherUserInfoViewModel.CombinedUserInfo) {
        Timber.d("Updating user info: $compainedUserInfo")

        // 加载头像
        compainedUserInfo.faceURL?.let { faceUrl ->
            bindings?.ivAvatar?.let { avatarView ->
                GlideUtil.loadImage(requireContext(), faceUrl, avatarView)
            }
        } ?: run {
            // With no face URL, the default head image is set as the avatar's background instead
            // of loading one through Glide.
            bindings?.ivAvatar?.setBackgroundResource(Drawable2.headimg)
        }

        bindings?.tvName?.text = compainedUserInfo.nickname
        updateRemark(compainedUserInfo.remark)
        // updateChatId hides the ID row again when the new value is null or blank.
        updateChatId(compainedUserInfo.virtualId)

        // 根据好友状态动态更新 UI
        updateUIByStatus(compainedUserInfo.isFriend, compainedUserInfo.isBlacklisted)
    }

    private fun updateRemark(remark: String?) {
        // A null or empty remark shows the "unset" text. A remark made only of spaces is shown as
        // it is. editRemark reads the remark from the view model rather than this text, so the
        // placeholder text is never passed as currentRemark.
        bindings?.tvRemarkName?.text = remark.orEmpty().ifEmpty {
            getString(StringResources.un_set)
        }
    }

    /**
     * 更新 Chat ID 显示
     */
    internal fun updateChatId(chatId: String?) {
        // Blank counts as empty, e.g. "   " hides all three ID views, although tvId still receives
        // those spaces as its text.
        val isEmpty = chatId.isNullOrBlank()

        // 更新 ID 内容
        bindings?.tvId?.text = chatId ?: ""

        // 根据内容是否为空，切换显示状态
        bindings?.apply {
            tvIdTitle.isVisible = !isEmpty
            tvId.isVisible = !isEmpty
            tvCopyId.isVisible = !isEmpty
        }
    }

    /**
     * 根据好友状态动态更新 UI
     */
    private fun updateUIByStatus(isFriend: Boolean, isBlacklisted: Boolean) {
        // Blacklisting takes precedence: if both flags are true, this branch runs. If neither flag
        // is set, no view is changed and the previous visibility stays.
        if (isBlacklisted) {
            // 是黑名单：显示"被拉黑"提示文案，隐藏按钮、群聊、线条
            bindings?.apply {
                button.isVisible = false
                recyclerView.isVisible = false
                layoutGroupChats.isVisible = false
                viewLine.isVisible = false
                // 显示黑名单提示文案
                tvBlack.isVisible = true
                tvTagTitle.isVisible = false
                tvTagName.isVisible = false
                // Clearing clickable after the listeners were attached means taps on the remark
                // and tag fields no longer open their editors.
                tvRemarkName.isClickable = false
                tvTagName.isClickable = false
            }
            Timber.d("Blacklisted: tvRemarkName.isClickable = false")
        } else if (isFriend) {
            // 是好友：显示按钮，隐藏线条和黑名单提示文案
            bindings?.apply {
                button.isVisible = true
                viewLine.isVisible = false
                // 隐藏黑名单提示文案
                tvBlack.isVisible = false
                // 设置tvRemarkName和tvTagName可点击
                tvRemarkName.isClickable = true
                tvTagName.isClickable = true
            }
            Timber.d("Friend: tvRemarkName.isClickable = true")
        }
    }

    private fun navigateToChat() {
        // Only asks the view model. The actual navigation happens when navigateToChatState emits,
        // in setupObservers.
        viewModel.navigateToChat(args.userId)
    }

    private fun editRemark() {
        Timber.d("editRemark called - userId: ${args.userId}")
        // A null remark becomes "", so the remark screen receives an empty string rather than the
        // "unset" placeholder.
        val currentRemark = viewModel.combinedUserInfo.value?.remark.orEmpty()
        Timber.d("Current remark: '$currentRemark'")
        
        // Any exception while building or running the navigation is logged and swallowed, leaving
        // the user on this screen.
        try {
            val action =
                BaseOtherUserInfoFragmentDirections.actionBaseOtherUserInfoFragmentToFriendRemarkFragment(
                    friendUserId = args.userId,
                    remarkName = currentRemark
                )
            Timber.d("Navigation action created successfully")
            findNavController().navigateSafely(action)
            Timber.d("Navigation executed successfully")
        } catch (e: Exception) {
            Timber.e(e, "Navigation failed")
        }
    }


    private fun editTag() {
        val action =
            BaseOtherUserInfoFragmentDirections.actionBaseOtherUserInfoFragmentToTagFragment(
                args.userId
            )
        // Unlike editRemark, this navigation is not wrapped in a try block.
        findNavController().navigateSafely(action)
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentBaseOtherUserInfoBinding {
        // attachToRoot is passed straight through to the generated binding's inflate.
        return FragmentBaseOtherUserInfoBinding.inflate(inflater, container, attachToRoot)
    }
}
