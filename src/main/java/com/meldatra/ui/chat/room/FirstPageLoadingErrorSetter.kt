/*
 * Marks a failed first-page load by setting the shared loading state to Error.
 */
package com.meldatra.ui.chat.room

class FirstPageLoadingErrorSetter(
    private val model: BaseChatViewModel,
) {
    operator fun invoke() {
        model._loadingState.value = BaseChatViewModel.LoadingState.Error
    }
}
