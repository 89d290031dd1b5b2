/*
 * Lambda object returning the fragment's host activity; requireActivity throws if the fragment is
 * not attached.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

private class FragmentActivityProvider(
    private val fragment: Fragment
) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity = fragment.requireActivity()
}
