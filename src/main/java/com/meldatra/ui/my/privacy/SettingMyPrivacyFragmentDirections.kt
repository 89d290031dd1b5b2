/*
 * Builds NavDirections for two outgoing actions: one without arguments, identified by a
 * ResourceIds constant, and the unified share action, which is forwarded to
 * VchatMainNavDirections.
 */
package com.meldatra.ui.my.privacy

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class SettingMyPrivacyFragmentDirections private constructor() {
    companion object {
        /**
         * Only the action id is carried, with no argument bundle.
         */
        fun actionSettingMyPrivacyFragmentToMyBlackListFragment(): NavDirections =
            ActionOnlyNavDirections(ResourceIds.action_settingMyPrivacyFragment_to_myBlackListFragment)

        /**
         * Calling this without arguments passes 0 for both values.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
