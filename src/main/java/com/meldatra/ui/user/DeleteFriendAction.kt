/*
 * Forwards the fragment's userId argument to the view model's deleteFriend call.
 */
package com.meldatra.ui.user


internal class DeleteFriendAction(
    private val fragment: BaseOtherUserInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel.deleteFriend(fragment.args.userId)
    }
}
