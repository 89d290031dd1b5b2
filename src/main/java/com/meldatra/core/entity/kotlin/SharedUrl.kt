package com.meldatra.core.entity.kotlin

/**
 * 分享的链接及其类型
 */
data class SharedUrl(
    val url: String,
    val type: String
)
