package com.meldatra.ui.auth.login

import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateNickNameCollector(
    private val model: LoginViewModel,
    private val nickName: String,
) : FlowCollector<UiState<Unit?>> {
    override suspend fun emit(value: UiState<Unit?>) {
        handleResult(value)
    }

    /**
     * The value is cached only on success, and an error leaves the cached nickname untouched.
     */
    private fun handleResult(result: UiState<Unit?>) {
        if (result.error != null) {
            model._uiStateUpdateNickName.value = UiState.error(result.error)
        } else {
            CacheUtils.putString("nickName", nickName)
            model._uiStateUpdateNickName.value = UiState.idle(Unit)
        }
    }
}
