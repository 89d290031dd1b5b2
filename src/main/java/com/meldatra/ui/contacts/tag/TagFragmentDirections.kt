/*
 * Defines the exits from the tag screen. One action carries userId to the contact tags screen in a
 * Bundle. The other reuses the shared share action.
 */
package com.meldatra.ui.contacts.tag

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class TagFragmentDirections private constructor() {
  data class ActionTagFragmentToContactTagsFragment(
    val userId: Long = 0
  ) : NavDirections {
    override val actionId: Int = ResourceIds.action_tagFragment_to_contactTagsFragment

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The key must match what ContactTagsFragmentArgs.fromBundle reads, or the target screen
        // gets 0.
        result.putLong("userId", this.userId)
        return result
      }
  }

  companion object {
    fun actionTagFragmentToContactTagsFragment(userId: Long = 0): NavDirections =
        ActionTagFragmentToContactTagsFragment(userId = userId)

    /**
     * Passes both values straight to the shared factory, and each defaults to 0.
     */
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.Companion.actionUnifiedShareFragment(shareType = shareType,
        maxTargets = maxTargets)
  }
}
