/*
 * Hands any throwable it is invoked with to onWriteError on the view model.
 */
package com.meldatra.ui.my.chatsetting.quickreply

internal class DeleteDraftItemErrorHandler(
    val viewModel: QuickReplyManageViewModel,
) : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
        viewModel.onWriteError(th)
    }
}
