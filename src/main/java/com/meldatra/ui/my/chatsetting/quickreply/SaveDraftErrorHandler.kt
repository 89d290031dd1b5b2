/*
 * Invoked with a throwable, it only calls onWriteError on the held view model.
 */
package com.meldatra.ui.my.chatsetting.quickreply

internal class SaveDraftErrorHandler(
    val viewModel: QuickReplyManageViewModel,
) : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
        viewModel.onWriteError(th)
    }
}
