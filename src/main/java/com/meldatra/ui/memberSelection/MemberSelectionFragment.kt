/*
 * Shows a searchable, sortable list of share targets in which the user toggles selections, then
 * runs the action given by the navigation argument: create group, voice-call invite, invite to
 * group, set admin, add to tag, forward or share. Every user input (toggle, search text, sort
 * choice, select all) goes to MemberSelectionViewModel, and the screen is redrawn from its
 * combined uiState and memberNameState flows, so the selection itself lives in the view model.
 * Confirm reads the current selection and dispatches by state.action. Results come back through
 * apiResponse, limitWarningEvent and groupCallConfig, which show toasts, start a call or leave the
 * screen. setupUI must run before observeData because updateUI uses both lateinit adapters.
 */
package com.meldatra.ui.memberSelection

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMemberSelectionBinding
import com.meldatra.sdk.databinding.LayoutPopupSortMenuBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.call.CallActivity
import com.meldatra.ui.call.service.CallForegroundService
import com.meldatra.ui.chat.groupDetail.invite.InviteSummaryFormatter
import com.meldatra.ui.common.memberSearch.bindStatus
import com.meldatra.ui.contacts.FriendSortOption
import com.meldatra.ui.createGroup.GroupCreationAttempt
import com.meldatra.ui.createGroup.GroupCreationGateViewModel
import com.meldatra.ui.memberSelection.adapter.SelectedTargetAdapter
import com.meldatra.ui.memberSelection.adapter.ShareTargetAdapter
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * 成員選擇頁面
 */
class MemberSelectionFragment : BaseFragment<FragmentMemberSelectionBinding>() {

    val args: MemberSelectionFragmentArgs by navArgs()
    val viewModel: MemberSelectionViewModel by viewModel()
    private val groupCreationGateViewModel: GroupCreationGateViewModel by viewModel()

    private lateinit var shareTargetAdapter: ShareTargetAdapter
    private lateinit var selectedTargetAdapter: SelectedTargetAdapter
    /**
     * Member cap for ADD_TAG. It is 0 for every other action. The adapter receives it at
     * construction, and updateUI replaces it when the state reports a different positive
     * tagMemberLimit.
     */
    private var limit = 0
    /**
     * Sort option of the previously rendered state. It is null before the first render, so the
     * first list submission never triggers a scroll to the top.
     */
    private var lastSortOption: FriendSortOption? = null

    override fun inflateBinding(
        inflater: LayoutInflater, 
        container: ViewGroup?, 
        attachToRoot: Boolean
    ): FragmentMemberSelectionBinding {
        return FragmentMemberSelectionBinding.inflate(inflater, container, attachToRoot)
    }

