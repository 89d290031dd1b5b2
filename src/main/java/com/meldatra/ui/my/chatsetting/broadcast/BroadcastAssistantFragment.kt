/*
 * Shows the broadcast history list with paging, a multi-select edit mode for deleting records,
 * resend of a past broadcast, and navigation to create a new broadcast or open a message.
 * onViewCreated readies the audio player, wires views and starts the flow collectors; onResume
 * asks the view model to refresh and verify its gate each time the screen returns. Collectors on
 * the view model's flows drive visibility, list contents, scrolling, edit mode and delete
 * feedback. Edit mode itself lives in viewModel.isEditMode, while the checked items live in the
 * adapter, and the delete button reads both.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.mapper.BroadcastContentMapper
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBroadcastAssistantBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Broadcast assistant screen: broadcast history list, edit mode for deleting records, and resend.
 */
class BroadcastAssistantFragment : BaseFragment<FragmentBroadcastAssistantBinding>() {

    /**
     * Fragment-scoped view model from Koin; it is internal so the adapter listener classes built
     * with this fragment can call it.
     */
    internal val viewModel: BroadcastAssistantViewModel by viewModel()
    /**
     * Activity-scoped, so targets written here by resendFromItem remain available to another
     * fragment in the same activity after navigation.
     */
    private val sharedViewModel: BroadcastSharedViewModel by activityViewModel()

    /**
     * Lazy, so the same instance lives as long as the fragment and is initialized again in every
     * onViewCreated after being released in onDestroyView.
     */
    private val audioPlayerManager: AudioPlayerManager by lazy { AudioPlayerManager() }

