package com.meldatra.core.remotediagnostic

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * 远程诊断的业务载荷：网络检测结果、环境信息和失败记录。
 */
data class RemoteDiagnosticPayload(
    val networkResult: JsonObject,
    val envInfo: JsonObject,
    val failureRecords: JsonArray,
)
