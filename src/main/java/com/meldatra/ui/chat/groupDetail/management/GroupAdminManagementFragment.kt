/*
 * Shows a group's administrator list and lets the current user open a member's profile, edit a
 * member's role or add admins. It leaves on its own once the current user's role drops to zero or
 * below. The group id from the navigation arguments seeds the view model in onViewCreated. Its
 * group data, admin list, loading and error flows are then collected only while the view is at
 * least STARTED. The list is reloaded on every onResume, and again whenever another screen stores
 * true under "role_changed" in this fragment's back stack entry.
 */
package com.meldatra.ui.chat.groupDetail.management

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.utils.CacheUtils
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.databinding.FragmentGroupAdminManagementBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * 群管理页面Fragment
 */
class GroupAdminManagementFragment : BaseFragment<FragmentGroupAdminManagementBinding>() {

    /**
     * Assigned only in setupRecyclerView. updateAdminList reads it, so the admin-list collection
     * must not start before the adapter exists.
     */
    private lateinit var adminAdapter: GroupAdminAdapter

    private val args: GroupAdminManagementFragmentArgs by navArgs()
    private val viewModel: GroupAdminManagementViewModel by viewModel()
    private val friendViewModel: FriendDetailViewModel by viewModel()


    /**
     * onResume runs again when this screen comes back into view after a pushed destination is
     * popped, so the list is reloaded after the add-admin or profile screens too.
     */
    override fun onResume() {
        super.onResume()
        // 每次恢复时刷新数据
        viewModel.refreshAdminList()
    }

