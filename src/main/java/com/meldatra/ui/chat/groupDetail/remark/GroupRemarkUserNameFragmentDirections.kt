/*
 * Exposes the remark screen's navigation to the share screen by handing both values straight to
 * the shared main graph's directions.
 */
package com.meldatra.ui.chat.groupDetail.remark

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class GroupRemarkUserNameFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
