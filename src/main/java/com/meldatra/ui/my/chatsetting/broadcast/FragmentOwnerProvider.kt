/*
 * Lambda object returning the fragment it was constructed with.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment

private class FragmentOwnerProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
