/*
 * Koin definition for the debug info view model, resolving its latency monitor, client manager and
 * failover test runner from the container.
 */
package com.meldatra.ui.di

import com.meldatra.ui.my.common.debuginfo.DebugInfoViewModel

import org.koin.core.definition.Definition

/**
 * 调试信息ViewModel定义
 */
val DebugInfoViewModelDefinition: Definition<DebugInfoViewModel> = definition@ {
    DebugInfoViewModel(
        networkLatencyMonitor = get(),
        openIMClientManager = get(),
        domainFailoverTestRunner = get()
    )
}
