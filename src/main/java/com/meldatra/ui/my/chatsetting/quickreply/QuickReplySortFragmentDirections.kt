/*
 * Exposes one navigation action from this page, delegating to QuickReplyNavDirections with both
 * arguments defaulting to 0.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import androidx.navigation.NavDirections
import com.meldatra.sdk.QuickReplyNavDirections

class QuickReplySortFragmentDirections private constructor() {
  companion object {
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections = QuickReplyNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
