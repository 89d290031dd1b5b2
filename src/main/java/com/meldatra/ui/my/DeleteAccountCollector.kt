/*
 * Publishes every delete-account response to the view model's _deleteAccountState as a
 * SuccessResult.
 */
package com.meldatra.ui.my

import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for delete account responses
 */
internal class DeleteAccountCollector(private val model: MyViewModel) : FlowCollector<ChatServerDataResponse<Nothing>> {
    override suspend fun emit(value: ChatServerDataResponse<Nothing>) {
        handleDeleteAccountResponse(value)
    }
    
    private suspend fun handleDeleteAccountResponse(response: ChatServerDataResponse<Nothing>) {
        // No success flag is checked here, so a rejected request also arrives as SuccessResult and
        // readers must inspect the wrapped response.
        model._deleteAccountState.emit(DataResult.SuccessResult(response))
    }
}
