package com.meldatra.core.event

/**
 * VChat 全局事件监听接口
 *
 * UI模块通过实现此接口来接收SDK的各种事件通知
 */
interface VChatEventListener {

    // ==================== SDK 生命周期 ====================

    /**
     * SDK初始化完成
     */
    fun onSDKInitialized()

    // ==================== 认证与连接 ====================

    /**
     * 登录成功
     * @param userId 用户ID
     */
    fun onAuthSuccess(userId: Long)

    /**
     * Token已过期，需要重新登录
     * @param errorCode 错误码
     * @param message 错误信息
     */
    fun onTokenExpired(errorCode: Int, message: String?)

    /**
     * 需要升级APP
     * @param message 升级提示信息
     */
    fun onUpgradeRequired(message: String?)

    /**
     * 连接状态变更
     * @param state 连接状态
     * @param message 状态描述
     */
    fun onConnectionStateChanged(state: ConnectionState, message: String?)

    /**
     * SDK错误
     * @param error 错误信息
     */
    fun onSDKError(error: SDKError)

    /**
     * 退出登录
     * @param reason 退出原因
     */
    fun onLogout(reason: LogoutReason)

    // ==================== 同步状态回调 ====================

    /**
     * 开始同步
     * @param syncType 同步类型
     */
    fun onSyncStarted(syncType: SyncType)

    /**
     * 同步完成
     * @param syncType 同步类型
     * @param success 是否成功
     * @param message 结果信息
     */
    fun onSyncCompleted(syncType: SyncType, success: Boolean, message: String?)

    // ==================== 网络状态回调 ====================

    /**
     * 网络状态变更
     * @param isAvailable 网络是否可用
     * @param networkType 网络类型
     */
    fun onNetworkStateChanged(isAvailable: Boolean, networkType: NetworkType)

    // ==================== 未读数回调 ====================

    /**
     * 未读数变更
     * @param totalUnread 总未读数
     * @param chatUnread 聊天未读数
     * @param groupUnread 群组未读数
     * @param friendRequestUnread 好友申请未读数
     */
    fun onUnreadCountChanged(
        totalUnread: Int,
        chatUnread: Int,
        groupUnread: Int,
        friendRequestUnread: Int
    )

    // ==================== 呼叫事件回调 ====================

    /**
     * 来电回调
     * @param callInfo 来电信息
     */
    fun onIncomingCall(callInfo: CallInfo)

    /**
     * 通话状态变更
     * @param callId 通话ID
     * @param state 通话状态
     */
    fun onCallStateChanged(callId: String, state: CallState)
}
