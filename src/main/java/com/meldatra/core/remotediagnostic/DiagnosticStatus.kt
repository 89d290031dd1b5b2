package com.meldatra.core.remotediagnostic

/**
 * 远程诊断任务的运行状态：运行中、未运行或查询失败。
 */
sealed interface DiagnosticStatus {
    /**
     * 任务运行中，[expireAt] 为到期时刻。
     */
    data class Running(val expireAt: Long) : DiagnosticStatus

    /**
     * 当前状态判定为未运行。
     */
    data class NotRunning(val deviceStatus: String) : DiagnosticStatus

    /**
     * 状态查询失败，[errCode] 为错误码。
     */
    data class Failure(val errCode: Int) : DiagnosticStatus
}
