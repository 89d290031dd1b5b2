/*
 * Returns the same fragment instance it was built with on every call.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment

internal class FragmentOwnerProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke() = fragment
}
