/*
 * Shows a group voice call as a grid of participant tiles with mic, speaker, hang-up, minimize,
 * member-list and force-end controls. View state from the shared call view model flows through
 * onViewStateChanged into the participant grid, status text and button states; setupInitialState
 * applies the same four updates once so the screen is filled before the first emission. Several
 * view-lifecycle coroutines collect participant, expiry, group-info and business-account flows;
 * the last two both end in updateMemberButtonVisibility. On each resume the call's room is
 * checked, and if it no longer exists the call is terminated.
 */
package com.meldatra.ui.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import app.callui.ParticipantAdapter
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallParticipantEvent
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupCallBinding
import com.meldatra.ui.common.widget.MicStatusView
import com.meldatra.ui.common.widget.SpeakerStatusView
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.navigateSafely
import com.meldatra.ui.utils.setThrottledClickListener
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * GroupCallFragment
 * 
 * Group call screen showing the participants in a grid layout.
 */
class GroupCallFragment : BaseCallFragment() {
    
    /**
     * Backing reference for the view binding; it is non-null only between onCreateView and
     * onDestroyView, so coroutines and posted callbacks read it directly and stop when it is null.
     */
    private var _binding: FragmentGroupCallBinding? = null
    /**
     * Throws if read outside the view's lifetime; use it only from synchronous view callbacks.
     */
    private val binding get() = _binding!!
    
    private lateinit var participantAdapter: ParticipantAdapter
    /**
     * Column count of the grid's current layout manager; it starts at 1 to match
     * setupRecyclerView, and updateParticipants compares against it to avoid rebuilding the layout
     * manager on every update.
     */
    private var currentSpanCount = 1
    
    private val callRepository: CallRepository by inject()
    private val businessAccountRepo: IBusinessAccountRepository by inject()
    
