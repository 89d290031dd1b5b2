package com.meldatra.core.event

/**
 * VChat 事件监听适配器
 *
 * 提供空实现，方便只需要监听部分事件的场景
 */
abstract class VChatEventListenerAdapter : VChatEventListener {

    override fun onSDKInitialized() {}

    override fun onAuthSuccess(userId: Long) {}

    override fun onTokenExpired(errorCode: Int, message: String?) {}

    override fun onUpgradeRequired(message: String?) {}

    override fun onConnectionStateChanged(state: ConnectionState, message: String?) {}

    override fun onSDKError(error: SDKError) {}

    override fun onLogout(reason: LogoutReason) {}

    override fun onSyncStarted(syncType: SyncType) {}

    override fun onSyncCompleted(syncType: SyncType, success: Boolean, message: String?) {}

    override fun onNetworkStateChanged(isAvailable: Boolean, networkType: NetworkType) {}

    override fun onUnreadCountChanged(
        totalUnread: Int,
        chatUnread: Int,
        groupUnread: Int,
        friendRequestUnread: Int
    ) {}

    override fun onIncomingCall(callInfo: CallInfo) {}

    override fun onCallStateChanged(callId: String, state: CallState) {}
}
