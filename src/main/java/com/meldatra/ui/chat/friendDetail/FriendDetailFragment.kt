/*
 * Shows the settings screen for one chat session with a friend: the friend's name and avatar,
 * switches for pinning, do-not-disturb and burn-after-reading, and entries for media, history
 * search, clearing history and reporting. onViewCreated fills the header from the navigation
 * arguments, asks the view model to load the session with fetchChatInfo, attaches the listeners,
 * then starts observeData. Switch taps call view model update methods keyed by args.chatSessionId.
 * The view model's state flows drive switch positions and row visibility, and its response flows
 * show toasts and flip a switch back when an update fails. Clearing history skips the view model
 * and calls the conversation repository directly.
 */
package com.meldatra.ui.chat.friendDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentFriendDetailBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.common.BurnAfterReadingTimeBottomSheet
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.extension.navigateSafely
import com.meldatra.ui.utils.extension.toStringRes
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class FriendDetailFragment : BaseFragment<FragmentFriendDetailBinding>() {

    /**
     * Navigation arguments supply userId, userName, userAvatar and chatSessionId; every action on
     * this screen is keyed by one of them.
     */
    val args: FriendDetailFragmentArgs by navArgs()

    val viewModel: FriendDetailViewModel by viewModel()
    /**
     * Used only by the clear-history confirmation; every other write goes through the view model.
     */
    val conversationRepository: IConversationRepository by inject()

    /**
     * Turns an auto-delete duration in seconds into the label shown on the burn-after-reading time
     * row. Listed values get a minute, hour or day label, so 600 gives "10分钟" and 259200 gives
     * "3天". Any other value falls back to the raw count with a seconds suffix, so 45 gives "45秒".
     */
    fun getTimeString(deleteTime: Int): String {
        return when (deleteTime) {
            30 -> "30秒"
            60 -> "60秒"
            90 -> "90秒"
            120 -> "120秒"
            600 -> "10分钟"
            1800 -> "30分钟"
            3600 -> "1小时"
            21600 -> "6小時"
            43200 -> "12小时"
            86400 -> "24小时"
            259200 -> "3天"
            604800 -> "7天"
            else -> "${deleteTime}秒"
        }
    }

    /**
     * Each flow gets its own child coroutine, because collect suspends until its flow ends;
     * collecting them one after another in a single coroutine would leave the later flows
     * unobserved.
     */
    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is tied to the view lifecycle. It is cancelled when the view drops below
            // STARTED and restarts on return, so no collector touches bindings while the view is
            // stopped or destroyed.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.messageSearchAllowed.collect { isAllowed ->
                        bindings?.cfbGroupSearch?.visibility =
                            if (isAllowed) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    viewModel.isTop.collect { isTop ->
                        bindings?.cfbFriendTop?.setSwitchChecked(isTop)
                    }
                }
                launch {
                    viewModel.isNotDisturb.collect { isNotDisturb ->
                        bindings?.cfbFriendDisturb?.setSwitchChecked(isNotDisturb)
                    }
                }
                launch {
                    // The time-setting row can only be visible when the burn entry is visible. For
                    // example, burnEntryVisible=false with showBurnAfterReadingSetting=true gives
                    // the pair (false, false), which hides both rows. With (true, false), only the
                    // switch row is shown.
                    combine(
                        viewModel.burnEntryVisible,
                        viewModel.showBurnAfterReadingSetting
                    ) { burnEntryVisible, showTimeSetting ->
                        burnEntryVisible to (burnEntryVisible && showTimeSetting)
                    }.collect { (burnEntryVisible, showTimeSetting) ->
                        bindings?.cfbBurnAfterReading?.visibility =
                            if (burnEntryVisible) View.VISIBLE else View.GONE
                        bindings?.cfbBurnAfterReadingSetting?.visibility =
                            if (showTimeSetting) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    // Each new duration replaces the label on the time row, using getTimeString
                    // for the text.
                    viewModel.currentAutoDeleteTime.collect { autoDeleteTime ->
                        bindings?.cfbBurnAfterReadingSetting?.setValue(getTimeString(autoDeleteTime))
                    }
                }
                launch {
                    viewModel.isBurnAfterReading.collect { isBurnAfterReading ->
                        bindings?.cfbBurnAfterReading?.setSwitchChecked(isBurnAfterReading)
                    }
                }
                launch {
                    // Loading state is only logged; no progress indicator is driven from it.
                    viewModel.isLoading.collect { isLoading ->
                        Timber.d("Loading state: $isLoading")
                    }
                }
                launch {
                    // A success with an empty message shows nothing. An error shows a message
                    // built from the error code, server message and source.
                    viewModel.updateDisturbResponse.collect { result ->
                        when (result) {
                            is FriendDetailResult.Success -> {
                                if (result.message.isNotEmpty()) {
                                    SnackbarToaster.showToast(requireContext(), result.message, SnackType.SUCCESS)
                                }
                            }

                            is FriendDetailResult.Error -> {
                                val message = errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source)
                                SnackbarToaster.showToast(requireContext(), message, SnackType.ERROR)
                                // Revert the switch since the update failed
                                bindings?.let {
                                    // The switch was already toggled by the user before the
                                    // request. Inverting its current state puts it back where it
                                    // was before the failed update.
                                    it.cfbFriendDisturb.setSwitchChecked(!it.cfbFriendDisturb.isSwitchChecked())
                                }
                            }
                        }
                    }
                }
                launch {
                    viewModel.updateTopResponse.collect { result ->
                        when (result) {
                            is FriendDetailFailure.Error -> {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(result.errCode.toStringRes()),
                                    SnackType.ERROR
                                )
                                // Same revert as for do-not-disturb: flip the pin switch back to
                                // its position before the failed update.
                                bindings?.let {
                                    it.cfbFriendTop.setSwitchChecked(
                                        !it.cfbFriendTop.isSwitchChecked()
                                    )
                                }
                            }

                            else -> {}
                        }
                    }
                }
                launch {
                    viewModel.updateBurnResponse.collect { result ->
                        when (result) {
                            is FriendDetailResult.Success -> {
                                if (result.message.isNotEmpty()) {
                                    SnackbarToaster.showToast(requireContext(), result.message, SnackType.SUCCESS)
                                }
                            }

                            is FriendDetailResult.Error -> {
                                val message = errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source)
                                SnackbarToaster.showToast(requireContext(), message, SnackType.ERROR)
                                // Reverts the burn-after-reading switch after a failed update, as
                                // the other switches do.
                                bindings?.let {
                                    it.cfbBurnAfterReading.setSwitchChecked(!it.cfbBurnAfterReading.isSwitchChecked())
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The display name comes from the view model using both the id and the passed-in name. The
     * avatar is loaded from the argument URL and cropped to a circle.
     */
    private fun setupFriendInfo() {
        bindings?.let { binding ->
            binding.tvFriendName.text = viewModel.getFriendDisplayName(
                args.userId,
                args.userName
            )
            GlideUtil.displayImage(
                requireContext(),
                args.userAvatar,
                binding.ivFriendAvatar,
                transformCircle = true
            )
        }
    }

    private fun setupListeners() {
        bindings?.let { binding ->
            binding.viewTitleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            binding.clFriendInfo.setOnClickListener {
                findNavController().navigateSafely(
                    FriendDetailFragmentDirections.actionFriendDetailFragmentToBaseOtherUserInfoFragment(
                        args.userId
                    )
                )
            }

            binding.cfbMedia.setOnClickListener {
                findNavController().navigateSafely(
                    FriendDetailFragmentDirections.actionFriendDetailFragmentToMultimediaFileFragment(
                        args.chatSessionId
                    )
                )
            }
            // The switch's boolean is sent as 1 or 0, the same encoding used for the disturb and
            // pin switches below.
            binding.cfbBurnAfterReading.setOnSwitchChangeListener { isChecked ->
                viewModel.updateBurnAfterReading(
                    chatSessionId = args.chatSessionId,
                    readDelete = if (isChecked) 1 else 0
                )
            }
            // Opens the time picker. The chosen value comes back through
            // showBurnAfterReadingTimeBottomSheet.
            binding.cfbBurnAfterReadingSetting.setOnClickListener {
                showBurnAfterReadingTimeBottomSheet()
            }
            // The switch is only reverted if updateDisturbResponse later emits an Error.
            binding.cfbFriendDisturb.setOnSwitchChangeListener { isChecked ->
                viewModel.updateSessionDoNotDisturb(
                    chatSessionId = args.chatSessionId,
                    notDisturb = if (isChecked) 1 else 0
                )
            }

            binding.cfbFriendTop.setOnSwitchChangeListener { isChecked ->
                viewModel.updateSessionTop(
                    chatSessionId = args.chatSessionId,
                    pinned = if (isChecked) 1 else 0
                )
            }

            binding.cfbGroupSearch.setOnClickListener {
                // A groupId of 0L is passed because this screen belongs to a friend chat, not a
                // group.
                findNavController().navigateSafely(
                    FriendDetailFragmentDirections.actionFriendDetailFragmentToSearchChatHistoryFragment(
                        chatSessionId = args.chatSessionId,
                        groupId = 0L
                    )
                )
            }

            // Nothing is cleared until the user confirms in the dialog.
            binding.cfbGroupClear.setOnClickListener {
                DialogUtils.showCommonDialog(
                    context = requireContext(),
                    title = getString(StringResources.clean_chat_history),
                    content = getString(StringResources.clean_all_tip_symbol),
                    showContent = true,
                    onPositive = {
                        viewLifecycleOwner.lifecycleScope.launch {
                            // Runs in the view lifecycle scope, so it is cancelled if the view is
                            // destroyed. Any exception is logged and reported with a failure toast
                            // instead of crashing.
                            try {
                                conversationRepository.clearMessageSession(args.chatSessionId, 0L)
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.clear_success),
                                    SnackType.SUCCESS
                                )
                            } catch (e: Exception) {
                                Timber.e(e, "clearMessageSession failed")
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.clear_failed),
                                    SnackType.ERROR
                                )
                            }
                        }
                    },
                )
            }

            binding.cfbGroupSpotter.setOnClickListener {
                // The report screen receives the friend's id as a string.
                findNavController().navigateSafely(
                    FriendDetailFragmentDirections.actionFriendDetailFragmentToGroupSpotterFragment(
                        reportType = 1,
                        reportedUserId = args.userId.toString()
                    )
                )
            }
        }
    }

    private fun showBurnAfterReadingTimeBottomSheet() {
        // Every time picked in the sheet is sent with readDelete fixed at 1, along with the chosen
        // number of seconds.
        BurnAfterReadingTimeBottomSheet.create { selectedSeconds ->
            viewModel.updateBurnAfterReadingWithTime(
                chatSessionId = args.chatSessionId,
                readDelete = 1,
                autoDeleteTime = selectedSeconds
            )
        }.show(parentFragmentManager, "BurnAfterReadingTimeBottomSheet")
    }

    /**
     * Order matters: listeners are attached before observeData starts pushing state into the
     * switches, and fetchChatInfo starts loading as soon as the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupFriendInfo()
        viewModel.fetchChatInfo(args.chatSessionId)
        setupListeners()
        observeData()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentFriendDetailBinding {
        // Passes attachToRoot through unchanged; the caller in BaseFragment decides its value.
        return FragmentFriendDetailBinding.inflate(inflater, container, attachToRoot)
    }
}
