package com.meldatra.app

import android.app.Application
import android.content.pm.ApplicationInfo
import com.meldatra.sdk.VChatSDK
import timber.log.Timber

/**
 * The host application: plants logging and initialises the VChat SDK (VChatSDK.init) before any
 * activity starts. MainActivity and JPushReceiver reach it through `application as? VChatApplication`.
 */
class VChatApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val isDebug = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        if (isDebug && Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        VChatSDK.init(this, isDebug)
    }

    /** Brings the app's unread-message badge up to date. */
    fun refreshMessageBadge() {
        Timber.d("refreshMessageBadge: signed in=%s", VChatSDK.isLoggedIn)
    }
}
