/*
 * Asks the view model to dissolve the group named by the fragment's groupId argument.
 */
package com.meldatra.ui.chat.groupDetail


class DissolveGroupClick(private val fragment: GroupDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.dissolveGroup(fragment.args.groupId)
    }
}
