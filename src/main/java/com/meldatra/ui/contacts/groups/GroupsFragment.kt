/*
 * Shows the user's group chats in a list that two tabs filter between created and joined groups,
 * and controls entry to group creation. onViewCreated builds the views, then subscribes to the
 * view models' flows, then asks for data. GroupsViewModel's list goes to the adapter and switches
 * between the list and an empty label, and its refresh flag drives the pull-to-refresh spinner.
 * GroupCreationGateViewModel dims the title bar's right button and, on each tap, decides whether
 * to open member selection or show a denial toast. Every collector runs in the view lifecycle
 * scope, so it stops when the view is destroyed.
 */
package com.meldatra.ui.contacts.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.repository.contract.GroupCreationAvailability
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupsBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.createGroup.GroupCreationAttempt
import com.meldatra.ui.createGroup.GroupCreationGateViewModel
import com.meldatra.ui.memberSelection.MemberSelectionAction
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * 我的群聊列表页面
 *
 * 功能：
 * - 显示用户创建和加入的群聊列表
 * - 支持下拉刷新
 * - 点击群聊进入聊天界面
 */
class GroupsFragment : BaseFragment<FragmentGroupsBinding>() {

    private val groupsViewModel: GroupsViewModel by viewModel()
    private val groupCreationGateViewModel: GroupCreationGateViewModel by viewModel()
    /**
     * Assigned in setupViews, which must run before the group list collector first uses it, or the
     * access throws.
     */
    private lateinit var adapter: GroupAdapter

    private fun observeViewModel() {
        // Dimming only changes the look. The right-button click still runs and is decided by
        // evaluateAttempt.
        groupCreationGateViewModel.availability
            .onEach { availability ->
                bindings?.titleBar?.setRightButtonDimmed(
                    availability != GroupCreationAvailability.ALLOWED
                )
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // 观察群聊列表
        groupsViewModel.groupList
            .onEach { groupList ->
                Timber.d("GroupsFragment observeViewModel groupList size: ${groupList.size}")
                adapter.submitList(groupList)
                // When the list is empty, the empty label replaces the whole refresh layout, not
                // just the RecyclerView.
                bindings?.let {
                    val isEmpty = groupList.isEmpty()
                    it.tvEmpty.isVisible = isEmpty
                    it.refreshLayout.isVisible = !isEmpty
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // 观察刷新状态
        groupsViewModel.isRefreshing
            .onEach { isRefreshing ->
                Timber.d("GroupsFragment observeViewModel isRefreshing: $isRefreshing")
                // 更新刷新状态
                bindings?.refreshLayout?.isRefreshing = isRefreshing
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // 观察错误事件
        groupsViewModel.errorEvent
            .onEach { event: GroupsViewModel.ErrorEvent? ->
                when (event) {
                    is GroupsViewModel.ErrorEvent.ShowError -> {
                        val errorMsg = errCodeMapper.resolve(
                            context = requireContext(),
                            errCode = event.errCode,
                            fallbackMsg = event.message,
                            source = event.source
                        )
                        // TODO: 显示错误提示（Toast 或 Dialog）
                        Timber.d("GroupsFragment error: $errorMsg (errCode=${event.errCode}, source=${event.source})")
                    }
                    // A null event carries nothing to show and is skipped.
                    null -> {}
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // This collector only logs the filter. The list itself arrives through groupList.
        groupsViewModel.currentFilterType
            .onEach { filterType ->
                Timber.d("GroupsFragment current filter type: $filterType")
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun loadData() {
        groupsViewModel.loadGroups()
    }

    private fun setupTabLayout() {
        // If the binding or the new tab is null, `?: return` leaves the whole method, so the
        // listener and default selection are skipped too.
        bindings?.tabLayout?.addTab(
            bindings?.tabLayout?.newTab()?.setText(getString(StringResources.group_tab_my_created)) ?: return
        )
        bindings?.tabLayout?.addTab(
            bindings?.tabLayout?.newTab()?.setText(getString(StringResources.group_tab_my_joined)) ?: return
        )

        bindings?.tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    // Tab positions follow the add order above: 0 is created, 1 is joined, and any
                    // other position falls back to created.
                    val filterType = when (it.position) {
                        0 -> GroupFilterType.MY_CREATED
                        1 -> GroupFilterType.MY_JOINED
                        else -> GroupFilterType.MY_CREATED
                    }
                    groupsViewModel.setFilterType(filterType)
                }
            }

            // Reselecting the current tab keeps the current filter.
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // 默认选中第一个（我创建的）
        bindings?.tabLayout?.selectTab(bindings?.tabLayout?.getTabAt(0))
        // TabLayout selects the first tab as soon as it is added, so selecting it again counts as
        // a reselection, which the listener ignores. The initial filter is therefore set here
        // directly.
        groupsViewModel.setFilterType(GroupFilterType.MY_CREATED)
    }

    /**
     * Builds the adapter before anything else, because observeViewModel's list collector depends
     * on it.
     */
    private fun setupViews() {
        // 配置 RecyclerView 和适配器
        adapter = GroupAdapter { group: Group ->
            findNavController().navigateSafely(
                GroupsFragmentDirections.actionGroupsFragmentToBaseChatFragment(
                    0L, // 群聊场景下userId设为0，使用groupId进行区分
                    group.id,
                    0L
                )
            )
        }

        bindings?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply, a bare `adapter` would mean the RecyclerView's own property, so the
            // fragment's field is named explicitly.
            adapter = this@GroupsFragment.adapter
            setHasFixedSize(true)
        }

        setupTabLayout()

        // 配置下拉刷新
        bindings?.refreshLayout?.setOnRefreshListener {
            groupsViewModel.refreshGroupList()
        }

        bindings?.titleBar?.setOnBackClickListener {
            findNavController().navigateUp()
        }
        bindings?.titleBar?.setOnRightClickListener {
            // Any outcome other than PROCEED or BLOCK_DENIED leaves the user on this screen
            // without a message.
            when (groupCreationGateViewModel.evaluateAttempt()) {
                GroupCreationAttempt.PROCEED -> {
                    // An empty member array opens selection with no members chosen in advance.
                    findNavController().navigateSafely(
                        GroupsFragmentDirections.actionGroupsFragmentToMemberSelectionFragment(
                            MemberSelectionAction.CREATE_GROUP,
                            longArrayOf()
                        )
                    )
                }
                GroupCreationAttempt.BLOCK_DENIED -> {
                    showCreateGroupDenied()
                }
                else -> Unit
            }
        }
    }

    private fun showCreateGroupDenied() {
        // The message text comes from errCodeMapper for a fixed code, with no fallback text and an
        // unknown source.
        val toast = errCodeMapper.resolve(
            context = requireContext(),
            errCode = 20738,
            fallbackMsg = "",
            source = ErrSource.UNKNOWN
        )
        SnackbarToaster.showToast(requireContext(), toast, SnackType.ERROR)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and the adapter come first, then the collectors, then loading. setupTabLayout has
        // already set the filter before loadGroups is called.
        setupViews()
        observeViewModel()
        loadData()
    }

    /**
     * The BaseFragment hook that supplies this screen's generated binding.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentGroupsBinding {
        return FragmentGroupsBinding.inflate(inflater, container, attachToRoot)
    }
}
