package com.meldatra.ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.repository.contract.GroupCreationAvailability
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.databinding.FragmentContactsBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.common.businessbadge.BadgeRangeCalculator
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.common.popupWindow.AddMenuPopupWindow
import com.meldatra.ui.common.popupWindow.SortMenuPopupWindow
import com.meldatra.ui.createGroup.GroupCreationAttempt
import com.meldatra.ui.createGroup.GroupCreationGateViewModel
import com.meldatra.ui.memberSelection.MemberSelectionAction
import com.meldatra.ui.utils.extension.navigateSafely
import ui.contact.item.FriendItem
import ui.contact.item.GroupSectionItem
import ui.contact.item.ListItem
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Contacts page.
 * Displays:
 * - New friends (with notification badge)
 * - Group invitations (with notification badge)
 * - Groups entry and tags entry
 * - Friends list (sorted by selected criterion)
 */
class ContactsFragment : BaseFragment<FragmentContactsBinding>() {

    private val contactsViewModel: ContactsViewModel by viewModel()
    private val groupCreationGateViewModel: GroupCreationGateViewModel by viewModel()
    /**
     * Scoped to the activity, so the unread count is shared with other fragments in the same
     * activity.
     */
    private val friendViewModel: FriendViewModel by activityViewModel()
    /**
     * Assigned in setupViews. Any use before onViewCreated reaches it throws.
     */
    private lateinit var adapter: ContactsAdapter

    private val groupInvitationRepository: IGroupInvitationRepository by inject()

    private val businessBadgeRepository: IBusinessBadgeRepository by inject()

    private var businessBadgeTracker: BusinessBadgeTracker? = null

    // Currently shown add-menu popup; dismissed when the view is destroyed.
    private var activeAddMenuPopup: AddMenuPopupWindow? = null

    /**
     * These fields carry state across contactItems emissions and belong to the fragment, not its
     * view. onDestroyView does not reset them, so a recreated view does not count as a first load.
     */
    private var hasReceivedInitialData = false
    private var isManualRefresh = false
    private var previousHadGroups = false
    private var previousSortOption: FriendSortOption? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentContactsBinding {
        return FragmentContactsBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        // This must come after setupViews: the refresh callback and the badge lookup both use
        // adapter, which is lateinit and assigned there.
        businessBadgeTracker = createBusinessBadgeTracker(businessBadgeRepository) {
            adapter.refreshBusinessBadges()
        }
        adapter.setBusinessBadgeLookup { userID ->
            businessBadgeTracker?.isVisible(userID) ?: false
        }
        observeViewModel()
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so online status is subscribed only while the fragment is started.
        contactsViewModel.subscribeOnlineStatus()
    }

    // Reload friend list data on resume
    override fun onResume() {
        super.onResume()
        // Passes false so a resume reload is not treated as a swipe refresh and does not force a
        // scroll to the top.
        contactsViewModel.reloadData(false)
        // On resume the whole request set is replaced with the rows now visible. Scroll-idle and
        // list commits only add requests through request.
        businessBadgeTracker?.replaceRequests(visibleFriendUserIDs())
    }

    override fun onStop() {
        super.onStop()
        contactsViewModel.unsubscribeOnlineStatus()
    }

    override fun onDestroyView() {
        // Cleared before super so the badge lookup returns false and no new requests are made once
        // the view is gone.
        businessBadgeTracker = null
        activeAddMenuPopup?.dismiss()
        activeAddMenuPopup = null
        super.onDestroyView()
    }

