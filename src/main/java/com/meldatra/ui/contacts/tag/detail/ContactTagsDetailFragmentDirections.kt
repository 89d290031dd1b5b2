/*
 * Builds the navigation directions available from the tag detail screen: a global jump to member
 * selection and a share action. Member-selection arguments are packed into a fresh Bundle each
 * time `arguments` is read, keyed by parameter name. Defaults are dataSource "friends" and zero
 * for the ids and the size. The share action is handed on to VchatMainNavDirections unchanged.
 */
package com.meldatra.ui.contacts.tag.detail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import com.meldatra.ui.memberSelection.MemberSelectionAction
import java.io.Serializable

/**
 * The private constructor leaves the companion factories and the nested class as the only entry
 * points.
 */
class ContactTagsDetailFragmentDirections private constructor() {
    data class ActionGlobalMemberSelectionFragment(
        val action: MemberSelectionAction,
        val preSelectedUserIds: LongArray?,
        val dataSource: String = "friends",
        val groupId: Long = 0,
        val tagId: Long = 0,
        val tagMemberSize: Int = 0,
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_global_memberSelectionFragment

        @Suppress("UNCHECKED_CAST")
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check runs on the declared class, not the instance, and Parcelable is tried
                // first. If MemberSelectionAction implements neither interface, the exception is
                // thrown when `arguments` is read, not when the directions object is built.
                if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    result.putParcelable("action", this.action as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    result.putSerializable(
                        "action",
                        this.action as Serializable
                    )
                } else {
                    throw UnsupportedOperationException(
                        MemberSelectionAction::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                result.putString("dataSource", this.dataSource)
                result.putLong("groupId", this.groupId)
                result.putLong("tagId", this.tagId)
                // A null array is still stored under its key, so the key is present but holds
                // null.
                result.putLongArray("preSelectedUserIds", this.preSelectedUserIds)
                result.putInt("tagMemberSize", this.tagMemberSize)
                return result
            }
    }

    companion object {
        /**
         * Calling this with only the action and null ids gives dataSource "friends", groupId 0,
         * tagId 0 and tagMemberSize 0.
         */
        fun actionGlobalMemberSelectionFragment(
            action: MemberSelectionAction,
            preSelectedUserIds: LongArray?,
            dataSource: String = "friends",
            groupId: Long = 0,
            tagId: Long = 0,
            tagMemberSize: Int = 0,
        ): NavDirections = ActionGlobalMemberSelectionFragment(action, preSelectedUserIds, dataSource,
            groupId, tagId, tagMemberSize)

        /**
         * Returns whatever VchatMainNavDirections builds for the same shareType and maxTargets,
         * both 0 if omitted.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType,
            maxTargets)
    }
}
