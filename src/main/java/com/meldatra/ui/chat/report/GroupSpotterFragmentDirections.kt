/*
 * Builds the navigation actions that leave the report screen. One action goes to the detail screen
 * and packs the report context plus the chosen reason into a Bundle. The other forwards to the
 * shared unified-share action. Callers get a NavDirections from the companion functions and pass
 * it to navigation, which reads actionId and arguments.
 */
package com.meldatra.ui.chat.report

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The constructor is private, so this class is never instantiated and only its companion functions
 * are called.
 */
public class GroupSpotterFragmentDirections private constructor() {
  public data class ActionGroupSpotterFragmentToGroupSpotterDetailFragment(
    public val reportType: Int,
    public val reasonId: Int,
    public val reasonText: String,
    public val reportedUserId: String = "",
    public val groupId: String = "",
    public val conversationId: String = "",
    public val clientMsgId: String = ""
  ) : NavDirections {
    /**
     * This id must name the action in the navigation graph, or navigating with these directions
     * fails to resolve.
     */
    public override val actionId: Int =
        ResourceIds.action_groupSpotterFragment_to_groupSpotterDetailFragment

    public override val arguments: Bundle
      /**
       * A fresh Bundle is built on every read. It reuses the five keys of GroupSpotterFragmentArgs
       * and adds reason_id and reason_text, which that class does not read.
       */
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        result.putInt("report_type", this.reportType)
        result.putString("reported_user_id", this.reportedUserId)
        result.putString("group_id", this.groupId)
        result.putString("conversation_id", this.conversationId)
        result.putString("client_msg_id", this.clientMsgId)
        result.putInt("reason_id", this.reasonId)
        result.putString("reason_text", this.reasonText)
        return result
      }
  }

  public companion object {
    /**
     * reportType, reasonId and reasonText have no defaults and must be given, while the ids
     * default to empty strings as in GroupSpotterFragmentArgs.
     */
    public fun actionGroupSpotterFragmentToGroupSpotterDetailFragment(
      reportType: Int,
      reasonId: Int,
      reasonText: String,
      reportedUserId: String = "",
      groupId: String = "",
      conversationId: String = "",
      clientMsgId: String = ""
    ): NavDirections =
        ActionGroupSpotterFragmentToGroupSpotterDetailFragment(reportType, reasonId, reasonText,
        reportedUserId, groupId, conversationId, clientMsgId)

    /**
     * Delegates to VchatMainNavDirections, so the action id and bundle come from there, and both
     * counts default to 0.
     */
    public fun actionUnifiedShareFragment(
      shareType: Int = 0,
      maxTargets: Int = 0
    ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
