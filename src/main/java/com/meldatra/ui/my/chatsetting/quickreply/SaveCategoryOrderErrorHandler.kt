/*
 * A function object that sends each throwable to the view model's onWriteError.
 */
package com.meldatra.ui.my.chatsetting.quickreply

internal class SaveCategoryOrderErrorHandler(
    val viewModel: QuickReplyManageViewModel,
) : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
        viewModel.onWriteError(th)
    }
}
