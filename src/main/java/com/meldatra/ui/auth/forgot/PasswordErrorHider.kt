/*
 * Serves as a (String) -> Unit callback that hides the password error label, ignoring the string
 * it receives.
 */
package com.meldatra.ui.auth.forgot

import android.view.View
import com.meldatra.sdk.databinding.FragmentForgotPasswordBinding

internal class PasswordErrorHider(
    private val binding: FragmentForgotPasswordBinding
) : (String) -> Unit {
    override fun invoke(it: String) {
        binding.tvPasswordError.visibility = View.GONE
    }
}
