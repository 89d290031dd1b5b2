package com.meldatra.ui.user

import com.meldatra.ui.base.DataResult

/** Runs the callback that matches this result; Idle runs none. */
internal inline fun <T> DataResult<T>.handle(
    onLoading: () -> Unit,
    onSuccess: (T) -> Unit,
    onFailure: (DataResult.ErrorResult) -> Unit,
) {
    when (this) {
        DataResult.Loading -> onLoading()
        DataResult.Idle -> {}
        is DataResult.SuccessResult -> onSuccess(data)
        is DataResult.ErrorResult -> onFailure(this)
    }
}
