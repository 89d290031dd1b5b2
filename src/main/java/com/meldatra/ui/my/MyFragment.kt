/*
 * The profile page fragment. On view creation it fits the header under the status bar, asks the
 * view model for the user profile, starts its collectors and wires each menu row to a navigation
 * action or to the logout dialog. A loaded profile goes through userInfo, which fills the avatar
 * and name and stores fields in the *Args properties. The QR code and security handlers read those
 * properties later, so before any profile has loaded they pass empty strings. Three collectors run
 * only while the view is started; the logout collector runs for the whole view lifetime.
 */
package com.meldatra.ui.my

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.repository.MyProfile
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.repository.contract.PartnershipInquiryState
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentMyBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.utils.extension.navigateSafely
import com.meldatra.ui.utils.extension.verifySessionToken
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MyFragment : BaseFragment<FragmentMyBinding>() {

    private val viewModel: MyViewModel by viewModel()
    /**
     * Created in onViewCreated and cleared in onDestroyView, so it never outlives the view;
     * onResume skips the badge refresh while it is null.
     */
    private var businessBadgeTracker: BusinessBadgeTracker? = null
    private val businessBadgeRepository: IBusinessBadgeRepository by inject()

    /**
     * These five fields are written only by userInfo and read by click handlers. Until the first
     * successful profile load they stay null, and the handlers substitute "".
     */
    private var avatarArgs: String? = null
    private var nickNameArgs: String? = null
    private var chatIdArgs: String? = null
    private var phoneArgs: String? = null
    private var telCodeArgs: String? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentMyBinding {
        return FragmentMyBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupStatusBarInsets()
        // The profile request is sent before the collectors below are started; its result is
        // rendered only through the userInfo collector.
        viewModel.getUserInfo()
        observeViewModel()
        setupClickListeners()

        // Shows the business badge next to the account name
        businessBadgeTracker = createBusinessBadgeTracker(businessBadgeRepository) { tracker ->
            bindings?.tvName?.let { tv ->
                InlineBusinessBadge.applyEndBadge(
                    textView = tv,
                    isBadged = tracker.isVisible(businessBadgeRepository.currentViewer()?.userID),
                    tint = ContextCompat.getColor(tv.context, R.color.foreground_inverse),
                )
            }
        }
    }

    override fun onDestroyView() {
        businessBadgeTracker = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refresh the partnership inquiry, the business term and the badge
        // each time this page comes back to the foreground.
        viewModel.refreshPartnershipInquiry()
        viewModel.refreshBusinessTerm()
        businessBadgeTracker?.markForRefresh()
    }

    private fun observeViewModel() {
        // Partnership inquiry row visibility + click handler. Single signal
        // drives both.
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the view drops below STARTED and starts a
            // fresh collect on each return to STARTED.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.partnershipInquiryState.collect { state ->
                    bindings?.tvPartnershipInquiry?.apply {
                        // Enabled shows the row and binds a click that verifies that state's
                        // session token. Any other state hides the row and clears the listener, so
                        // a token from an earlier Enabled state cannot be used after it changes.
                        visibility = if (state is PartnershipInquiryState.Enabled) View.VISIBLE else View.GONE
                        setOnClickListener(
                            if (state is PartnershipInquiryState.Enabled) {
                                View.OnClickListener {
                                    verifySessionToken(state.sessionToken)
                                }
                            } else null
                        )
                    }
                }
            }
        }

        // Business subscription block
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.businessTerm.collect { entries ->
                    renderBusinessTerm(entries)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(state = Lifecycle.State.STARTED) {
                viewModel.userInfo.collect { result ->
                    when (result) {
                        is DataResult.ErrorResult -> {
                            // The error code, message and source are resolved into one user-facing
                            // text, then shown as an error toast.
                            val msg = errCodeMapper.resolve(
                                requireContext(),
                                result.errCode,
                                result.message,
                                result.source,
                            )
                            SnackbarToaster.showToast(
                                requireContext(),
                                msg,
                                SnackType.ERROR
                            )
                        }

                        is DataResult.Loading -> {
                        }

                        is DataResult.Idle -> {
                        }

                        is DataResult.SuccessResult -> {
                            // The success payload must be a MyProfile; any other type makes this
                            // cast throw.
                            userInfo(result.data as MyProfile)
                        }
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Unlike the other collectors, this one is not wrapped in repeatOnLifecycle, so it
            // keeps collecting while the view is stopped. Idle is the only result that shows the
            // loading indicator; success, error and every other result hide it.
            viewModel.logout.collect { result ->
                if (result is DataResult.SuccessResult) {
                    hideLoading()
                } else if (result is DataResult.ErrorResult) {
                    hideLoading()
                    val msg = errCodeMapper.resolve(
                        requireContext(),
                        result.errCode,
                        result.message,
                        result.source,
                    )
                    SnackbarToaster.showToast(
                        requireContext(),
                        msg,
                        SnackType.ERROR
                    )
                } else if (result is DataResult.Idle) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
        }
    }

    /**
     * Renders the Business block on the profile: hidden unless [status] is
     * [SubscriptionStatus.Business], otherwise shows the tier line and the
     * expiry line ("expires on" date or "permanent").
     */
    internal fun renderBusinessTerm(status: SubscriptionStatus?) {
        // Returns without effect when the view binding is already gone.
        val binding = bindings ?: return
        val business = status as? SubscriptionStatus.Business
        // A null or non-Business status hides the block and returns before the tier or expiry text
        // is touched. For example, a Business status with a null tierName and a Permanent expiry
        // shows the generic account label and the permanent line.
        binding.llBusinessTerm.visibility = if (business != null) View.VISIBLE else View.GONE
        if (business == null) return
        // Tier name is nullable; fall back to a generic label when absent.
        val tierResource: String = if (business.tierName != null) {
            getString(R.string.profile_business_tier, business.tierName)
        } else {
            getString(R.string.profile_business_account)
        }
        binding.tvBusinessTier.text = tierResource
        // A null expiry hides the line; it also gets an empty text below, so no earlier date
        // remains in the hidden view.
        binding.tvBusinessExpiry.visibility = if (business.expiry != null) View.VISIBLE else View.GONE
        // Exhaustive dispatch over the expiry variants.
        val expiryLine: String = when (val expiry = business.expiry) {
            is SubscriptionStatus.Expiry.Permanent -> getString(R.string.profile_business_permanent)
            is SubscriptionStatus.Expiry.Until -> getString(
                R.string.profile_business_expires_on,
                expiry.date,
            )
            null -> ""
        }
        binding.tvBusinessExpiry.text = expiryLine
    }

    private fun logout() {
        // Only the positive button calls viewModel.logout. Its progress and result come back
        // through the logout collector in observeViewModel, not through this dialog.
        AlertDialog.Builder(requireContext(), R.style.testDialogTheme)
            .setMessage(getString(R.string.confirm_sign_out_symbol))
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                viewModel.logout()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    private fun setupClickListeners() {
        bindings?.ivEdit?.setOnClickListener {
            // Every row navigates through navigateSafely with the directions generated for this
            // fragment.
            findNavController().navigateSafely(MyFragmentDirections.actionMyFragmentToPersonalInfoFragment())
        }

        // QR code click
        bindings?.ivQrCode?.setOnClickListener {
            // The arguments are nickname, chat id and avatar, in that order. Each is "" if no
            // profile has loaded yet.
            findNavController().navigateSafely(
                MyFragmentDirections.actionMyFragmentToMyQRCodeFragment(
                    nickNameArgs ?: "",
                    chatIdArgs ?: "",
                    avatarArgs ?: ""
                )
            )
        }
        bindings?.tvLogout?.setOnClickListener {
            logout()
        }
        bindings?.tvMyCollect?.setOnClickListener {
            findNavController().navigateSafely(MyFragmentDirections.actionMyFragmentToMyCollectFragment())
        }
        bindings?.tvNotificationSettings?.setOnClickListener {
            findNavController().navigateSafely(MyFragmentDirections.actionMyFragmentToSettingNotificationFragment())
        }
        bindings?.tvChatSettings?.setOnClickListener {
            findNavController().navigateSafely(MyFragmentDirections.actionMyFragmentToSettingChatFragment())
        }
        bindings?.tvPrivacy?.setOnClickListener {
            findNavController().navigateSafely(MyFragmentDirections.actionMyFragmentToSettingMyPrivacyFragment())
        }
        bindings?.tvSafe?.setOnClickListener {
            // Passes the area code and the phone number stored by userInfo, or "" before a profile
            // has loaded.
            findNavController().navigateSafely(MyFragmentDirections.actionMyFragmentToSettingSafeFragment(telCodeArgs ?: "", phoneArgs ?: ""))
        }
        bindings?.tvGeneral?.setOnClickListener {
            findNavController().navigateSafely(MyFragmentDirections.actionMyFragmentToSettingCommonFragment())
        }
    }

    /**
     * Forwards the status-bar inset to the title bar's top padding and to
     * the avatar's top margin.
     */
    private fun setupStatusBarInsets() {
        val b = bindings ?: return
        // The padding is read once, outside the listener. Each inset pass then adds the status bar
        // height to this original value instead of stacking it onto padding from an earlier pass.
        val originalPaddingTop = b.titleBar.paddingTop
        val density = resources.displayMetrics.density
        // Gap below the status bar before the avatar starts.
        val avatarTopGapPx = (40 * density).toInt()
        // Extra top margin of the avatar.
        val avatarTopMarginPx = (16 * density).toInt()
        val avatarLp = b.ivAvatar.layoutParams as ConstraintLayout.LayoutParams
        // The listener runs on every inset dispatch to the root. This can happen several times, so
        // both adjustments are computed from fixed bases.
        ViewCompat.setOnApplyWindowInsetsListener(b.root) { _, insets ->
            val statusBar = insets.getInsets(
                WindowInsetsCompat.Type.statusBars()
            ).top
            b.titleBar.setPadding(
                b.titleBar.paddingLeft,
                originalPaddingTop + statusBar,
                b.titleBar.paddingRight,
                b.titleBar.paddingBottom,
            )
            // Example: a 72 px status bar at density 2.75 gives a top margin of 72 + 110 + 44 =
            // 226 px.
            val targetTop = statusBar + avatarTopGapPx + avatarTopMarginPx
            // The layout params are reassigned only when the margin actually changes. Repeated
            // dispatches with the same insets therefore do not request a new layout.
            if (avatarLp.topMargin != targetTop) {
                avatarLp.topMargin = targetTop
                b.ivAvatar.layoutParams = avatarLp
            }
            // The insets are returned unchanged.
            insets
        }
        // Asks for a fresh inset dispatch, so the listener runs even if insets were dispatched
        // before it was attached.
        ViewCompat.requestApplyInsets(b.root)
    }

    /**
     * Called with each successful profile result. Besides updating the view, it writes the face
     * URL, the nickname and the virtual id to CacheUtils under fixed keys. It returns early,
     * writing nothing, if the view is already gone.
     */
    fun userInfo(item: MyProfile) {
        val b = bindings ?: return
        CacheUtils.putString("headImage", item.faceURL)
        CacheUtils.putString("nickName", item.nickname)
        // Load avatar
        GlideUtil.loadImage(
            requireContext(),
            item?.faceURL ?: "",
            b.ivAvatar
        )

        // Store args for navigation
        avatarArgs = item?.faceURL
        // A missing nickname, chat id, phone or area code is stored as "". The avatar is the only
        // field that can stay null here.
        nickNameArgs = item?.nickname ?: ""
        chatIdArgs = item?.virtualId ?: ""
        phoneArgs = item?.phoneNumber ?: ""
        telCodeArgs = item?.areaCode ?: ""

        // Only the plain name is set here; the business badge on the same text view is applied by
        // the tracker callback set up in onViewCreated.
        b.tvName.text = nickNameArgs
        CacheUtils.putString("VChatUserID", item?.virtualId)
    }
}
