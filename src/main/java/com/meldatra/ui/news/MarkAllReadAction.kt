/*
 * Asks the fragment's view model to mark every session read.
 */
package com.meldatra.ui.news

class MarkAllReadAction(
    private val fragment: NewsFragment
) : () -> Unit {
    override fun invoke() {
        fragment.mViewModel.markAllSessionsRead()
    }
}
