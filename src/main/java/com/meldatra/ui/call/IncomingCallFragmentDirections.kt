/*
 * Creates the argument-free navigation actions that IncomingCallFragment uses to leave the
 * incoming screen, each wrapping an action id from ResourceIds.
 */
package com.meldatra.ui.call

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds

class IncomingCallFragmentDirections private constructor() {

    companion object {

        fun actionIncomingToGroup(): NavDirections {
            return ActionOnlyNavDirections(
                ResourceIds.action_incoming_to_group
            )
        }

        fun actionIncomingToOutgoing(): NavDirections {
            return ActionOnlyNavDirections(
                ResourceIds.action_incoming_to_outgoing
            )

        }
    }

}
