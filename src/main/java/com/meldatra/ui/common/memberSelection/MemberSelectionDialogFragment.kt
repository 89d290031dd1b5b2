/*
 * Shows a full-screen dialog for choosing group members or friends, with MemberSelectionViewModel
 * holding the selection, search and sort state. The companion factories put the data source, group
 * id and mode flags into the fragment arguments and keep the confirm and cancel callbacks as
 * fields. setupUI sends taps, search text and sort choices to the view model. setupObservers
 * merges the view model's two state flows and redraws through updateUI. The binding lives only
 * from onCreateView to onDestroyView, so later callbacks read _binding and skip their work when it
 * is null.
 */
package com.meldatra.ui.common.memberSelection

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.DialogMemberSelectionBinding
import com.meldatra.sdk.databinding.LayoutPopupSortMenuBinding
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.bindStatus
import com.meldatra.ui.contacts.FriendSortOption
import com.meldatra.ui.memberSelection.adapter.SelectedTargetAdapter
import com.meldatra.ui.share.ShareTargetAdapter
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class MemberSelectionDialogFragment : DialogFragment() {

    private var _binding: DialogMemberSelectionBinding? = null
    /**
     * Throws if read outside the view's lifetime, so use it only between onCreateView and
     * onDestroyView.
     */
    private val binding get() = _binding!!
    private val viewModel: MemberSelectionViewModel by viewModel()

    private lateinit var shareTargetAdapter: ShareTargetAdapter
    private lateinit var selectedTargetAdapter: SelectedTargetAdapter

    /**
     * Only the companion factories set these. A fragment built any other way has both null, so
     * back just dismisses and confirm always dismisses.
     */
    private var onConfirm: ((List<ShareTarget>) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    companion object {
        /**
         * Read in the confirm handler. When it is true and onConfirm is set, the dialog stays open
         * after confirming. Of the factories, only newFriendsInstance sets it.
         */
        private const val EXTRA_KEEP_OPEN_ON_CONFIRM = "extra_keep_open_on_confirm"

        /**
         * Group picker with the cooldown-exempt flag set and no cancel callback. Back only
         * dismisses, and confirm dismisses because the keep-open flag is unset.
         */
        fun newGroupInstance(
            groupId: Long,
            onConfirm: (List<ShareTarget>) -> Unit
        ): MemberSelectionDialogFragment {
            val fragment = MemberSelectionDialogFragment()
            val args = Bundle().apply {
                putString("extra_data_source", "group")
                putLong("extra_group_id", groupId)
                putBoolean("extra_cooldown_exempt_candidates", true)
            }

            fragment.arguments = args
            fragment.onConfirm = onConfirm
            return fragment
        }

        /**
         * Group picker seeded with user ids that are already chosen, stored as a long array.
         * updateUI leaves these ids out of the count that enables confirm.
         */
        fun newGroupInstanceWithPreSelected(
            groupId: Long,
            preSelectedUserIds: List<Long>,
            onConfirm: (List<ShareTarget>) -> Unit,
            onCancel: (() -> Unit)? = null
        ): MemberSelectionDialogFragment {
            val fragment = MemberSelectionDialogFragment()
            val args = Bundle().apply {
                putString("extra_data_source", "group")
                putLong("extra_group_id", groupId)
                putLongArray("extra_pre_selected_user_ids", preSelectedUserIds.toLongArray())
            }

            fragment.arguments = args
            fragment.onConfirm = onConfirm
            fragment.onCancel = onCancel
            return fragment
        }

        /**
         * Friends picker that stays open after confirm, so onConfirm may be called several times
         * on one dialog.
         */
        fun newFriendsInstance(
            groupId: Long,
            onConfirm: (List<ShareTarget>) -> Unit,
            onCancel: (() -> Unit)? = null
        ): MemberSelectionDialogFragment {
            val fragment = MemberSelectionDialogFragment()
            val args = Bundle().apply {
                putString("extra_data_source", "friends")
                putLong("extra_group_id", groupId)
                putBoolean(EXTRA_KEEP_OPEN_ON_CONFIRM, true)
            }

            fragment.arguments = args
            fragment.onConfirm = onConfirm
            fragment.onCancel = onCancel
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is created, for the full-screen theme to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogMemberSelectionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupObservers()
    }

    /**
     * combine emits nothing until both flows have emitted once, then emits a new pair whenever
     * either flow changes.
     */
    private fun setupObservers() {
        // 统一观察状态更新 UI
        val stateFlow = combine(viewModel.uiState, viewModel.memberNameState) { state, nameState ->
            state to nameState
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view falls below STARTED and restarts on return. The scope
            // belongs to the view lifecycle, so collection ends with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                stateFlow.collect { (state, names) ->
                    updateUI(state)
                    // A failed membership load overrides the name status, forcing it to show not
                    // loading, incomplete and failed, whatever the names flow holds.
                    val effectiveNameState = if (state.inviteMembershipFailed) {
                        names.copy(loading = false, incomplete = true, isMembershipFailed = true)
                    } else {
                        names
                    }
                    val statusBinding = _binding?.memberSearchStatus
                    if (statusBinding != null) {
                        // unresolved is true only when a non-blank query has no matches, for
                        // example the query "ab" with empty filteredTargets. A blank query never
                        // counts as unresolved.
                        statusBinding.bindStatus(
                            state = effectiveNameState,
                            unresolved = state.searchQuery.isNotBlank() && state.filteredTargets.isEmpty(),
                            onRetry = viewModel::retryMemberNames
                        )
                    }
                }
            }
        }
    }

    private fun setupUI() {
        // The cooldown-exempt mode takes priority, so a group picker in that mode gets that title
        // instead of the invite title.
        val titleText = if (viewModel.cooldownExemptCandidatesOnly) {
            getString(R.string.new_member_cooldown_exempt_select_title)
        } else if (viewModel.isGroup()) {
            getString(R.string.invite_members)
        } else {
            getString(R.string.select_contact)
        }
        binding.tvTitle.text = titleText

        binding.rvSelectedTargets.apply {
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Tapping a chip in the selected row calls the same toggleSelection as the main list,
            // which removes that target.
            selectedTargetAdapter = SelectedTargetAdapter { target ->
                viewModel.toggleSelection(target)
            }
            adapter = selectedTargetAdapter
        }

        // 初始化目标列表适配器
        shareTargetAdapter = ShareTargetAdapter(
            { target, _ ->
                if (target.enable) {
                    // Only enabled targets toggle. The lambda returns true only when a toggle was
                    // made.
                    viewModel.toggleSelection(target)
                    true
                } else {
                    false
                }
            },
            0,
            { 0 },
            null
        )
        binding.rvTargets.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = shareTargetAdapter
        }

        // 搜索框
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, including clearing the field; a null Editable becomes an
                // empty query.
                viewModel.searchMembers(s?.toString() ?: "")
            }
        })

        // 返回按钮
        binding.ivBack.setOnClickListener {
            // The cancel callback runs before dismiss, while the fragment is still attached.
            onCancel?.invoke()
            dismiss()
        }

        // 确认按钮
        binding.tvConfirm.setOnClickListener {
            // The list comes from getNewlySelectedMembers rather than from the selectedTargets
            // shown on screen.
            val selected = viewModel.getNewlySelectedMembers()
            onConfirm?.invoke(selected)
            // A friends instance with onConfirm stays open. Both group factories, and any instance
            // with a null onConfirm, dismiss.
            if (onConfirm == null || arguments?.getBoolean(EXTRA_KEEP_OPEN_ON_CONFIRM) != true) {
                dismiss()
            }
        }

        // 全选按钮
        binding.llSelectAll.setOnClickListener {
            viewModel.selectAll()
        }

        binding.tvSort.setOnClickListener { anchor ->
            showSortPopup(anchor)
        }

        // 适配状态栏
        val window = requireDialog().window
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.statusBarColor = android.graphics.Color.WHITE
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * A new popup is inflated on each tap. Each option sets the label, updates the sort option and
     * closes the popup.
     */
    private fun showSortPopup(anchor: View) {
        val context = anchor.context
        val popupBinding =
            LayoutPopupSortMenuBinding.inflate(LayoutInflater.from(context))
        val popupWindow = PopupWindow(
            popupBinding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        // Being focusable and outside-touchable lets a tap outside the popup close it.
        popupWindow.elevation = 30f
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true

        popupBinding.tvSortName.setOnClickListener {
            // The label changes at once. The next updateUI sets it again from state.sortOption, so
            // the two stay in step.
            _binding?.tvSort?.text = context.getString(R.string.menu_sort_by_name)
            viewModel.setSortOption(FriendSortOption.NAME)
            popupWindow.dismiss()
        }

        popupBinding.tvSortRecentChat.setOnClickListener {
            _binding?.tvSort?.text = context.getString(R.string.menu_sort_by_recent_chat)
            viewModel.setSortOption(FriendSortOption.RECENTLY_CHAT)
            popupWindow.dismiss()
        }

        popupBinding.tvSortRecentAdd.setOnClickListener {
            _binding?.tvSort?.text = context.getString(R.string.menu_sort_by_recent_add)
            viewModel.setSortOption(FriendSortOption.RECENTLY_ADDED)
            popupWindow.dismiss()
        }

        popupWindow.showAsDropDown(anchor)
    }

    private fun updateUI(state: MemberSelectionViewModel.DialogUiState) {
        // Returns early if the collector emits after onDestroyView has cleared the binding.
        val binding = _binding ?: return

        binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE

        selectedTargetAdapter.submitList(state.selectedTargets)
        binding.rvSelectedTargets.visibility =
            if (state.selectedTargets.isNotEmpty()) View.VISIBLE else View.GONE
        binding.tvSelectedCount.apply {
            if (state.selectedTargets.isNotEmpty()) {
                visibility = View.VISIBLE
                text = getString(
                    R.string.selected,
                    state.selectedTargets.size
                )
            } else
                visibility = View.GONE
        }

        // The subtitles are worked out from the current query on every render, before the filtered
        // list is submitted.
        shareTargetAdapter.setGroupSearchSubtitles(viewModel.groupSearchSubtitles(state.searchQuery))
        shareTargetAdapter.submitList(state.filteredTargets)

        binding.tvSort.text = when (state.sortOption) {
            FriendSortOption.NAME -> getString(R.string.menu_sort_by_name)
            FriendSortOption.RECENTLY_CHAT -> getString(R.string.menu_sort_by_recent_chat)
            FriendSortOption.RECENTLY_ADDED -> getString(R.string.menu_sort_by_recent_add)
        }

        // Outside invite mode this block is skipped, so the header and select-all keep their
        // layout defaults. INVISIBLE keeps the header's space while loading or after a failure,
        // while select-all is GONE and also hidden in cooldown-exempt mode.
        if (state.isInviteMode) {
            val showInviteHeader = !state.isLoading && !state.inviteMembershipFailed
            binding.clGroupMembersHeader.visibility =
                if (showInviteHeader) View.VISIBLE else View.INVISIBLE
            binding.llSelectAll.visibility =
                if (showInviteHeader && !viewModel.cooldownExemptCandidatesOnly) View.VISIBLE else View.GONE
            binding.ivSelectAll.setImageResource(
                if (state.isAllSelected)
                    R.drawable.checkbox_checked else R.drawable.checkbox_unchecked
            )
        }

        // Pre-selected ids are left out. For example, selected ids {1, 2, 5} with pre-selected {1,
        // 2} give 1, and the button reads the confirm text followed by "(1)". While loading, the
        // button is disabled and shows no count.
        val newlySelectedCount = state.selectedTargets.count { it.id !in state.preSelectedUserIds }
        val canConfirm = newlySelectedCount > 0 && !state.isLoading
        binding.tvConfirm.apply {
            isEnabled = canConfirm
            text = "${getString(R.string.confirm_ren)}${if (canConfirm) "($newlySelectedCount)" else ""}"
            setBackgroundResource(if (canConfirm) R.drawable.bg_button_primary_corner_4 else R.drawable.bg_button_disable_corner_4)
            val colorRes =
                if (canConfirm) R.color.foreground_inverse else R.color.foreground_disable
            setTextColor(requireContext().getColor(colorRes))
        }

        binding.tvGroupMembersTitle.text = if (viewModel.isGroup()) {
            // The count is the size of the filtered list, so it follows the current search rather
            // than the whole member list.
            getString(R.string.group_member_symbol, state.filteredTargets.size)
        } else {
            getString(R.string.contacts_counts, state.filteredTargets.size)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here lets the view be collected. Any later access must go through
        // _binding.
        _binding = null
    }
}
