/*
 * Acts as the singleton entry point of the SDK: init loads the client config, starts VChatCore,
 * records the auth mode, optionally registers one event listener, and then moves initState to
 * BASIC_INITIALIZED. Two notions of readiness coexist: initState, kept by this object, and
 * VChatCore.isInitialized, which checkInitialized and most accessors rely on. The held
 * eventListener is the only listener this object registers with VChatEventManager, and each path
 * that replaces it unregisters the previous one first. release is the only call that returns
 * initState to NOT_INITIALIZED, which lets init run again.
 */
package com.meldatra.sdk

import android.content.Context
import com.meldatra.core.config.ClientConfig
import com.meldatra.core.core.VChatCore
import com.meldatra.core.event.CallInfo
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.event.VChatEventListener
import com.meldatra.core.event.VChatEventManager
import config.ClientConfigLoader
import timber.log.Timber

/**
 * VChat SDK 公共入口
 * 
 * 提供 SDK 生命周期管理：
 * - 初始化（init）
 * - 登出（logout）
 * - 释放（release）
 * 
 * 使用示例：
 * ```kotlin
 * // 1. 初始化
 * VChatSDK.init(context)
 * 
 * // 2. 获取 UI 入口
 * val fragment = VChatSDK.ui().getMainFragment()
 * ```
 */
object VChatSDK {

    /**
     * SDK 初始化状态
    */
    enum class InitState {
        /** 未初始化 */
        NOT_INITIALIZED,
        /** 已基础初始化 */
        BASIC_INITIALIZED,
    }

    /**
     * Public mirror of VChatCore.AuthMode; init maps each value to its core counterpart, so a new
     * value here needs a matching branch there.
     */
    enum class AuthMode {
        INTERNAL,
        EXTERNAL,
    }

    /** SDK 初始化状态 */
    @JvmStatic
    var initState: InitState = InitState.NOT_INITIALIZED
        private set

    /** 事件监听器 */
    private var eventListener: VChatEventListener? = null

    /** 当前认证模式 */
    @JvmStatic
    var authMode: AuthMode = AuthMode.INTERNAL
        private set

    /** UI 提供者 */
    private val uiProvider: VChatUI by lazy { VChatUI() }

    /**
     * 检查 SDK 是否已初始化。
     */
    private fun checkInitialized() {
        // Checks the core's flag, not initState, so calls made after initWithConfig pass even
        // though initState may still be NOT_INITIALIZED.
        if (!VChatCore.isInitialized()) {
            throw IllegalStateException(
                "VChatSDK not initialized. Please call VChatSDK.init() first.",
            )
        }
    }

    /**
     * 早期初始化：解析 clientId 并写入全局参数。
     *
     * @param context Android 上下文
     * @param isDebug 是否开启调试日志
     * @param authMode 认证模式（INTERNAL/EXTERNAL）
     * @param eventListener 事件监听器（可选）
     */
    @JvmOverloads
    @JvmStatic
    fun init(
        context: Context,
        isDebug: Boolean = false,
        authMode: AuthMode = AuthMode.INTERNAL,
        eventListener: VChatEventListener? = null,
    ) {
        // Any state other than NOT_INITIALIZED, including the one left by logout, makes a repeated
        // call a logged no-op, and the new arguments are ignored.
        if (initState != InitState.NOT_INITIALIZED) {
            Timber.w("VChatSDK already initialized with state: $initState")
            return
        }

        this.authMode = authMode
        // Unregistering the held listener first keeps a retried init from leaving a duplicate, for
        // example when an earlier attempt threw after registering but before initState changed, or
        // when a listener survived release.
        this.eventListener?.let { VChatEventManager.unregisterListener(it) }
        this.eventListener = eventListener
        eventListener?.let { VChatEventManager.registerListener(it) }

        // If loading or VChatCore.initialize throws, initState stays NOT_INITIALIZED, so a later
        // init can retry, although authMode and the listener have already been updated.
        val config = ClientConfigLoader.load(context)

        VChatCore.initialize(context, config, isDebug)
        VChatCore.setAuthMode(
            when (authMode) {
                AuthMode.INTERNAL -> VChatCore.AuthMode.INTERNAL
                AuthMode.EXTERNAL -> VChatCore.AuthMode.EXTERNAL
            },
        )

        // Set before onSdkInitialized, so isInitialized already reports true while that call runs.
        initState = InitState.BASIC_INITIALIZED
        VChatCore.onSdkInitialized()
        Timber.d(
            "VChatSDK basic initialization completed for brand: ${config.clientId}",
        )
    }

    /**
     * 使用自定义配置初始化 SDK
     * 
     * 适用于需要自定义配置的场景。
     * 
     * @param context Android 上下文
     * @param config 自定义配置
     * @param isDebug 是否开启调试日志
     */
    @JvmStatic
    internal fun initWithConfig(
        context: Context,
        config: ClientConfig,
        isDebug: Boolean = false,
    ) {
        // Guards on the core's flag instead of initState and changes neither initState, authMode
        // nor the listener; afterwards isCoreInitialized is true while isInitialized may be false.
        if (VChatCore.isInitialized()) {
            Timber.w("VChatSDK already initialized")
            return
        }

        VChatCore.initialize(context, config, isDebug)
        Timber.d("VChatSDK initialized with custom config for brand: ${config.clientId}")
    }

