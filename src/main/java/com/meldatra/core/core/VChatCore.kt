package com.meldatra.core.core

import android.content.Context
import com.meldatra.core.config.ClientConfig
import com.meldatra.core.event.CallInfo
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.event.VChatEventManager
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.client.OpenIMClientManager
import timber.log.Timber

/**
 * The SDK's core: holds the application context and client config, the auth mode, the IM session
 * and the signed-in user, and runs start-up, login and logout.
 */
class VChatCore private constructor() {

    enum class AuthMode {
        INTERNAL,
        EXTERNAL,
    }

    companion object {

        @JvmStatic
        val instance: VChatCore by lazy { VChatCore() }

        @Volatile
        private var initialized = false

        private lateinit var appContext: Context
        private lateinit var clientConfig: ClientConfig
        private var debug = false
        private var authMode = AuthMode.INTERNAL
        private val openIMClientManager = OpenIMClientManager()

        @Volatile
        private var token: String = ""

        @JvmStatic
        fun initialize(context: Context, config: ClientConfig, isDebug: Boolean) {
            if (initialized) {
                Timber.w("VChatCore already initialized")
                return
            }
            appContext = context.applicationContext
            clientConfig = config
            debug = isDebug
            CacheUtils.init(appContext)
            initialized = true
        }

        @JvmStatic
        fun isInitialized(): Boolean = initialized

        @JvmStatic
        fun setAuthMode(mode: AuthMode) {
            authMode = mode
        }

        @JvmStatic
        fun onSdkInitialized() {
            VChatEventManager.dispatch { it.onSDKInitialized() }
        }

        @JvmStatic
        fun getAppContext(): Context = appContext

        @JvmStatic
        fun getContext(): Context = appContext

        @JvmStatic
        fun getClientConfig(): ClientConfig = clientConfig

        @JvmStatic
        fun getOpenIMManager(): OpenIMClientManager = openIMClientManager

        @JvmStatic
        fun isLoggedIn(): Boolean = openIMClientManager.getCurrentUserID().isNotEmpty()

        @JvmStatic
        fun isLogin(): Boolean = isLoggedIn()

        @JvmStatic
        fun getUserId(): String = openIMClientManager.getCurrentUserID()

        @JvmStatic
        fun getUserIdAsLong(): Long = getUserId().toLongOrNull() ?: 0L

        @JvmStatic
        fun getToken(): String = token

        @JvmStatic
        fun logout(reason: LogoutReason, clearToken: Boolean) {
            if (clearToken) token = ""
            VChatEventManager.dispatch { it.onLogout(reason) }
        }

        @JvmStatic
        fun notifyIncomingCall(callInfo: CallInfo) {
            VChatEventManager.dispatch { it.onIncomingCall(callInfo) }
        }

        @JvmStatic
        fun release() {
            Timber.d("VChatCore released")
        }
    }
}
