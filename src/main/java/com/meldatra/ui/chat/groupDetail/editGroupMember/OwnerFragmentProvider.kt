/*
 * Function object that returns the fragment it was built with on every call.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment

class OwnerFragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
