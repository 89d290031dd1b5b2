/*
 * Shows group invitations in two tabs, received (tag "invitee") and sent (tag "inviter"), backed
 * by a Koin-injected view model. initUI builds the tabs, list, pull-to-refresh and a status filter
 * spinner, and each of these forwards user actions to the view model; adapter row callbacks
 * forward accept, reject and revoke by invitation ID. Three collectors started in onViewCreated
 * render uiState, react to one-shot group events and forward a realtime refresh signal, each only
 * while the view is at least STARTED. onStart reloads whichever tab the view model's state last
 * recorded.
 */
package com.meldatra.ui.contacts.groupInvitation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupInvitationListBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiError
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.extension.navigateSafely
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class GroupInvitationListFragment : BaseFragment<FragmentGroupInvitationListBinding>() {

    /**
     * Resolved lazily by Koin and scoped to this fragment, so its uiState outlives view recreation
     * and is used to restore the selected tab.
     */
    private val viewModel: GroupInvitationListViewModel by viewModel()

    // Role ("invitee" / "inviter") stored as the tag of the currently selected tab
    private fun currentRole(): String {
        // A null binding, or no selected tab (position -1), makes getTabAt return null, so the
        // role falls back to "invitee".
        val tab = bindings?.tabLayout?.getTabAt(bindings?.tabLayout?.selectedTabPosition ?: 0)
        return tab?.tag as? String ?: "invitee"
    }

    /**
     * Set only when the fragment is constructed and cleared by the first spinner callback, which
     * the spinner fires for its initial position during layout rather than for a user pick.
     */
    private var skipInitialFilterCallback = true

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentGroupInvitationListBinding {
        return FragmentGroupInvitationListBinding.inflate(inflater, container, attachToRoot)
    }

    /**
     * Held by the fragment, not the view, so the same adapter instance is reattached to each new
     * RecyclerView; accept also passes the whole row object to the view model.
     */
    private val adapter by lazy {
        GroupInvitationListAdapter(
            onAccept = { dto -> viewModel.acceptInvitation(dto.invitationID, dto) },
            onReject = { dto -> viewModel.rejectInvitation(dto.invitationID) },
            onRevoke = { dto -> viewModel.revokeInvitation(dto.invitationID) },
        )
    }

    private fun initUI() {
        bindings?.let { binding ->
            binding.titleBar.setOnBackClickListener { findNavController().popBackStack() }

            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            binding.recyclerView.adapter = adapter

            binding.tabLayout.addTab(
                binding.tabLayout.newTab()
                    .setText(StringResources.group_invitation_tab_received)
                    .setTag("invitee")
            )
            binding.tabLayout.addTab(
                binding.tabLayout.newTab()
                    .setText(StringResources.group_invitation_tab_sent)
                    .setTag("inviter")
            )

            // Any value other than "inviter", including missing state, selects index 0.
            val restoredTab = (viewModel.uiState.value.data as GroupInvitationListData?)?.currentTab
            binding.tabLayout.getTabAt(if (restoredTab == "inviter") 1 else 0)?.select()

            // Registered after the restoring select above, so restoring a tab does not trigger a
            // load; onStart performs that load instead. Reselecting the current tab does not
            // reload.
            binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    val role = tab.tag as? String ?: "invitee"
                    viewModel.loadInvitations(role)
                }

                override fun onTabReselected(tab: TabLayout.Tab) {}
                override fun onTabUnselected(tab: TabLayout.Tab) {}
            })

            // Uses the selected tab's tag rather than the view model's stored tab, so the refresh
            // follows what the user sees.
            binding.refreshLayout.setOnRefreshListener {
                viewModel.refresh(currentRole())
            }

            setupStatusFilter()
        }
    }

    private fun setupStatusFilter() {
        val binding = bindings ?: return
        // Labels keep FILTER_LABEL_RES order, so spinner position i maps to
        // FILTER_STATUS_VALUES[i]; for example position 3 shows the rejected label and applies
        // status 3.
        val items = FILTER_LABEL_RES.map { getString(it) }
        val spinnerAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item,
            items,
        ).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        binding.spinnerStatusFilter.adapter = spinnerAdapter
        binding.spinnerStatusFilter.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // Without this skip, setup would call applyFilter(null) before the user
                    // chooses anything.
                    if (skipInitialFilterCallback) {
                        skipInitialFilterCallback = false
                        return
                    }
                    viewModel.applyFilter(FILTER_STATUS_VALUES[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
    }

    override fun onStart() {
        super.onStart()
        // The view model is told the page started before the reload is requested; with no state
        // yet the "invitee" tab is loaded.
        viewModel.onPageStarted()
        // 重新回到此頁時重新載入
        val data = viewModel.uiState.value.data as GroupInvitationListData?
        viewModel.loadInvitations(data?.currentTab ?: "invitee")
    }

    override fun onStop() {
        // Notified before super.onStop, while the fragment is still in the started state.
        viewModel.onPageStopped()
        super.onStop()
    }

    private fun observer() {
        val uiState = viewModel.uiState
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every emission re-renders fully: the adapter role is set before submitList so
                // rows are bound for the matching tab, and the list comes from sentItems or
                // receivedItems depending on that tab.
                uiState.collect { state ->
                    val data = state.data as GroupInvitationListData?
                    val tab = data?.currentTab ?: "invitee"
                    adapter.role = tab
                    val items = if (tab == "inviter")
                        data?.sentItems ?: emptyList()
                    else
                        data?.receivedItems ?: emptyList()
                    adapter.submitList(items)
                    // The empty text appears only when idle; an empty list while loading or
                    // refreshing keeps it hidden.
                    bindings?.tvEmpty?.isVisible = items.isEmpty() && state.loadingState == LoadingState.Idle
                    bindings?.refreshLayout?.isRefreshing = state.loadingState == LoadingState.Refreshing
                    // A toast is shown for every emission whose error is non-null, with the text
                    // resolved by errCodeMapper.
                    state.error?.let { error ->
                        val msg = errCodeMapper.resolveError(requireContext(), error)
                        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        val groupEvent = viewModel.groupEvent
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Events arrive on a separate flow from uiState, so each one produces a single
                // toast or navigation rather than being re-rendered with the state.
                groupEvent.collect { event ->
                    when (event) {
                        is GroupInvitationEvent.Idle -> Toast.makeText(
                            requireContext(),
                            StringResources.group_invitation_accepted_sync_pending,
                            Toast.LENGTH_LONG,
                        ).show()
                        is GroupInvitationEvent.Cancel -> Toast.makeText(
                            requireContext(),
                            StringResources.group_invitation_awaiting_admin_approval,
                            Toast.LENGTH_LONG,
                        ).show()
                        is GroupInvitationEvent.NavigateGroup -> {
                            // The chat destination needs a Long ID; for example "12345" navigates
                            // with 12345L, while "abc" parses to null.
                            val groupIDLong = event.groupID.toLongOrNull()
                            if (groupIDLong != null) {
                                findNavController().navigateSafely(
                                    GroupInvitationListFragmentDirections
                                        .actionGroupInvitationListFragmentToBaseChatFragment(
                                            groupId = groupIDLong
                                        )
                                )
                            } else {
                                // On an unparseable ID the raw value is logged, attached to a
                                // Sentry warning breadcrumb, and the user gets the generic
                                // fallback toast instead of navigating.
                                Timber.w("NavigateGroup invalid groupID: %s", event.groupID)
                                Sentry.addBreadcrumb(
                                    Breadcrumb().apply {
                                        category = "group-invitation"
                                        message = "NavigateGroup groupID not Long-parseable"
                                        level = SentryLevel.WARNING
                                        setData("groupID", event.groupID)
                                    }
                                )
                                Toast.makeText(
                                    requireContext(),
                                    StringResources.error_generic_fallback,
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                        }
                        is GroupInvitationEvent.ActionError -> {
                            // handleError gets the first chance at the error; only when it returns
                            // false is a message resolved from code, text and source and shown as
                            // a toast.
                            if (!handleError(
                                    UiError(
                                        event.errCode,
                                        event.errMsg,
                                        event.source,
                                    )
                                )
                            ) {
                                val msg = errCodeMapper.resolve(
                                    requireContext(),
                                    event.errCode,
                                    event.errMsg,
                                    event.source
                                )
                                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUI runs before observer so the RecyclerView has its adapter and the tabs exist
        // before the first state is rendered.
        initUI()
        observer()

        val realtimeRefreshSignal = viewModel.realtimeRefreshSignal
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest means a newer signal supersedes one whose handling is still
                // suspended, and no signals are handled while the view is below STARTED.
                realtimeRefreshSignal.collectLatest { viewModel.refreshFromRealtime() }
            }
        }
    }

    companion object {
        /**
         * Parallel to FILTER_STATUS_VALUES; both arrays must keep the same length and order, or a
         * spinner position would apply the wrong status or index out of bounds.
         */
        private val FILTER_LABEL_RES = intArrayOf(
            StringResources.group_invitation_filter_all,
            StringResources.group_invitation_status_pending,
            StringResources.group_invitation_status_accepted,
            StringResources.group_invitation_status_rejected,
            StringResources.group_invitation_status_revoked,
            StringResources.group_invitation_status_expired,
            StringResources.group_invitation_status_group_dismissed,
            StringResources.group_invitation_status_awaiting_admin,
            StringResources.group_invitation_status_admin_rejected,
        )

        /**
         * null stands for the first label and applies no status filter; the rest are numeric
         * status codes paired by position with the labels above.
         */
        private val FILTER_STATUS_VALUES: Array<Int?> = arrayOf(
            null,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
        )
    }
}
