/*
 * Forwards the fragment's userId argument to the view model's blacklist call.
 */
package com.meldatra.ui.user


internal class AddToBlacklistAction(
    private val fragment: BaseOtherUserInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.addToBlackList(fragment.args.userId)
    }
}
