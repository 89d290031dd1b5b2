/*
 * Runs a combined search screen for contacts, groups and chat messages, and shows search history
 * while the query is blank. The search button, history clicks and the clear actions send queries
 * to SearchAllViewModel. Its searchState, currentTab, searchHistory and searchQuery flows are
 * collected and drawn into four result lists, a tab row, a progress bar and an empty message. The
 * fragment keeps two pieces of state of its own: currentSearchKeyword, which is fixed into each
 * result adapter when it is built, and currentTabOrder, which maps tab positions back to SearchTab
 * values. Result clicks either open a chat directly, go through OtherUserInfoViewModel's
 * navigation flow, or open a detail screen that is fed through SearchChatMessageManager.
 */
package com.meldatra.ui.search.all

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.meldatra.core.entity.kotlin.SearchAllResult
import com.meldatra.core.entity.kotlin.SearchHistory
import com.meldatra.core.entity.kotlin.SearchResultType
import com.meldatra.core.entity.kotlin.SearchState
import com.meldatra.core.entity.kotlin.SearchTab
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSearchAllBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.UiError
import com.meldatra.ui.user.OtherUserInfoViewModel
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import searchhistory.SearchHistoryAdapter
import timber.log.Timber

class SearchAllFragment : BaseFragment<FragmentSearchAllBinding>() {

    /**
     * The attachToRoot argument is ignored and false is always passed, so the inflated root is
     * returned unattached to container.
     */
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentSearchAllBinding = FragmentSearchAllBinding.inflate(inflater, container, false)

    private val viewModel: SearchAllViewModel by viewModel()
    private val otherUserInfoViewModel: OtherUserInfoViewModel by viewModel()
    /**
     * Holds the data for the multi-message detail screen, because the navigation action to that
     * screen carries no arguments.
     */
    private val searchResultDataManager: SearchChatMessageManager by inject()

    private lateinit var allResultsAdapter: SearchAllAdapter
    private lateinit var contactsAdapter: SearchAllAdapter
    private lateinit var groupsAdapter: SearchAllAdapter
    private lateinit var chatMessagesAdapter: SearchAllAdapter
    lateinit var searchHistoryAdapter: SearchHistoryAdapter
    /**
     * Each SearchAllAdapter receives this value in its constructor, so changing it has no effect
     * on existing adapters until updateAdaptersWithNewKeyword builds new ones.
     */
    var currentSearchKeyword: String = ""
    /**
     * Maps TabLayout positions to SearchTab values, because the tab row omits categories that have
     * no results. It is rebuilt in renderTabs and read in onTabSelected.
     */
    private var currentTabOrder: List<SearchTab> = listOf(SearchTab.ALL)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Setup keyboard state preservation
        setupKeyboardStatePreservation(
            showKeyboard = {
                bindings?.searchBar?.requestFocusAndShowKeyboard()
            },
            hideKeyboard = {
                bindings?.searchBar?.hideKeyboard()
                bindings?.searchBar?.clearSearchFocus()
            }
        )
        
