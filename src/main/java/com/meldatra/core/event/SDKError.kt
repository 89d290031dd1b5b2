package com.meldatra.core.event

/**
 * SDK错误信息
 *
 * @property code 错误码
 * @property message 错误消息
 * @property throwable 错误异常（可选）
 * @property recoverable 是否可恢复
 */
data class SDKError(
    val code: Int,
    val message: String,
    val throwable: Throwable? = null,
    val recoverable: Boolean = true
)
