/*
 * Exposes one navigation action from the category picker by forwarding its share type and max
 * targets, both defaulting to 0, to QuickReplyNavDirections.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import androidx.navigation.NavDirections
import com.meldatra.sdk.QuickReplyNavDirections

class QuickReplyCategoryPickerFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0,
        ): NavDirections {
            return QuickReplyNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }
    }
}