    /**
     * 执行登出。
    */
    @JvmStatic
    fun logout() {
        VChatCore.logout(
            reason = LogoutReason.USER_LOGOUT,
            notifyServer = true,
        )
        // Keeps the SDK initialized after logout, so init stays a no-op until release.
        initState = InitState.BASIC_INITIALIZED
        Timber.d("User logged out")
    }

    // ========================================================================
    // 来电通知
    // ========================================================================

    /**
     * 通知来电
     */
    @JvmStatic
    fun notifyIncomingCall(callInfo: CallInfo) {
        // Throws IllegalStateException before anything is logged or forwarded when the core is not
        // initialized.
        checkInitialized()
        Timber.d("Notifying incoming call: callId=${callInfo.callId}")
        VChatCore.notifyIncomingCall(callInfo)
    }

    /**
     * 移除事件监听器
     */
    @JvmStatic
    fun removeEventListener() {
        this.eventListener?.let { VChatEventManager.unregisterListener(it) }
        this.eventListener = null
        Timber.d("Event listener removed")
    }

    /**
     * 设置事件监听器
     */
    @JvmStatic
    fun setEventListener(listener: VChatEventListener) {
        // Replaces rather than adds, so this object holds at most one registered listener at a
        // time.
        this.eventListener?.let { VChatEventManager.unregisterListener(it) }
        this.eventListener = listener
        VChatEventManager.registerListener(listener)
        Timber.d("Event listener registered")
    }

    // ========================================================================
    // 状态访问
    // ========================================================================

    /**
     * 是否已执行基础初始化。
     */
    @JvmStatic
    @get:JvmName("isInitialized")
    val isInitialized: Boolean
        get() = initState != InitState.NOT_INITIALIZED

    /**
     * VChatCore 是否已初始化
     */
    @get:JvmName("isCoreInitialized")
    val isCoreInitialized: Boolean
        get() = VChatCore.isInitialized()

    /**
     * 是否已登录。
     */
    @get:JvmName("isLoggedIn")
    val isLoggedIn: Boolean
        get() = VChatCore.isLoggedIn()

    /**
     * 获取当前登录用户 ID
     */
    fun getUserId(): String {
        checkInitialized()
        return VChatCore.getUserId()
    }

    /**
     * 获取当前登录用户 ID（Long 类型）
     */
    fun getUserIdAsLong(): Long {
        checkInitialized()
        return VChatCore.getUserIdAsLong()
    }

    /**
     * 获取认证 token
     */
    fun getToken(): String {
        checkInitialized()
        return VChatCore.getToken()
    }

    /**
     * 获取当前 OpenIM 用户 ID。
     * 未执行基础初始化、ID 为空或获取失败时返回 null。
     */
    @JvmStatic
    val currentOpenIMUserID: String?
        get() {
            // Uses initState rather than checkInitialized, so it returns null instead of throwing
            // when the core was started only through initWithConfig.
            if (!isInitialized) return null
            // runCatching also covers exceptions from openIMClientManager itself, not just
            // getCurrentUserID.
            return runCatching {
                VChatCore.openIMClientManager.getCurrentUserID().takeIf { it.isNotEmpty() }
            }.getOrNull()
        }

    /**
     * 获取 SDK 版本号
     */
    fun getVersion(): String {
        return "1.0.0"
    }

    /**
     * 获取 SDK 版本码
     */
    fun getVersionCode(): Int {
        return 1
    }

    /**
     * 获取品牌 ID
     */
    val clientId: String
        get() {
            checkInitialized()
            // Throws IllegalStateException through checkInitialized when the core is not
            // initialized, even though this is a property read.
            return VChatCore.getClientConfig().clientId
        }

    /**
     * 获取应用上下文
     */
    fun getContext(): Context {
        checkInitialized()
        return VChatCore.getContext()
    }

    /**
     * 释放 SDK 资源
     * 
     * 在应用退出时调用，清理资源。
     */
    fun release() {
        VChatCore.release()
        // Resetting the state lets the next init run in full, and that init unregisters any
        // listener still held before registering its own argument.
        initState = InitState.NOT_INITIALIZED
    }

    // ========================================================================
    // UI 入口
    // ========================================================================

    /**
     * 获取 UI 提供者
     * 
     * 使用示例：
     * ```kotlin
     * // 获取主 Fragment
     * val fragment = VChatSDK.ui().getMainFragment()
     * ```
     * 
     * @return VChatUI 实例
     * @throws IllegalStateException SDK 未初始化
     */
    fun ui(): VChatUI {
        // The lazy uiProvider lives in this singleton, so the same VChatUI instance is returned
        // across logout, release and a later init.
        checkInitialized()
        return uiProvider
    }

    // ========================================================================
    // 功能特性
    // ========================================================================

    /**
     * SDK 功能特性枚举
     */
    enum class Feature {
        /** 群组通话 */
        GROUP_CALL,
        /** 文件分享 */
        FILE_SHARING,
        /** 语音消息 */
        VOICE_MESSAGE,
        /** 屏幕共享 */
        SCREEN_SHARING,
        /** 消息撤回 */
        MESSAGE_RECALL,
        /** 消息转发 */
        MESSAGE_FORWARD,
        /** 消息表情回应 */
        MESSAGE_REACTION,
    }
}
