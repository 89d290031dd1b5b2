/*
 * Builds the navigation directions that leave the register screen: login and avatar upload carry
 * no arguments, while privacy and user agreement put an Int under the key "type" in their argument
 * bundle.
 */
package com.meldatra.ui.auth.register

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds

public class RegisterFragmentDirections private constructor() {
  public companion object {
    public fun actionRegisterToLogin(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_register_to_login)

    /**
     * Callers that omit type send 1 for privacy; the user-agreement builder below defaults to 2.
     */
    public fun actionRegisterToPrivacy(type: Int = 1): NavDirections =
        RegisterFragmentDirections.ActionRegisterToPrivacy(type)

    public fun actionRegisterToUploadAvatar(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_register_to_upload_avatar)

    public fun actionRegisterToUserAgreement(type: Int = 2): NavDirections =
        RegisterFragmentDirections.ActionRegisterToUserAgreement(type)
  }

  public data class ActionRegisterToPrivacy(
    public val type: Int = 1,
  ) : NavDirections {
    public override val actionId: Int = ResourceIds.action_register_to_privacy

    /**
     * A new Bundle is built on every read, so editing a returned bundle never changes the action
     * or later reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("type", this.type)
        return result
      }
  }

  public data class ActionRegisterToUserAgreement(
    public val type: Int = 2,
  ) : NavDirections {
    public override val actionId: Int = ResourceIds.action_register_to_user_agreement

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("type", this.type)
        return result
      }
  }
}
