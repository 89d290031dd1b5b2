/*
 * Typed navigation actions out of the broadcast message screen: a companion factory returns
 * NavDirections objects that carry an action id and, for the collect screen, a Bundle of
 * arguments.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor leaves the companion functions as the only way to get these directions.
 */
class BroadcastMessageFragmentDirections private constructor() {
  data class ActionBroadcastMessageFragmentToMyCollectFragment(
    val chatSessionId: Long = 0L,
    val groupId: Long = 0L,
    val roomName: String = "",
    val broadcastPickMode: Boolean = false,
  ) : NavDirections {
    override val actionId: Int = ResourceIds.action_broadcastMessageFragment_to_myCollectFragment

    /**
     * A fresh Bundle is built on every read, and its string keys are what the destination reads
     * back; with all defaults it holds chat_session_id 0, group_id 0, an empty room_name and
     * broadcast_pick_mode false.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("chat_session_id", chatSessionId)
        result.putLong("group_id", groupId)
        result.putString("room_name", roomName)
        result.putBoolean("broadcast_pick_mode", broadcastPickMode)
        return result
      }
  }

  companion object {
    fun actionBroadcastMessageFragmentToMyCollectFragment(
      chatSessionId: Long = 0L,
      groupId: Long = 0L,
      roomName: String = "",
      broadcastPickMode: Boolean = false,
    ): NavDirections =
        ActionBroadcastMessageFragmentToMyCollectFragment(chatSessionId, groupId, roomName,
        broadcastPickMode)

    fun actionBroadcastMessageFragmentToStickerFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_broadcastMessageFragment_to_stickerFragment)

    /**
     * Delegates to the global action in VchatMainNavDirections, with shareType and maxTargets both
     * defaulting to 0.
     */
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
