/*
 * Screen-level access to the one outgoing action, forwarding to
 * QuickReplyNavDirections.actionUnifiedShareFragment with both arguments defaulting to 0.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import androidx.navigation.NavDirections
import com.meldatra.sdk.QuickReplyNavDirections

class QuickReplyCategoryNameFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0,
        ): NavDirections = QuickReplyNavDirections.actionUnifiedShareFragment(
            shareType = shareType,
            maxTargets = maxTargets,
        )
    }
}
