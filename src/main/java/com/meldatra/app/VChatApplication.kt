package com.meldatra.app

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.SystemClock
import cn.jpush.android.api.JPushInterface
import com.meldatra.app.push.JPushAliasCoordinator
import com.meldatra.app.push.JPushRegistrationReporter
import com.meldatra.core.core.VChatCore
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.event.VChatEventListenerAdapter
import com.meldatra.sdk.VChatSDK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.context.GlobalContext
import timber.log.Timber

/**
 * The host application: plants logging, initialises the VChat SDK (VChatSDK.init) before any
 * activity starts, and keeps JPush bound to the signed-in user: the alias follows sign-in and
 * sign-out ([JPushAliasCoordinator]) and the registration id is reported for that user
 * ([JPushRegistrationReporter]). MainActivity and JPushReceiver reach it through
 * `application as? VChatApplication`.
 */
class VChatApplication : Application() {

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private lateinit var registrationReporter: JPushRegistrationReporter
    private lateinit var aliasCoordinator: JPushAliasCoordinator

    override fun onCreate() {
        super.onCreate()
        val isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (isDebug && Timber.treeCount == 0) Timber.plant(Timber.DebugTree())

        registrationReporter = JPushRegistrationReporter(
            scope = appScope,
            readRegistrationId = { JPushInterface.getRegistrationID(this) },
            upload = { userId, registrationId ->
                VChatCore.openIMClientManager.uploadPushRegistrationId(userId, registrationId)
            },
        )
        aliasCoordinator = JPushAliasCoordinator(
            scope = appScope,
            operations = object : JPushAliasCoordinator.Operations {
                override fun set(sequence: Int, alias: String) =
                    JPushInterface.setAlias(this@VChatApplication, sequence, alias)

                override fun delete(sequence: Int) = JPushInterface.deleteAlias(this@VChatApplication, sequence)
            },
            onBound = registrationReporter::onAliasBound,
            nowMs = SystemClock::elapsedRealtime,
        )

        VChatSDK.init(
            this,
            isDebug,
            eventListener = object : VChatEventListenerAdapter() {
                override fun onAuthSuccess(userId: Long) {
                    aliasCoordinator.bind(userId.toString())
                }

                override fun onLogout(reason: LogoutReason) {
                    registrationReporter.onAliasUnbound()
                    aliasCoordinator.unbind()
                }
            },
        )
        JPushInterface.init(this)
    }

    /** Brings the app icon's unread-message badge up to date: the total unread count, 0 when signed out. */
    fun refreshMessageBadge() {
        val unread = if (VChatSDK.isLoggedIn) {
            GlobalContext.getOrNull()?.getOrNull<IConversationRepository>()?.getTotalUnreadCount()?.value ?: 0
        } else {
            0
        }
        JPushInterface.setBadgeNumber(this, unread)
    }

    /** JPushReceiver.onRegister: the install's registration id appeared or changed. */
    fun onJPushRegistered(registrationId: String?) {
        registrationReporter.onRegistrationId(registrationId)
    }

    /** JPushReceiver.onAliasOperatorResult: the result of an alias set/delete. */
    fun onJPushAliasResult(sequence: Int, errorCode: Int) {
        aliasCoordinator.onResult(sequence, errorCode)
    }
}
