/*
 * Shows the message search results for one chat room and opens the chat at a tapped message. The
 * data comes from the injected SearchChatMessageManager. onViewCreated wires the back button and
 * builds the adapter before anything reads it, then loads the manager's filtered data. If data is
 * present it fills the title, the info line and the adapter keyword, and passes the data to the
 * view model's loadMessages; if not, it shows an error toast and pops. The view model's uiState
 * then drives the spinner, the list, the count and error toasts. Two other flows leave the screen
 * when the private conversation is removed or message search is turned off.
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
import com.meldatra.core.entity.kotlin.SearchResultDetail
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentSearchChatMessagesResultBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * 搜尋聊天室訊息結果 Fragment
 */
class SearchChatMessagesResultFragment : BaseFragment<FragmentSearchChatMessagesResultBinding>() {

    // region Properties

    private lateinit var messagesAdapter: SearchMessageAdapter
    /**
     * The view model is created through Koin and scoped to this fragment; the manager is also
     * supplied by Koin, and every read below calls filterReadableMessages again.
     */
    private val viewModel: SearchChatMessagesResultViewModel by viewModel()
    private val searchResultDataManager: SearchChatMessageManager by inject()

    // endregion

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentSearchChatMessagesResultBinding {
        // Passes false whatever attachToRoot says, so the returned root is never attached to
        // container here.
        return FragmentSearchChatMessagesResultBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: setupRecyclerView must run before initializeData and before any uiState
        // emission, because both use the lateinit messagesAdapter and would throw if it were still
        // unset.
        setupUI()
        setupRecyclerView()
        setupObservers()
        initializeData()
    }

    // region Setup

