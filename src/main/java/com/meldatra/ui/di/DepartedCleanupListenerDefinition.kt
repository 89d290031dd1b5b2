package com.meldatra.ui.di

import com.meldatra.core.departedcleanup.DepartedCleanupListener
import com.meldatra.ui.chat.departedcleanup.DepartedCleanupToastSink

import org.koin.android.ext.koin.androidContext
import org.koin.core.definition.Definition

/**
 * DepartedCleanupListener 全局气泡 sink（单例），由 [DepartedCleanupToastSink] 实现。
 */
internal val DepartedCleanupListenerDefinition: Definition<DepartedCleanupListener> = {
    DepartedCleanupToastSink(
        context = androidContext(),
        errCodeMapper = get()
    )
}
