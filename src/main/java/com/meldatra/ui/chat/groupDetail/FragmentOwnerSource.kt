/*
 * Wraps a fragment as a function that returns that same fragment each time.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.fragment.app.Fragment

private class FragmentOwnerSource(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