        // The order matters: the adapters are created in setupRecyclerViews before setupObservers
        // starts collecting, because the collectors call submitList on these lateinit fields.
        setupUI()
        setupRecyclerViews()
        setupObservers()
        setupListeners()
    }

    private fun setupUI() {
        bindings?.apply {
            ivBack.setOnClickListener {
                findNavController().popBackStack()
            }
            tvSearch.setOnClickListener {
                val text = searchBar.getSearchText()
                // A blank or whitespace-only entry is ignored. Typing alone never starts a search;
                // only this button or a history item sets a non-blank query.
                if (!text.isBlank()) {
                    searchBar.hideKeyboard()
                    searchBar.clearSearchFocus()
                    viewModel.setSearchQuery(text)
                }
            }
            searchBar.setSearchHint(getString(StringResources.search_contact_group_chat))
            tvClearAll.setOnClickListener {
                viewModel.clearAllSearchHistory()
            }
        }
    }

    private fun setupRecyclerViews() {
        allResultsAdapter =
            SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)
        contactsAdapter =
            SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)
        groupsAdapter = SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)
        chatMessagesAdapter =
            SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)
        searchHistoryAdapter = SearchHistoryAdapter(
            onItemClick = { history ->
                bindings?.searchBar?.setSearchText(history.keyword)
                viewModel.onSearchHistoryClick(history)
            },
            onDeleteClick = { history ->
                viewModel.deleteSearchHistory(history)
            }
        )

        bindings?.apply {
            rvAllResults.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = allResultsAdapter
            }
            rvContacts.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = contactsAdapter
            }
            rvGroups.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = groupsAdapter
            }
            rvChatMessages.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = chatMessagesAdapter
            }
            rvSearchHistory.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = searchHistoryAdapter
            }
        }
    }

    private fun handleSearchResultClick(result: SearchAllResult) {
        // Headers are rows inside the lists and cannot be clicked through. The else branch below
        // also swallows any other type.
        if (result.type == SearchResultType.HEADER) return
        when (result.type) {
            SearchResultType.CONTACT -> {
                // No navigation happens here. The view model resolves the chat and emits on
                // navigateToChatState, which the collector in setupObservers turns into the
                // navigation call.
                otherUserInfoViewModel.navigateToChat(result.id)
            }
            SearchResultType.GROUP -> {
                // Navigate trực tiếp đến chat screen của nhóm này
                result.groupId?.let { groupId ->
                    findNavController().navigateSafely(
                        SearchAllFragmentDirections.actionSearchAllFragmentToBaseChatFragment(
                            sessionId = 0L,
                            groupId = groupId,
                            targetMsgId = 0L
                        )
                    )
                }
            }

            SearchResultType.CHAT_MESSAGE -> {
                // Nếu chỉ 1 record -> navigate lên chat tại record đó
                if (result.messageCount == 1) {
                    // messageCount can be 1 while messages is empty. In that case targetMsgId falls
                    // back to 0L and the chat opens without a target message.
                    val firstMessage = result.messages.firstOrNull()
                    findNavController().navigateSafely(
                        SearchAllFragmentDirections.actionSearchAllFragmentToBaseChatFragment(
                            sessionId = result.chatSessionId ?: 0L,
                            groupId = result.groupId ?: 0L,
                            targetMsgId = firstMessage?.id ?: 0L
                        )
                    )
                } else {
                    // Nếu nhiều record -> hiển thị màn hình chi tiết
                    searchResultDataManager.startSearch(
                        sessionName = result.title,
                        searchKeyword = currentSearchKeyword,
                        chatSessionId = result.chatSessionId ?: 0L,
                        groupId = result.groupId ?: 0L,
                        messages = result.messages,
                        conversationID = result.conversationID
                    )
                    findNavController().navigateSafely(
                        SearchAllFragmentDirections.actionSearchAllFragmentToSearchChatMessagesResultFragment()
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Any list submitted to the old adapters is not carried over. The caller in setupObservers
     * runs updateUI right afterwards, which submits the current state's lists to the new adapters.
     */
    fun updateAdaptersWithNewKeyword() {
        // Recreate adapters with new keyword
        allResultsAdapter = SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)
        contactsAdapter = SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)
        groupsAdapter = SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)
        chatMessagesAdapter =
            SearchAllAdapter({ handleSearchResultClick(it) }, currentSearchKeyword)

        // Update adapters in RecyclerViews
        bindings?.apply {
            rvAllResults.adapter = allResultsAdapter
            rvContacts.adapter = contactsAdapter
            rvGroups.adapter = groupsAdapter
            rvChatMessages.adapter = chatMessagesAdapter
        }
    }

    private fun setupObservers() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.searchState.collect { state ->
                // Cập nhật keyword trước khi update adapters
                if (currentSearchKeyword != state.keyword) {
                    currentSearchKeyword = state.keyword
                    updateAdaptersWithNewKeyword()
                }
                updateUI(state)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.currentTab.collect { tab ->
                updateTabVisibility(tab)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.searchHistory.collect { historyList ->
                searchHistoryAdapter.submitList(historyList)
                bindings?.tvClearAll?.visibility = if (historyList.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.searchQuery.collect { query ->
                updateSearchHistoryVisibility(viewModel.searchHistory.value, query)
            }
        }

        // Observe navigation state from OtherUserInfoViewModel
        val navigateToChatState = otherUserInfoViewModel.navigateToChatState
        viewLifecycleOwner.lifecycleScope.launch {
            // Unlike the other collectors, this one runs only while the view is at least STARTED,
            // so navigation is not attempted while the fragment is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                navigateToChatState.collect { (chatSessionId, groupId) ->
                    findNavController().navigateSafely(
                        SearchAllFragmentDirections.actionSearchAllFragmentToBaseChatFragment(
                            sessionId = chatSessionId,
                            groupId = groupId,
                            targetMsgId = 0L
                        )
                    )
                }
            }
        }
    }

    private fun renderTabs(tabData: List<Pair<SearchTab, Int>>) {
        val tabLayout = bindings?.tabLayout ?: return
        // The current tab is read before removeAllTabs and addTab, because those calls fire
        // onTabSelected, which can overwrite the view model's current tab using the old
        // currentTabOrder.
        val currentTab = viewModel.currentTab.value
        tabLayout.removeAllTabs()
        tabData.forEach { (_, labelRes) ->
            tabLayout.addTab(tabLayout.newTab().setText(getString(labelRes)))
        }
        currentTabOrder = tabData.map { it.first }
        // Example: tabs [ALL, CONTACTS, CHAT] with current tab GROUPS gives indexOf -1, which
        // falls back to 0 (ALL). With current tab CHAT the index is 2 and CHAT stays selected.
        val targetIndex = currentTabOrder.indexOf(currentTab).takeIf { it >= 0 } ?: 0
        // Clamps the index to the tab count. When there are no tabs the bound becomes 0, and
        // getOrNull and getTabAt then return null, so nothing is selected.
        val safeIndex = targetIndex.coerceIn(0, (tabLayout.tabCount - 1).coerceAtLeast(0))
        currentTabOrder.getOrNull(safeIndex)?.let { viewModel.setCurrentTab(it) }
        tabLayout.getTabAt(safeIndex)?.select()
    }

    /**
     * Visibility depends on pbLoading as it stands at call time. While loading, every list stays
     * hidden, and the active list appears only on a later call after the progress bar is hidden.
     */
    fun updateTabVisibility(currentTab: SearchTab) {
        bindings?.apply {
            val isLoading = pbLoading.visibility == View.VISIBLE
            rvAllResults.visibility = View.GONE
            rvContacts.visibility = View.GONE
            rvGroups.visibility = View.GONE
            rvChatMessages.visibility = View.GONE
            if (!isLoading) {
                when (currentTab) {
                    SearchTab.ALL -> {
                        rvAllResults.visibility = View.VISIBLE
                    }

                    SearchTab.CONTACTS -> {
                        rvContacts.visibility = View.VISIBLE
                    }

                    SearchTab.GROUPS -> {
                        rvGroups.visibility = View.VISIBLE
                    }

                    SearchTab.CHAT -> {
                        rvChatMessages.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    fun updateSearchHistoryVisibility(historyList: List<SearchHistory>, searchQuery: String = "") {
        Timber.d("updateSearchHistoryVisibility: searchQuery:$searchQuery, historyList:${historyList.size}")
        // A blank query means history mode. Example: the query "  " shows the history panel, hides
        // the tab row and hides all four lists, whatever the current tab is.
        val shouldShowHistory = searchQuery.isBlank()
        bindings?.apply {
            clSearchHistory.visibility = if (shouldShowHistory) View.VISIBLE else View.GONE
            if (shouldShowHistory) {
                tabLayout.visibility = View.GONE
            }
            // Outside history mode, exactly one list, the one matching the current tab, is shown,
            // and only once loading has finished.
            val shouldShowResults = searchQuery.isNotBlank() && pbLoading.visibility != View.VISIBLE
            rvAllResults.visibility = if (shouldShowResults && viewModel.currentTab.value == SearchTab.ALL) View.VISIBLE else View.GONE
            rvContacts.visibility = if (shouldShowResults && viewModel.currentTab.value == SearchTab.CONTACTS) View.VISIBLE else View.GONE
            rvGroups.visibility = if (shouldShowResults && viewModel.currentTab.value == SearchTab.GROUPS) View.VISIBLE else View.GONE
            rvChatMessages.visibility = if (shouldShowResults && viewModel.currentTab.value == SearchTab.CHAT) View.VISIBLE else View.GONE
        }
    }

    fun updateUI(state: SearchState) {
        bindings?.apply {
            // The progress bar is updated first because the visibility checks later in this method
            // and in updateTabVisibility read it.
            pbLoading.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            tvEmpty.visibility =
                if (state.isEmpty && !state.isLoading && state.keyword.isNotBlank() && state.error == null) View.VISIBLE else View.GONE
            val hasResults =
                state.allResults.isNotEmpty() || state.contactResults.isNotEmpty() ||
                state.groupResults.isNotEmpty() || state.chatResults.isNotEmpty()
            // Tabs appear only after loading finishes and when at least one category has results.
            val shouldShowTabs = !state.isLoading && hasResults
            tabLayout.visibility = if (shouldShowTabs) View.VISIBLE else View.GONE

            // The keyboard is dismissed in two cases: when results are shown, or when the empty
            // message is visible. While loading or with a blank keyword it is left as it is.
            if(state.isLoading || !hasResults || state.keyword.isBlank()) {
                if(tvEmpty.visibility == View.VISIBLE) {
                    // Hide keyboard when no data is shown
                    searchBar.hideKeyboard()
                    searchBar.clearSearchFocus()
                }
            } else {
                // Hide keyboard when data is shown
                searchBar.hideKeyboard()
                searchBar.clearSearchFocus()
            }

            if (shouldShowTabs) {
                val tabs = buildList {
                    // ALL is always the first tab. The other tabs are added only for categories
                    // that have results, which is why tab positions cannot be mapped to SearchTab
                    // directly.
                    add(SearchTab.ALL to StringResources.all)
                    if (state.contactResults.isNotEmpty()) {
                        add(SearchTab.CONTACTS to StringResources.contact)
                    }
                    if (state.groupResults.isNotEmpty()) {
                        add(SearchTab.GROUPS to StringResources.group)
                    }
                    if (state.chatResults.isNotEmpty()) {
                        add(SearchTab.CHAT to StringResources.chat)
                    }
                }
                renderTabs(tabs)
            }
            // The error is turned into a readable message through errCodeMapper using its code,
            // message, source and retry delay, then logged and shown as an error snackbar.
            state.error?.let { searchError ->
                val errMsg = errCodeMapper.resolveError(
                    requireContext(),
                    UiError(
                        errCode = searchError.errCode,
                        errMsg = searchError.message,
                        source = searchError.source,
                        retryAfterSeconds = searchError.retryAfterSeconds
                    )
                )
                Timber.e("Search error: $errMsg")
                SnackbarToaster.showToast(requireContext(), errMsg, SnackType.ERROR)
            }
            // The lists are submitted on every emission, even when hidden, so switching tabs later
            // shows data that is already loaded.
            allResultsAdapter.submitList(state.allResults)
            contactsAdapter.submitList(state.contactResults)
            groupsAdapter.submitList(state.groupResults)
            chatMessagesAdapter.submitList(state.chatResults)
        }
    }

    private fun setupListeners() {
        bindings?.apply {
            // Reset the query when the search text becomes blank
            searchBar.setOnSearchTextChangedListener { text ->
                when {
                    // Only the blank case is handled. Non-blank typing changes no state until the
                    // search button or a history item is used.
                    text.isBlank() -> {
                        viewModel.setSearchQuery("")
                    }
                }
            }

            // Handle clear button click
            searchBar.setOnClearClickListener {
                // Resetting the query to an empty string returns the screen to history mode
                // through the searchQuery collector.
                viewModel.setSearchQuery("")
            }

            // Handle tab selection
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        // Positions outside currentTabOrder are ignored. This can happen during
                        // renderTabs, when tabs are added before currentTabOrder is updated.
                        currentTabOrder.getOrNull(it.position)?.let { selectedTab -> 
                            viewModel.setCurrentTab(selectedTab) 
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

        }
    }
}
