package com.meldatra.openim.api.model

/**
 * 单路测速结果封装.
 */
data class LatencyEntry(
    val type: String,
    val domain: String,
    val latencyMs: Long,
    val healthy: Boolean,
    val error: String? = null
)