    /**
     * Check if channel still exists (called from onResume)
     */
    private suspend fun checkChannelExistIfNeeded() {
        try {
            // Both values are snapshots taken when the check runs; later changes are not watched
            // here.
            val state = callViewModel.callState.value
            val callInfo = callViewModel.currentCall.value
            
            // 只在 Connected 狀態且是群組通話時檢查
            if (state !is CallState.Connected) {
                Timber.d("當前不是 Connected 狀態，跳過房間檢查")
                return
            }
            
            if (callInfo?.callType != CallType.GROUP_VOICE) {
                Timber.d("當前不是群組通話，跳過房間檢查")
                return
            }
            
            Timber.d("onResume: 檢查群組通話房間是否存在")
            
            // A success result carries whether the room still exists; a failure is only logged and
            // the call continues.
            val result = callRepository.checkChannelExist()
            
            result.onSuccess { exists ->
                if (!exists) {
                    Timber.w("房間已不存在，結束通話")
                    // Termination runs in its own coroutine on the view lifecycle scope, so it is
                    // cancelled if the view is destroyed first.
                    viewLifecycleOwner.lifecycleScope.launch {
                        callRepository.terminateCall(CallTerminationReason.ROOM_NOT_EXIST)
                    }
                } else {
                    Timber.d("房間仍存在，繼續通話")
                }
            }.onFailure { e ->
                Timber.e(e, "檢查房間失敗")
            }
        } catch (e: Exception) {
            Timber.e(e, "檢查房間異常")
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGroupCallBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    /**
     * setupRecyclerView must run before setupInitialState, because updateParticipants uses the
     * lateinit adapter and the layout manager it installs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupRecyclerView()
        setupClickListeners()
        setupInitialState()
        observeParticipantEvents()
        observeGroupInfoForMemberButton()  // 觀察群組信息以設置成員按鈕
        observeCallExpireEvents()  // 觀察通話到期事件
        observeBusinessAccountForMemberButton()  // 觀察商業賬戶狀態變化
    }
    
    override fun onViewStateChanged(viewState: CallViewState) {
        super.onViewStateChanged(viewState)
        
        updateParticipants(viewState.participants)
        updateCallStatus(viewState)
        updateMicButton(viewState.isMicrophoneMuted)
        updateSpeakerButton(viewState.isSpeakerOn)
    }
    
    /**
     * Only Ended and Error close the host activity; every other state leaves the screen as is.
     */
    override fun onCallStateChanged(state: CallState) {
        when (state) {
            is CallState.Ended -> {
                activity?.finish()
            }

            is CallState.Error -> {
                Timber.e("Call error: ${state.message}")
                activity?.finish()
            }

            else -> { }
        }
    }
    
    override fun onResume() {
        super.onResume()

        // 檢查群組通話房間是否存在
        viewLifecycleOwner.lifecycleScope.launch {
            checkChannelExistIfNeeded()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
    
    // ==================== Private Methods ====================
    
    /**
     * Create GridLayoutManager with correct span lookup
     */
    private fun createGridLayoutManager(spanCount: Int): GridLayoutManager {
        // The span lookup reads the adapter's item count at layout time: with 2 or fewer items
        // each tile takes the full row of spanCount columns, otherwise each takes one column.
        return GridLayoutManager(requireContext(), spanCount).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // 如果參與者數量 <= 2，每個占據完整一行（全寬）
                    return if (participantAdapter.itemCount <= 2) spanCount else 1
                }
            }
        }
    }
    
    /**
     * Observe business account status changes and update button visibility
     */
    private fun observeBusinessAccountForMemberButton() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on the next start,
            // so the visibility is recomputed each time the screen comes back into view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The emitted flag is not used; updateMemberButtonVisibility reads the current
                // value itself, so any emission simply triggers a full recompute.
                businessAccountRepo.isBusinessAccount.collect { isBusinessAccount ->
                    // 商業賬戶狀態變化時，更新成員按鈕可見性
                    updateMemberButtonVisibility()
                }
            }
        }
    }
    
    /**
     * Update member button visibility based on group admin role and business account status
     */
    private fun updateMemberButtonVisibility() {
        // Runs in its own coroutine so non-suspending callers can trigger it; the binding is
        // checked first because the view may already be gone.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val binding = _binding ?: return@launch
                
                val callInfo = callViewModel.currentCall.value
                val groupId = callInfo?.groupId
                
                if (groupId == null) {
                    binding.ivMember.visibility = View.INVISIBLE
                    binding.ivForceEnd.visibility = View.INVISIBLE
                    Timber.d("Not a group call, hiding member button")
                    return@launch
                }
                
                // 從緩存獲取最新的群組信息
                val groupInfo = callRepository.getCachedGroupInfo(groupId)
                // A missing cached group or missing self entry counts as no admin permission,
                // which hides both buttons.
                val isGroupAdminOrOwner = groupInfo?.self?.hasAdminPermission() ?: false
                
                // 檢查商業賬戶狀態
                val isBusinessAccount = businessAccountRepo.isBusinessAccount.value
                
                // 成員列表按鈕：群組管理員 AND 商業賬戶才顯示
                val shouldShowMemberButton = isGroupAdminOrOwner && isBusinessAccount
                // INVISIBLE rather than GONE keeps the button's space in the layout. Example: a
                // group admin without a business account sees the force-end button but not the
                // member button.
                binding.ivMember.visibility = if (shouldShowMemberButton) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                
                // 強制結束按鈕：群組管理員就顯示（不需要商業賬戶）
                binding.ivForceEnd.visibility = if (isGroupAdminOrOwner) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                
                val memberBtnVisibility = if (isGroupAdminOrOwner) "VISIBLE" else "INVISIBLE"
                Timber.d("Member button visibility: $memberBtnVisibility, role=${groupInfo?.self?.role}, groupId=$groupId")
                
            } catch (e: Exception) {
                Timber.e(e, "Error updating member button visibility")
                // Any failure hides both admin buttons, so they stay hidden rather than showing
                // from stale state.
                _binding?.ivMember?.visibility = View.INVISIBLE
                _binding?.ivForceEnd?.visibility = View.INVISIBLE
            }
        }
    }
    
    /**
     * Observe call expiration events
     */
    private fun observeCallExpireEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Each flow is collected in its own child coroutine because collect suspends until the
            // flow ends; collecting them in sequence would mean the second never starts.
            launch {
                callViewModel.timeAlmostUpWarning.collect {
                    SnackbarToaster.showToast(
                        requireContext(),
                        getString(StringResources.call_time_remaining_1min),
                        SnackType.WARNING_BLACK
                    )
                    Timber.d("Received 60-second expiration warning")
                }
            }
            
            launch {
                // Expiry is only logged here.
                callViewModel.callExpired.collect {
                    Timber.d("Call has expired, finishing activity")
                }
            }
        }
    }
    
    /**
     * Observe group info to set up member list button visibility
     */
    private fun observeGroupInfoForMemberButton() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The group id is read once when observation starts; a non-group call hides both admin
            // buttons and never subscribes.
            val binding = _binding ?: return@launch
            
            val callInfo = callViewModel.currentCall.value
            val groupId = callInfo?.groupId
            
            if (groupId == null) {
                binding.ivMember.visibility = View.INVISIBLE
                binding.ivForceEnd.visibility = View.INVISIBLE
                Timber.d("Not a group call, hiding member button")
                return@launch
            }
            
            // A non-null group info triggers a recompute of both buttons from the cache, while a
            // null emission hides them until the info arrives.
            callViewModel.observeGroupInfo(groupId).collect { groupInfo ->
                if (groupInfo != null) {
                    Timber.d("Group info available, checking admin permission")
                    updateMemberButtonVisibility()
                } else {
                    val binding = _binding ?: return@collect
                    binding.ivMember.visibility = View.INVISIBLE
                    binding.ivForceEnd.visibility = View.INVISIBLE
                    Timber.d("Group info not available yet, hiding member button")
                }
            }
        }
    }
    
    /**
     * Observe participant events (join/leave)
     */
    private fun observeParticipantEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Join and leave events each show a toast with the participant's name; other event
            // types are ignored.
            callViewModel.participantEvents.collect { event ->
                when (event) {
                    is CallParticipantEvent.ParticipantJoined -> {
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.user_joined, event.participant.userName),
                            SnackType.DEFAULT
                        )
                        Timber.d("Participant joined: ${event.participant.userName}")
                    }
                    is CallParticipantEvent.ParticipantLeft -> {
                        SnackbarToaster.showToast(
                            requireContext(),
                            getString(StringResources.user_left, event.participant.userName),
                            SnackType.DEFAULT
                        )
                        Timber.d("Participant left: ${event.participant.userName}")
                    }
                    else -> { }
                }
            }
        }
    }
    
    /**
     * Set button click listeners
     */
    private fun setupClickListeners() {
        // All controls use throttled listeners so rapid repeat taps fire the action once.
        binding.micStatusView.setThrottledClickListener {
            toggleMute()
        }
        
        binding.cvCancel.setThrottledClickListener {
            endCall()
        }
        
        binding.speakerStatusView.setThrottledClickListener {
            toggleSpeaker()
        }
        
        binding.ivMember.setThrottledClickListener {
            showGroupInfo()
        }
        
        binding.ivForceEnd.setThrottledClickListener {
            // Force-ending goes through a confirmation dialog; forceEndCall runs only when its
            // primary button is pressed.
            DialogUtils.showConfirmDialog(
                context = requireContext(),
                title = getString(StringResources.call_force_end_title),
                message = getString(StringResources.call_force_end_message),
                onPrimaryClick = {
                    callViewModel.forceEndCall()
                },
                isForceEndConfirm = true
            )
        }
        
        binding.ivPip.setThrottledClickListener {
            minimizeToFloatingWindow()
        }
    }
    
    /**
     * Initialize UI state
     */
    private fun setupInitialState() {
        // Applies the view model's current state immediately, using the same steps as
        // onViewStateChanged.
        val viewState = callViewModel.viewState.value
        updateParticipants(viewState.participants)
        updateCallStatus(viewState)
        updateMicButton(viewState.isMicrophoneMuted)
        updateSpeakerButton(viewState.isSpeakerOn)
    }
    
    /**
     * Setup participant RecyclerView with GridLayoutManager
     */
    private fun setupRecyclerView() {
        participantAdapter = ParticipantAdapter()
        
        binding.rvMembers.apply {
            currentSpanCount = 1
            layoutManager = createGridLayoutManager(currentSpanCount)
            adapter = participantAdapter

            // Item animations are turned off, so list updates and tile resizes apply without
            // animation.
            itemAnimator = null
        }
        
        Timber.d("Setup participant RecyclerView with optimizations")
    }
    
    /**
     * Show group info (member list)
     */
    private fun showGroupInfo() {
        try {
            findNavController().navigateSafely(
                GroupCallFragmentDirections.actionGroupCallToMemberList()
            )
            Timber.d("Navigate to member list")
        } catch (e: Exception) {
            Timber.e(e, "Error navigating to member list")
        }
    }
    
    /**
     * Update call status display
     */
    private fun updateCallStatus(viewState: CallViewState) {
        // Connecting shows "Waiting...", Connected shows the formatted duration once it passes 0
        // seconds and "Connected" before that, and every other state clears the text.
        val statusText = when (viewState.callState) {
            is CallState.Connecting -> "Waiting..."
            is CallState.Connected -> {
                if (viewState.callDurationSeconds > 0)
                    viewState.getFormattedDuration()
                else
                    "Connected"
            }
            else -> ""
        }
        
        binding.tvStatus.text = statusText
        Timber.d("Update status: $statusText")
    }
    
    /**
     * Update microphone button
     */
    private fun updateMicButton(isMuted: Boolean) {
        val status = if (isMuted) {
            MicStatusView.MicStatus.MIC_OFF_ENABLED
        } else {
            MicStatusView.MicStatus.MIC_ON_ENABLED
        }
        binding.micStatusView.setStatus(status)
    }
    
    /**
     * Update participant list
     */
    private fun updateParticipants(participants: List<CallParticipant>) {
        // A new layout manager is installed only when the column count changes; for example, going
        // from 2 to 3 participants switches from 1 to 2 columns.
        val newSpanCount = calculateGridSpanCount(participants.size)
        
        if (newSpanCount != currentSpanCount) {
            Timber.d("SpanCount changed: $currentSpanCount -> $newSpanCount, updating LayoutManager")
            currentSpanCount = newSpanCount
            binding.rvMembers.layoutManager = createGridLayoutManager(currentSpanCount)
        }
        
        // Compared before submitList, so the tile height is recalculated only when the participant
        // count differs from what the adapter currently holds.
        if (participants.size != participantAdapter.itemCount) {
            setParticipantItemHeight(participants.size)
        }
        
        participantAdapter.submitList(participants)
        
        Timber.d("Update participants: ${participants.size}, spanCount=$newSpanCount")
    }
    
    /**
     * Calculate GridLayoutManager spanCount based on participant count
     */
    private fun calculateGridSpanCount(participantCount: Int): Int {
        // Zero participants also gives 1 column.
        return when {
            participantCount <= 2 -> 1  // 1-2 members: single column
            else -> 2                    // 3+ members: two columns
        }
    }
    
    /**
     * Dynamically set participant item height
     */
    private fun setParticipantItemHeight(participantCount: Int) {
        // Posted so the RecyclerView's height is read after a layout pass; the binding is
        // re-checked because the view may be destroyed before the callback runs.
        binding.rvMembers.post {
            val containerHeight = _binding?.rvMembers?.height ?: return@post
            
            // With a 900 px list: 2 participants give 450 px tiles, 5 give 300 px, and 8 give 225
            // px; beyond 8 the list scrolls.
            val itemHeight = when {
                participantCount <= 2 -> containerHeight / 2
                participantCount <= 4 -> containerHeight / 2
                participantCount <= 6 -> containerHeight / 3
                else -> containerHeight / 4
            }
            
            participantAdapter.setItemHeight(itemHeight)
            Timber.d("Set item height: $itemHeight for $participantCount participants")
        }
    }
    
    /**
     * Update speaker button
     */
    private fun updateSpeakerButton(isSpeakerOn: Boolean) {
        val status = if (isSpeakerOn) {
            SpeakerStatusView.SpeakerStatus.SPEAKER_ON
        } else {
            SpeakerStatusView.SpeakerStatus.SPEAKER_OFF
        }
        binding.speakerStatusView.setStatus(status)
    }
}
