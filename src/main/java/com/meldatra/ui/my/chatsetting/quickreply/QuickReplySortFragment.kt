/*
 * Shows a drag-sortable list of either the quick-reply categories or the items of one tab, chosen
 * by the mode argument, and saves the final order through the view model. While the view is
 * started it collects the view model's state. It rebuilds the list only when the snapshot revision
 * changes, merging the new ids with the order already on screen. Done sends the adapter's current
 * id order. An OrderSaved or Leave event, or a tab change in items mode, pops the page once.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import chat.support.IdOrdering
import chat.support.QuickReplyTab
import chat.support.itemsForTab
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentQuickReplyListPageBinding
import kotlinx.coroutines.launch

/**
 * Drag-sort page for categories or the items of a single tab.
 */
class QuickReplySortFragment : QuickReplyFlowFragment<FragmentQuickReplyListPageBinding>() {

    private val args: QuickReplySortFragmentArgs by navArgs()
    private lateinit var adapter: QuickReplySortAdapter
    /**
     * Revision of the snapshot last pushed to the adapter; null makes the next snapshot always
     * display.
     */
    private var shownRevision: Long? = null
    /** Tab pinned on the first state seen in items mode. */
    private var sortedTab: QuickReplyTab? = null
    /**
     * Guard for leaveOnce, so popBackStack runs at most once even when a tab change and a flow
     * event both trigger it.
     */
    private var leaving = false

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean,
    ) = FragmentQuickReplyListPageBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val isItems = args.mode == MODE_ITEMS
        binding.titleBar.setTitle(
            if (isItems) R.string.quick_reply_sort_items_title
            else R.string.quick_reply_category_sort_title
        )
        binding.titleBar.setOnBackClickListener { requestBack() }
        binding.tvHint.visibility = View.VISIBLE
        binding.tvHint.setText(R.string.quick_reply_sort_hint)
        binding.rvList.setPadding(
            binding.rvList.paddingLeft,
            resources.getDimensionPixelSize(R.dimen.quick_reply_sort_list_top),
            binding.rvList.paddingRight,
            binding.rvList.paddingBottom,
        )
        binding.btnPrimary.setText(R.string.quick_reply_done)

        // Declared lateinit before the adapter so the adapter's drag lambda can reach a helper
        // that is built afterwards from that same adapter.
        lateinit var touchHelper: ItemTouchHelper
        adapter = QuickReplySortAdapter(
            onStartDrag = { holder -> touchHelper.startDrag(holder) },
        )
        touchHelper = ItemTouchHelper(QuickReplySortAdapter.SortItemTouchCallback(adapter))
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.adapter = adapter
        touchHelper.attachToRecyclerView(binding.rvList)
        binding.btnPrimary.setOnButtonClickListener { save() }

        // These fields live on the fragment instance, not the view, so a recreated view must reset
        // them to redisplay the current snapshot with its fresh adapter.
        shownRevision = null
        sortedTab = null
        leaving = false
        val flow = viewModel.state
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect { state ->
                    binding.btnPrimary.setLoadingState(state.busy, true)
                    val snap = state.snapshot ?: return@collect
                    if (isItems) {
                        // The first tab seen is pinned; if it was tab A and a later state reports
                        // tab B, the page leaves instead of showing B's items.
                        val pinned = sortedTab ?: state.tab.also { sortedTab = it }
                        if (state.tab != pinned) {
                            leaveOnce() // tab changed → leave the page
                            return@collect
                        }
                    }
                    // An unchanged revision leaves the adapter, and the user's dragged order,
                    // untouched.
                    if (shownRevision == null || snap.revision != shownRevision) {
                        shownRevision = snap.revision
                        val pairs = if (isItems) {
                            snap.itemsForTab(state.tab).map {
                                it.id to it.resolveTitle(requireContext())
                            }
                        } else snap.categories.map { it.id to it.name }
                        val titleById = pairs.toMap()
                        // getValue below requires every id that mergeOrder returns to be among
                        // this snapshot's ids.
                        val ordered = IdOrdering.mergeOrder(
                            adapter.items.map { it.first }, pairs.map { it.first }
                        )
                        adapter.submitItems(ordered.map { it to titleById.getValue(it) })
                    }
                }
            }
        }
    }

    /**
     * Ids are sent in on-screen order; the mode argument picks which view model call stores them.
     */
    private fun save() {
        val order = adapter.items.map { it.first }
        if (args.mode == MODE_ITEMS) viewModel.saveItemOrder(order)
        else viewModel.saveCategoryOrder(order)
    }

    override fun onRetry() = save()

    /**
     * Returns true, marking the event handled, only for Leave and OrderSaved; every other event
     * returns false.
     */
    override fun onFlowEvent(event: QuickReplyResult2): Boolean {
        if (event != QuickReplyResult2.Leave && event != QuickReplyResult2.OrderSaved) return false
        leaveOnce()
        return true
    }

    private fun leaveOnce() {
        if (leaving) return
        leaving = true
        findNavController().popBackStack()
    }

    companion object {
        const val MODE_ITEMS = "items"
        const val MODE_CATEGORIES = "categories"
    }
}
