package com.meldatra.ui.call

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds

/**
 * Actions leaving the group call screen; the member list takes no arguments.
 */
class GroupCallFragmentDirections private constructor() {

    companion object {

        fun actionGroupCallToMemberList(): NavDirections =
            ActionOnlyNavDirections(ResourceIds.action_groupCall_to_memberList)
    }
}
