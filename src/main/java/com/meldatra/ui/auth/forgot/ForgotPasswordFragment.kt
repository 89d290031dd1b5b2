/*
 * The reset-password screen. First phase: phone with its country code, the invite code while the
 * invite gate is active, and the verification code (usedFor 2); "next" checks the code. Once the
 * code is accepted the view model navigates to RESET_PASSWORD and the screen shows the new
 * password fields; "complete" sets the password, and RESET_COMPLETE returns to sign-in. The
 * screen shares the LoginViewModel of the auth graph and keeps its draft as the FORGOT entry.
 */
package com.meldatra.ui.auth.forgot

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import app.login.InviteCodeValidator
import com.meldatra.core.entity.kotlin.ResCountry
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentForgotPasswordBinding
import com.meldatra.ui.auth.login.AuthDraft
import com.meldatra.ui.auth.login.AuthEntry
import com.meldatra.ui.auth.login.CountrySpinner
import com.meldatra.ui.auth.login.LoginViewModel
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment itself keeps only lastSelectedTelCode and the spinner's lists. The draft, countdown
 * and phase are read from the shared LoginViewModel, so a recreated view is rebuilt from there.
 */
class ForgotPasswordFragment : BaseFragment<FragmentForgotPasswordBinding>() {

    companion object {
        /** Fragment result sent to sign-in once the password was reset. */
        const val RESULT_PASSWORD_RESET = "forgot_password_reset"
    }

    // Shared with the other auth screens through the auth navigation graph's back stack entry.
    val viewModel: LoginViewModel by viewModel(
        ownerProducer = { findNavController().getBackStackEntry(ResourceIds.vchat_auth_nav) }
    )

    /**
     * The spinner lambda reads bindings on each call, so once the view is gone it yields null and
     * show returns without doing any work. Only touch-driven picks update lastSelectedTelCode and
     * save the draft. Every selection, programmatic ones included, is forwarded to the view model
     * as an index.
     */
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

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentForgotPasswordBinding =
        FragmentForgotPasswordBinding.inflate(inflater, container, attachToRoot)

    /**
     * restoreAuthDraft runs before setupUI adds the text watchers, so filling the fields from the
     * draft does not trigger saveAuthDraft and write the draft straight back. The country list is
     * requested last, after every observer has been launched.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreAuthDraft()
        setupUI()
        setupClickListeners()
        observeViewModel()
        viewModel.getCountryList()
    }

    /**
     * Enters FORGOT again on every resume and redraws, so returning to this screen shows this
     * entry's countdown and phase.
     */
    override fun onResume() {
        super.onResume()
        viewModel.enterAuth(AuthEntry.FORGOT)
        renderAuthSession()
    }