    /**
     * Built on first access, which is setupRecyclerView, after the audio player has been
     * initialized; each callback is a small listener object holding this fragment.
     */
    internal val adapter: BroadcastListAdapter by lazy {
        BroadcastListAdapter(
            audioPlayerManager,
            AdapterItemClickListener(this)::onItemClick,
            AdapterItemLongClickListener(this)::onItemLongClick,
            AdapterResendListener(this)::onResend,
            AdapterSelectionListener(this),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before initUI, because initUI first touches the lazy adapter that receives this
        // player.
        audioPlayerManager.initialize(requireContext())

        initUI()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Reloads history on every return, for example after sending or deleting on another
        // screen.
        viewModel.refresh()
        viewModel.verifyGate()
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing voice content when the screen leaves the foreground.
        audioPlayerManager.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        audioPlayerManager.release()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentBroadcastAssistantBinding {
        return FragmentBroadcastAssistantBinding.inflate(inflater, container, attachToRoot)
    }

    private fun initUI() {
        setupTitleBar()
        setupRecyclerView()

        bindings?.btnCreate?.setOnClickListener {
            navigateToMemberSelection()
        }

        // The delete button is only shown and enabled through handleEditModeChanged and
        // updateDeleteButtonState.
        bindings?.btnDelete?.let { deleteButton ->
            deleteButton.isEnabled = false
            deleteButton.visibility = View.GONE // Initially hidden
            deleteButton.setOnButtonClickListener {
                showDeleteConfirmDialog()
            }
        }
    }

    private fun navigateToMemberSelection() {
        // The maximum target count comes from the view model at click time; shareType is passed
        // through unchanged.
        SafeNavUtils.navigateSafely(
            findNavController(),
            BroadcastAssistantFragmentDirections.actionBroadcastAssistantFragmentToUnifiedShareFragment(
                shareType = 5,
                maxTargets = viewModel.getMaxTargets()
            )
        )
    }

    internal fun navigateToMessageDetail(item: BroadcastHistoryUiItem) {
        // The history record is turned into a chat message entity; of the navigation arguments,
        // only the message and the final flag depend on the item.
        val message = BroadcastContentMapper.toChatMessageEntity(
            historyID = item.historyId,
            contentType = item.contentType,
            content = item.content,
            sendTimeMillis = item.sendTimeMillis,
            ex = item.ex
        )
        SafeNavUtils.navigateSafely(
            findNavController(),
            BroadcastAssistantFragmentDirections.actionBroadcastAssistantFragmentToMessageDetailFragment(
                0L,
                0L,
                "",
                0,
                message,
                true
            )
        )
    }

    /**
     * Re-send a previously sent broadcast to the same targets.
     * Pre-populates BroadcastSharedViewModel with targets, then navigates directly to BroadcastMessageFragment.
     */
    internal fun resendFromItem(item: BroadcastHistoryUiItem) {
        // Runs in the view's lifecycle scope, so the target lookup and the navigation are
        // cancelled if the view is destroyed first; null targets become an empty list.
        viewLifecycleOwner.lifecycleScope.launch {
            val resolved = viewModel.resolveResendTargets(item.targets.orEmpty())
            // Targets are stored before navigating, so they are already set when the message
            // screen opens.
            sharedViewModel.setSelectedTargets(resolved)
            SafeNavUtils.navigateSafely(
                findNavController(),
                BroadcastAssistantFragmentDirections.actionBroadcastAssistantFragmentToBroadcastMessageFragment()
            )
        }
    }

    private fun setupRecyclerView() {
        bindings?.rvBroadcastList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@BroadcastAssistantFragment.adapter

            // Add scroll listener for pagination
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                    // Scrolling up within the first few items: load more
                    if (firstVisibleItemPosition <= 5 && dy < 0) {
                        viewModel.loadMore()
                    }
                }
            })
        }
    }

    private fun setupTitleBar() {
        bindings?.viewTitleBar?.let { titleBar ->
            titleBar.setOnBackClickListener {
                // In edit mode, back button exits edit mode instead of navigating back
                if (viewModel.isEditMode.value) {
                    viewModel.exitEditMode()
                } else {
                    findNavController().popBackStack()
                }
            }

            titleBar.setRightTextColor(ColorIds.button_primary)
            titleBar.setRightText(getString(StringResources.edit))
            titleBar.setOnRightClickListener {
                // Edit mode can only be entered when records exist; an empty list shows a warning
                // instead.
                if (viewModel.broadcastList.value.isNotEmpty()) {
                    if (!viewModel.isEditMode.value) {
                        viewModel.toggleEditMode()
                    } else {
                        viewModel.exitEditMode()
                    }
                } else {
                    SnackbarToaster.show(
                        requireContext(),
                        getString(StringResources.broadcast_no_records_to_select),
                        SnackType.WARNING
                    )
                }
            }
        }
    }

    private fun showDeleteConfirmDialog() {
        val count = adapter.getSelectedCount()
        // A guard for the case where no items are checked, even though the button is disabled
        // then.
        if (count == 0) return

        DialogUtils.showConfirmDialog(
            context = requireContext(),
            title = getString(StringResources.broadcast_delete_confirm_title),
            message = getString(StringResources.broadcast_delete_confirm_message, count),
            onConfirm = {
                viewModel.deleteSelectedItems(adapter.getSelectedItems())
            },
            isDestructive = true
        )
    }

    /**
     * Update delete button state based on adapter selection count.
     */
    internal fun updateDeleteButtonState() {
        // Outside edit mode the button is hidden, so its label and state are left alone.
        if (!viewModel.isEditMode.value) return

        val count = adapter.getSelectedCount()
        bindings?.btnDelete?.let { button ->
            button.setText(if (count > 0) {
                getString(StringResources.delete_count, count)
            } else {
                getString(StringResources.delete)
            })
            button.isEnabled = count > 0
        }
    }

    private fun observeViewModel() {
        // Each flow gets its own coroutine because collecting never returns; repeatOnLifecycle
        // stops collection when the view drops below STARTED and restarts it on return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest { state ->
                    handleUiState(state)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.displayList.collectLatest { items ->
                    // Jump to the latest item when the list is first filled
                    val shouldScroll = adapter.itemCount == 0 && items.isNotEmpty()
                    adapter.submitList(
                        items,
                        ScrollToBottomTask(
                            shouldScroll = shouldScroll,
                            fragment = this@BroadcastAssistantFragment,
                            list = items
                        )
                    )
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Uses collect rather than collectLatest so every scroll event is handled; with an
                // empty adapter lastPosition is -1 and nothing scrolls.
                viewModel.scrollToBottomEvent.collect {
                    val lastPosition = adapter.itemCount - 1
                    if (lastPosition >= 0) {
                        bindings?.rvBroadcastList?.smoothScrollToPosition(lastPosition)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Unlike the other collectors, this one is not wrapped in repeatOnLifecycle here.
            ErrorResultStarted(this@BroadcastAssistantFragment, viewModel.gateInvalidEvent, this@BroadcastAssistantFragment)()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.isEditMode.collectLatest { isEditMode ->
                    handleEditModeChanged(isEditMode)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every delete result is handled in order, producing one snackbar each.
                viewModel.deleteEvent.collect { result ->
                    handleDeleteResult(result)
                }
            }
        }
    }

    internal fun handleUiState(state: BroadcastState) {
        // Idle, Completed and Deleting leave the views as they are. Cancelled hides both hint and
        // list, Paused shows only the list, Sending shows only the empty hint, and Failed keeps
        // visibility and shows an error snackbar.
        when (state) {
            is BroadcastState.Idle, is BroadcastState.Completed, is BroadcastState.Deleting -> Unit
            is BroadcastState.Cancelled -> {
                bindings?.tvEmptyHint?.visibility = View.GONE
                bindings?.rvBroadcastList?.visibility = View.GONE
            }
            is BroadcastState.Paused -> {
                bindings?.tvEmptyHint?.visibility = View.GONE
                bindings?.rvBroadcastList?.visibility = View.VISIBLE
            }
            is BroadcastState.Sending -> {
                bindings?.tvEmptyHint?.visibility = View.VISIBLE
                bindings?.rvBroadcastList?.visibility = View.GONE
            }
            is BroadcastState.Failed -> {
                SnackbarToaster.show(
                    requireContext(),
                    errCodeMapper.resolve(requireContext(), state.errCode, state.message, state.source),
                    SnackType.ERROR
                )
            }
        }
    }

    internal fun handleEditModeChanged(isEditMode: Boolean) {
        // Switching the adapter's selection mode and the right-button label keeps both in step
        // with the view model flag.
        adapter.setSelectionMode(isEditMode)
        bindings?.viewTitleBar?.setRightText(
            getString(if (isEditMode) StringResources.cancel else StringResources.edit)
        )

        if (isEditMode) {
            // INVISIBLE rather than GONE keeps the create button's layout space while the delete
            // button is shown.
            bindings?.btnCreate?.visibility = View.INVISIBLE
            bindings?.btnDelete?.let { deleteButton ->
                deleteButton.visibility = View.VISIBLE
                // Resets the label, since updateDeleteButtonState may have left a count in it from
                // an earlier edit session.
                deleteButton.setText(StringResources.delete)
                deleteButton.isEnabled = false
            }
        } else {
            bindings?.btnCreate?.visibility = View.VISIBLE
            bindings?.btnDelete?.visibility = View.GONE
            // Clearing the selection on exit makes the next edit session start with nothing
            // checked.
            adapter.clearSelection()
        }
    }

    internal fun handleDeleteResult(result: DeleteResult) {
        when (result) {
            is DeleteResult.Success -> {
                SnackbarToaster.show(
                    requireContext(),
                    getString(StringResources.broadcast_delete_success, result.deletedCount),
                    SnackType.SUCCESS
                )
            }
            is DeleteResult.Error -> {
                SnackbarToaster.show(
                    requireContext(),
                    errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source),
                    SnackType.ERROR
                )
            }
        }
    }

    /**
     * Runnable that scrolls RecyclerView to the last position when [shouldScroll] is true.
     */
    class ScrollToBottomTask(
        private val shouldScroll: Boolean,
        private val fragment: BroadcastAssistantFragment,
        private val list: List<BroadcastListItem>
    ) : Runnable {
        override fun run() {
            if (shouldScroll) {
                // Uses the list captured at submit time; shouldScroll is only true for a non-empty
                // list, so lastIndex is never -1 here.
                fragment.bindings?.rvBroadcastList?.scrollToPosition(list.lastIndex)
            }
        }
    }

}
