/*
 * Shows a keyword search over the messages of one chat session or group, and lets the user open a
 * result in the chat screen. onViewCreated sets up keyboard handling, the input field, the adapter
 * and the observers, and only then passes the session and group ids to SearchChatHistoryViewModel.
 * Typed text goes to the view model. Its searchResults flow returns DataResult states that switch
 * between the result list, the empty-state panel and error toasts. A separate isLoading flow
 * drives the progress bar. Two view model flags can close the screen: removal of the private
 * conversation and message search being disabled.
 */
package com.meldatra.ui.search.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSearchChatHistoryBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class SearchChatHistoryFragment : BaseFragment<FragmentSearchChatHistoryBinding>() {

    private val viewModel: SearchChatHistoryViewModel by viewModel()
    private val args: SearchChatHistoryFragmentArgs by navArgs()
    /**
     * Assigned in setupRecyclerView. That call runs before setupObservers, so the results
     * collector can always call submitList on it.
     */
    private lateinit var searchAdapter: SearchChatMessageAdapter

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentSearchChatHistoryBinding {
        return FragmentSearchChatHistoryBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup keyboard state preservation
        setupKeyboardStatePreservation(
            showKeyboard = { bindings?.etSearchKeyword?.requestEditFocusAndShowKeyboard() },
            hideKeyboard = { 
                bindings?.etSearchKeyword?.hideKeyboard()
                bindings?.etSearchKeyword?.clearEditFocus()
            }
        )

        setupUI()
        setupRecyclerView()
        setupObservers()
        // Runs after the observers are launched, so the states the search parameters produce have
        // collectors waiting for them.
        setupSearchParams()
    }

    private fun setupUI() {
        bindings?.apply {
            // Setup title bar back button
            viewTitleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            // Setup search input
            etSearchKeyword.setOnTextChangedListener { text ->
                viewModel.updateSearchKeyword(text.toString())
                // A cleared or blank field shows the empty panel at once, with no message text,
                // without waiting for the view model.
                if (text.isNullOrBlank()){
                    updateUIState(emptyList())
                }
            }

            // Setup search action
            etSearchKeyword.imeOptions = EditorInfo.IME_ACTION_SEARCH
            // The search key sends the current text again, even if it has not changed since the
            // last edit.
            etSearchKeyword.setOnEditorActionListener { _, _ ->
                viewModel.updateSearchKeyword(etSearchKeyword.getText())
                true
            }
        }
    }

    private fun setupRecyclerView() {
        searchAdapter = SearchChatMessageAdapter { searchItem ->
           onSearchItemClick(searchItem)
        }

        bindings?.rvSearchResults?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = searchAdapter
        }
    }

    private fun onSearchItemClick(searchItem: SearchChatMessageItem) {
        findNavController().navigateSafely(
            SearchChatHistoryFragmentDirections.actionSearchChatHistoryFragmentToBaseChatFragment(
                searchItem.chatSessionId, searchItem.groupId, searchItem.messageId
            )
        )
    }

    private fun setupObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns.
            // Navigation from this flag is therefore never attempted while the view is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.privateConversationRemoved.collect { removed ->
                    if (removed) {
                        // Returns to newsFragment and keeps it on the stack (inclusive is false).
                        // Every screen above it, this one included, is removed.
                        findNavController().popBackStack(
                            ResourceIds.newsFragment,
                            inclusive = false,
                        )
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messageSearchAllowed.collect { allowed ->
                    if (!allowed) {
                        // Any false value closes the screen, including a value that arrives while
                        // the screen is opening.
                        leaveIfMessageSearchDisabled()
                    }
                }
            }
        }
        // Observe search results
        viewLifecycleOwner.lifecycleScope.launch {
            // This collector is not wrapped in repeatOnLifecycle. It keeps collecting until the
            // view is destroyed, also while stopped.
            viewModel.searchResults.collect { state ->
                when (state) {
                    is DataResult.SuccessResult<*> -> {
                        // Success data is cast to the item list. The adapter and the visibility
                        // state always receive the same list.
                        val results = state.data as List<SearchChatMessageItem>
                        searchAdapter.submitList(results)
                        updateUIState(results)
                    }
                    is DataResult.ErrorResult -> {
                        // An error may carry results; null data becomes an empty list. The list
                        // stays visible only when items exist, and the empty panel is hidden, so
                        // the toast is the only error feedback.
                        val results = state.data as List<SearchChatMessageItem>? ?: emptyList()
                        searchAdapter.submitList(results)
                        bindings?.rvSearchResults?.isVisible = results.isNotEmpty()
                        bindings?.llEmptyState?.isVisible = false
                        // A uiError is preferred. Without one, the message is built from errCode,
                        // message and source.
                        val errorMessage = state.uiError?.let { uiError ->
                            errCodeMapper.resolveError(requireContext(), uiError)
                        } ?: errCodeMapper.resolve(
                            requireContext(),
                            state.errCode,
                            state.message,
                            state.source
                        )
                        SnackbarToaster.showToast(
                            requireContext(),
                            errorMessage,
                            SnackType.ERROR
                        )
                    }
                    is DataResult.Loading -> {
                        // Old results are cleared while a search runs. The empty panel then shows
                        // the no-result text if the keyword is not blank.
                        searchAdapter.submitList(emptyList())
                        updateUIState(emptyList())
                    }
                    is DataResult.Idle -> {
                        // Idle hides both the list and the empty panel, leaving a blank area.
                        bindings?.rvSearchResults?.isVisible = false
                        bindings?.llEmptyState?.isVisible = false
                    }
                }
            }
        }

        // Observe loading state
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isLoading.collect { isLoading ->
                bindings?.pbLoading?.isVisible = isLoading
            }
        }
    }

    private fun setupSearchParams() {
        viewModel.setupSearchParams(args.chatSessionId, args.groupId)
    }

    private fun updateUIState(results: List<SearchChatMessageItem>) {
        Timber.d("updateUIState: results:${results.size}")
        bindings?.apply {
            if (results.isEmpty()) {
                rvSearchResults.isVisible = false
                llEmptyState.isVisible = true
                // For example, a keyword of only spaces gives an empty message, while "hello" with
                // zero results shows the search_no_result string.
                tvEmptyMessage.text = if (etSearchKeyword.getText().isBlank()) "" else getString(
                    StringResources.search_no_result
                )

            } else {
                rvSearchResults.isVisible = true
                llEmptyState.isVisible = false
                // Once results exist, the keyboard is hidden and the field loses focus, so the
                // list is no longer covered.
                etSearchKeyword.hideKeyboard()
                etSearchKeyword.clearEditFocus()
            }
        }
    }

    /**
     * The screen is popped only while it is still the current destination. If another navigation,
     * such as the conversation-removed pop, has already left it, a second pop could close an
     * unrelated screen.
     */
    private fun leaveIfMessageSearchDisabled() {
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        if (currentDestination?.id == ResourceIds.searchChatHistoryFragment) {
            navController.popBackStack()
        }
    }
}
