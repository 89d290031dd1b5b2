/*
 * Shows and edits the signed-in user's profile: avatar, nickname, signature, phone, chat ID, a
 * business-badge switch and account deletion. MyViewModel supplies the profile and avatar-upload
 * and delete-account results. BusinessBadgeSettingViewModel supplies the badge switch state and
 * save events, and all of these flows are collected while the view is at least STARTED. Each
 * profile load also caches a few profile fields, which the click handlers then pass as navigation
 * arguments. A cropped avatar comes back from other screens through the "cropUri" key in this
 * screen's saved state. It is then uploaded, and the profile is reloaded.
 */
package com.meldatra.ui.my.personalInfo

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.core.VChatCore
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.repository.MyProfile
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentPersonalInfoBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.my.MyViewModel
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.UiExtensions
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class PersonalInfoFragment : BaseFragment<FragmentPersonalInfoBinding>() {

    /**
     * These four fields stay null until the first successful profile load. After that, nickname,
     * chat ID and signature hold "" rather than null, while the avatar may stay null. Click
     * handlers pass them as navigation arguments and fall back to "" while they are still unset.
     */
    private var nickNameArgs: String? = null
    private var chatIdArgs: String? = null
    private var avatarArgs: String? = null
    private var signArgs: String? = null
    private val viewModel by viewModel<MyViewModel>()
    private val businessBadgeSettingViewModel: BusinessBadgeSettingViewModel by viewModel()
    private val businessBadgeRepository: IBusinessBadgeRepository by inject()
    /**
     * Created in setupBusinessBadge and cleared in onDestroyView, so its callback only runs while
     * this view exists.
     */
    private var businessBadgeTracker: BusinessBadgeTracker? = null

    /**
     * Only a successful result updates the views. Error and Idle results are ignored here, so a
     * failed load leaves whatever was shown before.
     */
    private fun getUserInfo() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again on return,
            // receiving the flow's values anew each time.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.userInfo.collect { result ->
                    when (result) {
                        DataResult.Loading -> Unit
                        is DataResult.SuccessResult -> {
                            val user = result.data as MyProfile
                            userInfoUI(user)
                        }
                        is DataResult.ErrorResult -> {}
                        is DataResult.Idle -> {}
                    }
                }
            }
        }
    }

    private fun uiInit() {
        bindings?.apply {
            titleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            // The app label is loaded but not used
            try {
                requireContext().applicationInfo.loadLabel(requireContext().packageManager).toString()
            } catch (e: Exception) {
            }

            // 設定 UI 標題
            tvIdTitle.text = resources.getString(StringResources.chat_id)

            // If the profile has not loaded yet, the nickname editor receives "" instead of the
            // current nickname.
            tvNickName.setOnClickListener {
                findNavController().navigateSafely(
                    PersonalInfoFragmentDirections.actionPersonalInfoFragmentToNickNameFragment(nickNameArgs ?:"")
                )
            }
           tvSignName.setOnClickListener {
               findNavController().navigateSafely(
                   PersonalInfoFragmentDirections.actionPersonalInfoFragmentToSignatureFragment(signArgs?:"")
               )
            }
            // The QR code screen takes nickname, chat ID and avatar, each replaced by "" if still
            // unset.
            tvQrCodeTitle.setOnClickListener {
                findNavController().navigateSafely(
                    PersonalInfoFragmentDirections.actionPersonalInfoFragmentToMyQRCodeFragment(
                        nickNameArgs ?:"",
                        chatIdArgs ?:"",
                        avatarArgs ?:"",
                    )
                )
            }

            // Only opens the picker sheet. The chosen and cropped image comes back later as
            // "cropUri", which uploadHeadImg handles.
            clAvatar.setOnClickListener {
                findNavController().navigateSafely(
                    PersonalInfoFragmentDirections.actionChooseCameraPhotosBottomSheet()
                )
            }

            // 複製 ID 按鈕
            tvCopyId.setOnClickListener {
                // Copies whatever tvId currently shows, which is the chat ID once the profile has
                // loaded. A null text or a false result from the clipboard helper shows the
                // failure toast.
                val text = bindings?.tvId?.text?.toString()
                val success = text?.let { UiExtensions.copyToClipboard(it, requireContext()) } ?: false

                SnackbarToaster.showToast(
                    requireContext(),
                    getString(if (success) StringResources.copy_short_success else StringResources.copy_failed),
                    if (success) SnackType.SUCCESS else SnackType.ERROR
                )
            }

            // Deletion needs two confirmations. The destructive button of this first dialog opens
            // showConfirmCancelAccountDialog, and only that second dialog calls the view model.
            tvDeleteAccount.setOnClickListener {
                DialogUtils.showDialog(
                    requireContext(),
                    getString(StringResources.cancel_account_notice_title),
                    getString(StringResources.cancel_account_tip),
                    onDestructiveBtnClick = {
                        showConfirmCancelAccountDialog()
                    },
                    hideTitle = true,
                )
            }
        }
    }

    private fun uploadHeadImg() {
        // The current back stack entry belongs to this screen, so a result written into its
        // savedStateHandle under "cropUri" reaches this collector.
        findNavController().currentBackStackEntry?.let { entry ->
            entry.savedStateHandle.getStateFlow<String?>("cropUri", null).run {
                viewLifecycleOwner.lifecycleScope.launch {
                    repeatOnLifecycle(Lifecycle.State.STARTED) {
                        collect { uriString ->
                            uriString?.let {
                                val uri = Uri.parse(it)
                                viewModel.uploadHeadImg(uri)
                                // The key is removed after the upload starts. Otherwise the state
                                // flow would hand the same URI to the next collection after a
                                // restart and upload the picture again.
                                entry.savedStateHandle.remove<String>("cropUri")
                            }
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The toast and profile reload happen only when both the result and its data
                // report success. The reload sends a new profile through userInfo, and
                // getUserInfo's collector redraws the avatar. A success result whose data is not
                // successful shows nothing.
                viewModel.responseUploadHeadImg.collect { result ->
                    when (result) {
                        DataResult.Loading -> Unit
                        is DataResult.SuccessResult -> {
                            if ((result.data as ChatServerBaseResponse).isSuccess) {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.avatar_updated),
                                    SnackType.SUCCESS
                                )
                                viewModel.getUserInfo()
                            }
                        }
                        is DataResult.ErrorResult -> handleError(UiError(result.errCode, result.message, result.source))
                        is DataResult.Idle -> {}
                    }
                }
            }
        }
    }

    /**
     * Fills the views and refreshes the cached navigation arguments from one profile. For example,
     * a null nickname becomes "" in nickNameArgs, and tvNickName then shows the un_set string,
     * while a null phone simply leaves tvPhone blank.
     */
    private fun userInfoUI(user: MyProfile) {
        bindings?.apply {
            GlideUtil.loadImage(requireContext(), user.faceURL ?: "", ivAvatar)
            nickNameArgs = user.nickname ?: ""
            chatIdArgs = user.virtualId ?: ""
            avatarArgs = user.faceURL
            signArgs = user.signature ?: ""
            val nullTitle = getString(StringResources.un_set)

            tvNickName.text = nickNameArgs.takeIf { !it.isNullOrEmpty() } ?: nullTitle
            tvSignName.text = signArgs.takeIf { !it.isNullOrEmpty() } ?: nullTitle
            tvPhone.text = user.formattedPhone ?: ""
            tvId.text = chatIdArgs

        }
    }

    /**
     * Runs on every return to this screen, so the badge setting and the badge beside the nickname
     * are re-read after visits elsewhere.
     */
    override fun onResume() {
        super.onResume()
        businessBadgeSettingViewModel.load()
        businessBadgeTracker?.markForRefresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starts the profile request before the collectors are registered. The collectors only
        // begin once the view reaches STARTED, which comes after this method returns.
        viewModel.getUserInfo()
        uiInit()
        getUserInfo()
        uploadHeadImg()
        observeDeleteAccount()
        setupBusinessBadge()
    }

    /**
     * Dropping the tracker ends the link between its callback, which reads bindings, and this view
     * before the view is destroyed.
     */
    override fun onDestroyView() {
        businessBadgeTracker = null
        super.onDestroyView()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentPersonalInfoBinding {
        return FragmentPersonalInfoBinding.inflate(inflater, container, attachToRoot)
    }

    /**
     * There are three outcomes. Full success shows a toast and logs out. A success whose data
     * reports failure resolves that data's error code as a CHAT_PORTAL error. An ErrorResult
     * resolves its own code, message and source. Both kinds of failure go only to an error toast.
     */
    private fun observeDeleteAccount() {
        val flow = viewModel.deleteAccountState
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect { result ->
                    when (result) {
                        DataResult.Loading -> Unit
                        is DataResult.SuccessResult -> {
                            if ((result.data as ChatServerBaseResponse).isSuccess) {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    getString(StringResources.delete_account_submitted),
                                    SnackType.SUCCESS
                                )
                                VChatCore.logout(LogoutReason.USER_LOGOUT, false)
                            } else {
                                val err = UiError(
                                    errCode = (result.data as ChatServerBaseResponse).errCode,
                                    errMsg = (result.data as ChatServerBaseResponse).displayError,
                                    source = ErrSource.CHAT_PORTAL
                                )
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    errCodeMapper.resolveError(requireContext(), err),
                                    SnackType.ERROR
                                )
                            }
                        }
                        is DataResult.ErrorResult -> {
                            SnackbarToaster.showToast(
                                requireContext(),
                                errCodeMapper.resolve(requireContext(), result.errCode, result.message, result.source),
                                SnackType.ERROR
                            )
                        }
                        is DataResult.Idle -> Unit
                    }
                }
            }
        }
    }

    private fun setupBusinessBadge() {
        // The callback receives the tracker's data as it. It then draws or clears the badge at the
        // end of the nickname, depending on whether that data says the badge is visible for the
        // current viewer's user ID.
        businessBadgeTracker = createBusinessBadgeTracker(businessBadgeRepository) {
            bindings?.tvNickName?.let { nickName ->
                InlineBusinessBadge.applyEndBadge(nickName, it.isVisible(businessBadgeRepository.currentViewer()?.userID))
            }
        }
        bindings?.swBusinessBadge?.let { switch ->
            switch.setOnClickListener {
                // Requests the opposite of the switch's current checked state. The switch itself
                // is then set from the state the view model emits, in renderBusinessBadgeSetting.
                businessBadgeSettingViewModel.setShowBusinessBadge(!switch.isChecked)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                businessBadgeSettingViewModel.state.collect { state ->
                    when {
                        // Hidden removes the whole setting row and Shown draws it, while any other
                        // state leaves the row as it was.
                        state == BusinessBadgeSettingViewModel.State.Hidden ->
                            bindings?.clBusinessBadgeSetting?.visibility = View.GONE
                        state is BusinessBadgeSettingViewModel.State.Shown ->
                            renderBusinessBadgeSetting(state)
                        else -> Unit
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                businessBadgeSettingViewModel.events.collect { event ->
                    when (event) {
                        // After a successful save, the tracker is marked for refresh so the
                        // nickname badge matches the new setting. A failed save only shows a
                        // toast, and the switch follows whatever state the view model emits next.
                        BusinessBadgeSettingViewModel.Event.Saved -> businessBadgeTracker?.markForRefresh()
                        BusinessBadgeSettingViewModel.Event.SaveFailed ->
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.business_badge_setting_failed),
                                SnackType.ERROR,
                            )
                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * While a save is in progress the switch is disabled and dimmed. For example, saving = true
     * gives isEnabled = false and alpha 0.5, and saving = false gives enabled and alpha 1.
     */
    private fun renderBusinessBadgeSetting(state: BusinessBadgeSettingViewModel.State.Shown) {
        val binding = this.bindings ?: return
        binding.clBusinessBadgeSetting.visibility = View.VISIBLE
        binding.swBusinessBadge.setChecked(state.checked, true)
        binding.swBusinessBadge.isEnabled = !state.saving
        binding.swBusinessBadge.alpha = if (state.saving) DISABLED_ALPHA else 1f
    }

    /**
     * This is the second confirmation. Its destructive button sends the deletion request, whose
     * result arrives through observeDeleteAccount.
     */
    private fun showConfirmCancelAccountDialog() {
        DialogUtils.showDialog(
            requireContext(),
            getString(StringResources.confirm_cancel_account_symbol),
            onDestructiveBtnClick = {
                viewModel.deleteAccount("")
            },
            hideTitle = false,
        )
    }

    private companion object {
        /**
         * Alpha applied to the badge switch while a save is in progress.
         */
        private const val DISABLED_ALPHA = 0.5f
    }
}
