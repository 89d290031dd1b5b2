/*
 * Passes each throwable it receives unchanged to the view model's onWriteError.
 */
package com.meldatra.ui.my.chatsetting.quickreply

internal class DeleteCategoryErrorHandler(
    val viewModel: QuickReplyManageViewModel,
) : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
        viewModel.onWriteError(th)
    }
}
