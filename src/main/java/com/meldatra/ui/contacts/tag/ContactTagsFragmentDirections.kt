/*
 * Defines the navigation actions that leave the contact tags screen. One action goes to the tag
 * detail screen and packs tagName, tagId and tagCount into a Bundle. The other forwards to the
 * share action from VchatMainNavDirections. The private constructor means callers only use the
 * companion factories.
 */
package com.meldatra.ui.contacts.tag

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class ContactTagsFragmentDirections private constructor() {
  /**
   * As a data class, two actions with the same name, id and count compare equal.
   */
  data class ActionContactTagsFragmentToContactTagsDetailFragment(
    val tagName: String = "",
    val tagId: Long = 0,
    val tagCount: Int = 0
  ) : NavDirections {
    override val actionId: Int = ResourceIds.action_contactTagsFragment_to_contactTagsDetailFragment

    /**
     * Each read builds a new Bundle, and the receiving screen must use these same key names.
     * Calling it with defaults gives tagName "", tagId 0 and tagCount 0.
     */
    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        result.putString("tagName", this.tagName)
        result.putLong("tagId", this.tagId)
        result.putInt("tagCount", this.tagCount)
        return result
      }
  }

  companion object {
    fun actionContactTagsFragmentToContactTagsDetailFragment(
      tagName: String = "",
      tagId: Long = 0,
      tagCount: Int = 0
    ): NavDirections = ActionContactTagsFragmentToContactTagsDetailFragment(tagName = tagName,
        tagId = tagId, tagCount = tagCount)

    /**
     * Passes shareType and maxTargets through unchanged, and each defaults to 0 when left out.
     */
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.Companion.actionUnifiedShareFragment(shareType = shareType,
        maxTargets = maxTargets)
  }
}
