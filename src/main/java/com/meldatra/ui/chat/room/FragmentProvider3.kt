/*
 * Wraps one fragment as a function that returns that same instance.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment

private class FragmentProvider3(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
