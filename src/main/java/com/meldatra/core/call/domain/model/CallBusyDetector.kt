package com.meldatra.core.call.domain.model

/**
 * 呼叫忙線檢測工具
 * 用於判斷目標用戶是否忙線中
 */
object CallBusyDetector {
    /**
     * 判斷指定用戶是否忙線中
     * @param busyLineUserIDList 忙線用戶 ID 列表（字串格式）
     * @param targetUserId 要檢測的目標用戶 ID
     * @return true = 忙線中，false = 可通話
     */
    fun isTargetBusy(busyLineUserIDList: List<String>?, targetUserId: Long?): Boolean {
        // IDs are matched as decimal strings, so a list entry like "0042" never matches 42.
        if (targetUserId == null || busyLineUserIDList.isNullOrEmpty()) return false
        return busyLineUserIDList.contains(targetUserId.toString())
    }
}
