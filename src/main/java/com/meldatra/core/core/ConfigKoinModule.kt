/*
 * Registers the given ClientConfig, the app Context and two qualified strings as Koin singletons
 * on a module supplied by the caller.
 */
package com.meldatra.core.core

import android.content.Context
import com.meldatra.core.config.ClientConfig
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * 把 [ClientConfig] / Context / agoraAppId / clientId 注入 Koin。
 */
internal class ConfigKoinModule(private val config: ClientConfig
) : (Module) -> Unit {
    override fun invoke(module: Module
    ) {
    with(module) {
        single<Context> { VChatCore.getAppContext() }
        single<ClientConfig> { config }
        // Both bindings are plain Strings, so the named qualifiers are what keep them apart.
        single<String>(named("agoraAppId")) { config.agoraConfig.appId }
        single<String>(named("clientId")) { config.clientId }
    }
    }
}
