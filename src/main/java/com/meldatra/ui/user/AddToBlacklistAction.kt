package com.meldatra.ui.user

import functions.Clock

internal class AddToBlacklistAction(
    private val fragment: BaseOtherUserInfoFragment,
) : Clock {
    /**
     * Args are read when invoked, so the current fragment arguments decide the target user.
     */
    override fun invoke() {
        fragment.viewModel.addToBlackList(fragment.args.userId)
    }
}