    private fun setupUI() {
        bindings?.let { binding ->
            InviteCodeValidator.setFieldVisible(binding.inviteCodeField, viewModel.isInviteCodeGateActive())
            // One watcher serves both the phone field and the invite field. Every edit saves the
            // whole draft, which also redraws the countdown and the phase.
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) = saveAuthDraft()
            }
            binding.etPhone.addTextChangedListener(watcher)
            binding.inviteCodeField.etInviteCode.addTextChangedListener(watcher)
            binding.pivPwd.onVerifyTextChanged(PasswordErrorHider(binding))
            binding.pivPwdAgain.onVerifyTextChanged(PasswordErrorHider(binding))
            // Returns false so the spinner still handles the touch and opens; the listener only
            // marks the next selection as the user's.
            binding.spCountry.setOnTouchListener { _, _ ->
                countrySpinner.onTouch()
                false
            }
        }
    }

    private fun setupClickListeners() {
        bindings?.run {
            ivBack.setOnClickListener { findNavController().popBackStack() }
            vivVerify.onGetCodeClickListener = { getPhoneCode() }
            lbvNext.setOnClickListener { checkCode() }
            lbvComplete.setOnClickListener { updatePassword() }
            tvRegister.setOnClickListener {
                SafeNavUtils.navigateSafely(findNavController(), ForgotPasswordFragmentDirections.actionForgotPasswordToRegister())
            }
        }
    }

    /**
     * Every collector runs in the view lifecycle's scope and only while the view is STARTED; the
     * ones launched through helper functions call repeatOnLifecycle themselves.
     * sendPhoneCodeSuccessEvent is wrapped so that only the value 2 reaches the OTP-sent
     * collector, the same number this screen passes to sendPhoneCode.
     */
    private fun observeViewModel() {
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateSendPhone.collect(ForgotPasswordVerifyCollector(this@ForgotPasswordFragment))
            }
        }
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateCheckPhone.collect(NextButtonCollector(this@ForgotPasswordFragment))
            }
        }
        owner.lifecycleScope.launch { collectOtpSentOnStarted(this@ForgotPasswordFragment, ForgotPasswordFilterFlow(viewModel.sendPhoneCodeSuccessEvent), this@ForgotPasswordFragment) }
        owner.lifecycleScope.launch { collectPasswordUpdateStatesOnStarted(this@ForgotPasswordFragment, viewModel.uiStateUpdatePwd, this@ForgotPasswordFragment) }
        owner.lifecycleScope.launch { collectInviteGateErrorsOnStarted(this@ForgotPasswordFragment, viewModel.inviteGateErrorEvent, this@ForgotPasswordFragment) }
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiEvent.collect(UiEventCollector(this@ForgotPasswordFragment))
            }
        }
        owner.lifecycleScope.launch { collectAuthEntryOnStarted(viewModel.pendingNavigation, this@ForgotPasswordFragment) }
        owner.lifecycleScope.launch { collectAuthSessionOnStarted(viewModel.authTicks, this@ForgotPasswordFragment) }
        owner.lifecycleScope.launch { collectCountryListOnStarted(viewModel.countryListState, this@ForgotPasswordFragment) }
    }

    /**
     * Shows an error and returns null for blank text or fewer than 8 characters. Length counts the
     * raw text, so "1234567" is rejected while "1234 567" (8 characters) passes.
     */
    private fun checkedPhone(binding: FragmentForgotPasswordBinding): String? {
        val phone = binding.etPhone.text.toString()
        if (phone.isBlank() || phone.length < 8) {
            showError(getString(StringResources.phone_min_length_error))
            return null
        }
        return phone
    }

    /**
     * Before the country list arrives the spinner has no selection (position -1), so telCodeAt
     * yields an empty string, and that empty string is what gets sent.
     */
    private fun selectedTelCode(binding: FragmentForgotPasswordBinding): String =
        countrySpinner.telCodeAt(binding.spCountry.selectedItemPosition)

    private fun getPhoneCode() {
        val binding = bindings ?: return
        val phone = checkedPhone(binding) ?: return
        // Stops when validate returns true. The phone is checked first, so a short phone shows its
        // own error and the invite field is not validated.
        if (InviteCodeValidator.validate(requireContext(), viewModel.isInviteCodeGateActive(), binding.inviteCodeField)) return
        // 2 is the usedFor value of this flow; the filter on the success event matches it.
        viewModel.sendPhoneCode(phone, selectedTelCode(binding), 2, InviteCodeValidator.getInviteCode(binding.inviteCodeField))
    }

    private fun checkCode() {
        val binding = bindings ?: return
        val phone = checkedPhone(binding) ?: return
        val code = binding.vivVerify.getVerifyInput()
        // Only emptiness is checked here; whether the code is correct is decided by
        // checkPhoneCode, whose result arrives through uiStateCheckPhone.
        if (code.isBlank()) {
            showError(getString(StringResources.wrong_phone_ver))
            return
        }
        if (InviteCodeValidator.validate(requireContext(), viewModel.isInviteCodeGateActive(), binding.inviteCodeField)) return
        viewModel.checkPhoneCode(phone, selectedTelCode(binding), code, InviteCodeValidator.getInviteCode(binding.inviteCodeField))
    }

    /**
     * Errors show inline in tvPasswordError rather than as a toast. Only the first field is
     * checked for emptiness, so a filled first field with an empty second one fails as a mismatch:
     * "abc" against "" shows password_not_match.
     */
    private fun updatePassword() {
        val binding = bindings ?: return
        val password = binding.pivPwd.getInputText()
        val again = binding.pivPwdAgain.getInputText()
        if (password.isEmpty()) {
            binding.tvPasswordError.setText(StringResources.input_new_pwd)
            binding.tvPasswordError.isVisible = true
            return
        }
        if (password != again) {
            binding.tvPasswordError.setText(StringResources.password_not_match)
            binding.tvPasswordError.isVisible = true
            return
        }
        // The phone is read straight from the field without checkedPhone's length rule, and the
        // tel code again comes from the spinner position. The third argument is always an empty
        // string.
        viewModel.updatePassword(password, again, "", binding.etPhone.text.toString(), selectedTelCode(binding))
    }

    private fun showError(message: String) {
        SnackbarToaster.showToast(requireContext(), message, SnackType.ERROR)
    }

    /**
     * enterAuth runs before authDraft is read. A leading "+" is stripped from draft.areaCode, so
     * "+86" becomes "86" and "86" stays as it is. Without a view, only lastSelectedTelCode is
     * restored.
     */
    private fun restoreAuthDraft() {
        viewModel.enterAuth(AuthEntry.FORGOT)
        val draft = viewModel.authDraft(AuthEntry.FORGOT)
        lastSelectedTelCode = draft.areaCode.removePrefix("+")
        bindings?.let { binding ->
            binding.etPhone.setText(draft.phone)
            binding.inviteCodeField.etInviteCode.setText(draft.inviteCode)
        }
    }

    /**
     * Falls back to "86" when no tel code was restored or picked, the same default
     * CountrySpinner.show uses. Does nothing without a view.
     */
    private fun saveAuthDraft() {
        bindings?.let { binding ->
            viewModel.updateAuthDraft(
                AuthEntry.FORGOT,
                AuthDraft(
                    phone = binding.etPhone.text.toString(),
                    areaCode = lastSelectedTelCode ?: "86",
                    inviteCode = InviteCodeValidator.getInviteCode(binding.inviteCodeField),
                )
            )
            renderAuthSession()
        }
    }

    /** Redraws the countdown, and the phase: code check, or new password once a code was accepted. */
    fun renderAuthSession() {
        val binding = bindings ?: return
        binding.vivVerify.renderCountdown(viewModel.remainingSeconds(AuthEntry.FORGOT))
        // The phase comes from the view model, not from this fragment, so a recreated view reopens
        // on the password fields once the code has been accepted.
        if (viewModel.isResetPasswordPhase()) showSetPasswordUI() else showVerifyUI()
    }

    /**
     * Hides exactly the controls that showSetPasswordUI shows and shows the ones it hides, so only
     * one of the two sets is visible at a time.
     */
    private fun showVerifyUI() {
        bindings?.let { binding ->
            binding.pivPwd.isVisible = false
            binding.pivPwdAgain.isVisible = false
            binding.lbvComplete.isVisible = false
            binding.vivVerify.isVisible = true
            binding.lbvNext.isVisible = true
        }
    }

    /** The code was accepted: the new password fields replace the code check. */
    fun showSetPasswordUI() {
        bindings?.let { binding ->
            binding.vivVerify.isVisible = false
            binding.lbvNext.isVisible = false
            binding.pivPwd.isVisible = true
            binding.pivPwdAgain.isVisible = true
            binding.lbvComplete.isVisible = true
        }
    }

    /** Tells sign-in that the password was reset. */
    fun sendPasswordResetSuccess() {
        // The bundle is empty, so receivers react to the key alone.
        setFragmentResult(RESULT_PASSWORD_RESET, bundleOf())
    }

    /** Fills the country spinner from the (localized) countries. */
    fun processCountryList(countries: List<ResCountry>) = countrySpinner.show(countries, lastSelectedTelCode)
}

