/*
 * Builds the navigation directions that leave the category actions screen. The private constructor
 * means the class is used only through its companion factory functions.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.QuickReplyNavDirections
import com.meldatra.sdk.ResourceIds

public class QuickReplyCategoryActionsFragmentDirections private constructor() {
    private data class ActionQuickReplyCategoryActionsToName(
        public val categoryId: String? = null,
    ) : NavDirections {
        public override val actionId: Int = ResourceIds.action_quickReplyCategoryActions_to_name

        public override val arguments: Bundle
            @SuppressLint("RestrictedApi")
            get() {
                val result = Bundle()
                result.putString("categoryId", this.categoryId)
                return result
            }
    }

    public companion object {
        /**
         * Wraps the id in the private action type, so callers see it only as NavDirections.
         */
        public fun actionQuickReplyCategoryActionsToName(categoryId: String? = null): NavDirections =
            ActionQuickReplyCategoryActionsToName(categoryId)

        /**
         * 通过 QuickReplyNavDirections 转发
         */
        public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
            QuickReplyNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
