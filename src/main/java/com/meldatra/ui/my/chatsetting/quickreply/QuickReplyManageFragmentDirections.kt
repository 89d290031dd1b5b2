/*
 * Builds the navigation requests that start from the quick reply management screen, each pairing
 * an action id from ResourceIds with an argument Bundle. Callers go through the companion
 * factories, which return plain NavDirections. The private constructor means the outer class is
 * never instantiated; only its nested types and companion are used. The edit and new-from-chat
 * actions write the same "fromChat" key that QuickReplyManageFragmentArgs reads.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.QuickReplyNavDirections
import com.meldatra.sdk.ResourceIds

class QuickReplyManageFragmentDirections private constructor() {
    data class ActionQuickReplyManageToEdit(
        val fromChat: Boolean = false
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_quickReplyManage_to_edit

        /**
         * The getter rebuilds the Bundle on every access, so each read yields a fresh bundle
         * reflecting fromChat.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromChat", this@ActionQuickReplyManageToEdit.fromChat)
                return result
            }
    }

    data class ActionQuickReplyManageToSort(
        val mode: String
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_quickReplyManage_to_sort

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // mode has no default and is non-null, so every sort action carries a "mode"
                // string.
                result.putString("mode", this@ActionQuickReplyManageToSort.mode)
                return result
            }
    }

    /**
     * Same shape as the edit action except for its action id and its default of true:
     * actionQuickReplyManageToNewFromChat() sends fromChat=true, while
     * actionQuickReplyManageToEdit() sends false.
     */
    data class ActionQuickReplyManageToNewFromChat(
        val fromChat: Boolean = true
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_quickReplyManage_to_newFromChat

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromChat", this@ActionQuickReplyManageToNewFromChat.fromChat)
                return result
            }
    }

    companion object {
        /**
         * This action passes no arguments, so ActionOnlyNavDirections is used instead of a
         * dedicated data class.
         */
        fun actionQuickReplyManageToCategories(): NavDirections =
            ActionOnlyNavDirections(ResourceIds.action_quickReplyManage_to_categories)

        fun actionQuickReplyManageToEdit(fromChat: Boolean = false): NavDirections =
            ActionQuickReplyManageToEdit(fromChat)

        fun actionQuickReplyManageToSort(mode: String): NavDirections =
            ActionQuickReplyManageToSort(mode)

        fun actionQuickReplyManageToNewFromChat(fromChat: Boolean = true): NavDirections =
            ActionQuickReplyManageToNewFromChat(fromChat)

        /**
         * Delegates to QuickReplyNavDirections, which supplies the action id and arguments. Both
         * values default to 0 here.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
            QuickReplyNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
