package com.meldatra.ui.my.common.aboutme

import com.meldatra.core.entity.kotlin.ResponseVersion
import com.meldatra.ui.base.DataResult

/**
 * 版本检测结果 + 该请求发出时的入口码快照。
 */
data class VersionCheckResult(
    val entryCode: String,
    val state: DataResult<ResponseVersion>,
)