    /**
     * The order matters: the adapters are created in setupUI before observeData can deliver a
     * state to updateUI, which calls submitList on them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupListeners()
        observeData()
    }

    private fun setupUI() {
        val binding = bindings ?: return
        selectedTargetAdapter = SelectedTargetAdapter { target ->
            viewModel.toggleSelection(target)
        }
        // Only ADD_TAG has a cap and shows the select-all row. For other actions, limit 0 is
        // passed to the adapter and select-all is hidden.
        if(args.action == MemberSelectionAction.ADD_TAG) {
            limit = viewModel.tagMemberLimit
            binding.clAllSelect.visibility = View.VISIBLE
        }else{
            limit = 0
            binding.clAllSelect.visibility = View.GONE
        }
        // currentSelectedCount is a lambda, so each check reads the live selection. It adds
        // members already in the tag (args.tagMemberSize) to new picks: with 8 existing and 3
        // picked, 11 is compared against the limit. limitCallback follows the same rule as the
        // limitWarningEvent handler: show the upgrade popup if a cached message exists, otherwise
        // show a toast naming the limit.
        shareTargetAdapter = ShareTargetAdapter(
            onItemClick = { target, _ ->
                viewModel.toggleSelection(target)
            },
            limit = limit,
            currentSelectedCount = { args.tagMemberSize + viewModel.selectedMembers.size },
            limitCallback = { currentLimit ->
                val upgradeMessage = CacheUtils.getTagUpgradeMessage()!!
                if (upgradeMessage.isNotEmpty()) {
                    VChatCore.showTagUpgradePopup(upgradeMessage)
                } else {
                    SnackbarToaster.showToast(
                        requireContext(),
                        getString(StringResources.tag_member_limit_reached, currentLimit),
                        SnackType.WARNING
                    )
                }
            }
        )

        binding.apply {
            // The chosen targets appear in a horizontal strip, and the full candidate list scrolls
            // vertically below it.
            rvSelectedTargets.layoutManager = LinearLayoutManager(rvSelectedTargets.context, RecyclerView.HORIZONTAL, false)
            rvSelectedTargets.adapter = selectedTargetAdapter
            rvTargets.layoutManager = LinearLayoutManager(rvTargets.context)
            rvTargets.adapter = shareTargetAdapter
        }
    }

    private fun setupListeners() {
        val binding = bindings ?: return
        binding.titleBar.setOnBackClickListener {
            findNavController().navigateUp()
        }

        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Fires on every edit, including clearing the field, which sends an empty query and so
            // resets the filter.
            override fun afterTextChanged(s: Editable?) {
                viewModel.setSearchQuery(s.toString())
            }
        })

        binding.tvSort.setOnClickListener { view ->
            showSortPopup(view)
        }

        // updateUI replaces this listener on every render and installs a no-op while nothing is
        // selected, so this one only matters until the first state arrives.
        binding.titleBar.setOnRightClickListener {
            handleConfirmAction()
        }
        binding.clAllSelect.setOnClickListener {
            // selectAll receives both the cap and the count already used, including existing tag
            // members, so it can stop at the remaining room.
            val selectedTargetSize = args.tagMemberSize + viewModel.selectedMembers.size
            viewModel.selectAll(limit,selectedTargetSize)
        }
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED. It is cancelled on stop and
            // restarted on start, and it is tied to the view lifecycle so no collector touches a
            // destroyed binding.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // UI State 觀察者
                launch {
                    // combine emits whenever either flow changes, so a memberNameState change
                    // alone re-runs the whole updateUI. The "no results" flag passed to bindStatus
                    // is true only when the query is non-blank and the filtered list is empty.
                    combine(viewModel.uiState, viewModel.memberNameState) { state, memberNames ->
                        state to memberNames
                    }.collect { (state, memberNames) ->
                        updateUI(state)
                        bindings?.memberSearchStatus?.bindStatus(
                            memberNames,
                            state.searchQuery.isNotBlank() && state.filteredTargets.isEmpty(),
                            { viewModel.retryMemberNames() }
                        )
                    }
                }

                // API 回應觀察者
                launch {
                    viewModel.apiResponse.collect { response ->
                        when (response) {
                            is MemberSelectionOpResult.Success -> {
                                // The message comes from the first of these that applies: the
                                // formatted inviteSummary, then messageRes when it is non-zero,
                                // then the raw message. With no summary and messageRes 0,
                                // response.message is used. An empty message skips the toast, but
                                // the screen still navigates up.
                                val message = response.inviteSummary?.let {
                                    InviteSummaryFormatter.format(requireContext(), it)
                                } ?: response.messageRes.takeIf { it != 0 }?.let { getString(it) }
                                    ?: response.message

                                if (message.isNotEmpty()) {
                                    SnackbarToaster.showToast(
                                        requireContext(),
                                        message,
                                        SnackType.SUCCESS
                                    )
                                }
                                findNavController().navigateUp()
                            }

                            is MemberSelectionOpResult.Error -> {
                                // Shared error handling gets the first chance. If it declines, a
                                // toast is shown with text resolved by errCodeMapper, which also
                                // receives the i18nKey that the first UiError omits.
                                val handled = handleError(
                                    UiError(
                                        errCode = response.errCode,
                                        errMsg = response.message,
                                        source = response.source
                                    )
                                )
                                if (!handled) {
                                    SnackbarToaster.showToast(
                                        requireContext(),
                                        errCodeMapper.resolveError(
                                            requireContext(),
                                            UiError(
                                                errCode = response.errCode,
                                                errMsg = response.message,
                                                source = response.source,
                                                i18nKey = response.i18nKey
                                            )
                                        ),
                                        SnackType.ERROR
                                    )
                                }
                            }
                        }
                    }
                }

                // Limit warning 觀察者
                launch {
                    // The warning depends on the action. ADD_TAG mirrors the adapter's
                    // limitCallback, VOICE_CALL_INVITE shows a call-full toast, and all other
                    // actions ignore the event.
                    viewModel.limitWarningEvent.collect { currentLimit ->
                        when (args.action) {
                            MemberSelectionAction.ADD_TAG -> {
                                val upgradeMessage = CacheUtils.getTagUpgradeMessage()!!
                                if (upgradeMessage.isNotEmpty()) {
                                    VChatCore.showTagUpgradePopup(upgradeMessage)
                                } else {
                                    SnackbarToaster.showToast(
                                        requireContext(),
                                        getString(StringResources.tag_member_limit_reached, currentLimit),
                                        SnackType.WARNING
                                    )
                                }
                            }

                            MemberSelectionAction.VOICE_CALL_INVITE -> {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.call_full),
                                    SnackType.WARNING
                                )
                            }

                            else -> Unit
                        }
                    }
                }

                // Group call config 觀察者
                launch {
                    // Null configs are ignored. A non-null config starts the foreground service,
                    // then the call activity, then removes this screen from the back stack so
                    // returning from the call does not land here.
                    viewModel.groupCallConfig.collect { config: CallConfig? ->
                        config?.let {
                            // Start the call service and UI
                            Timber.d("Starting group call with config: $it")
                            CallForegroundService.startOutgoingCall(requireContext(), it)
                            CallActivity.startOutgoingCall(requireContext(), it)
                            findNavController().popBackStack()
                        }
                    }
                }

            }
        }
    }

    /**
     * A new popup and binding are inflated on each tap. Being focusable with outside touch
     * enabled, it dismisses when the user taps elsewhere.
     */
    private fun showSortPopup(anchor: View) {
        val context = anchor.context
        val popupBinding = LayoutPopupSortMenuBinding.inflate(LayoutInflater.from(context))

        val popupWindow = PopupWindow(
            popupBinding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        popupWindow.elevation = 30f
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        // The label is set right away for feedback. updateUI rewrites it from state.sortOption on
        // the next render anyway.
        popupBinding.tvSortName.setOnClickListener {
            bindings?.tvSort?.text = context.getString(StringResources.menu_sort_by_name)
            viewModel.setSortOption(FriendSortOption.NAME)
            popupWindow.dismiss()
        }
        popupBinding.tvSortRecentChat.setOnClickListener {
            bindings?.tvSort?.text = context.getString(StringResources.menu_sort_by_recent_chat)
            viewModel.setSortOption(FriendSortOption.RECENTLY_CHAT)
            popupWindow.dismiss()
        }
        popupBinding.tvSortRecentAdd.setOnClickListener {
            bindings?.tvSort?.text = context.getString(StringResources.menu_sort_by_recent_add)
            viewModel.setSortOption(FriendSortOption.RECENTLY_ADDED)
            popupWindow.dismiss()
        }

        popupWindow.showAsDropDown(anchor)
    }

    /**
     * The selection is read at click time from the view model rather than from the last rendered
     * state.
     */
    private fun handleConfirmAction() {
        val selectedMembers = viewModel.selectedMembers
        val selectedIds = selectedMembers.map { it.id }
        val state = viewModel.uiState.value

        when (state.action) {
            MemberSelectionAction.CREATE_GROUP -> {
                // Creating a group is gated. Results other than PROCEED and BLOCK_DENIED do
                // nothing here.
                when (groupCreationGateViewModel.evaluateAttempt()) {
                    GroupCreationAttempt.PROCEED -> handleCreateGroup(selectedMembers)
                    GroupCreationAttempt.BLOCK_DENIED -> showCreateGroupDenied()
                    else -> Unit
                }
            }
            MemberSelectionAction.VOICE_CALL_INVITE -> handleVoiceCallInvite(selectedMembers)
            MemberSelectionAction.INVITE_TO_GROUP -> viewModel.inviteToGroup(selectedIds)
            MemberSelectionAction.SET_AS_ADMIN -> viewModel.setAsAdmin(selectedIds)
            MemberSelectionAction.ADD_TAG -> handleAddToTag(selectedMembers)
            MemberSelectionAction.FORWARD_MESSAGE -> handleForwardMessage(selectedMembers)
            MemberSelectionAction.SHARE_CONTENT -> handleShareContent(selectedMembers)
            else -> Unit
        }
    }

    /**
     * The fixed error code is resolved through errCodeMapper with an empty message and
     * ErrSource.UNKNOWN, so the displayed text comes entirely from the mapper's lookup.
     */
    private fun showCreateGroupDenied() {
        val errCodeMapper = errCodeMapper
        val msg = errCodeMapper.resolve(
            requireContext(),
            20738,
            "",
            ErrSource.UNKNOWN
        )
        SnackbarToaster.showToast(requireContext(), msg, SnackType.ERROR)
    }

    private fun handleForwardMessage(selectedTargets: List<ShareTarget>) {
        val selectedIds = selectedTargets.map { it.id }
        Timber.d("Forward message to: $selectedIds")
        
        SnackbarToaster.showToast(
            requireContext(),
            "轉發功能開發中",
            SnackType.SUCCESS
        )
        
        // 轉發完成後返回上一頁
        findNavController().navigateUp()
    }

    /**
     * 處理分享內容
     */
    private fun handleShareContent(selectedTargets: List<ShareTarget>) {
        val selectedIds = selectedTargets.map { it.id }

        Timber.d("Share content to: $selectedIds")
        
        SnackbarToaster.showToast(
            requireContext(),
            "分享功能開發中",
            SnackType.SUCCESS
        )
        
        // 分享完成後返回上一頁
        findNavController().navigateUp()
    }

    /**
     * 處理建立群組請求 (navigate to group creation page)
     */
    private fun handleCreateGroup(selectedTargets: List<ShareTarget>) {
        // Creating a group requires at least one member. An empty selection shows a warning and
        // stays on the screen.
        if (selectedTargets.isEmpty()) {
            SnackbarToaster.showToast(
                requireContext(),
                "請選擇群組成員",
                SnackType.WARNING
            )
            return
        }

        // The selected targets are passed as an array navigation argument to the group creation
        // screen.
        val action = MemberSelectionFragmentDirections
            .actionMemberSelectionFragmentToCreateGroupFragment(selectedTargets.toTypedArray())

        findNavController().navigateSafely(action)
    }

    /**
     * 處理語音通話邀請
     */
    private fun handleVoiceCallInvite(selectedTargets: List<ShareTarget>) {
        val selectedIds = selectedTargets.map { it.id }

        Timber.d("Voice call invite: $selectedIds")

        // Nothing navigates here. The screen leaves only when groupCallConfig emits a non-null
        // config or apiResponse emits Success.
        viewModel.initiateGroupVoiceCall(selectedIds)
    }

    /**
     * 處理加入標籤
     */
    private fun handleAddToTag(selectedMembers: List<ShareTarget>) {
        val selectedIds = selectedMembers.map { it.id }

        // Unlike invite-to-group and set-admin, which pass the id list through as is, adding to a
        // tag refuses an empty selection.
        if (selectedIds.isEmpty()) {
            SnackbarToaster.showToast(
                requireContext(),
                "請選擇要添加的用戶",
                SnackType.WARNING
            )
            return
        }

        Timber.d("Adding ${selectedIds.size} users to tag: $selectedIds")

        // The outcome arrives through apiResponse, and a Success result pops back to the previous
        // screen.
        viewModel.addToTag(selectedIds)
    }

    @SuppressLint("SetTextI18n")
    fun updateUI(state: MemberSelectionViewModel.UiState) {
        val binding = bindings ?: return

        when (state.action) {
            MemberSelectionAction.CREATE_GROUP -> {
                binding.titleBar.setTitle(StringResources.select_contact)
                binding.titleBar.setRightText(
                    getString(StringResources.confirm_ren) +if(state.selectedTargets.isNotEmpty()) "(${state.selectedTargets.size})" else ""
                )
            }
            MemberSelectionAction.VOICE_CALL_INVITE -> {
                binding.titleBar.setTitle(StringResources.invite_members)
                binding.titleBar.setRightText(
                    getString(StringResources.confirm_ren) +if(state.selectedTargets.isNotEmpty()) "(${state.selectedTargets.size})" else ""
                )
            }
            MemberSelectionAction.ADD_TAG -> {
                binding.titleBar.setTitle(StringResources.select_contact)
                binding.titleBar.setRightText(getString(StringResources.add_new_tag) +if(state.selectedTargets.isNotEmpty()) "(${state.selectedTargets.size})" else "")
            }
            else -> {}
        }
        // The progress bar tracks isLoading directly.
        binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE

        selectedTargetAdapter.submitList(state.selectedTargets)
        binding.rvSelectedTargets.visibility =
            if (state.selectedTargets.isNotEmpty()) View.VISIBLE else View.GONE

        // The listener installed here is what actually enables or disables confirm. With an empty
        // selection the button gets the disabled look and a no-op listener.
        if (state.selectedTargets.isNotEmpty()) {
            binding.titleBar.setRightTextBackground(DrawableResourceIds.bg_button_primary_corner_4)
            binding.titleBar.setRightTextColor(ColorIds.foreground_inverse)
            binding.titleBar.setOnRightClickListener {
                handleConfirmAction()
            }
        } else {
            binding.titleBar.setRightTextBackground(DrawableResourceIds.bg_button_disable_corner_4)
            binding.titleBar.setRightTextColor(ColorIds.foreground_disable)
            binding.titleBar.setOnRightClickListener {}
        }

        // This is computed before lastSortOption is overwritten below. Changing the sort from NAME
        // to RECENTLY_CHAT scrolls the list; typing a search with the same sort does not.
        val shouldScrollToTop = lastSortOption != null && lastSortOption != state.sortOption
        // The subtitles are set before submitList, so rows bound from the new list use the
        // subtitles for the current query.
        shareTargetAdapter.setGroupSearchSubtitles(viewModel.groupSearchSubtitles(state.searchQuery))
        // The scroll runs in the commit callback, after the diff is applied, so position 0 is the
        // first row of the new ordering.
        shareTargetAdapter.submitList(state.filteredTargets) {
            if (shouldScrollToTop) {
                bindings?.rvTargets?.scrollToPosition(0)
            }
        }
        lastSortOption = state.sortOption
        binding.tvSort.text = when (state.sortOption) {
            FriendSortOption.NAME -> getString(StringResources.menu_sort_by_name)
            FriendSortOption.RECENTLY_CHAT -> getString(StringResources.menu_sort_by_recent_chat)
            FriendSortOption.RECENTLY_ADDED -> getString(StringResources.menu_sort_by_recent_add)
        }
        // The count is the filtered list size, not the total, so it shrinks while searching.
        binding.tvGroupMembersTitle.text = if(viewModel.isGroup()) getString(
            StringResources.group_member_symbol, state.filteredTargets.size
        ) else getString(StringResources.contacts_counts, state.filteredTargets.size)
        // The error toast appears on every render while state.error stays non-null, including
        // renders triggered only by memberNameState.
        if(state.error !=null){ 
            SnackbarToaster.showToast(
                requireContext(),
                state.error,
                SnackType.ERROR
            )
        }
        
        // 在 ADD_TAG 模式下同步更新實際限制值
        if (state.action == MemberSelectionAction.ADD_TAG && state.tagMemberLimit > 0 && limit != state.tagMemberLimit) {
            // Only a positive limit that differs from the current one is adopted. The adapter is
            // updated too, so its own cap checks use the new value.
            limit = state.tagMemberLimit
            shareTargetAdapter.updateLimit(limit)
        }
        // The select-all box is also checked when the cap is exactly reached. With 8 existing
        // members, 2 picked and a limit of 10, the total of 10 equals the limit, so the box shows
        // checked. Outside ADD_TAG the row is hidden, so the icon is not visible there.
        val selectedTargetSize = args.tagMemberSize + state.selectedTargets.size
        val isSelectedAll = viewModel.isAllSelected() || selectedTargetSize==limit
        val resId = if(isSelectedAll) DrawableResourceIds.checkbox_checked else DrawableResourceIds.checkbox_unchecked
        binding.ivSelectedRecentAll.setImageResource(resId)
        
        // 更新全選文字顯示（ADD_TAG 模式下顯示已選數量與上限）
        if (state.action == MemberSelectionAction.ADD_TAG && limit > 0) {
            // In ADD_TAG with a cap, the text shows used and maximum, for example 10 and 20.
            // Otherwise the plain select-all label is used.
            val selectedCount = selectedTargetSize
            binding.tvRecentAll.text = getString(StringResources.select_all_with_limit, selectedCount, limit)
            
        }else{
            binding.tvRecentAll.text = getString(StringResources.select_all)
        }
    }
}
