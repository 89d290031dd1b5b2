/*
 * Builds the navigation actions that leave the member-selection screen. The first opens the
 * create-group screen and carries the chosen members as a parcelable array under
 * "selectedMembers". The second delegates to the shared unified-share action, passing on its share
 * type and maximum target count.
 */
package com.meldatra.ui.memberSelection

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.sdk.R
import com.meldatra.sdk.VchatMainNavDirections

public class MemberSelectionFragmentDirections private constructor() {
  private data class ActionMemberSelectionFragmentToCreateGroupFragment(
    public val selectedMembers: Array<ShareTarget>?,
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_memberSelectionFragment_to_createGroupFragment

    /**
     * A new Bundle is built on each read of arguments. A null selectedMembers is stored as a null
     * entry under the key.
     */
    public override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putParcelableArray("selectedMembers", this.selectedMembers as
            Array<Parcelable>?)
        return result
      }
  }

  public companion object {
    public fun actionMemberSelectionFragmentToCreateGroupFragment(selectedMembers: Array<ShareTarget>?): NavDirections = ActionMemberSelectionFragmentToCreateGroupFragment(selectedMembers)

    /**
     * Both parameters default to 0 and are handed unchanged to VchatMainNavDirections.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType = shareType,
        maxTargets = maxTargets)
  }
}
