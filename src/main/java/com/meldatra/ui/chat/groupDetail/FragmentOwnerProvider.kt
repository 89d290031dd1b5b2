/*
 * Returns the same wrapped fragment on every call, as a function value.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.fragment.app.Fragment

private class FragmentOwnerProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
