/*
 * Provides the navigation actions that leave the multimedia file detail screen. One goes to the
 * multimedia file screen with sessionId, groupId and role. The other is the unified share action,
 * delegated to VchatMainNavDirections.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class MultimediaFileDetailFragmentDirections private constructor() {
    data class ActionMultimediaFileDetailFragmentToMultimediaFileFragment(
        val sessionId: Long = 0L,
        val groupId: Long = 0L,
        val role: Int = 0
    ): NavDirections {
        /**
         * The ID comes from ResourceIds and must name an action reachable from the current
         * destination in the navigation graph.
         */
        override val actionId: Int =
            ResourceIds.action_multimediaFileDetailFragment_to_multimediaFileFragment

        /**
         * A new Bundle is built on every read, and the 0 defaults are always written rather than
         * left absent.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("sessionId", this.sessionId)
                result.putLong("groupId", this.groupId)
                result.putInt("role", this.role)
                return result
            }
    }

    companion object {
        fun actionMultimediaFileDetailFragmentToMultimediaFileFragment(
            sessionId: Long = 0L,
            groupId: Long = 0L,
            role: Int = 0
        ): NavDirections =
                ActionMultimediaFileDetailFragmentToMultimediaFileFragment(
                    sessionId,
                    groupId,
                    role
                )

        /**
         * Forwards to VchatMainNavDirections, so the share action's ID and argument keys are
         * defined there.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
                VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
