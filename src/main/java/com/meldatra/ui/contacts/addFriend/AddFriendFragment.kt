/*
 * Lets the user search for another user by keyword and then opens the right profile screen for the
 * result. A tap on the search button sends the entered text to the view model. The fragment then
 * listens to two streams from that view model. The state stream drives the loading look of the
 * button. The event stream either shows a "no result" message or routes a found user to one of
 * three screens: friend detail, own personal info, or the screen for starting a friend request.
 */
package com.meldatra.ui.contacts.addFriend

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.entity.kotlin.FriendRequestSession
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.api.model.SearchedChatUser
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentAddFriendBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.common.widget.CommonPrimaryButton
import com.meldatra.ui.common.widget.CommonTitleBar
import com.meldatra.ui.common.widget.SearchBarView
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * AddFriendFragment - 添加好友页面
 *
 * 使用 ViewBinding，支持 Koin 依赖注入
 */
class AddFriendFragment : BaseFragment<FragmentAddFriendBinding>() {

    /**
     * Koin supplies this view model, tied to this fragment, so it keeps its state across view
     * re-creation.
     */
    private val viewModel: AddFriendViewModel by viewModel()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentAddFriendBinding {
        return FragmentAddFriendBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The UI is set up before observing begins, so the search button already has its listener
        // when the first loading state reaches it.
        setupUI()
        observeUiEvent(viewModel.uiEvent)
        observeViewModel()
    }

    private fun observeViewModel() {
        // 在 STARTED 状态下收集 UI 状态
        val uiState = viewModel.uiState
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and stops below it, so the
            // button's enabled and loading look is applied again when the screen comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiState.collect { state ->
                    updateLoadingState(state.loadingState == LoadingState.Loading)
                }
            }
        }

        // 观察搜索结果事件
        val searchResultEvent = viewModel.searchResultEvent
        viewLifecycleOwner.lifecycleScope.launch {
            // Search events are collected for the whole view lifetime, not only while STARTED, so
            // a result that arrives while the screen is stopped still shows a message or
            // navigates.
            searchResultEvent.collect { event ->
                when (event) {
                    is SearchEvent.Success -> handleSearchSuccess(event)
                    is SearchEvent.EmptyResult -> {
                        SnackbarToaster.show(
                            requireActivity(),
                            getString(StringResources.add_friend_no_result),
                            SnackType.ERROR
                        )
                    }
                }
            }
        }
    }

    /**
     * 设置 UI
     */
    private fun setupUI() {
        // 设置搜索按钮点击事件
        bindings?.btnSearch?.setOnClickListener {
            // A missing binding or search bar gives an empty string, which hits the empty check
            // below. Only zero-length text is rejected; text made only of spaces is passed on to
            // the search.
            val searchText = bindings?.searchBar?.getSearchText() ?: ""
            if (searchText.isEmpty()) {
                Toast.makeText(requireContext(), getString(StringResources.please_enter_search_keyword), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            viewModel.searchUser(searchText)
        }

        // 设置标题栏
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }

        // The title bar's right action opens the QR code scanner as another way to add a friend.
        bindings?.titleBar?.setOnRightClickListener {
            // 跳转到扫码页面
            findNavController().navigateSafely(
                AddFriendFragmentDirections.actionAddFriendFragmentToScanQRCodeFragment()
            )
        }

        // 设置搜索栏提示文字
        bindings?.searchBar?.setSearchHint(getString(StringResources.search_phone_66_id))
    }

    /**
     * 处理搜索成功
     */
    private fun handleSearchSuccess(event: SearchEvent.Success) {
        val searchedUser = event.user
        val isFriend = event.isFriend
        val myUserID = CacheUtils.getUIDString()

        // The branches are checked in order, so a result flagged as a friend goes to friend detail
        // even if it also matches the current user. The self check compares the cached user ID
        // string with the result's userID exactly.
        when {
            isFriend -> {
                // 已经是好友，跳转到好友详情页面
                navigateToFriendDetail(searchedUser)
            }
            myUserID == searchedUser.userID -> {
                // 查询到自己，跳转到个人信息页面
                navigateToPersonalInfoFragment()
            }
            else -> {
                // 不是好友，跳转到用户信息页面（可以发送好友申请）
                navigateToUserInfo(searchedUser, event.session)
            }
        }
    }

    /**
     * 跳转到好友详情页面（已经是好友）
     */
    private fun navigateToFriendDetail(searchedUser: SearchedChatUser) {
        // 将字符串 userID 转换为 Long 类型
        val userIDLong = searchedUser.userID.toLongOrNull()
        // Navigation needs a numeric ID. For example, "10023" becomes 10023L, while a value such
        // as "u-7" gives null and stops here with an error log and message.
        if (userIDLong == null) {
            Timber.e("navigateToFriendDetail: invalid userID format '${searchedUser.userID}'")
            SnackbarToaster.show(
                requireActivity(),
                getString(StringResources.operation_failed),
                SnackType.ERROR
            )
            return
        }

        findNavController().navigateSafely(
            AddFriendFragmentDirections.actionAddFriendFragmentToBaseOtherUserInfoFragment(
                userIDLong
            )
        )
    }

    /**
     * 跳转到个人信息页面
     */
    private fun navigateToPersonalInfoFragment() {
        findNavController().navigateSafely(
            AddFriendFragmentDirections.actionAddFriendFragmentToPersonalInfoFragment()
        )
    }

    /**
     * 跳转到用户信息页面（发送好友申请）
     */
    private fun navigateToUserInfo(searchedUser: SearchedChatUser, session: FriendRequestSession?) {
        // 将字符串 userID 转换为 Long 类型
        val userIDLong = searchedUser.userID.toLongOrNull()
        // Uses the same numeric-ID rule as friend detail: a userID that is not a whole number is
        // logged, reported to the user, and not navigated.
        if (userIDLong == null) {
            Timber.e("navigateToUserInfo: invalid userID format '${searchedUser.userID}'")
            SnackbarToaster.show(
                requireActivity(),
                getString(StringResources.operation_failed),
                SnackType.ERROR
            )
            return
        }

        // 使用搜索结果携带的 token 和会话信息开始好友申请流程
        val response = friendRequestFlowViewModel().startResponse(
            userIDLong,
            searchedUser.friendRequestToken,
            session
        )

        // The request source is given as Search; the other fixed values are passed through as they
        // are.
        findNavController().navigateSafely(
            AddFriendFragmentDirections.actionAddFriendFragmentToAddFriendResultFragment(
                response,
                userIDLong,
                0,
                RequestApplyFriend.getTypeContent(
                    RequestApplyFriend.SOURCE_TYPE.Search,
                    ""
                ),
                searchedUser.virtualId,
                true,
                0,
                0,
                searchedUser.nickname,
                searchedUser.faceURL
            )
        )
    }

    /**
     * 更新加载状态
     */
    private fun updateLoadingState(isLoading: Boolean) {
        bindings?.btnSearch?.apply {
            // A disabled button does not send clicks, so no new search can start while one is
            // loading.
            isEnabled = !isLoading
            if (isLoading) showLoading() else hideLoading()
        }
    }
}
