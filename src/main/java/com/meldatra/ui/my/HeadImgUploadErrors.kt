package com.meldatra.ui.my

import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter

// File purpose: Route avatar upload failures into the shared UI error model.

internal suspend fun MyViewModel.emitHeadImgUploadError(error: Throwable) {
    // Thrown errors are tagged CHAT_PORTAL, the same source HeadImgUploadCollector uses for failed
    // responses.
    val appError = ErrorConverter.toAppErrorFromSource(error, ErrSource.CHAT_PORTAL)
    _responseUploadHeadImg.emit(
        DataResult.ErrorResult(
            message = appError.errMsg,
            errCode = appError.errCode,
            source = appError.source
        )
    )
}
