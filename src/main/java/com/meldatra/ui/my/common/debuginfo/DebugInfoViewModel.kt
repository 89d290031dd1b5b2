/*
 * Drives a debug screen with two independent jobs: running domain failover test cases one at a
 * time, and polling connection latency while monitoring is on. Each exposes a StateFlow.
 * startMonitoring starts the monitor's own periodic work, then launches a combiner that merges the
 * SDK measurement state with the monitor's flows into DebugInfo. It also launches a loop that
 * re-measures SDK latency every poll interval; checkNetworkStatusNow restarts that loop through a
 * counter flow. Generation counters let late callbacks and emissions from an old run or session be
 * dropped; stopMonitoring and onCleared bump the counter and cancel the job.
 */
package com.meldatra.ui.my.common.debuginfo

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.repository.contract.DomainFailoverCaseResult
import com.meldatra.core.repository.contract.DomainFailoverStage
import com.meldatra.core.repository.contract.DomainFailoverTestFailure
import com.meldatra.core.repository.contract.DomainFailoverType
import com.meldatra.core.repository.contract.IDomainFailoverTestRunner
import com.meldatra.core.utils.NetworkLatencyMonitor
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.openim.api.model.LatencyEntry
import com.meldatra.openim.api.model.LatencyMeasurement
import com.meldatra.openim.client.OpenIMClientManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ioDispatcher is used only for the external-site and network refresh that runs after a manual
 * refresh request.
 */
