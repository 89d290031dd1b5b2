/*
 * When called, tells the fragment's view model to quit the group named in the fragment's
 * arguments.
 */
package com.meldatra.ui.chat.groupDetail

internal class QuitGroupAction(private val fragment: GroupDetailFragment) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.quitGroup(fragment.args.groupId)
    }
}
