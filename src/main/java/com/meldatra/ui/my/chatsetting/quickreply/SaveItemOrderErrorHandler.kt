/*
 * Forwards any error it receives, as a function value, to the view model's onWriteError.
 */
package com.meldatra.ui.my.chatsetting.quickreply

internal class SaveItemOrderErrorHandler(
    private val viewModel: QuickReplyManageViewModel,
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        viewModel.onWriteError(error)
    }
}