    /**
     * 导航回群详情页面
     */
    fun navigateBackToGroupDetail() {
        // Any exception thrown by the navigation calls is logged and swallowed, so callers such as
        // the group-data collector never see a failure.
        try {
            val navController = findNavController()

            // 使用destination ID导航到群详情页面
            val success =
                navController.popBackStack(ResourceIds.groupDetailFragment, inclusive = false)

            // popBackStack with a destination id returns false when that destination is not on the
            // back stack, which sends control to the fallback branch.
            if (success) {
                Timber.d("Successfully navigated back to GroupDetailFragment using destination ID")
            } else {
                // The fallback pops two entries blindly, so it only lands on the group detail
                // screen when that screen sits exactly two entries below the top.
                Timber.w("Failed to pop to GroupDetailFragment by ID, trying sequential pop")
                // 如果ID导航失败，连续pop两次
                navController.popBackStack()
                navController.popBackStack()
                Timber.d("Successfully navigated back using sequential popBackStack")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to navigate back to GroupDetailFragment")
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean
    ): FragmentGroupAdminManagementBinding {
        return FragmentGroupAdminManagementBinding.inflate(
            inflater,
            container,
            attachToParent
        )
    }

    /**
     * The steps run in order: group id first, then listeners, then the adapter, and only then the
     * flow collectors. The collectors need the adapter ready before they call submitList.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化群聊信息
        viewModel.initGroupInfo(args.groupId)

        // 设置UI
        setupUI()

        // 设置点击事件
        setupListeners()

        // 设置RecyclerView
        setupRecyclerView()

        // 观察数据变化
        observeData()
        
        // 注册导航结果监听
        setupNavigationResultListener()
    }


    private fun setupUI() {
        binding?.apply {
        }
    }

    private fun setupListeners() {
        binding?.apply {
            // The back button pops just one entry, unlike navigateBackToGroupDetail, which pops up
            // to the group detail destination.
            viewTitleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }
            viewTitleBar.setOnRightClickListener {
                navigateToAddGroupAdmin()
            }
        }
    }

    private fun setupNavigationResultListener() {
        val navController = findNavController()
        // At this point the current entry is this fragment's own, so a result stored in its saved
        // state by another screen reaches the observer below.
        val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
        
        // The observer is bound to the view lifecycle, so it is dropped when the view is destroyed
        // and registered again on the next onViewCreated.
        savedStateHandle?.getLiveData<Boolean>("role_changed")?.observe(viewLifecycleOwner) { changed ->
            if (changed == true) {
                Timber.d("Role changed, refreshing admin list")
                viewModel.refreshAdminList()
                // 清除结果标志
                navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>("role_changed")
            }
        }
    }

    private fun setupRecyclerView() {
        adminAdapter = GroupAdminAdapter(
            onNavigationUserClick = { admin ->
                if (admin.userId != CacheUtils.getUID()) {
                    // Friends go straight to the profile screen. Anyone else goes to the
                    // add-friend result screen, with a request flow started for this group and a
                    // Group_Head source that carries the group id as text.
                    if (friendViewModel.isFriend(admin.userId)) {
                        findNavController().navigateSafely(
                            GroupAdminManagementFragmentDirections.actionGroupAdminManagementFragmentToBaseOtherUserInfoFragment(
                                admin.userId
                            )
                        )
                    } else {
                        findNavController().navigateSafely(
                            GroupAdminManagementFragmentDirections.actionGroupAdminManagementFragmentToAddFriendResultFragment(
                                friendRequestFlowId = friendRequestFlowViewModel()
                                    .startGroup(admin.userId, args.groupId),
                                userId = admin.userId,
                                groupId = args.groupId,
                                source = RequestApplyFriend.getTypeContent(
                                    RequestApplyFriend.SOURCE_TYPE.Group_Head,
                                    args.groupId.toString(),
                                ),
                            )
                        )
                    }
                }
            },
            onRoleClick = { admin ->
                Timber.d("Role clicked: ${admin.userNickName}")
                val keepMembers = viewModel.groupData.value?.self?.let {
                    admin.userId == it.userId
                } ?: false
                if (keepMembers.not()) {
                    // Rows whose role equals 10 never open the role sheet, whoever taps them.
                    if (admin.role != 10){
                        navigateToEditMemberRole(admin)
                    }
                }

            }
        )

        // If the binding is already null, no layout manager or adapter is attached, and the list
        // stays empty.
        binding?.rvAdminList?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = adminAdapter
        }
    }

    private fun observeData() {
        // 监听群数据变化（检测自己是否失去管理权限）
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.groupData.collect { groupInfo ->
                    // 检查自己的身份，如果失去管理员权限则自动返回
                    val self = groupInfo?.self
                    // A null group or null self is ignored. Only a known self with a role of 0 or
                    // below triggers the exit, for example when the role changes from 1 to 0.
                    if (self != null && self.role <= 0) {
                        navigateBackToGroupDetail()
                    }
                }
            }
        }
        
        // 监听管理员列表变化
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emitted list goes straight to updateAdminList, which decides visibility and
                // submits the items.
                viewModel.adminList.collect { adminList: List<GroupUser> ->
                    updateAdminList(adminList)
                }
            }
        }
            
        // 观察加载状态
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.isLoading.collect { loading: Boolean ->
                    Timber.d("Loading state: $loading")
                }
            }
        }
            
        // 观察错误消息
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null error is skipped. A non-null error is turned into text using its code,
                // message and source, but that text is only logged here, not shown in the UI.
                viewModel.errorMessage.collect { error: AdminError? ->
                    if (error != null) {
                        val errText = errCodeMapper.resolve(
                            requireContext(),
                            error.errCode,
                            error.message,
                            error.source
                        )

                        Timber.e("Error: $errText")
                    }
                }
            }
        }
    }

    /**
     * The sheet receives both the tapped member and the current user's role, read from the view
     * model at the moment of the tap.
     */
    private fun navigateToEditMemberRole(member: com.meldatra.core.entity.kotlin.GroupUser) {
        // 获取当前ViewModel中的用户角色信息
        val currentUserRole = viewModel.getCurrentUserRole()
        
        // 导航到编辑成员角色的底部弹框页面
        val action = GroupAdminManagementFragmentDirections.actionGroupAdminManagementFragmentToEditMemberRoleBottomSheet(
            member = member,      // 目标成员信息
            currentUserRole = currentUserRole  // 当前用户角色
        )
        findNavController().navigateSafely(action)
    }

    /**
     * 更新管理员列表
     */
    fun updateAdminList(adminList: List<GroupUser>) {

        binding?.apply {
            // An empty list only hides the RecyclerView. submitList is not called, so the adapter
            // keeps its previous items until a non-empty list arrives.
            if (adminList.isEmpty()) {
                // 列表为空时隐藏列表
                rvAdminList.visibility = View.GONE
            } else {
                rvAdminList.visibility = View.VISIBLE
                adminAdapter.submitList(adminList)
            }
        }
    }

    private fun navigateToAddGroupAdmin() {
        // 群数据已加载时才跳转
        val hasPermission = viewModel.groupData.value != null
        
        if (hasPermission) {
            val directions =
                GroupAdminManagementFragmentDirections.actionGroupAdminManagementFragmentToAddGroupAdminFragment(
                    groupId = args.groupId
                )
            findNavController().navigateSafely(directions)
        }
    }
}
