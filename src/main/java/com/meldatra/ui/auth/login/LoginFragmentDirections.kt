/*
 * Builds the navigation directions for the two actions that leave the login screen. Each call
 * returns a new argument-free ActionOnlyNavDirections for a fixed action id.
 */
package com.meldatra.ui.auth.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginToForgotPassword(): NavDirections = ActionOnlyNavDirections(R.id.action_login_to_forgot_password)

        fun actionLoginToRegister(): NavDirections = ActionOnlyNavDirections(R.id.action_login_to_register)
    }
}
