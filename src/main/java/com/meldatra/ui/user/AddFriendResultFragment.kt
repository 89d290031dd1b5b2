/*
 * Shows another user's profile and lets the current user send them a friend request, using a
 * shared FriendRequestFlowViewModel keyed by the nav args' flow id and user id. onViewCreated
 * renders the authorization state, reopens the request dialog if it was open before recreation,
 * starts three collectors and asks OtherUserInfoViewModel to load the user. The dialog's typed
 * draft and its open flag go through the saved-instance bundle, so both survive recreation. A
 * successful submit dismisses the dialog, shows a toast and navigates back. An error re-enables
 * the dialog and shows a mapped message, unless the response code is 9 or handleError takes it.
 */
package com.meldatra.ui.user

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.UiExtensions
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.sdk.databinding.FragmentAddFriendResultBinding
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.core.content.ContextCompat
import jp.wasabeef.glide.transformations.BlurTransformation

class AddFriendResultFragment : BaseFragment<FragmentAddFriendResultBinding>() {

    /**
     * Keys for the saved-instance bundle, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private companion object {
        const val REQUEST_MESSAGE_DRAFT = "friend_request_message_draft"
        const val REQUEST_DIALOG_OPEN = "friend_request_dialog_open"
    }

    private val viewModel: OtherUserInfoViewModel by viewModel()
    private val businessBadgeRepository: IBusinessBadgeRepository by inject()
    private val args: AddFriendResultFragmentArgs by navArgs()
    /**
     * Resolved lazily on first access rather than while the fragment is being constructed.
     */
    private val flow: FriendRequestFlowViewModel by lazy { friendRequestFlowViewModel() }
    /**
     * Held only while a dialog exists; cleared on cancel, on success and in onDestroyView.
     */
    private var requestDialog: AlertDialog? = null
    /**
     * Persisted open flag. onDestroyView leaves it set, so a dialog dismissed only because the
     * view went away is reopened by the next onViewCreated.
     */
    private var requestDialogOpen: Boolean = false
    private var businessBadgeTracker: BusinessBadgeTracker? = null

    /** 请求消息草稿，会随保存状态恢复，重建后输入内容不丢失。 */
    private var requestMessageDraft: String? = null
        private set

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentAddFriendResultBinding {
        return FragmentAddFriendResultBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation the bundle is null, the draft stays null, and the dialog falls back to
        // the default message.
        requestMessageDraft = savedInstanceState?.getString(REQUEST_MESSAGE_DRAFT)
        requestDialogOpen = savedInstanceState?.getBoolean(REQUEST_DIALOG_OPEN) ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initStatusBar()
        renderAuthorization()
        setupListeners()

        // 如果传递了用户信息则直接显示
        if (args.nickname.isNotEmpty()) {
            // Shows the nav-arg data at once; combinedUserInfo overwrites it when the loaded
            // profile arrives.
            displayUserInfo(args.nickname, args.faceURL)
        }
        if (requestDialogOpen) {
            showRequestDialog()
        }

        observeData()

        // 开始加载用户信息
        viewModel.loadUserInfo(args.userId)
        // The callback re-applies the end badge on tvName whenever the tracker updates, and
        // returns early once the binding is gone. Requests are registered in onResume.
        businessBadgeTracker = createBusinessBadgeTracker(
            repository = businessBadgeRepository
        ) { tracker ->
            val tvName = bindings?.tvName ?: return@createBusinessBadgeTracker
            InlineBusinessBadge.applyEndBadge(
                textView = tvName,
                isBadged = tracker.isVisible(getProfileUserID()),
                tint = ContextCompat.getColor(
                    tvName.context, ColorIds.foreground_inverse
                )
            )
        }
    }

