/*
 * Supplies the same fixed fragment each time it is invoked.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment

internal class FragmentOwnerProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
