package com.meldatra.ui.di

import com.meldatra.core.kickpurge.KickPurgeListener
import com.meldatra.ui.chat.kickpurge.KickPurgeToastSink

import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * 踢人清库全局气泡 sink（单例），由 [KickPurgeToastSink] 实现。
 */
internal val KickPurgeListenerDefinition: Definition<KickPurgeListener> = {
    KickPurgeToastSink(
        context = androidContext(),
        errCodeMapper = get()
    )
}
