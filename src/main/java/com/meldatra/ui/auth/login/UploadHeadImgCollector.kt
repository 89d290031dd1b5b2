package com.meldatra.ui.auth.login

import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class UploadHeadImgCollector(
    private val model: LoginViewModel,
    private val headImage: String,
) : FlowCollector<UiState<Unit?>> {
    override suspend fun emit(value: UiState<Unit?>) {
        handleResult(value)
    }

    /**
     * On success the cache is updated first, then the idle state carries the head image string.
     */
    private fun handleResult(result: UiState<Unit?>) {
        if (result.error != null) {
            model._uiStateUploadHeadImg.value = UiState.error(result.error)
        } else {
            CacheUtils.putString("headImage", headImage)
            model._uiStateUploadHeadImg.value = UiState.idle(headImage)
        }
    }
}
