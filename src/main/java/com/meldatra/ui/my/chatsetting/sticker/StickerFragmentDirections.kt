/*
 * Exposes this screen's action to the unified share destination, delegating to the main graph's
 * generated action with the same defaults.
 */
package com.meldatra.ui.my.chatsetting.sticker

import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class StickerFragmentDirections private constructor() {
    companion object {
        public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int =
                0): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType,
                maxTargets)
    }
}
