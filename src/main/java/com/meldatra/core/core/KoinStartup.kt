package com.meldatra.core.core

import com.meldatra.core.di.VChatKoinModules
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.core.module.Module

/**
 * 启动 Koin 容器。
 *
 * @param debug 是否打开 Android logger DEBUG，否则只记录 ERROR。
 * @param module 配置 module，先于 [VChatKoinModules] 的 module 注册。
 */
internal class KoinStartup(private val debug: Boolean, private val module: Module
) : (KoinApplication) -> Unit {
    override fun invoke(koinApplication: KoinApplication
    ) {
        // DEBUG logs container activity; false limits output to ERROR messages.
        koinApplication.androidLogger(if (debug) Level.DEBUG else Level.ERROR)
        koinApplication.androidContext(VChatCore.getAppContext())
        // Registered first, so definitions in allModules with the same key are loaded after these.
        koinApplication.modules(module)
        koinApplication.modules(VChatKoinModules.allModules)
    }
}
