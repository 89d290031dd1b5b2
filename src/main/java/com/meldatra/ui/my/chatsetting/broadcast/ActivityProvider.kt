/*
 * Supplies the fragment's host activity on demand; requireActivity throws if invoked while the
 * fragment is detached.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

private class ActivityProvider(
    private val fragment: Fragment,
) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
