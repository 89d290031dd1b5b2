/*
 * Converts any Throwable into a UiError, picking errCode, source and extra fields from the
 * exception's runtime type. OpenIMException gets a retry wait from the first rate-limit mapper
 * that yields one, and ChatPortalException gets a reason key. IOException becomes 10000 with
 * source NETWORK, and any other throwable becomes -1 with the caller's source.
 * IllegalArgumentException maps to 99001 only on the toAppError paths, and asAppException and
 * ErrorConverter reuse the same conversion.
 */
package com.meldatra.ui.error

import com.meldatra.openim.bridge.ChatPortalException
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.mapper.GroupSlowModeWaitMapper
import com.meldatra.openim.mapper.MessageRateLimitMapper
import com.meldatra.openim.mapper.SearchRateLimitMapper
import com.meldatra.ui.base.AppException
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import java.io.IOException

/**
 * 通用异常转 [UiError]；[IllegalArgumentException] 映射为 99001，其余按 [ErrSource.OPENIM_SDK] 来源处理。
 */
fun Throwable.toAppError(): UiError =
    when (this) {
        is IllegalArgumentException ->
            UiError(
                errCode = 99001,
                errMsg = message.orEmpty(),
                source = ErrSource.OPENIM_SDK,
                cause = this,
            )
        else -> toAppErrorFromSource(ErrSource.OPENIM_SDK)
    }

/**
 * 按异常类型转 [UiError]：OpenIM / Chat Portal / 网络异常各自标记来源，其余异常使用 [source]（默认 [ErrSource.UNKNOWN]），错误码为 -1。
 */
fun Throwable.toAppErrorFromSource(
    source: ErrSource = ErrSource.UNKNOWN,
): UiError =
    when (this) {
        is OpenIMException -> {
            // 依次尝试消息限流、搜索限流、群慢速模式的重试等待时间
            val msr = MessageRateLimitMapper.fromDetail(errCode, errDlt)
            // The elvis chain stops at the first non-null wait: if the message mapper gives null,
            // the search mapper is asked, then the group slow-mode mapper; if all three give null,
            // retryAfterSeconds stays null.
            val pre =
                msr?.retryAfterSeconds
                    ?: SearchRateLimitMapper.retryAfterSeconds(errCode, errDlt)
                    ?: GroupSlowModeWaitMapper.retryAfterSeconds(errCode, errDlt)
            // errCode and errMsg pass through from the exception unchanged; only the retry wait is
            // added.
            UiError(
                errCode = errCode,
                errMsg = errMsg,
                source = ErrSource.OPENIM_SDK,
                cause = this,
                retryAfterSeconds = pre,
            )
        }
        is ChatPortalException ->
            UiError(
                errCode = errCode,
                errMsg = errMsg,
                source = ErrSource.CHAT_PORTAL,
                cause = this,
                reason = QuickReplyErrors.findMessageKey(errCode, errDlt),
            )
        is IOException ->
            UiError(
                errCode = 10000,
                errMsg = message.orEmpty(),
                source = ErrSource.NETWORK,
                cause = this,
            )
        else ->
            UiError(
                errCode = -1,
                errMsg = message.orEmpty(),
                source = source,
                cause = this,
            )
    }

/**
 * The same conversion as [toAppErrorFromSource], carried as an [AppException].
 */
fun Throwable.asAppException(source: ErrSource = ErrSource.UNKNOWN): AppException =
    toAppErrorFromSource(source).let { AppException(code = it.errCode, errMsg = it.errMsg, source = it.source) }

/**
 * Entry point for callers that pass the throwable as an argument.
 */
object ErrorConverter {
    /**
     * Only this entry special-cases IllegalArgumentException, giving 99001 with OPENIM_SDK
     * whatever source is passed; other throwables use the source argument, which defaults to
     * OPENIM_SDK here rather than UNKNOWN.
     */
    fun toAppError(e: Throwable, source: ErrSource = ErrSource.OPENIM_SDK): UiError =
        if (e is IllegalArgumentException) e.toAppError() else e.toAppErrorFromSource(source)

    fun toAppErrorFromSource(e: Throwable, source: ErrSource = ErrSource.UNKNOWN): UiError =
        e.toAppErrorFromSource(source)

    /**
     * Same result as toAppErrorFromSource: with no IllegalArgumentException branch, such an
     * exception falls to the else case and gets -1 with the given source.
     */
    fun toUiError(e: Throwable, source: ErrSource = ErrSource.UNKNOWN): UiError =
        e.toAppErrorFromSource(source)
}
