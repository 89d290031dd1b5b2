/*
 * Forwards each received throwable to the view model's onWriteError without handling it itself.
 */
package com.meldatra.ui.my.chatsetting.quickreply

internal class SaveCategoryErrorHandler(
    val viewModel: QuickReplyManageViewModel,
) : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
        viewModel.onWriteError(th)
    }
}
