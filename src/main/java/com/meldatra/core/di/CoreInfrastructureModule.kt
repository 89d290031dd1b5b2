/*
 * Registers Koin singletons for line-report sampling, network latency monitoring, device info,
 * update-URL selection and JSON parsing. Resolving the sampling gate pulls in the sampler, which
 * in turn pulls in the policy store, then hooks the sampler into the shared telemetry gate.
 */
package com.meldatra.core.di

import com.google.gson.GsonBuilder
import com.meldatra.core.appupdate.HttpUpdateUrlProbe
import com.meldatra.core.appupdate.UpdateUrlPicker
import com.meldatra.core.utils.DeviceInfoProvider
import com.meldatra.core.utils.DeviceInfoSupplier
import com.meldatra.core.utils.DomainTelemetryRuntime
import com.meldatra.core.utils.LineReportSampler
import com.meldatra.core.utils.LineReportSamplingGate
import com.meldatra.core.utils.LineSamplingPolicyStore
import com.meldatra.core.utils.NetworkLatencyMonitor
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * 基础设施：线路采样、探测、遥测、设备信息、Gson。
 */
val coreInfrastructureModule = module {
    single { LineSamplingPolicyStore() }

    single {
        LineReportSampler(
            policies = get(),
            enabled = false,
        )
    }

    single<LineReportSamplingGate> {
        val sampler: LineReportSampler = get()
        // 复用遥测运行时的全局采样闸门，并把采样判定交给 sampler
        val gate = DomainTelemetryRuntime.samplingGate
        // The gate is a global object that is reused rather than created, so the sampler's
        // decision is wired in only once something resolves this single.
        gate.setDecision(sampler::shouldSample)
        gate
    }

    single { NetworkLatencyMonitor() }

    single<DeviceInfoSupplier> {
        DeviceInfoProvider(context = androidContext())
    }

    single {
        UpdateUrlPicker(probe = HttpUpdateUrlProbe())
    }

    single {
        // Int::class.java is primitive int and javaObjectType is boxed Integer; Gson treats these
        // as separate types, so both are registered to route all int fields through
        // FlexibleIntAdapter.
        GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(Int::class.java, FlexibleIntAdapter())
            .registerTypeAdapter(
                Int::class.javaObjectType,
                FlexibleIntAdapter(),
            )
            .create()
    }
}
