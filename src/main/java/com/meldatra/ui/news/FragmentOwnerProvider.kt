/*
 * Returns the fragment given at construction, unchanged, each time it is invoked.
 */
package com.meldatra.ui.news

import androidx.fragment.app.Fragment

class FragmentOwnerProvider(val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
