/*
 * Offers this screen's one navigation action by forwarding shareType and maxTargets unchanged to
 * VchatMainNavDirections, where the action is defined.
 */
package com.meldatra.ui.chat.messageDetail

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class MessageDetailFragmentDirections private constructor() {
    companion object {
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections {
            return VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }
    }
}