    private fun setupUI() {
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }
    }

    private fun setupRecyclerView() {
        // Each tapped row is routed to handleMessageClick, which both notifies the view model and
        // navigates.
        messagesAdapter =
            SearchMessageAdapter { message ->
                handleMessageClick(message)
            }
        bindings?.rvMessages?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = messagesAdapter
        }
    }

    // endregion

    // region Observers

    private fun setupObservers() {
        val uiManager = viewModel

        // 觀察 privateConversationRemoved 事件
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts when it
            // returns, so navigation is not attempted while the screen is stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A true value pops every destination above the news screen and keeps the news
                // screen itself, because inclusive is false.
                uiManager.privateConversationRemoved.collect { shouldNavigate ->
                    if (shouldNavigate) {
                        // 私人會話被移除時，退回到 News 列表頁
                        findNavController().popBackStack(ResourceIds.newsFragment, false)
                    }
                }
            }
        }

        // 觀察 messageSearchAllowed 設定 - 關閉時自動離開頁面
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiManager.messageSearchAllowed.collect { enabled ->
                    if (!enabled) {
                        // 訊息搜尋已關閉，自動退回上一頁
                        leaveIfMessageSearchDisabled()
                    }
                }
            }
        }

        // 觀察 UI 狀態
        viewLifecycleOwner.lifecycleScope.launch {
            // This collector is not wrapped in repeatOnLifecycle, so it keeps running while the
            // view is stopped and ends only when the view lifecycle scope is cancelled.
            viewModel.uiState.collect { uiState ->
                updateUI(uiState)
            }
        }
    }

    // endregion

    // region Data Initialization

    private fun initializeData() {
        // 從 SearchResultDataManager 取得搜尋資料
        val searchData = this.searchResultDataManager.filterReadableMessages()
        // A null result means the manager has no readable search data, so there is nothing to
        // show.
        if (searchData != null) {
            // 更新標題顯示搜尋的房間名稱
            bindings?.titleBar?.setTitle(searchData.sessionName)

            // 更新搜尋資訊顯示（使用國際化字串）
            bindings?.tvSearchInfo?.text =
                getString(
                    StringResources.related_chat_record,
                    searchData.searchKeyword,
                    searchData.messages.size,
                )

            // 設定搜尋關鍵字到 Adapter
            messagesAdapter.setSearchKeyword(searchData.searchKeyword)

            // 載入並顯示訊息結果
            viewModel.loadMessages(searchData)
        } else {
            // 無法取得搜尋資料時關閉頁面
            Timber.d("SearchChatMessagesResultFragment: 無法獲取搜尋資料")
            SnackbarToaster.showToast(
                requireContext(),
                "載入搜尋結果失敗",
                SnackType.ERROR,
            )
            // The toast is shown before popping, and it uses requireContext, which needs the
            // fragment to still be attached at this point.
            findNavController().popBackStack()
        }
    }

    /**
     * Pops only when the current destination is this result screen, so a screen that has since
     * been pushed on top, such as the chat, is never popped by this call.
     */
    fun leaveIfMessageSearchDisabled() {
        // 訊息搜尋已關閉，自動退回上一頁
        val navController = findNavController()
        val currentDestination = navController.currentDestination

        if (currentDestination != null &&
            currentDestination.id == ResourceIds.searchChatMessagesResultFragment
        ) {
            navController.popBackStack()
        }
    }

    // endregion
    // region Message Click Handling

    /**
     * 處理訊息點擊事件
     * @param message 被點擊的訊息
     */
    private fun handleMessageClick(message: SearchResultDetail) {
        // 通知 ViewModel 處理點擊事件
        viewModel.onMessageClick(message)

        // 從 SearchResultDataManager 取得完整的搜尋資料
        val searchData = this.searchResultDataManager.filterReadableMessages()
        // When the manager returns null, both ids fall back to 0L, and the chat is still opened
        // with only toMessageId taken from the tapped row.
        val chatSessionId = searchData?.chatSessionId ?: 0L
        val groupId = searchData?.groupId ?: 0L

        // 使用 SafeArgs 導航到聊天頁面，並帶入要跳轉的訊息 ID
        val action =
            SearchChatMessagesResultFragmentDirections
                .actionSearchChatMessagesResultFragmentToBaseChatFragment(
                    sessionId = chatSessionId,
                    groupId = groupId,
                    targetMsgId = message.id,
                )
        findNavController().navigateSafely(action)
    }

    // endregion

    // region UI Updates

    fun updateUI(uiState: SearchChatMessagesResultViewModel.UiState) {
        // Returns early when the bindings are gone, so emissions that arrive after the view is
        // destroyed change nothing.
        val bindings = bindings ?: return

        // 首先更新加載狀態
        bindings.pbLoading.visibility =
            if (uiState.isLoading) {
                View.VISIBLE
            } else {
                View.GONE
            }

        // 更新訊息列表
        messagesAdapter.submitList(uiState.messages)

        // 更新搜尋資訊顯示
        val searchData = this.searchResultDataManager.filterReadableMessages()
        if (searchData != null) {
            // The count here comes from uiState.messages, not from searchData. For example, if the
            // search data holds 5 messages but the state lists 3, the line shows 3, replacing the
            // count written in initializeData.
            bindings.tvSearchInfo.text =
                getString(
                    StringResources.related_chat_record,
                    searchData.searchKeyword,
                    uiState.messages.size,
                )
        }

        // 處理錯誤訊息（使用 ErrCodeMapper 取得對應國際化訊息）
        uiState.errorMessage?.let { errorMessage ->
            val uiError =
                UiError(
                    errCode = uiState.errCode,
                    errMsg = errorMessage,
                    source = uiState.source,
                    retryAfterSeconds = uiState.retryAfterSeconds,
                )
            // The error text, errCode, source and retryAfterSeconds are combined into a UiError,
            // and the base fragment's mapper turns it into the localized message that is shown.
            val message = errCodeMapper.resolveError(requireContext(), uiError)
            SnackbarToaster.showToast(
                requireContext(),
                message,
                SnackType.ERROR,
            )
        }
    }

    // endregion
}
