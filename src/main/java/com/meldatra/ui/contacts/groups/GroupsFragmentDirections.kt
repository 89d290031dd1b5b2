/*
 * Builds the navigation actions that leave the groups screen. Each nested data class pairs a fixed
 * action id from ResourceIds with an argument Bundle that is built anew on every read of
 * arguments. The companion functions are the entry points: they construct these classes and fill
 * in the defaults. The share route is handed off to VchatMainNavDirections.
 */
package com.meldatra.ui.contacts.groups

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import com.meldatra.ui.memberSelection.MemberSelectionAction
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated, so callers go through the
 * companion functions.
 */
public class GroupsFragmentDirections private constructor() {
  public data class ActionGroupsFragmentToBaseChatFragment(
    public val sessionId: Long = 0L,
    public val groupId: Long = 0L,
    public val targetMsgId: Long = 0L,
    public val conversationId: String = ""
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupsFragment_to_baseChatFragment

    /**
     * The keys here are snake_case, unlike the camelCase keys of the member-selection action, so
     * the destination must read these exact strings.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("session_id", this.sessionId)
        result.putLong("group_id", this.groupId)
        result.putLong("target_msg_id", this.targetMsgId)
        result.putString("conversation_id", this.conversationId)
        return result
      }
  }

  public data class ActionGroupsFragmentToMemberSelectionFragment(
    public val action: MemberSelectionAction,
    public val preSelectedUserIds: LongArray?,
    public val dataSource: String = "friends",
    public val groupId: Long = 0L,
    public val tagId: Long = 0L,
    public val tagMemberSize: Int = 0
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupsFragment_to_memberSelectionFragment

    public override val arguments: Bundle
      /**
       * The casts are checked only at runtime, so the compiler warning is silenced.
       */
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The check is made on the declared class, not on the instance. Parcelable takes
        // precedence over Serializable. If the class implements neither, the exception is thrown
        // when arguments is read, not when the action is constructed.
        if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
          result.putParcelable("action", this.action as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
          result.putSerializable("action", this.action as Serializable)
        } else {
          throw UnsupportedOperationException(MemberSelectionAction::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("dataSource", this.dataSource)
        result.putLong("groupId", this.groupId)
        result.putLong("tagId", this.tagId)
        // A null preSelectedUserIds is stored as a null value under the key rather than being
        // omitted.
        result.putLongArray("preSelectedUserIds", this.preSelectedUserIds)
        result.putInt("tagMemberSize", this.tagMemberSize)
        return result
      }
  }

  public companion object {
    public fun actionGroupsFragmentToBaseChatFragment(
      sessionId: Long = 0L,
      groupId: Long = 0L,
      targetMsgId: Long = 0L,
      conversationId: String = ""
    ): NavDirections = ActionGroupsFragmentToBaseChatFragment(sessionId, groupId, targetMsgId,
        conversationId)

    public fun actionGroupsFragmentToMemberSelectionFragment(
      action: MemberSelectionAction,
      preSelectedUserIds: LongArray?,
      dataSource: String = "friends",
      groupId: Long = 0L,
      tagId: Long = 0L,
      tagMemberSize: Int = 0
    ): NavDirections = ActionGroupsFragmentToMemberSelectionFragment(action, preSelectedUserIds,
        dataSource, groupId, tagId, tagMemberSize)

    /**
     * With the defaults, both shareType and maxTargets are forwarded as 0 unchanged.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections  =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
