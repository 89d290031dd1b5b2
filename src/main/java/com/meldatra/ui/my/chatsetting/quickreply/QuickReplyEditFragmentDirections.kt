/*
 * Supplies the navigation actions that leave the quick reply edit screen. The private constructor
 * means callers use only the companion functions.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.QuickReplyNavDirections
import com.meldatra.sdk.ResourceIds

class QuickReplyEditFragmentDirections private constructor() {
    companion object {
        fun actionQuickReplyEditToCategoryPicker(): NavDirections = ActionOnlyNavDirections(ResourceIds.action_quickReplyEdit_to_categoryPicker)
        /**
         * Both values default to 0 and are passed unchanged to QuickReplyNavDirections, which
         * builds the actual directions.
         */
        fun actionUnifiedShareFragment(shareType:Int=0, maxTargets:Int=0):NavDirections
            = QuickReplyNavDirections.actionUnifiedShareFragment(shareType,
            maxTargets)
    }
}
