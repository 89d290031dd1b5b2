/*
 * Builds the navigation requests that leave the group detail screen, one per destination, each
 * pairing an action id from ResourceIds with the arguments that destination reads. A caller gets
 * one from a companion factory, typed only as NavDirections, and hands it to a navigation
 * controller, which reads actionId and then arguments. Each nested data class keeps its values as
 * immutable fields and only turns them into a Bundle when arguments is read. Two directions with
 * equal field values compare equal, because the nested types are data classes.
 */
package com.meldatra.ui.chat.groupDetail

import android.`annotation`.SuppressLint
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor means no instance of the outer class can be made, so it only groups the
 * nested direction types and the companion factories.
 */
class GroupDetailFragmentDirections private constructor() {
  /**
   * Every field has a default, so a caller can pass only the values it knows and the rest arrive
   * as empty strings, 0L, 0 or false. The receiving screen cannot tell a default from a value that
   * was passed on purpose.
   */
  public data class ActionGroupDetailFragmentToAddFriendResultFragment(
    public val friendRequestFlowId: String = "",
    public val userId: Long = 0L,
    public val groupId: Long = 0L,
    public val source: String = "",
    public val chatId: String = "",
    public val isCanAddFriend: Boolean = false,
    public val myRole: Int = 0,
    public val targetRole: Int = 0,
    public val nickname: String = "",
    public val faceURL: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_addFriendResultFragment

    /**
     * Each read of this getter builds a new Bundle, so changing a returned Bundle does not change
     * later reads or the fields.
     */
    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // The key strings must match, letter for letter and in type, the names the destination
        // reads. Renaming a field here without the destination side would leave that argument
        // unread there.
        result.putString("friendRequestFlowId", this.friendRequestFlowId)
        result.putLong("userId", this.userId)
        result.putLong("groupId", this.groupId)
        result.putString("source", this.source)
        result.putString("chatId", this.chatId)
        result.putBoolean("isCanAddFriend", this.isCanAddFriend)
        result.putInt("myRole", this.myRole)
        result.putInt("targetRole", this.targetRole)
        result.putString("nickname", this.nickname)
        result.putString("faceURL", this.faceURL)
        return result
      }
  }

  /**
   * Getting here with no argument gives userId 0L, because nothing checks it.
   */
  public data class ActionGroupDetailFragmentToBaseOtherUserInfoFragment(
    public val userId: Long = 0L,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_baseOtherUserInfoFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("userId", this.userId)
        return result
      }
  }

  /**
   * Neither field has a default, so Kotlin forces every caller to supply groupId and
   * isCanAddFriend. Nothing rejects 0 or negative ids, though.
   */
  public data class ActionGroupDetailFragmentToEditGroupMemberFragment(
    public val groupId: Long,
    public val isCanAddFriend: Boolean,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_editGroupMemberFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        result.putBoolean("isCanAddFriend", this.isCanAddFriend)
        return result
      }
  }

  /**
   * role is put in the Bundle as a plain Int with no range check.
   */
  public data class ActionGroupDetailFragmentToGroupApplicationListFragment(
    public val groupId: Long,
    public val role: Int,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_groupApplicationListFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        result.putInt("role", this.role)
        return result
      }
  }

  /**
   * Only canResetInvite is optional. For example, actionGroupDetailFragmentToGroupCodeFragment(5L,
   * "A", "img") yields a Bundle with groupId 5, groupName "A", groupImage "img" and canResetInvite
   * false.
   */
  public data class ActionGroupDetailFragmentToGroupCodeFragment(
    public val groupId: Long,
    public val groupName: String,
    public val groupImage: String,
    public val canResetInvite: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int = ResourceIds.action_groupDetailFragment_to_groupCodeFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        result.putString("groupName", this.groupName)
        result.putString("groupImage", this.groupImage)
        result.putBoolean("canResetInvite", this.canResetInvite)
        return result
      }
  }

  public data class ActionGroupDetailFragmentToGroupManagementFragment(
    public val groupId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_groupManagementFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        return result
      }
  }

  public data class ActionGroupDetailFragmentToGroupRemarkUserNameFragment(
    public val groupId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_groupRemarkUserNameFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        return result
      }
  }

  /**
   * Unlike the other directions, groupId here is a String, and the Bundle keys are snake_case,
   * such as report_type and group_id. The destination has to read these exact keys and types, not
   * groupId as a Long. reportType is the one numeric default that is not zero: it defaults to 1.
   */
  public data class ActionGroupDetailFragmentToGroupSpotterFragment(
    public val reportType: Int = 1,
    public val reportedUserId: String = "",
    public val groupId: String = "",
    public val conversationId: String = "",
    public val clientMsgId: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_groupSpotterFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // The Bundle key differs from the field name here, so renaming the field alone leaves the
        // key unchanged.
        result.putInt("report_type", this.reportType)
        result.putString("reported_user_id", this.reportedUserId)
        result.putString("group_id", this.groupId)
        result.putString("conversation_id", this.conversationId)
        result.putString("client_msg_id", this.clientMsgId)
        return result
      }
  }

  public data class ActionGroupDetailFragmentToModifyNameFragment(
    public val groupId: Long,
    public val groupName: String,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_modifyNameFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        result.putString("groupName", this.groupName)
        return result
      }
  }

  /**
   * sessionId and groupId are two separate Long arguments, and both default to 0L when they are
   * not supplied.
   */
  public data class ActionGroupDetailFragmentToMultimediaFileFragment(
    public val sessionId: Long = 0L,
    public val groupId: Long = 0L,
    public val role: Int = 0,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_multimediaFileFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("sessionId", this.sessionId)
        result.putLong("groupId", this.groupId)
        result.putInt("role", this.role)
        return result
      }
  }

  /**
   * The key here is chatSessionId, not the sessionId used by the multimedia direction, even though
   * both take a Long.
   */
  public data class ActionGroupDetailFragmentToSearchChatHistoryFragment(
    public val chatSessionId: Long = 0L,
    public val groupId: Long = 0L,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_searchChatHistoryFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("chatSessionId", this.chatSessionId)
        result.putLong("groupId", this.groupId)
        return result
      }
  }

  /**
   * isAdmin and isOwner are passed as two independent flags. Nothing here stops both being true or
   * both false.
   */
  public data class ActionGroupDetailFragmentToUpdateGroupSignFragment(
    public val groupId: Long = 0L,
    public val isAdmin: Boolean = false,
    public val isOwner: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupDetailFragment_to_updateGroupSignFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        result.putBoolean("isAdmin", this.isAdmin)
        result.putBoolean("isOwner", this.isOwner)
        return result
      }
  }

  /**
   * Each factory returns NavDirections and not the concrete class, so callers depend only on
   * actionId and arguments. The factory defaults repeat the constructor defaults and must be kept
   * the same.
   */
  public companion object {
    /**
     * This direction carries no arguments, because ActionOnlyNavDirections supplies only the
     * action id and an empty argument set.
     */
    public fun actionChooseCameraPhotosBottomSheet(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_choose_camera_photos_bottom_sheet)

    /**
     * The ten values are forwarded by position, so the call must follow the constructor's field
     * order. Swapping two parameters of the same type, such as source and chatId, would still
     * compile but put each value under the wrong key.
     */
    public fun actionGroupDetailFragmentToAddFriendResultFragment(
      friendRequestFlowId: String = "",
      userId: Long = 0L,
      groupId: Long = 0L,
      source: String = "",
      chatId: String = "",
      isCanAddFriend: Boolean = false,
      myRole: Int = 0,
      targetRole: Int = 0,
      nickname: String = "",
      faceURL: String = "",
    ): NavDirections = ActionGroupDetailFragmentToAddFriendResultFragment(friendRequestFlowId,
        userId, groupId, source, chatId, isCanAddFriend, myRole, targetRole, nickname, faceURL)

    public fun actionGroupDetailFragmentToBaseOtherUserInfoFragment(userId: Long = 0L):
        NavDirections = ActionGroupDetailFragmentToBaseOtherUserInfoFragment(userId)

    public fun actionGroupDetailFragmentToEditGroupMemberFragment(groupId: Long,
        isCanAddFriend: Boolean): NavDirections =
        ActionGroupDetailFragmentToEditGroupMemberFragment(groupId, isCanAddFriend)

    public fun actionGroupDetailFragmentToGroupApplicationListFragment(groupId: Long, role: Int):
        NavDirections = ActionGroupDetailFragmentToGroupApplicationListFragment(groupId, role)

    public fun actionGroupDetailFragmentToGroupCodeFragment(
      groupId: Long,
      groupName: String,
      groupImage: String,
      canResetInvite: Boolean = false,
    ): NavDirections = ActionGroupDetailFragmentToGroupCodeFragment(groupId, groupName, groupImage,
        canResetInvite)

    public fun actionGroupDetailFragmentToGroupManagementFragment(groupId: Long): NavDirections =
        ActionGroupDetailFragmentToGroupManagementFragment(groupId)

    public fun actionGroupDetailFragmentToGroupRemarkUserNameFragment(groupId: Long):
        NavDirections = ActionGroupDetailFragmentToGroupRemarkUserNameFragment(groupId)

    /**
     * reportType defaults to 1 here as well. Changing one of the two defaults without the other
     * would make the factory and a direct constructor call build different requests.
     */
    public fun actionGroupDetailFragmentToGroupSpotterFragment(
      reportType: Int = 1,
      reportedUserId: String = "",
      groupId: String = "",
      conversationId: String = "",
      clientMsgId: String = "",
    ): NavDirections = ActionGroupDetailFragmentToGroupSpotterFragment(reportType, reportedUserId,
        groupId, conversationId, clientMsgId)

    public fun actionGroupDetailFragmentToModifyNameFragment(groupId: Long, groupName: String):
        NavDirections = ActionGroupDetailFragmentToModifyNameFragment(groupId, groupName)

    public fun actionGroupDetailFragmentToMultimediaFileFragment(
      sessionId: Long = 0L,
      groupId: Long = 0L,
      role: Int = 0,
    ): NavDirections = ActionGroupDetailFragmentToMultimediaFileFragment(sessionId, groupId, role)

    /**
     * The parameter order is chatSessionId and then groupId. Both are Long, so passing them in the
     * wrong order compiles and sends swapped values.
     */
    public fun actionGroupDetailFragmentToSearchChatHistoryFragment(chatSessionId: Long = 0L,
        groupId: Long = 0L): NavDirections =
        ActionGroupDetailFragmentToSearchChatHistoryFragment(chatSessionId, groupId)

    public fun actionGroupDetailFragmentToUpdateGroupSignFragment(
      groupId: Long = 0L,
      isAdmin: Boolean = false,
      isOwner: Boolean = false,
    ): NavDirections = ActionGroupDetailFragmentToUpdateGroupSignFragment(groupId, isAdmin, isOwner)

    /**
     * This factory forwards shareType and maxTargets unchanged to VchatMainNavDirections instead
     * of building a nested type here. Its action id and Bundle keys therefore come from that
     * class.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
