/*
 * Turns each emitted number into an integer error code, re-enables the verify and login controls,
 * then shows that code through InviteCodeValidator.
 */
package com.meldatra.ui.auth.login

import com.meldatra.sdk.databinding.FragmentLoginBinding
import kotlinx.coroutines.flow.FlowCollector
import app.login.InviteCodeValidator

class VerifyErrorCollector(private val fragment: LoginFragment) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Null or non-numeric values throw here, and toInt truncates fractional numbers.
        val code = (value as Number).toInt()
        val bindings: FragmentLoginBinding? = fragment.bindings
        if (bindings != null) {
            // Reset the verify and login controls before reporting the error code
            bindings.vivVerify.hideLoading()
            bindings.vivVerify.setGetCodeClickable(true)
            bindings.lbvLogin.hideLoading()
            InviteCodeValidator.showError(fragment.requireContext(), code)
        }
    }
}
