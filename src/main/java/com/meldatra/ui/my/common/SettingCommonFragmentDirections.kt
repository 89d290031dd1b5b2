/*
 * Builds the navigation actions that lead away from the common settings screen. Each factory
 * returns a NavDirections for a fixed action id and passes no arguments, except the share action,
 * which delegates to the main graph's directions with two integer arguments. The private
 * constructor means callers use only the companion functions.
 */
package com.meldatra.ui.my.common

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

public class SettingCommonFragmentDirections private constructor() {
  public companion object {
    /**
     * Both arguments default to 0 and are passed unchanged to the main graph's share action.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)

    /**
     * ActionOnlyNavDirections carries only the action id, so the destination receives no
     * arguments.
     */
    public fun actionCountrySelectorDialog(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.actionCountrySelectorDialog)

    public fun actionSettingCommonFragmentToBatchMessageFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_settingCommonFragment_to_batchMessageFragment)

    public fun actionSettingCommonFragmentToDebugInfoFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_settingCommonFragment_to_debugInfoFragment)

    public fun actionSettingCommonFragmentToSettingFeedbackFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_settingCommonFragment_to_settingFeedbackFragment)

    public fun actionSettingCommonFragmentToSettingVersionFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_settingCommonFragment_to_settingVersionFragment)
  }
}
