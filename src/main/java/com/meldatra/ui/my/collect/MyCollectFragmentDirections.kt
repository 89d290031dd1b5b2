/*
 * Builds navigation actions away from the collect screen. One goes to the detail screen and packs
 * six arguments into a Bundle. The other hands off to the share action defined on the main graph.
 * The class is never instantiated, so callers use the companion functions.
 */
package com.meldatra.ui.my.collect

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class MyCollectFragmentDirections private constructor() {
  public data class ActionMyCollectFragmentToCollectDetailFragment(
    public val extraGroupId: Long = 0L,
    public val extraChatSessionId: Long = 0L,
    public val extraRoomName: String = "",
    public val clickedCollectId: String = "",
    public val collectType: String = "all",
    public val broadcastPickMode: Boolean = false,
  ) : NavDirections {
    override public val actionId: Int = ResourceIds.actionMyCollectFragmentToCollectDetailFragment

    /**
     * A new Bundle is built on every read. Its string keys are the contract with the receiving
     * screen, so renaming one here breaks the lookup there.
     */
    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("extra_group_id", this.extraGroupId)
        result.putLong("extra_chat_session_id", this.extraChatSessionId)
        result.putString("extra_room_name", this.extraRoomName)
        result.putString("clicked_collect_id", this.clickedCollectId)
        result.putString("collect_type", this.collectType)
        result.putBoolean("broadcast_pick_mode", this.broadcastPickMode)
        return result
      }
  }

  public companion object {
    /**
     * Every parameter has a default, so callers pass only what differs. For example,
     * clickedCollectId = "x" alone keeps collectType "all", both ids 0 and broadcastPickMode
     * false.
     */
    public fun actionMyCollectFragmentToCollectDetailFragment(
      extraGroupId: Long = 0L,
      extraChatSessionId: Long = 0L,
      extraRoomName: String = "",
      clickedCollectId: String = "",
      collectType: String = "all",
      broadcastPickMode: Boolean = false,
    ): NavDirections =
        MyCollectFragmentDirections.ActionMyCollectFragmentToCollectDetailFragment(extraGroupId,
        extraChatSessionId, extraRoomName, clickedCollectId, collectType, broadcastPickMode)

    /**
     * Delegates to the main graph's shared action, so this screen reaches the share destination
     * through the same action id. Both arguments default to 0.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
