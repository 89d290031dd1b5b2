/*
 * The sign-in screen: phone number with its country code, then either a password or a
 * verification code, and the invite code while the invite gate is active. The phone, area code
 * and invite code are kept in the shared LoginViewModel as the LOGIN auth draft. While the view is
 * STARTED it collects the view model's flows through the collectors beside this file: login and
 * send-code states, the accepted-send countdown, toasts and dialogs, the login mode, the tick
 * flow, pending navigation (on to chat or registration), freeze tips, invite-gate errors and the
 * country list.
 */
package com.meldatra.ui.auth.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.login.InviteCodeValidator
import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentLoginBinding
import com.meldatra.ui.auth.forgot.ForgotPasswordFragment
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.UiState
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginFragment : BaseFragment<FragmentLoginBinding>() {

    // Shared with the other auth screens through the auth navigation graph's back stack entry.
    val viewModel: LoginViewModel by viewModel(
        ownerProducer = { findNavController().getBackStackEntry(ResourceIds.vchat_auth_nav) }
    )

    private val countrySpinner = CountrySpinner(
        spinner = { bindings?.spCountry },
        onUserPick = { telCode ->
            lastSelectedTelCode = telCode
            saveAuthDraft()
        },
        onSelected = { viewModel.setSelectedCountryIndex(it) },
    )

    /** Tel code without "+", restored from the draft and changed by touch-driven spinner picks. */
    var lastSelectedTelCode: String? = null
        private set

    private var errorDialog: AlertDialog? = null

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentLoginBinding =
        FragmentLoginBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The draft is restored before the text watchers are attached, so restoring it does not
        // save a half-filled draft over it.
        restoreAuthDraft()
        setupUI()
        setupClickListeners()
        observeViewModel()
        viewModel.getCountryList()
        // After a reset the new password is what the user signs in with.
        setFragmentResultListener(ForgotPasswordFragment.RESULT_PASSWORD_RESET) { _, _ ->
            if (!viewModel.isPasswordMode.value) viewModel.toggleLoginMode()
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.enterAuth(AuthEntry.LOGIN)
        renderAuthSession()
    }

    override fun onDestroyView() {
        errorDialog?.dismiss()
        errorDialog = null
        super.onDestroyView()
    }

    private fun setupUI() {
        bindings?.let { binding ->
            InviteCodeValidator.setFieldVisible(binding.inviteCodeField, viewModel.isInviteCodeGateActive())
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) = saveAuthDraft()
            }
            binding.etPhone.addTextChangedListener(watcher)
            binding.inviteCodeField.etInviteCode.addTextChangedListener(watcher)
            binding.spCountry.setOnTouchListener { _, _ ->
                countrySpinner.onTouch()
                false
            }
        }
    }

    private fun setupClickListeners() {
        bindings?.run {
            lbvLogin.setOnClickListener { login() }
            vivVerify.onGetCodeClickListener = { getPhoneCode() }
            tvPwdLogin.setOnClickListener { viewModel.toggleLoginMode() }
            tvVerifyLogin.setOnClickListener { viewModel.toggleLoginMode() }
            tvForgetPwd.setOnClickListener {
                SafeNavUtils.navigateSafely(findNavController(), LoginFragmentDirections.actionLoginToForgotPassword())
            }
            tvRegister.setOnClickListener {
                SafeNavUtils.navigateSafely(findNavController(), LoginFragmentDirections.actionLoginToRegister())
            }
        }
    }

    private fun observeViewModel() {
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch { collectLoadingStatesOnStarted(viewModel.uiState, this@LoginFragment) }
        owner.lifecycleScope.launch { collectUiStatesOnStarted(viewModel.uiStateSendPhone, this@LoginFragment) }
        owner.lifecycleScope.launch { launchCollectionFive(this@LoginFragment, viewModel.sendPhoneCodeSuccessEvent, this@LoginFragment) }
        owner.lifecycleScope.launch { collectUiEvents(viewModel.uiEvent, this@LoginFragment) }
        owner.lifecycleScope.launch { LoginModeStarter(this@LoginFragment, viewModel.isPasswordMode, this@LoginFragment).invoke(this) }
        owner.lifecycleScope.launch { AuthSessionStarter(this@LoginFragment, viewModel.authTicks, this@LoginFragment).invoke(this) }
        owner.lifecycleScope.launch {
            AuthSessionNavigationStarter(this@LoginFragment, viewModel.pendingNavigation, this@LoginFragment).invoke(this)
        }
        owner.lifecycleScope.launch { launchTipCollection(this@LoginFragment, viewModel.freezeTipEvent, this@LoginFragment) }
        owner.lifecycleScope.launch { launchVerifyErrorCollection(this@LoginFragment, viewModel.inviteGateErrorEvent, this@LoginFragment) }
        owner.lifecycleScope.launch { launchCountrySpinnerCollection(this@LoginFragment, viewModel.countryListState, this@LoginFragment) }
    }

    /** The phone as typed; it must have at least 8 characters, as on the register screen. */
    private fun checkedPhone(binding: FragmentLoginBinding): String? {
        val phone = binding.etPhone.text.toString()
        if (phone.isBlank() || phone.length < 8) {
            showError(getString(StringResources.phone_min_length_error))
            return null
        }
        return phone
    }

    private fun selectedTelCode(binding: FragmentLoginBinding): String =
        countrySpinner.telCodeAt(binding.spCountry.selectedItemPosition)

    private fun getPhoneCode() {
        val binding = bindings ?: return
        val phone = checkedPhone(binding) ?: return
        if (InviteCodeValidator.validate(requireContext(), viewModel.isInviteCodeGateActive(), binding.inviteCodeField)) return
        viewModel.sendPhoneCode(
            phone,
            selectedTelCode(binding),
            3,
            InviteCodeValidator.getInviteCode(binding.inviteCodeField),
        )
    }

    private fun login() {
        val binding = bindings ?: return
        val phone = checkedPhone(binding) ?: return
        val passwordMode = viewModel.isPasswordMode.value
        val password = binding.pivPwd.getInputText()
        val code = binding.vivVerify.getVerifyInput()
        if (passwordMode && password.isBlank()) {
            showError(getString(StringResources.input_pwd))
            return
        }
        if (!passwordMode && code.isBlank()) {
            showError(getString(StringResources.wrong_phone_ver))
            return
        }
        if (InviteCodeValidator.validate(requireContext(), viewModel.isInviteCodeGateActive(), binding.inviteCodeField)) return
        viewModel.login(
            phone,
            selectedTelCode(binding),
            verifyCode = code.takeIf { !passwordMode },
            password = password.takeIf { passwordMode },
            inviteCode = InviteCodeValidator.getInviteCode(binding.inviteCodeField),
        )
    }

    private fun showError(message: String) {
        SnackbarToaster.showToast(requireContext(), message, SnackType.ERROR)
    }

    private fun restoreAuthDraft() {
        viewModel.enterAuth(AuthEntry.LOGIN)
        val draft = viewModel.authDraft(AuthEntry.LOGIN)
        lastSelectedTelCode = draft.areaCode.removePrefix("+")
        bindings?.let { binding ->
            binding.etPhone.setText(draft.phone)
            binding.inviteCodeField.etInviteCode.setText(draft.inviteCode)
        }
    }

    private fun saveAuthDraft() {
        bindings?.let { binding ->
            viewModel.updateAuthDraft(
                AuthEntry.LOGIN,
                AuthDraft(
                    phone = binding.etPhone.text.toString(),
                    areaCode = lastSelectedTelCode ?: "86",
                    inviteCode = InviteCodeValidator.getInviteCode(binding.inviteCodeField),
                )
            )
            renderAuthSession()
        }
    }

    /** Redraws the resend countdown from the view model's session. */
    fun renderAuthSession() {
        bindings?.vivVerify?.renderCountdown(viewModel.remainingSeconds(AuthEntry.LOGIN))
    }

    /** Password mode shows the password field; code mode shows the verification code field. */
    fun updateLoginModeUI(isPasswordMode: Boolean) {
        bindings?.let { binding ->
            binding.pivPwd.isVisible = isPasswordMode
            binding.tvForgetPwd.isVisible = isPasswordMode
            binding.tvVerifyLogin.isVisible = isPasswordMode
            binding.vivVerify.isVisible = !isPasswordMode
            binding.tvPwdLogin.isVisible = !isPasswordMode
        }
    }

    fun showErrorDialog(message: String) {
        if (!isAdded) return
        errorDialog?.dismiss()
        errorDialog = AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /** A tip the server sends instead of signing in, such as an account pending deletion. */
    fun freezeTip(message: String) {
        bindings?.lbvLogin?.hideLoading()
        showErrorDialog(message)
    }

    /** Fills the country spinner from the (localized) countries. */
    fun processCountryList(countries: List<ResCountry>) = countrySpinner.show(countries, lastSelectedTelCode)
}

/** Collects login states into a [LoadingStateCollector]. */
internal suspend fun Flow<UiState<*>>.collectLoadingStates(fragment: LoginFragment) =
    collect(LoadingStateCollector(fragment))

/** A login code was sent (usedFor 3): the countdown and its snackbar. */
internal suspend fun collectOnStartedFive(flow: Flow<Any?>, fragment: LoginFragment) =
    ObserveViewModelFilter(flow).collect { CountdownCollector(fragment).emit((it as Number).toInt()) }
