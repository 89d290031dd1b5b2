/*
 * An action that forwards each invocation to retryMemberNames on the given view model.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

internal class RetryMemberNamesAction(
    private val receiver: EditGroupMemberViewModel
) : () -> Unit {
    override operator fun invoke() {
        receiver.retryMemberNames()
    }
}
