/*
 * Callback setting the view model's loading state to LoadingState.Error.
 */
package com.meldatra.ui.chat.room

internal class ReloadToLatestError(
    private val model: BaseChatViewModel
) : Function0<Unit> {
    override fun invoke() {
        model._loadingState.value = BaseChatViewModel.LoadingState.Error
    }
}
