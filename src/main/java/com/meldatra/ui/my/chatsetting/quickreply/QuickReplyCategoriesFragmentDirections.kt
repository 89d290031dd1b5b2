/*
 * Builds the navigation actions that leave the categories page. Each action pairs a fixed resource
 * action id with a Bundle of its string arguments. The class cannot be constructed, so callers go
 * through the companion factories. The share action is handed off to QuickReplyNavDirections.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle

import androidx.navigation.NavDirections

import com.meldatra.sdk.QuickReplyNavDirections
import com.meldatra.sdk.ResourceIds

public class QuickReplyCategoriesFragmentDirections private constructor() {
  public data class ActionQuickReplyCategoriesToActions(
    public val categoryId: String,
  ) : NavDirections {
    public override val actionId: Int = ResourceIds.action_quickReplyCategories_to_actions

    public override val arguments: Bundle
      get() {
        // The getter builds a fresh Bundle on each read, and it copies the current property
        // values.
        val result = Bundle()
        result.putString("categoryId", this.categoryId)
        return result
      }
  }

  public data class ActionQuickReplyCategoriesToName(
    public val categoryId: String? = null,
  ) : NavDirections {
    public override val actionId: Int = ResourceIds.action_quickReplyCategories_to_name

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // A null categoryId is still stored under the "categoryId" key, as a null value.
        result.putString("categoryId", this.categoryId)
        return result
      }
  }

  public data class ActionQuickReplyCategoriesToSort(
    public val mode: String,
  ) : NavDirections {
    public override val actionId: Int = ResourceIds.action_quickReplyCategories_to_sort

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The mode string is passed through as given; its value is not checked here.
        result.putString("mode", this.mode)
        return result
      }
  }

  public companion object {
    /**
     * Each factory returns the action as the NavDirections interface, not as its concrete data
     * class.
     */
    public fun actionQuickReplyCategoriesToActions(categoryId: String): NavDirections =
        ActionQuickReplyCategoriesToActions(categoryId)

    public fun actionQuickReplyCategoriesToName(categoryId: String? = null): NavDirections =
        ActionQuickReplyCategoriesToName(categoryId)

    public fun actionQuickReplyCategoriesToSort(mode: String): NavDirections =
        ActionQuickReplyCategoriesToSort(mode)

    /**
     * Both share arguments default to 0 and are forwarded unchanged.
     */
    public fun actionUnifiedShareFragment(
      shareType: Int = 0,
      maxTargets: Int = 0,
    ): NavDirections = QuickReplyNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
