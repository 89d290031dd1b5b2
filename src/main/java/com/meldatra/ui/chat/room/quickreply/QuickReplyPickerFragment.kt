/*
 * Shows a chat room's quick replies in tabs and passes the user's picks to the parent fragment,
 * which implements QuickReplyListener. Each state the view model emits is collected while the view
 * is started and passed through render. Render rebuilds the tabs, toggles the progress, empty and
 * message views, and shows or dismisses a retry dialog. Tab selection goes back to the view model
 * through selectTab. Text items go straight to the host, while image and file items first open a
 * send-confirmation dialog.
 */
package com.meldatra.ui.chat.room.quickreply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplyType
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentQuickReplyPickerBinding
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyAdapter
import com.meldatra.ui.my.chatsetting.quickreply.QuickReplyDialogs
import com.meldatra.ui.my.chatsetting.quickreply.applyTabTypeface
import com.meldatra.ui.my.chatsetting.quickreply.bindTabTypeface
import com.meldatra.ui.my.chatsetting.quickreply.getEmptyTextResId
import com.meldatra.ui.my.chatsetting.quickreply.scrollToTab
import chat.support.QuickReplyTab
import chat.support.tabsFor
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Quick Reply picker: text replies are handed to the host directly, attachments are confirmed first.
 */
class QuickReplyPickerFragment : Fragment() {
    private var _binding: FragmentQuickReplyPickerBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private val viewModel: QuickReplyPickerViewModel by viewModel()
    private lateinit var adapter: QuickReplyAdapter
    /**
     * Tabs currently added to the TabLayout, so the strip is rebuilt only when the list changes.
     */
    private var renderedTabs: List<QuickReplyTab> = emptyList()
    private var loadFailedDialog: AlertDialog? = null
    private var sendConfirmDialog: AlertDialog? = null
    /**
     * Ensures the unavailable toast and close request run at most once. onPanelClosed also sets
     * it, so an unavailable state after closing does nothing.
     */
    private var unavailableHandled = false

    /**
     * Looked up on every access; when the parent is not a QuickReplyListener this is null and
     * callbacks are skipped.
     */
    private val host: QuickReplyListener?
        get() = parentFragment as? QuickReplyListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentQuickReplyPickerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Dialogs are dismissed while the binding still exists, so none outlive the view.
        closeDialogs()
        super.onDestroyView()
        _binding = null
        // Cleared so that renderTabs rebuilds the strip for the next view instead of treating the
        // old tabs as already shown.
        renderedTabs = emptyList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = QuickReplyAdapter(false, ::onItemClick)
        binding.rvQuickReply.layoutManager = LinearLayoutManager(requireContext())
        binding.rvQuickReply.adapter = adapter

        binding.ivQuickReplyClose.setOnClickListener {
            host?.closeQuickReplyPicker()
        }
        binding.tvQuickReplyEmptyAdd.setOnClickListener {
            host?.closeQuickReplyPicker()
            host?.onQuickReplyAdd()
        }

