/*
 * Builds argument-free navigation actions that lead from the forgot-password screen to login or to
 * registration, using the action ids from ResourceIds.
 */
package com.meldatra.ui.auth.forgot

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds

public class ForgotPasswordFragmentDirections private constructor() {
  public companion object {
    public fun actionForgotPasswordToLogin(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_forgot_password_to_login)

    public fun actionForgotPasswordToRegister(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_forgot_password_to_register)
  }
}
