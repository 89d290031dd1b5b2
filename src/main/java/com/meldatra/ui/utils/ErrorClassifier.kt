/*
 * Treats an error as retryable only when both its source and its code are in the fixed
 * allow-lists; failing either check gives false.
 */
package com.meldatra.ui.utils

import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError

/**
 * 判定指定错误是否可重试
 */
fun isRetryableError(error: UiError): Boolean {
    val retryableErrorCodes = setOf(20710, 20713, 20714, 20716)
    val retryableSourceAllow = setOf(ErrSource.OPENIM_SDK, ErrSource.CHAT_PORTAL, ErrSource.LOCAL_LIMIT)
    return error.source in retryableSourceAllow && error.errCode in retryableErrorCodes
}
