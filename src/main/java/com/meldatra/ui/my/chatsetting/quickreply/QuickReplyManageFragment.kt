/*
 * Shows the quick-reply list and redraws it from the view model's state, which it collects while
 * the view is at least STARTED. Tabs are built from the loaded snapshot. Picking a tab only tells
 * the view model, and the next state then selects that tab and filters the items. Add, edit,
 * category and sort actions prepare the view model with startNew or startEdit where needed and
 * then navigate through SafeNavUtils. When opened from chat, the first loaded snapshot sends the
 * user once to the new-reply screen instead of showing the manage views.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentQuickReplyManageBinding
import com.meldatra.ui.utils.SafeNavUtils
import chat.support.QuickReplyTab
import chat.support.itemsForTab
import chat.support.tabsFor
import kotlinx.coroutines.launch

class QuickReplyManageFragment : QuickReplyFlowFragment<FragmentQuickReplyManageBinding>() {
    private val args: QuickReplyManageFragmentArgs by navArgs()
    private lateinit var adapter: QuickReplyAdapter
    /**
     * Holds the tab list last added to the TabLayout. render compares against it so the tabs are
     * rebuilt only when the list changes, and onDestroyView clears it so a new view builds them
     * again.
     */
    private var renderedTabs: List<QuickReplyTab> = emptyList()
    private var loadFailedDialog: AlertDialog? = null
    /**
     * Belongs to the fragment rather than the view, so repeated states on chat entry navigate to
     * the new-reply screen only once.
     */
    private var forwardedToNew: Boolean = false
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentQuickReplyManageBinding = FragmentQuickReplyManageBinding.inflate(inflater, container, attachToRoot)

    override fun onBack() = exitFlow()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 从聊天入口进入时，标题显示为新建回复
        if (args.fromChat) {
            binding.titleBar.setTitle(StringResources.quick_reply_add)
        }
        // The edit screen opens only when startEdit accepts the item id; if it returns false, the
        // click does nothing.
        adapter = QuickReplyAdapter(showArrow = true) { item ->
            if (viewModel.startEdit(item.id)) {
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    QuickReplyManageFragmentDirections.actionQuickReplyManageToEdit(),
                )
            }
        }
        binding.rvQuickReply.layoutManager = LinearLayoutManager(requireContext())
        binding.rvQuickReply.adapter = adapter
        binding.titleBar.setOnBackClickListener { requestBack() }
        binding.btnAdd.setOnButtonClickListener {
            // startNew runs before navigation, so the view model is prepared before the edit
            // destination opens.
            viewModel.startNew()
            SafeNavUtils.navigateSafely(
                findNavController(),
                QuickReplyManageFragmentDirections.actionQuickReplyManageToEdit(),
            )
        }
        binding.tvCategoryManage.setOnClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                QuickReplyManageFragmentDirections.actionQuickReplyManageToCategories(),
            )
        }
        binding.tvAdjustOrder.setOnClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                QuickReplyManageFragmentDirections.actionQuickReplyManageToSort("items"),
            )
        }
        binding.tabQuickReply.bindTabTypeface()
        binding.tabQuickReply.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // A tab without a QuickReplyTab tag is ignored. Filtering happens in render, when
                // the resulting state arrives.
                val selectedTab = tab.tag as? QuickReplyTab ?: return
                viewModel.selectTab(selectedTab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        val state = viewModel.state
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, so render is only driven
            // while the view is shown.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                state.collect { render(it) }
            }
        }
    }

    fun render(state: QuickReplyManageState) {
        val snapshot = state.snapshot
        // The spinner shows only while loading with no snapshot, so a reload keeps the existing
        // list on screen.
        binding.pbQuickReply.visibility = if (state.loading && snapshot == null) View.VISIBLE else View.GONE
        renderLoadFailed(state.loadFailed && snapshot == null)

        // 仅在已有数据且不是从聊天入口进入时显示管理区域
        val isManageMode = snapshot != null && !args.fromChat
        binding.tvUsedCount.visibility = if (isManageMode) View.VISIBLE else View.GONE
        binding.tabQuickReply.visibility = if (isManageMode) View.VISIBLE else View.GONE
        binding.llQuickReplyActions.visibility = if (isManageMode) View.VISIBLE else View.GONE
        binding.btnAdd.visibility = if (isManageMode) View.VISIBLE else View.GONE
        if (snapshot == null) return

        if (args.fromChat) {
            forwardToNewReply()
            return
        }

        val tabs = snapshot.tabsFor()
        // Tabs are added with selected set to false, so rebuilding them does not itself select a
        // tab.
        if (tabs != renderedTabs) {
            renderedTabs = tabs
            binding.tabQuickReply.removeAllTabs()
            tabs.forEach { tab ->
                binding.tabQuickReply.addTab(binding.tabQuickReply.newTab().setText(tabTitle(tab)).setTag(tab), false)
            }
        }
        // If state.tab is not in the list, the index is -1 and the tab position is left alone.
        val index = tabs.indexOf(state.tab)
        if (index >= 0 && binding.tabQuickReply.selectedTabPosition != index) {
            binding.tabQuickReply.scrollToTab(index)
        }
        binding.tabQuickReply.applyTabTypeface()
        val visibleItems = snapshot.itemsForTab(state.tab)
        adapter.submitList(visibleItems)
        // Checks every reply, not just the current tab. With 3 replies in total and 0 in this
        // category, the empty layout is hidden and the category message is shown.
        val isEmpty = snapshot.items.isEmpty()
        binding.llQuickReplyEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        // 有回复但当前分类下为空时显示提示
        binding.tvQuickReplyMessage.visibility =
            if (!isEmpty && visibleItems.isEmpty()) View.VISIBLE else View.GONE
        binding.tvQuickReplyMessage.text = getString(getEmptyTextResId(state.tab))
        binding.tvUsedCount.text = getString(
            StringResources.quick_reply_used_count,
            snapshot.count,
            snapshot.limit,
        )
        // The limit hint appears when canAdd is false. The add button is also disabled while the
        // state is busy.
        binding.tvLimitHint.visibility = if (!snapshot.canAdd) View.VISIBLE else View.GONE
        binding.tvLimitHint.text = getString(StringResources.quick_reply_limit_hint, snapshot.limit)
        binding.btnAdd.isEnabled = snapshot.canAdd && !state.busy
    }

    private fun tabTitle(tab: QuickReplyTab): String =
        when (tab) {
            QuickReplyTab.QuickReplyTabAll -> getString(StringResources.quick_reply_tab_all)
            QuickReplyTab.QuickReplyTabUncategorized -> getString(StringResources.quick_reply_uncategorized)
            is QuickReplyTab.QuickReplyTabCategory -> {
                // Category names are read from the current state value, and a category that is not
                // found gets an empty title.
                viewModel.state.value.snapshot
                    ?.categories
                    ?.find { it.id == tab.id }
                    ?.name
                    .orEmpty()
            }
        }

    private fun renderLoadFailed(failed: Boolean) {
        if (!failed) {
            loadFailedDialog?.dismiss()
            loadFailedDialog = null
            return
        }
        // Repeated failed states do not stack a second dialog while one is already showing.
        if (loadFailedDialog?.isShowing == true) return
        loadFailedDialog = QuickReplyDialogs.createConfirmDialogWithDefaults(
            context = requireContext(),
            title = getString(StringResources.quick_reply_load_failed_title),
            message = getString(StringResources.quick_reply_load_failed_retry),
            confirmText = getString(StringResources.quick_reply_retry),
            cancelText = getString(StringResources.quick_reply_back),
            onCancel = { exitFlow() },
            onConfirm = { viewModel.load() },
        ).apply { setCancelable(false) }
    }

    private fun forwardToNewReply() {
        // Guard for the one-time forward; the flag is set before navigating.
        if (forwardedToNew) return
        forwardedToNew = true
        viewModel.startNew()
        SafeNavUtils.navigateSafely(findNavController(), QuickReplyManageFragmentDirections.actionQuickReplyManageToNewFromChat())
    }

    override fun onDestroyView() {
        // The dialog is dismissed so it does not outlive the view whose context created it.
        loadFailedDialog?.dismiss()
        loadFailedDialog = null
        renderedTabs = emptyList()
        super.onDestroyView()
    }
}
