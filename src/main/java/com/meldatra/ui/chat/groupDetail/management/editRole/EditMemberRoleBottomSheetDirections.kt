/*
 * Provides the navigation action from this sheet to the share screen by passing shareType and
 * maxTargets, both defaulting to 0, to the main graph's action.
 */
package com.meldatra.ui.chat.groupDetail.management.editRole

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class EditMemberRoleBottomSheetDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.Companion.actionUnifiedShareFragment(shareType,maxTargets)
    }
}