class DebugInfoViewModel(
    private val networkLatencyMonitor: NetworkLatencyMonitor,
    private val openIMClientManager: OpenIMClientManager,
    private val domainFailoverTestRunner: IDomainFailoverTestRunner,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * Its defaults describe the state before anything has been measured, with isMeasuring true and
     * no measured types.
     */
    data class DebugInfo(
        val serviceLatency: List<LatencyEntry> = emptyList(),
        val externalSitesLatency: List<NetworkLatencyMonitor.LatencyResult> = emptyList(),
        val connectionStatus: String = "未連接網路",
        val networkStatus: String = "未連接",
        val currentTime: String = "",
        val isMeasuring: Boolean = true,
        val measuredTypes: Set<String> = emptySet(),
    )

    /**
     * results holds one key for every DomainFailoverType; a null value means the runner has no
     * target for that type.
     */
    data class DomainFailoverUiState(
        val isAvailable: Boolean,
        val runningType: DomainFailoverType? = null,
        val results: Map<DomainFailoverType, DomainFailoverCaseResult?>,
    ) {
        /**
         * Only non-null results whose flag is true are counted, so types without a target never
         * add to either total.
         */
        val countFullyPassed: Int
            get() = results.values.count { it?.fullyPassed == true }

        /**
         * Mechanism-level passes are counted independently of full passes, so a result can add to
         * this total without adding to countFullyPassed.
         */
        val countMechanismPassed: Int
            get() = results.values.count { it?.mechanismPassed == true }

        /**
         * Returns a new instance with only this type's entry replaced, so assigning it to the
         * StateFlow emits a change.
         */
        fun withResult(type: DomainFailoverType, result: DomainFailoverCaseResult): DomainFailoverUiState =
            copy(results = results + (type to result))
    }

    /**
     * completedAt stays empty until a measurement returns at least one measured type.
     */
    private data class MeasurementState(
        val measurement: LatencyMeasurement = LatencyMeasurement(emptyList()),
        val isMeasuring: Boolean = true,
        val completedAt: String = "",
    )

    private val _debugInfo = MutableStateFlow(DebugInfo())
    val debugInfo: StateFlow<DebugInfo> = _debugInfo

    private val _latency = MutableStateFlow(MeasurementState())
    /**
     * Each increment is a distinct value, so collectLatest in startMonitoring sees it and restarts
     * the measurement loop.
     */
    private val refreshRequest = MutableStateFlow(0L)

    private var failoverGeneration = 0L

    /**
     * Each type starts as an empty DomainFailoverCaseResult for the runner's target, or null when
     * targetFor gives none.
     */
    private val _domainFailoverState = MutableStateFlow(
        DomainFailoverUiState(
            isAvailable = domainFailoverTestRunner.isAvailable,
            results = DomainFailoverType.entries.associateWith { type ->
                domainFailoverTestRunner.targetFor(type)?.let { target ->
                    DomainFailoverCaseResult(target)
                }
            },
        ),
    )
    val domainFailoverState: StateFlow<DomainFailoverUiState> = _domainFailoverState

    fun runDomainFailoverTest(type: DomainFailoverType) {
        // Only one case may run at a time; a call while any type is running is ignored.
        if (_domainFailoverState.value.runningType != null) return
        if (!domainFailoverTestRunner.isAvailable) {
            // Availability is re-read here, so the UI flag follows the runner if it stops being
            // available.
            _domainFailoverState.value = _domainFailoverState.value.copy(isAvailable = false)
            return
        }

        // Generation guards keep late callbacks from mutating current state or clearing a newer run.
        val generation = ++failoverGeneration
        // runningType is set before launching, so a repeat call made before the coroutine starts
        // is already rejected.
        _domainFailoverState.value = _domainFailoverState.value.copy(runningType = type)

        viewModelScope.launch {
            try {
                // Progress callbacks publish partial results only while this coroutine is active
                // and still the newest generation.
                val result = domainFailoverTestRunner.run(type) { progress ->
                    if (isActive && generation == failoverGeneration) {
                        _domainFailoverState.value = _domainFailoverState.value.withResult(type, progress)
                    }
                }
                // If the coroutine was cancelled during run, this throws and the final result is
                // not published.
                ensureActive()
                if (generation == failoverGeneration) {
                    _domainFailoverState.value =
                        _domainFailoverState.value.withResult(type, result).copy(runningType = null)
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Throwable) {
                // When the type had a result, it is closed as COMPLETE with SDK_CALL_FAILED; a
                // type with no entry only has its running flag cleared.
                val current = _domainFailoverState.value
                val previous = current.results[type]
                _domainFailoverState.value = if (previous == null) {
                    current.copy(runningType = null)
                } else {
                    current.withResult(
                        type,
                        previous.copy(
                            stage = DomainFailoverStage.COMPLETE,
                            failure = DomainFailoverTestFailure.SDK_CALL_FAILED,
                        ),
                    ).copy(runningType = null)
                }
            } finally {
                // This also runs on cancellation, clearing runningType only when no newer
                // generation has started.
                if (generation == failoverGeneration) {
                    _domainFailoverState.value = _domainFailoverState.value.copy(runningType = null)
                }
            }
        }
    }

    /**
     * Holds the current monitoring session; its isActive check makes startMonitoring and
     * checkNetworkStatusNow act only while a session runs.
     */
    private var monitoringJob: Job? = null

    /**
     * It is read inside lambdas that run on ioDispatcher, not only on the thread that increments
     * it.
     */
    @Volatile
    private var monitoringGeneration = 0L

    companion object {
        /**
         * Passed in seconds to the monitor and multiplied by 1000 for the loop delay.
         */
        private const val LATENCY_POLL_INTERVAL_SEC = 10L
    }

    fun startMonitoring(context: Context) {
        if (monitoringJob?.isActive == true) return
        val generation = ++monitoringGeneration
        // collectLatest first replays the current counter value, and this snapshot lets that first
        // value skip the external refresh. Example: with the counter at 3, the replayed 3 is
        // skipped, while 4 from checkNetworkStatusNow triggers a refresh.
        val initialRefreshRequest = refreshRequest.value
        // The application context is passed on so long-running monitor work does not hold the
        // caller's context.
        val appContext = context.applicationContext
        // Only SDK-related fields are reset; external-site results and network status keep their
        // last values until the monitor flows emit.
        _latency.value = MeasurementState()
        _debugInfo.value = _debugInfo.value.copy(
            serviceLatency = emptyList(),
            currentTime = "",
            isMeasuring = true,
            measuredTypes = emptySet(),
        )

        // The monitor's own periodic work is separate from the job and is stopped in
        // stopMonitoring.
        networkLatencyMonitor.startPeriodicMonitoring(LATENCY_POLL_INTERVAL_SEC, appContext)
        monitoringJob = viewModelScope.launch {
            // Combine SDK latency with network and external-site state into the debug info.
            launch {
                // combine rebuilds DebugInfo whenever any of the three flows emits; emissions from
                // a stale session are dropped.
                combine(
                    _latency,
                    networkLatencyMonitor.latencyResultsFlow,
                    networkLatencyMonitor.networkStatusFlow,
                    ::buildDebugInfo,
                ).collect { next ->
                    if (isActive && generation == monitoringGeneration) _debugInfo.value = next
                }
            }

            // Manual refresh restarts the SDK measurement immediately instead of waiting for
            // the next automatic cycle. A new request cancels any in-flight measurement.
            refreshRequest.collectLatest { requestedRefresh ->
                coroutineScope {
                    if (requestedRefresh != initialRefreshRequest) {
                        launch(ioDispatcher) {
                            try {
                                // The predicate lets the monitor ask whether this refresh is still
                                // wanted.
                                networkLatencyMonitor.checkNetworkStatus(appContext) {
                                    isActive && generation == monitoringGeneration
                                }
                                ensureActive()
                                networkLatencyMonitor.measureExternalSitesLatency(appContext)
                            } catch (cancelled: CancellationException) {
                                throw cancelled
                            } catch (failure: Exception) {
                                Timber.w(failure, "External diagnostic refresh failed")
                            }
                        }
                    }

                    // Each cycle shows measuring, measures, publishes, then waits. A new refresh
                    // request cancels this block mid-measure or mid-delay and starts the loop
                    // over.
                    while (isActive) {
                        _latency.value = MeasurementState()
                        val measurement = try {
                            openIMClientManager.measureCurrentLatency()
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (failure: Exception) {
                            Timber.w(failure, "Diagnostic measurement incomplete")
                            // A failed measurement becomes an empty one, which shows as no
                            // measured types and a blank time.
                            LatencyMeasurement(emptyList())
                        }
                        ensureActive()
                        // After stopMonitoring bumps the generation, the loop exits without
                        // publishing.
                        if (generation != monitoringGeneration) break

                        _latency.value = MeasurementState(
                            measurement = measurement,
                            isMeasuring = false,
                            completedAt = if (measurement.measuredTypes.isEmpty()) {
                                ""
                            } else {
                                // A timestamp is shown only when the measurement covered at least
                                // one type.
                                TimeFormatter.formatDateTimeSeconds(System.currentTimeMillis())
                            },
                        )
                        delay(LATENCY_POLL_INTERVAL_SEC * 1000L)
                    }
                }
            }
        }
    }

    /**
     * The generation is bumped before cancelling, so collectors ignore anything that arrives
     * before cancellation takes effect.
     */
    fun stopMonitoring() {
        monitoringGeneration += 1
        monitoringJob?.cancel()
        monitoringJob = null
        networkLatencyMonitor.stopMonitoring()
    }

    // Immediate recheck of the local network and external sites while monitoring is running.
    fun checkNetworkStatusNow(context: Context) {
        // The context argument is not used, and nothing happens unless a monitoring session is
        // active.
        if (monitoringJob?.isActive == true) refreshRequest.value = refreshRequest.value + 1L
    }

    private fun buildDebugInfo(
        state: MeasurementState,
        externalResults: List<NetworkLatencyMonitor.LatencyResult>,
        networkStatus: NetworkLatencyMonitor.NetworkStatus,
    ): DebugInfo {
        val measurement = state.measurement
        val measuredTypes = measurement.measuredTypes
        // The WS entry counts only when "ws" is among the measured types; otherwise null is passed
        // and the status shows as still checking.
        return DebugInfo(
            serviceLatency = measurement.entries,                      // preserves original order
            externalSitesLatency = externalResults,
            // Empty results mean "not probed yet"; keep that distinct from 未連線 when online.
            connectionStatus = deriveConnectionStatus(
                hasInternet = networkStatus.hasInternet,
                ws = measurement.ws.takeIf { "ws" in measuredTypes },
            ),
            networkStatus = when {
                // A connected network without internet shows only its type; with internet, the
                // type gets a connected suffix.
                !networkStatus.isConnected -> "未連接"
                !networkStatus.hasInternet -> networkStatus.networkType
                else -> "${networkStatus.networkType} (已連接)"
            },
            currentTime = state.completedAt,
            isMeasuring = state.isMeasuring,
            measuredTypes = measuredTypes,
        )
    }

    /**
     * Derive the connection-status line from the internet flag and the WS entry.
     */
    fun deriveConnectionStatus(hasInternet: Boolean, ws: LatencyEntry?): String =
        when {
            // Branch order matters: missing internet wins over any WS result. A healthy WS entry
            // at 1200 ms falls through to the last branch.
            !hasInternet -> "未連接網路"
            ws == null -> "檢測中…"
            !ws.healthy -> "未連線"
            ws.latencyMs < 1000L -> "連線正常"
            else -> "連線不穩定"
        }

    /**
     * The sentinels -1 and Long.MAX_VALUE are tested before the ranges, and integer division
     * truncates: 1500 becomes "1s" and 125000 becomes "2m".
     */
    fun formatLatency(latency: Long): String {
        return when {
            latency == -1L -> "未連接網路"
            latency == Long.MAX_VALUE -> "超時"
            latency < 1000 -> "${latency}ms"
            latency < 60000 -> "${latency / 1000}s"
            else -> "${latency / 60000}m"
        }
    }

    /**
     * Stopping here keeps the monitor's periodic work from outliving the ViewModel.
     */
    override fun onCleared() {
        stopMonitoring()
        super.onCleared()
    }
}