    private fun setupViews() {
        adapter = ContactsAdapter(
            onFriendClick = { friend ->
                findNavController().navigateSafely(
                    ContactsFragmentDirections.actionContactsFragmentToBaseOtherUserInfoFragment(
                        friend.userID.toLongOrNull() ?: 0L
                    )
                )
            },
            onGroupClick = { group ->
                findNavController().navigateSafely(
                    ContactsFragmentDirections.actionContactsFragmentToBaseChatFragment(
                        0L,
                        group.id,
                        0L
                    )
                )
            },
            onAllGroupsClick = {
                findNavController().navigateSafely(
                    ContactsFragmentDirections.actionContactsFragmentToGroupsFragment()
                )
            },
            onSortClick = { v ->
                showSortMenu(v)
            },
            navController = findNavController()
        )

        bindings?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply, a bare adapter would mean RecyclerView.adapter, so the qualified
            // reference is needed to assign the fragment's ContactsAdapter.
            adapter = this@ContactsFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        reportVisibleBusinessBadges()
                    }
                }
            })
        }

        // Swipe refresh
        bindings?.refreshLayout?.setOnRefreshListener {
            // The next contactItems emission reads this flag to scroll to the top, then resets it
            // to false.
            isManualRefresh = true
            contactsViewModel.reloadData(forceRefresh = true)
        }

        // New Friends click
        bindings?.cfbNewFriends?.setOnFunctionBarClickListener {
            findNavController().navigateSafely(
                ContactsFragmentDirections.actionContactsFragmentToUserApplicationListFragment()
            )
        }

        // Group Invitations click
        bindings?.cfbGroupInvitations?.setOnFunctionBarClickListener {
            findNavController().navigateSafely(
                ContactsFragmentDirections.actionContactsFragmentToGroupInvitationListFragment()
            )
        }

        // My Groups entry click
        bindings?.cfbGroups?.setOnFunctionBarClickListener {
            findNavController().navigateSafely(
                ContactsFragmentDirections.actionContactsFragmentToGroupsFragment()
            )
        }

        // "All Groups" title is clickable (same destination as the groups entry)
        bindings?.tvAllGroupCount?.setOnClickListener {
            findNavController().navigateSafely(
                ContactsFragmentDirections.actionContactsFragmentToGroupsFragment()
            )
        }

        // Tags click
        bindings?.cfbTags?.setOnFunctionBarClickListener {
            findNavController().navigateSafely(
                ContactsFragmentDirections.actionContactsFragmentToContactTagsFragment()
            )
        }

        // Search bar click -> navigate to the search-all page
        bindings?.clSearch?.setOnClickListener {
            findNavController().navigateSafely(
                ContactsFragmentDirections.actionContactsFragmentToSearchAllFragment()
            )
        }

        // Sort chip click
        bindings?.tvSort?.setOnClickListener { v ->
            showSortMenu(v)
        }

        // Title bar right (plus icon) -> anchored Add menu:
        // Add Friend / Scan Add Friend / Create Group.
        bindings?.titleBar?.setOnRightClickListener { anchor ->
            val popup = AddMenuPopupWindow(requireContext(), findNavController()).apply {
                setActions(
                    AddMenuPopupWindow.NavigationActions(
                        ContactsFragmentDirections.actionContactsFragmentToAddFriendFragment(),
                        ContactsFragmentDirections.actionContactsFragmentToScanQRCodeFragment(),
                        ContactsFragmentDirections
                            .actionContactsFragmentToMemberSelectionFragment(
                                action = MemberSelectionAction.CREATE_GROUP,
                                preSelectedUserIds = longArrayOf()
                            )
                    )
                )
                // Create Group state follows the current group-creation availability.
                setCreateGroupEnabled(
                    groupCreationGateViewModel.availability.value ==
                            GroupCreationAvailability.ALLOWED
                )
                // Re-evaluates group creation on tap: proceeds, or shows the denial message.
                setFallbackAction {
                    // Availability is re-evaluated at tap time. Results other than PROCEED and
                    // BLOCK_DENIED do nothing.
                    when (groupCreationGateViewModel.evaluateAttempt()) {
                        GroupCreationAttempt.PROCEED -> {
                            findNavController().navigateSafely(
                                ContactsFragmentDirections
                                    .actionContactsFragmentToMemberSelectionFragment(
                                        action = MemberSelectionAction.CREATE_GROUP,
                                        preSelectedUserIds = longArrayOf()
                                    )
                            )
                        }
                        GroupCreationAttempt.BLOCK_DENIED -> showCreateGroupDenied()
                        else -> Unit
                    }
                }
                setOnDismissListener {
                    // The identity check keeps a late dismiss of an older popup from clearing the
                    // reference to a newer one that is already showing.
                    if (activeAddMenuPopup === this) activeAddMenuPopup = null
                }
            }
            // Stored so the availability collector can update this popup while it is open, and so
            // onDestroyView can dismiss it.
            activeAddMenuPopup = popup
            popup.showAnchored(anchor)
        }
    }

    private fun observeViewModel() {
        // Keep an open add-menu's Create Group state in sync with group-creation availability.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                groupCreationGateViewModel.availability.collect { availability ->
                    val allowed = availability == GroupCreationAvailability.ALLOWED
                    // Does nothing when no add menu is open.
                    activeAddMenuPopup?.setCreateGroupEnabled(allowed)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                contactsViewModel.contactItems.collect { items ->
                    // Check if groups section appeared (for auto-scroll to top)
                    val hasGroups = items.any { it is GroupSectionItem }
                    val sortOption = contactsViewModel.sortOption.value

                    // Decide if we need to scroll to top:
                    // - First data load (initial screen display)
                    // - User manually refreshed
                    // - Groups section just appeared
                    // - OR the sort order actually changed since the last submission. The initial
                    //   null -> option assignment does not force a scroll.
                    val shouldScrollToTop = !hasReceivedInitialData ||
                        isManualRefresh ||
                        (!previousHadGroups && hasGroups) ||
                        (previousSortOption != null && previousSortOption != sortOption)

                    // The callback runs once the diff has been applied, so position 0 is the new
                    // first item.
                    adapter.submitList(items) { // scroll done in callback
                        // Scroll to top after list is committed
                        if (shouldScrollToTop) {
                            bindings?.recyclerView?.scrollToPosition(0)
                        }
                        // Posted so the visible range is read after the RecyclerView lays out the
                        // new list and any scroll to the top.
                        bindings?.recyclerView?.post {
                            reportVisibleBusinessBadges()
                        }
                    }

                    // These fields are updated as soon as submitList is queued, before its commit
                    // callback runs. The callback uses the captured shouldScrollToTop, not these
                    // fields, so a later emission cannot change the pending scroll decision.
                    hasReceivedInitialData = true
                    previousHadGroups = hasGroups
                    previousSortOption = sortOption
                    isManualRefresh = false
                }
            }
        }

        // Observe loading state
        contactsViewModel.isRefreshing.onEach { isRefreshing ->
            bindings?.refreshLayout?.isRefreshing = isRefreshing
        }.launchIn(viewLifecycleOwner.lifecycleScope)

        // Observe the unread count from FriendViewModel
        friendViewModel.getUnreadCountLiveData().observe(viewLifecycleOwner) { unreadCount ->
            if (unreadCount != null && unreadCount > 0) {
                // A null, zero or negative count clears the badge text.
                bindings?.cfbNewFriends?.setBadgeText(unreadCount.toString())
            } else {
                bindings?.cfbNewFriends?.setBadgeText("")
            }
        }

        // Group-invitation unread badge. onStart refreshes the invitee cache if stale before
        // the unread count is observed.
        val invitationUnreadFlow = groupInvitationRepository.observeUnreadCount()
            .onStart { groupInvitationRepository.refreshInviteeCacheIfStale() }
            .catch { e ->
                // Errors are logged and the badge falls back to 0 instead of
                // terminating the collector.
                Timber.w(e, "group invitation badge flow error")
                // Catching ends the upstream after emitting 0, so the badge shows nothing until
                // repeatOnLifecycle re-collects on the next STARTED. That new collection runs
                // onStart again.
                emit(0)
            }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The flow is cold, so every return to STARTED re-subscribes and calls
                // refreshInviteeCacheIfStale again.
                invitationUnreadFlow.collect { unreadCount ->
                    if (unreadCount > 0) {
                        bindings?.cfbGroupInvitations?.setBadgeText(unreadCount.toString())
                    } else {
                        bindings?.cfbGroupInvitations?.setBadgeText("")
                    }
                }
            }
        }
    }

    // Requests business badges for the friend rows currently visible in the list.
    private fun reportVisibleBusinessBadges() {
        businessBadgeTracker?.request(visibleFriendUserIDs())
    }

    private fun visibleFriendUserIDs(): List<String> {
        val visibleRange = BadgeRangeCalculator.getVisibleRange(bindings?.recyclerView)
            ?: return emptyList()
        val currentItems = adapter.currentList
        // Visible indices are mapped onto currentList. getOrNull drops indices past the end when
        // the list has shrunk, and non-friend rows are filtered out. For example, visible range
        // 3..7 with a section header at 3 yields the IDs of rows 4 to 7.
        return friendUserIDs(visibleRange.mapNotNull { currentItems.getOrNull(it) })
    }

    private fun friendUserIDs(items: List<ListItem>): List<String> =
        items.mapNotNull { (it as? FriendItem)?.friend?.userID }

    private fun showSortMenu(anchor: View) {
        SortMenuPopupWindow(requireContext(), onSortSelected = { option ->
            contactsViewModel.setSortOption(option)
        }).showBelow(anchor)
    }

    /** Shows the denial message when group creation is not allowed. */
    private fun showCreateGroupDenied() {
        // The message is resolved from a fixed error code with an empty fallback.
        val message = errCodeMapper.resolve(
            requireContext(),
            20738,
            "",
            ErrSource.UNKNOWN
        )
        SnackbarToaster.showToast(requireContext(), message, SnackType.ERROR)
    }
}