        binding.tabQuickReply.bindTabTypeface()
        binding.tabQuickReply.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // renderTabs tags each tab with its QuickReplyTab; a tab without that tag is
                // ignored.
                val selectedTab = tab.tag as? QuickReplyTab ?: return
                viewModel.selectTab(selectedTab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so render only runs while the
            // binding is set.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> render(state) }
            }
        }
    }

    fun onPanelClosed() {
        // Marks unavailability as already handled, so a later unavailable state does not toast or
        // close again.
        unavailableHandled = true
        closeDialogs()
    }

    private fun closeDialogs() {
        loadFailedDialog?.dismiss()
        loadFailedDialog = null
        sendConfirmDialog?.dismiss()
        sendConfirmDialog = null
    }

    private fun render(state: QuickReplyPickerState) {
        // An unavailable state skips all other rendering, even after the toast has already been
        // shown.
        if (state.unavailable) {
            if (!unavailableHandled) {
                unavailableHandled = true
                SnackbarToaster.showToast(
                    requireContext(),
                    getString(StringResources.quick_reply_unavailable),
                    SnackType.WARNING,
                )
                host?.closeQuickReplyPicker()
            }
            return
        }

        renderTabs(state)
        // The spinner appears only before the first snapshot; reloads keep the existing list on
        // screen.
        binding.pbQuickReply.isVisible = state.loading && state.snapshot == null
        renderLoadFailed(state.loadFailed)
        // The global empty view is hidden while the load-failure dialog applies.
        binding.llQuickReplyEmpty.isVisible = state.isEmpty && !state.loadFailed

        // The per-tab message is for a loaded, non-empty snapshot whose selected tab has no items,
        // such as a category with no replies while other tabs have some.
        val categoryEmptyMessage =
            if (
                !state.loadFailed &&
                !state.isEmpty &&
                !state.loading &&
                state.snapshot != null &&
                state.itemsForTab.isEmpty()
            ) {
                getString(getEmptyTextResId(state.tab))
            } else {
                null
            }
        binding.tvQuickReplyMessage.isVisible = categoryEmptyMessage != null
        binding.tvQuickReplyMessage.text = categoryEmptyMessage

        binding.rvQuickReply.isVisible = !state.loadFailed
        adapter.submitList(state.itemsForTab)
    }

    private fun renderLoadFailed(isFailed: Boolean) {
        if (!isFailed) {
            loadFailedDialog?.dismiss()
            loadFailedDialog = null
            return
        }
        // Re-rendering the same failed state does not stack a second dialog.
        if (loadFailedDialog?.isShowing == true) return
        // Not cancelable, so the user must choose retry, which calls load, or back, which closes
        // the picker.
        loadFailedDialog =
            QuickReplyDialogs
                .createConfirmDialogWithDefaults(
                    context = requireContext(),
                    title = getString(StringResources.quick_reply_load_failed_title),
                    message = getString(StringResources.quick_reply_load_failed_retry),
                    confirmText = getString(StringResources.quick_reply_retry),
                    cancelText = getString(StringResources.quick_reply_back),
                    onCancel = { host?.closeQuickReplyPicker() },
                    onConfirm = { viewModel.load() },
                ).apply { setCancelable(false) }
    }

    private fun renderTabs(state: QuickReplyPickerState) {
        // With no snapshot there are no tabs, and the strip is hidden further down.
        val tabs = state.snapshot?.tabsFor().orEmpty()
        val snapshot = state.snapshot
        // List equality, so an identical tab list emitted again leaves the existing tabs and their
        // selection untouched.
        if (tabs != renderedTabs) {
            renderedTabs = tabs
            binding.tabQuickReply.removeAllTabs()
            // Category labels come from the snapshot's category with the matching id; if none
            // matches, the label is empty.
            tabs.forEach { tab ->
                val label =
                    when (tab) {
                        QuickReplyTab.QuickReplyTabAll -> getString(StringResources.quick_reply_tab_all)
                        QuickReplyTab.QuickReplyTabUncategorized -> getString(StringResources.quick_reply_uncategorized)
                        is QuickReplyTab.QuickReplyTabCategory ->
                            snapshot?.categories?.firstOrNull { it.id == tab.id }?.name.orEmpty()
                    }
                // The tab is added unselected, and the selection is applied below from state.tab.
                binding.tabQuickReply.addTab(
                    binding.tabQuickReply.newTab().setText(label).setTag(tab),
                    false,
                )
            }
        }

        // indexOf returns -1 when state.tab is not among the tabs, so the current selection is
        // kept; for example, a tab at index 2 is scrolled to only if position 2 is not already
        // selected.
        val selectedIndex = tabs.indexOf(state.tab)
        if (selectedIndex >= 0 && binding.tabQuickReply.selectedTabPosition != selectedIndex) {
            binding.tabQuickReply.scrollToTab(selectedIndex)
        }
        binding.tabQuickReply.applyTabTypeface()
        binding.tabQuickReply.isVisible = tabs.isNotEmpty()
    }

    private fun onItemClick(item: QuickReplyItem) {
        // Clicks are ignored when there is no host to receive them.
        val quickReplyHost = host ?: return
        when (item.type) {
            QuickReplyType.TEXT -> quickReplyHost.onQuickReplyTextPicked(item.text)
            QuickReplyType.IMAGE, QuickReplyType.FILE -> {
                // Any previous confirmation is dismissed, so at most one is tracked and closed by
                // closeDialogs.
                sendConfirmDialog?.dismiss()
                sendConfirmDialog =
                    QuickReplyDialogs.createSendConfirmDialog(
                        context = requireContext(),
                        targetName = quickReplyHost.quickReplyTargetName(),
                        item = item,
                    ) {
                        // The confirm callback can run after the fragment is detached; in that
                        // case nothing is sent. Otherwise the picker is closed before the
                        // attachment is handed over.
                        if (isAdded) {
                            quickReplyHost.closeQuickReplyPicker()
                            quickReplyHost.onQuickReplyAttachmentConfirmed(item)
                        }
                    }
            }
        }
    }

    companion object {
        const val TAG = "QuickReplyPickerFragment"
    }
}
