/*
 * Builds navigation directions out of the broadcast assistant screen, each pairing a fixed action
 * id with the arguments its destination reads. Callers use the companion's factory functions,
 * which wrap their arguments in one of two data classes or in an argument-free
 * ActionOnlyNavDirections. The navigation controller reads actionId and then arguments, whose
 * getter packs a fresh Bundle on each access.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import java.io.Serializable

/**
 * The private constructor leaves the companion and the nested classes as the only entry points.
 */
class BroadcastAssistantFragmentDirections private constructor() {
  /**
   * Every parameter has a default, so an unset field still reaches the Bundle as 0, an empty
   * string, false or a null message.
   */
  public data class ActionBroadcastAssistantFragmentToMessageDetailFragment(
    public val extraChatSessionId: Long = 0L,
    public val extraGroupId: Long = 0L,
    public val extraRoomName: String = "",
    public val extraRole: Int = 0,
    public val extraChatMessage: ChatMessageEntity? = null,
    public val extraHideDelete: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_broadcastAssistantFragment_to_messageDetailFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("extra_chat_session_id", this.extraChatSessionId)
        result.putLong("extra_group_id", this.extraGroupId)
        result.putString("extra_room_name", this.extraRoomName)
        result.putInt("extra_role", this.extraRole)
        // Chooses the write at run time from ChatMessageEntity's interfaces, preferring
        // Parcelable; if it implements neither, no "extra_chat_message" key is put, and a null
        // message is stored as a null entry either way.
        if (Parcelable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
          result.putParcelable("extra_chat_message", this.extraChatMessage as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
          result.putSerializable("extra_chat_message", this.extraChatMessage as Serializable?)
        }
        result.putBoolean("extra_hide_delete", this.extraHideDelete)
        return result
      }
  }

  public data class ActionBroadcastAssistantFragmentToUnifiedShareFragment(
    public val shareType: Int = 0,
    public val maxTargets: Int = 0,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_broadcastAssistantFragment_to_unifiedShareFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("share_type", this.shareType)
        // Unlike the snake-case keys above, this key is camel case, and the receiver must read it
        // with exactly this spelling.
        result.putInt("maxTargets", this.maxTargets)
        return result
      }
  }

  public companion object {
    /**
     * Carries an action id only, so the destination gets no arguments from this side.
     */
    public fun actionBroadcastAssistantFragmentToBroadcastMessageFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_broadcastAssistantFragment_to_broadcastMessageFragment)

    public fun actionBroadcastAssistantFragmentToMessageDetailFragment(
      extraChatSessionId: Long = 0L,
      extraGroupId: Long = 0L,
      extraRoomName: String = "",
      extraRole: Int = 0,
      extraChatMessage: ChatMessageEntity? = null,
      extraHideDelete: Boolean = false,
    ): NavDirections = ActionBroadcastAssistantFragmentToMessageDetailFragment(
      extraChatSessionId, 
      extraGroupId, 
      extraRoomName, 
      extraRole, 
      extraChatMessage, 
      extraHideDelete
    )

    public fun actionBroadcastAssistantFragmentToUnifiedShareFragment(shareType: Int = 0,
        maxTargets: Int = 0): NavDirections = ActionBroadcastAssistantFragmentToUnifiedShareFragment(
      shareType, 
      maxTargets
    )

    /**
     * Takes the same two arguments as the share action above, but the action id and Bundle come
     * from VchatMainNavDirections rather than this class.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(
      shareType, 
      maxTargets
    )
  }
}
