/*
 * Drives the phone-registration screen: it fetches a country list through the shared
 * LoginViewModel, fills a country-code spinner, and checks the phone, verification code and invite
 * code before asking the view model to send a code or to register. The phone, the chosen area code
 * and the invite code are kept in the view model as a REGISTER auth draft. The draft is restored
 * when the view is created and saved again on every edit or user-driven spinner pick. While the
 * view is STARTED it collects several flows: the country list, the send-code and register states,
 * toasts, a tick flow that redraws the countdown, and pending navigation that can route to avatar
 * upload.
 */
package com.meldatra.ui.auth.register

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.core.entity.kotlin.ResponseCountry
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentRegisterBinding
import com.meldatra.ui.auth.login.AuthDraft
import com.meldatra.ui.auth.login.AuthEntry
import com.meldatra.ui.auth.login.AuthDestination
import com.meldatra.ui.auth.login.CountrySpinner
import com.meldatra.ui.auth.login.LoginViewModel
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.utils.SafeNavUtils
import app.login.ExistingAccountHandler
import app.login.InviteCodeValidator
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class RegisterFragment : BaseFragment<FragmentRegisterBinding>() {

    // Shared with the other auth screens through the auth navigation graph's back stack entry
    internal val viewModel: LoginViewModel by viewModel(
        ownerProducer = { findNavController().getBackStackEntry(ResourceIds.vchat_auth_nav) }
    )
    /**
     * The country spinner; a touch-driven pick records the area code and saves the draft, and every
     * selection is forwarded to the view model.
     */
    private val countrySpinner = CountrySpinner(
        spinner = { bindings?.spCountry },
        onUserPick = { telCode ->
            // Null past the list; saveAuthDraft then stores "86".
            lastSelectedTelCode = telCode
            saveAuthDraft()
        },
        onSelected = { viewModel.setSelectedCountryIndex(it) },
    )
    
    private var hasUserPickedCountry = false

    /**
     * Holds a tel code without a leading "+". It is restored from the draft and changed afterwards
     * only by touch-driven spinner picks. The country spinner uses it to choose the initial row, and
     * saveAuthDraft stores it, falling back to "86" when it is null.
     */
    private var lastSelectedTelCode: String? = null

    /**
     * This only starts the fetch. The result arrives through countryListState in observeViewModel,
     * which passes a Success list to processCountryList.
     */
    private fun initData() {
        viewModel.getCountryList()
    }



    /**
     * Type 1 opens the privacy screen and any other value opens the user agreement. The click
     * listeners pass 1 and 2.
     */
    private fun jumpToPrivacy(type: Int) {
        if (type == 1) {
            SafeNavUtils.navigateSafely(findNavController(), RegisterFragmentDirections.actionRegisterToPrivacy())
        } else {
            SafeNavUtils.navigateSafely(findNavController(), RegisterFragmentDirections.actionRegisterToUserAgreement())
        }
    }


    /**
     * Runs when the verify view's get-code button is tapped. It checks, in order, that the phone
     * is at least 8 characters long, that the spinner position is inside codeList, and that the
     * invite code gate passes. Any failed check returns before the request is sent.
     */
    private fun getPhoneCode() {
        bindings?.let { binding ->
            val phoneStr = binding.etPhone.text.toString()
            // Example: "1234567" (7 characters) shows the minimum-length error, while "12345678"
            // passes. The count is of characters rather than digits, so spaces count too.
            if (phoneStr.isBlank() || phoneStr.length < 8) {
                binding.tvPhoneError.setText(StringResources.phone_min_length_error)
                binding.tvPhoneError.isVisible = true
                return
            } else {
                binding.tvPhoneError.isVisible = false
            }


            // Stops with a toast when the selected position is negative or at or past the end of codeList.
            if (binding.spCountry.selectedItemPosition < 0 ||
                countrySpinner.codeList.size <= binding.spCountry.selectedItemPosition) {
                SnackbarToaster.showToast(
                    requireContext(),
                    getString(StringResources.wrong_phone_ver),
                    SnackType.ERROR
                )
                return
            }

            // A true result from validate ends the request here.
            if (InviteCodeValidator.validate(
                    requireContext(),
                    viewModel.isInviteCodeGateActive(),
                    binding.inviteCodeField
                )
            ) return

            // The code is sent without a "+". It is empty when the position falls outside
            // the country list or when the country's telCode is null.
            val telCode: String = countrySpinner.telCodeAt(binding.spCountry.selectedItemPosition)
            viewModel.sendRegisterPhoneCode(
                phoneStr,
                telCode,
                InviteCodeValidator.getInviteCode(binding.inviteCodeField)
            )
        }
    }

    /**
     * Each flow gets its own coroutine on the view lifecycle. Collection restarts whenever the
     * view reaches STARTED and is cancelled below it, so toasts and navigation only run while the
     * view is visible.
     */
    private fun observeViewModel() {
        val inviteGateErrorEvent = viewModel.inviteGateErrorEvent
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                inviteGateErrorEvent.collect { messageResId ->
                    SnackbarToaster.showToast(requireContext(), getString(messageResId), SnackType.ERROR)
                }
            }
        }

        val countryListState = viewModel.countryListState
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                countryListState.collect { dataResult ->
                    when (dataResult) {
                        is DataResult.Loading -> {

                        }
                        is DataResult.SuccessResult -> {
                            // If the cast fails, the value is null and the list is ignored.
                            // Loading and Idle change nothing on this screen.
                            val countries = (dataResult.data as? ResponseCountry)?.data
                            if (countries != null) {
                                processCountryList(countries)
                            }
                        }
                        is DataResult.ErrorResult -> {

                            SnackbarToaster.showToast(requireContext(), "載入國家列表失敗", SnackType.ERROR)
                        }
                        is DataResult.Idle -> {

                        }
                    }
                }
            }
        }

        // Observe register phone code UI state
        val uiStateSendRegisterPhone = viewModel.uiStateSendRegisterPhone
        viewLifecycleOwner.lifecycleScope.launch {
            registerVerifyCollectOnStarted(this@RegisterFragment, uiStateSendRegisterPhone, this@RegisterFragment)
        }

        // Observe register UI state
        val uiStateRegister = viewModel.uiStateRegister
        viewLifecycleOwner.lifecycleScope.launch {
            registerCompleteCollectOnStarted(this@RegisterFragment, uiStateRegister, this@RegisterFragment)
        }

        val sendRegisterCodeSuccessEvent = viewModel.sendRegisterCodeSuccessEvent
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                registerCountdownCollect(sendRegisterCodeSuccessEvent, this@RegisterFragment)
            }
        }

        val uiEvent = viewModel.uiEvent
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only Toast events are shown on this screen.
                collectToastEvents(uiEvent, this@RegisterFragment)
            }
        }
    }

    /**
     * Localizes the names, refills the spinner's lists and rebuilds it on the draft's area code. A
     * failure is logged and the spinner is not rebuilt.
     */
    private fun processCountryList(countries: List<ResCountry>) = countrySpinner.show(countries, lastSelectedTelCode)

    /**
     * Applies the same phone check as getPhoneCode. Unlike getPhoneCode, there is no codeList
     * bound check, so an out-of-range position sends an empty telCode. The invite gate is checked
     * last, after telCode is computed.
     */
    private fun register(){
        bindings?.let { binding ->

            val phoneStr = binding.etPhone.text.toString()
            val vcodeStr = binding.vivVerify.getVerifyInput()


            if (phoneStr.isBlank() || phoneStr.length < 8) {
                binding.tvPhoneError.setText(StringResources.phone_min_length_error)
                binding.tvPhoneError.isVisible = true
                return
            } else {
                binding.tvPhoneError.isVisible = false
            }

            // 已有註冊憑證時不檢查驗證碼是否為空
            if (vcodeStr.isBlank() && !viewModel.hasRegistrationCredential()) {
                // A blank code is rejected only when the view model holds no registration
                // credential. In that state renderAuthSession also keeps the verify input visible.
                SnackbarToaster.showToast(requireContext(), getString(StringResources.wrong_phone_ver), SnackType.ERROR)
                return
            }

            val telCode: String = countrySpinner.telCodeAt(binding.spCountry.selectedItemPosition)

            if (InviteCodeValidator.validate(
                    requireContext(),
                    viewModel.isInviteCodeGateActive(),
                    binding.inviteCodeField
                )
            ) return

            // vcodeStr is passed through as typed, and it may be blank when a credential already
            // exists.
            viewModel.register(
                phoneStr,
                telCode,
                vcodeStr,
                InviteCodeValidator.getInviteCode(binding.inviteCodeField)
            )
        }
    }

    /**
     * Handle successful registration - navigate to upload avatar
     */
    private fun handleRegisterSuccess() {
        // Both the register Success state and a pending UploadAvatar navigation call this, so it
        // can run more than once for one registration.
        SafeNavUtils.navigateSafely(
            findNavController(),
            RegisterFragmentDirections.actionRegisterToUploadAvatar()
        )
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentRegisterBinding {
        return FragmentRegisterBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The draft must be restored before observeAuthSession attaches its text watchers. If the
        // watchers came first, setting the phone text would save a draft whose invite code is
        // still blank and wipe the stored one.
        restoreAuthDraft()
        observeAuthSession()
        initData()

        setupClickListeners()
        observeViewModel()
        setupUI()
        setupInviteCodeField()
    }

    private fun setupClickListeners() {
        bindings?.run {
            ivBack.setOnClickListener {
                findNavController().popBackStack()
            }

            lbvComplete.setOnClickListener {
                register()
            }

            tvUserAgree.setOnClickListener { jumpToPrivacy(2) }
            tvPrivacy.setOnClickListener { jumpToPrivacy(1) }

            vivVerify.onGetCodeClickListener = {
                getPhoneCode()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Entering REGISTER again and redrawing on every resume keeps the countdown and the verify
        // input's visibility in step with time that passed while paused.
        viewModel.enterAuth(AuthEntry.REGISTER)
        renderAuthSession()
    }

    private fun restoreAuthDraft() {
        // Entering REGISTER here, before onResume, makes the draft read below come from the
        // register entry on the first pass.
        viewModel.enterAuth(AuthEntry.REGISTER)
        val draft = viewModel.authDraft(AuthEntry.REGISTER)
        // Stripping "+" lets a stored "+86" or "86" both match a country whose telCode is "86" in
        // the country spinner.
        lastSelectedTelCode = draft.areaCode.removePrefix("+")
        bindings?.let { binding ->
            binding.etPhone.setText(draft.phone)
            binding.inviteCodeField.etInviteCode.setText(draft.inviteCode)
        }
    }

    /**
     * Called from both text watchers and from user-driven spinner picks. Each call writes a whole
     * new draft from the current field contents, not just the field that changed.
     */
    private fun saveAuthDraft() {
        bindings?.let { binding ->
            viewModel.updateAuthDraft(
                AuthEntry.REGISTER,
                AuthDraft(
                    phone = binding.etPhone.text.toString(),
                    areaCode = lastSelectedTelCode ?: "86",
                    inviteCode = InviteCodeValidator.getInviteCode(binding.inviteCodeField)
                )
            )
            // Redraws after each save so the countdown and verify visibility follow the view
            // model's current session.
            renderAuthSession()
        }
    }

    private fun renderAuthSession() {
        bindings?.let { binding ->
            binding.vivVerify.renderCountdown(viewModel.remainingSeconds(AuthEntry.REGISTER))
            // The verify input is hidden once a registration credential exists, which matches
            // register accepting a blank code in that state.
            binding.vivVerify.isVisible = !viewModel.hasRegistrationCredential()
        }
    }

    private fun observeAuthSession() {
        bindings?.let { binding ->
            binding.etPhone.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                // Every edit of the phone or invite code saves the draft.
                override fun afterTextChanged(s: Editable?) = saveAuthDraft()
            })
            binding.inviteCodeField.etInviteCode.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) = saveAuthDraft()
            })
        }
        val authTicks = viewModel.authTicks
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                authTicks.collect {
                    // Ticks are skipped while the fragment is detached or has no view.
                    if (!isAdded || view == null) return@collect
                    renderAuthSession()
                }
            }
        }
        val pendingNavigation = viewModel.pendingNavigation
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                pendingNavigation.collect { navigation ->
                    if (!isAdded || view == null) return@collect
                    // Only this screen's own navigation is handled: profile setup moves on to
                    // avatar upload and chat signs in; any other value only redraws the session.
                    if (navigation?.owner != AuthEntry.REGISTER) {
                        renderAuthSession()
                        return@collect
                    }
                    if (!viewModel.consumeNavigation(navigation.id, AuthEntry.REGISTER)) return@collect
                    when (navigation.destination) {
                        AuthDestination.PROFILE -> handleRegisterSuccess()
                        AuthDestination.CHAT -> ExistingAccountHandler.loginWithStoredCredentials(requireContext(), errCodeMapper)
                        else -> renderAuthSession()
                    }
                }
            }
        }
    }

    private fun setupUI() {
        bindings?.let { binding ->
            // Setup text views
            binding.tvUserAgree.apply {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
            binding.tvPrivacy.apply {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            // This is a second watcher on etPhone, separate from the draft-saving one. It hides
            // the phone error as soon as the text changes, so the error only shows until the next
            // edit.
            binding.etPhone.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (binding.tvPhoneError.isVisible) {
                        binding.tvPhoneError.isVisible = false
                    }
                }
                override fun afterTextChanged(s: android.text.Editable?) {}
            })

            // Any touch on the spinner, even one that doesn't change the selection, arms
            // nextSelectionIsUserDriven for the next onItemSelected.
            binding.spCountry.setOnTouchListener { _, event ->
                // A touch means the next selection comes from the user
                hasUserPickedCountry = true
                countrySpinner.onTouch()

                // Return false to let the Spinner handle the click normally
                false
            }
        }
    }

    /**
     * The field's visibility follows isInviteCodeGateActive. It is read once per view creation and
     * not updated afterwards.
     */
    private fun setupInviteCodeField() {
        bindings?.let { binding ->
            InviteCodeValidator.setFieldVisible(binding.inviteCodeField, viewModel.isInviteCodeGateActive())
        }
    }
}
