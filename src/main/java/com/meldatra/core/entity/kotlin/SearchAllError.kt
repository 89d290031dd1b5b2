package com.meldatra.core.entity.kotlin

import com.meldatra.ui.base.ErrSource

/**
 * 全局搜索用的错误模型。
 *
 * @param message 错误信息
 * @param errCode 错误码
 * @param source 错误来源类型
 * @param retryAfterSeconds 建议重试等待秒数，无则为 null
 */
data class SearchAllError(
    val message: String,
    val errCode: Int = -1,
    val source: ErrSource = ErrSource.UNKNOWN,
    val retryAfterSeconds: Long? = null
)
