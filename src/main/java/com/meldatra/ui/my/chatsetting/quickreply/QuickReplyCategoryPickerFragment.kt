/*
 * Lets the user pick a category for the quick reply draft held by the shared view model, with a
 * first row meaning no category. The selection starts from saved instance state or the draft's
 * categoryId and changes only locally when a row is tapped. It is written back through
 * updateCategory only when the primary button is tapped, after which the page pops itself. Each
 * state emission redraws the list and drops a selection whose category no longer exists. If no
 * draft exists when the view is created, the page pops immediately.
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
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentQuickReplyListPageBinding
import kotlinx.coroutines.launch

class QuickReplyCategoryPickerFragment : QuickReplyFlowFragment<FragmentQuickReplyListPageBinding>() {
    /**
     * The id chosen on this page; null is a real choice meaning uncategorized, not an unset value.
     */
    private var selectedId: String? = null

    private lateinit var adapter: CategoryAdapter

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentQuickReplyListPageBinding {
        return FragmentQuickReplyListPageBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SELECTED, selectedId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val draft = viewModel.draft.value
        // With no draft there is nothing to edit, so setup is skipped. Returning here also keeps
        // the state collector from starting, so render never runs against the uninitialized
        // adapter.
        if (draft == null) {
            findNavController().popBackStack()
            return
        }
        // A saved null selection (uncategorized) must survive restoration.
        selectedId = if (savedInstanceState != null && savedInstanceState.containsKey(KEY_SELECTED)) {
            savedInstanceState.getString(KEY_SELECTED)
        } else {
            draft.categoryId
        }
        binding.titleBar.setTitle(StringResources.quick_reply_select_category)
        binding.titleBar.setOnBackClickListener { requestBack() }
        binding.btnPrimary.setText(StringResources.quick_reply_done)
        // A tap changes only the local selection and redraws. Nothing reaches the view model until
        // the primary button is tapped.
        adapter = CategoryAdapter(selectable = true) { row ->
            selectedId = row.id
            render()
        }
        binding.rvList.layoutManager = LinearLayoutManager(requireContext())
        binding.rvList.adapter = adapter
        binding.btnPrimary.setOnButtonClickListener {
            viewModel.updateCategory(selectedId)
            findNavController().popBackStack()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and stops when it is stopped,
            // so render runs on the latest state after the user returns to the page.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { render() }
            }
        }
    }

    private fun render() {
        val snapshot = viewModel.state.value.snapshot
        val categories = snapshot?.categories.orEmpty()
        // The selection is cleared only once a snapshot exists, so an empty list before loading
        // cannot wipe a preselected id. For example, if selectedId is "c7" and the loaded
        // categories lack "c7", it becomes null and the uncategorized row is selected.
        if (snapshot != null && selectedId != null && categories.none { it.id == selectedId }) selectedId = null
        // The null-id row always comes first, so "uncategorized" is offered even when the category
        // list is empty.
        val rows = listOf(QuickReplyCategoryRow(null, getString(StringResources.quick_reply_uncategorized))) +
            categories.map { QuickReplyCategoryRow(it.id, it.name) }
        adapter.setRows(rows, selectedId)
    }

    private companion object {
        const val KEY_SELECTED = "selected_category_id"
    }
}
