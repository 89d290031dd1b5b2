package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment

private class FragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {
    /**
     * Returns the same fragment instance on every call.
     * Always returns the fragment it was built with, never another one.
     */
    override fun invoke(): Fragment = fragment
}