    /**
     * Makes the status bar transparent and lays content behind it. onResume calls it again because
     * onPause restores a light status bar.
     */
    private fun initStatusBar() {
        // 设置状态栏为透明模式
        val window = requireActivity().window
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    override fun onPause() {
        super.onPause()
        // Restores the light status bar when leaving, so the next screen does not inherit the
        // transparent style.
        UiExtensions.applyLightStatusBar(requireActivity())
    }

    private fun setupListeners() {
        bindings?.ivBack?.setOnClickListener {
            findNavController().navigateUp()
        }
        bindings?.authorizationRetry?.setOnButtonClickListener {
            flow.retryAuthorization(args.friendRequestFlowId, args.userId)
        }

        bindings?.clAdd?.setOnButtonClickListener {
            addFriend()
        }
    }

    private fun displayUserInfo(nickname: String?, faceURL: String?) {
        // The blurred background is loaded only for a non-empty URL; otherwise the earlier image
        // stays in place.
        bindings?.ivBg?.let { imageView ->
            if (!faceURL.isNullOrEmpty()) {
                GlideUtil.loadImage(
                    context = requireContext(),
                    url = faceURL,
                    imageView = imageView,
                    transformation = BlurTransformation(25, 3)
                )
            }
        }

        bindings?.ivHeadImage?.let { imageView ->
            GlideUtil.loadImage(requireContext(), faceURL ?: "", imageView, transformCircle = true)
        }

        bindings?.tvName?.text = nickname
        bindings?.tvSign?.text = ""
    }

    private fun addFriend() {
        // Clicks are ignored when the flow disallows submission, as a guard besides the disabled
        // state set by renderAuthorization.
        if (!flow.canSubmit(args.friendRequestFlowId, args.userId)) return

        showRequestDialog()
    }

    private fun showRequestDialog() {
        // Prevents a second dialog, for example after a reopen followed by a click.
        if (requestDialog?.isShowing == true) return

        // If the cached nickname is "Ann", the default is the format string filled with "Ann". A
        // blank nickname such as "  " gives an empty default.
        val defaultMessage = CacheUtils.getString("nickName").orEmpty()
            .takeIf { it.isNotBlank() }
            ?.let { getString(StringResources.friend_request_default_message, it) }
            .orEmpty()

        requestDialogOpen = true
        requestDialog = DialogUtils.showAddFriendRequestDialog(
            context = requireContext(),
            defaultText = requestMessageDraft ?: defaultMessage,
            onConfirm = { remark ->
                if (flow.applyState.value is DataResult.Loading) return@showAddFriendRequestDialog // 并发点击防护，忽略重复提交
                saveRequestDraft()
                setRequestSubmitting(true)
                flow.submit(args.friendRequestFlowId, args.userId, remark)
            },
            onCancel = {
                saveRequestDraft()
                requestDialogOpen = false
                requestDialog = null
            },
            cancelable = false
        )
        // 对话框打开后立即与当前授权/提交状态对齐
        setRequestSubmitting(flow.applyState.value is DataResult.Loading)
    }

    /** 提交进行中时禁用请求对话框的确认、编辑与取消。 */
    private fun setRequestSubmitting(submitting: Boolean) {
        // Also refreshes the add button and the authorization views, so each submit-state change
        // re-renders the whole screen.
        renderAuthorization()
        requestDialog?.run {
            findViewById<TextView>(ResourceIds.tv_confirm)?.apply {
                // Confirm needs both no submission in progress and the flow's permission. A
                // disabled button is dimmed to half alpha.
                isEnabled = !submitting && flow.canSubmit(args.friendRequestFlowId, args.userId)
                alpha = if (isEnabled) 1f else 0.5f
            }
            findViewById<EditText>(ResourceIds.et_message)?.isEnabled = !submitting
            findViewById<TextView>(ResourceIds.tv_cancel)?.isEnabled = !submitting
        }
    }

    /**
     * Flow state is read before the binding check. Only the spinner depends on isCurrent. The add
     * button is shown only when authorized and enabled only when canSubmit holds.
     */
    internal fun renderAuthorization() {
        val state = flow.uiState.value
        val isCurrent = flow.isCurrent(args.friendRequestFlowId, args.userId)
        val isLoading = isCurrent && state.isLoading
        val isAuthorized = flow.isAuthorized(args.friendRequestFlowId, args.userId)
        val canRetry = flow.canRetryAuthorization(args.friendRequestFlowId, args.userId)

        val currentBinding = bindings ?: return
        currentBinding.clAdd.visibility = if (isAuthorized) View.VISIBLE else View.GONE
        currentBinding.clAdd.isEnabled = flow.canSubmit(args.friendRequestFlowId, args.userId)
        // Text and icon are reset on every render, not just once.
        currentBinding.clAdd.setText(StringResources.add_new_friend)
        currentBinding.clAdd.setLeftTextViewIcon(DrawableResourceIds.ic_profile_add, 4)
        currentBinding.authorizationLoading.visibility =
            if (isLoading) View.VISIBLE else View.GONE
        currentBinding.authorizationRetry.visibility =
            if (canRetry) View.VISIBLE else View.GONE
        currentBinding.authorizationRetry.isEnabled = canRetry
    }

    /**
     * Updates the draft only when a dialog with the message field exists; otherwise the previous
     * draft is kept.
     */
    private fun saveRequestDraft() {
        requestDialog?.findViewById<EditText>(ResourceIds.et_message)?.let {
            requestMessageDraft = it.text.toString()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Captures the latest typed text before the bundle is written.
        saveRequestDraft()
        super.onSaveInstanceState(outState)
        // A null draft is not written, so onCreate reads null again.
        requestMessageDraft?.let { outState.putString(REQUEST_MESSAGE_DRAFT, it) }
        outState.putBoolean(REQUEST_DIALOG_OPEN, requestDialogOpen)
    }

    private fun getProfileUserID(): String? {
        // A positive id becomes a string, for example 42 gives "42". Zero or a negative id gives
        // null, so the badge tracker receives an empty request list.
        return args.userId.takeIf { it > 0 }?.toString()
    }

    override fun onResume() {
        super.onResume()
        initStatusBar()
        renderAuthorization()
        businessBadgeTracker?.replaceRequests(listOfNotNull(getProfileUserID()))
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each uiState emission re-renders and realigns the dialog controls with the
                // current applyState.
                flow.uiState.collect {
                    renderAuthorization()
                    setRequestSubmitting(flow.applyState.value is DataResult.Loading)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null user is ignored, leaving whatever was shown from the nav args.
                viewModel.combinedUserInfo.collect { userInfo ->
                    userInfo?.let {
                        displayUserInfo(it.nickname, it.faceURL)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.applyState.collect { state ->
                    if (!flow.owns(args.friendRequestFlowId, args.userId)) return@collect
                    when (state) {
                        is DataResult.Loading -> {
                            setRequestSubmitting(true)
                        }
                        is DataResult.SuccessResult -> {
                            requestDialogOpen = false
                            requestDialog?.dismiss()
                            requestDialog = null
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.friend_request_sent),
                                SnackType.SUCCESS
                            )
                            val navController = findNavController()
                            val previousDestination = navController.previousBackStackEntry?.destination
                            // When the screen below is addFriendFragment, both pops remove this
                            // screen and that one too; any other predecessor gets a single
                            // navigateUp.
                            if (previousDestination?.id == ResourceIds.addFriendFragment) {
                                navController.popBackStack()
                                navController.popBackStack()
                            } else {
                                navController.navigateUp()
                            }
                        }
                        is DataResult.ErrorResult -> {
                            setRequestSubmitting(false)
                            val responseError = state.data
                            // 错误码 9 不提示错误
                            if ((responseError as? com.meldatra.core.entity.kotlin.BaseResponseData)?.code != 9 &&
                                !handleError(UiError(state.errCode, state.message, state.source))
                            ) {
                                // The message is resolved from the error code and source.
                                val errorMessage = errCodeMapper.resolveCode(requireContext(), state.errCode, state.source)
                                SnackbarToaster.showToast(
                                    requireContext(), errorMessage, SnackType.ERROR
                                )
                            }
                            // The error is passed back to the flow after handling, whether or not
                            // a toast was shown.
                            flow.consumeError(state)
                        }
                        DataResult.Idle -> {
                            // Idle re-enables the dialog's controls.
                            setRequestSubmitting(false)
                        }
                        else -> Unit
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // 页面移除或 Activity 结束时结束当前申请流程
        if (isRemoving || activity?.isFinishing == true) {
            // Runs only on real removal or when the Activity is finishing, so a configuration
            // change keeps the flow alive.
            flow.finish(args.friendRequestFlowId)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The draft is saved and the dialog dismissed with the view. requestDialogOpen stays true,
        // so the recreated view reopens the dialog with the same text.
        businessBadgeTracker = null
        saveRequestDraft()
        requestDialog?.dismiss()
        requestDialog = null
        super.onDestroyView()
    }
}