/**
 * 过滤出值为2的flow
 */
private class ForgotPasswordFilterFlow(private val flow: Flow<Int>) : Flow<Int> {
    /**
     * Only values equal to 2 are passed on. All other values are dropped.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect starts a fresh collection of the wrapped flow; for upstream values 1, 2, 3
        // only 2 is emitted.
        flow.collect { uiState ->
            if (uiState == 2) {
                collector.emit(uiState)
            }
        }
    }
}

private suspend inline fun collectOtpSentOnStarted(
                fragment: Fragment,
                flow: Flow<Int>,
                mBinder: ForgotPasswordFragment
) {
    // Collects only while the view is at least STARTED, and starts again each time it returns
    // there.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // A new OtpSentCollector is built each time collection restarts. At the call site,
        // fragment and mBinder are the same fragment.
        flow.collect(OtpSentCollector(mBinder))
    }
}
/**
 * 请求错误信息收集
 */
private suspend inline fun collectPasswordUpdateStatesOnStarted(
                fragment: Fragment,
                flow: Flow<UiState<*>>,
                mBinder: ForgotPasswordFragment
) {

    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

        // Bindings are null when there is no view, so emissions then change nothing.
        flow.collect { uiState ->

            mBinder.bindings?.apply {

                // Any state other than Loading clears the spinner, so success clears it too.
                if (uiState.loadingState != LoadingState.Loading) {
                    lbvComplete.hideLoading()
                }

                // Worked through: Loading shows the spinner. A finished state with an error hides
                // the spinner and shows a toast. A finished state without an error only hides the
                // spinner.
                if (uiState.loadingState == LoadingState.Loading) {
                    lbvComplete.showLoading()
                } else if (uiState.hasError) {
                    lbvComplete.hideLoading()
                    // Assumes hasError means error is non-null. The !! reads throw otherwise.
                    val err = mBinder.errCodeMapper.resolveWithMessage(
                        mBinder.requireContext(),
                        uiState.error!!.errCode,
                        uiState.error!!.errMsg
                    )
                    // The message comes from errCodeMapper, built from the error's code and text.
                    SnackbarToaster.showToast(mBinder.requireContext(), err, SnackType.ERROR)
                }
            }
        }
    }
}

/**
 * 验证码错误信息收集
 */
private suspend inline fun collectInviteGateErrorsOnStarted(
                fragment: Fragment,
                flow: Flow<Int>,
                mBinder: ForgotPasswordFragment
) {

    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

        // Each emitted error code is handled whether or not a request from this screen is running;
        // without a view it is dropped.
        flow.collect { errCode ->

            mBinder.bindings?.apply {

                // Any code error resets every pending control. Code loading stops and the get-code
                // button becomes clickable again before the error shows.
                vivVerify.apply {
                    hideLoading()
                    setGetCodeClickable(true)
                }

                // Both buttons are reset regardless of which phase is currently visible.
                lbvNext.hideLoading()

                lbvComplete.hideLoading()

                InviteCodeValidator.showError(mBinder.requireContext(), errCode)
            }
        }
    }
}
