/*
 * Exposes a fixed fragment as a no-argument function that always returns it.
 */
package com.meldatra.ui.news

import androidx.fragment.app.Fragment

class FragmentProvider(val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
