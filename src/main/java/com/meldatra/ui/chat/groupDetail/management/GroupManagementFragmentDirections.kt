/*
 * Builds the navigation actions that leave the group management screen. Each of the three group
 * actions is a data class pairing an action id from ResourceIds with a Bundle that carries the
 * group id as a Long under the key "groupId". The companion factories return these as plain
 * NavDirections, and the share action hands its work to VchatMainNavDirections.
 */
package com.meldatra.ui.chat.groupDetail.management

import android.os.Bundle

import androidx.navigation.NavDirections

import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor means callers use only the companion factories.
 */
class GroupManagementFragmentDirections private constructor() {
  data class ActionGroupManagementFragmentToGroupAdminManagementFragment(
    public val groupId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionGroupManagementFragmentToGroupAdminManagementFragment

    /**
     * The getter builds a new Bundle on every read, so changes to one returned Bundle never reach
     * the next.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        return result
      }
  }

  data class ActionGroupManagementFragmentToGroupCooldownDurationFragment(
    public val groupId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionGroupManagementFragmentToGroupCooldownDurationFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        return result
      }
  }

  data class ActionGroupManagementFragmentToGroupCooldownExemptFragment(
    public val groupId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionGroupManagementFragmentToGroupCooldownExemptFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        return result
      }
  }

  public companion object {
    /**
     * Both arguments default to 0 when the caller leaves them out.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0):
        NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)

    /**
     * The destination reads the id back under the same "groupId" key.
     */
    public fun actionGroupManagementFragmentToGroupAdminManagementFragment(groupId: Long):
        NavDirections =
        ActionGroupManagementFragmentToGroupAdminManagementFragment(groupId)

    public fun actionGroupManagementFragmentToGroupCooldownDurationFragment(groupId: Long):
        NavDirections = ActionGroupManagementFragmentToGroupCooldownDurationFragment(groupId)

    public fun actionGroupManagementFragmentToGroupCooldownExemptFragment(groupId: Long):
        NavDirections = ActionGroupManagementFragmentToGroupCooldownExemptFragment(groupId)
  }
}
