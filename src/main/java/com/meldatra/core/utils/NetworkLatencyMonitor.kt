/*
 * Measures how long HTTP GET requests to a fixed list of sites take, and derives a connectivity
 * status from the active network's capabilities plus live HEAD probes, exposing both through state
 * flows. Periodic monitoring runs two loops in a scope rebuilt on each start: one refreshes the
 * status every 10 seconds, the other measures latency on each interval. Every publication is
 * checked under one lock against an epoch, which only stopMonitoring bumps, and against separate
 * latency and network revision counters. As a result, only the newest measurement of the current
 * epoch updates a flow. A status refresh started by a latency measurement publishes only while
 * that measurement's token is still current.
 */
package com.meldatra.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.meldatra.core.core.VChatCore
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * 網絡延遲監控工具類
 *
 * 功能包括：
 * - 外部網站延遲測量
 * - 網絡狀態檢測
 * - 週期性監控
 */
class NetworkLatencyMonitor {
    /**
     * A failed entry always carries Long.MAX_VALUE as its latency, so consumers can sort failures
     * last.
     */
    data class LatencyResult(
        val service: String,
        val url: String,
        val latency: Long,  // 毫秒
        val success: Boolean,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * isConnected only means the active network reported capabilities, while hasInternet comes
     * from real HTTP probes.
     */
    data class NetworkStatus(
        val isConnected: Boolean,
        val networkType: String,
        val hasInternet: Boolean,
        val timestamp: Long = System.currentTimeMillis()
    )

    // 測量目標配置（使用能夠直接 HTTP 訪問的網站）
    private val services = listOf(
        "百度" to "https://www.baidu.com",   // 百度搜尋（中文網站，可直接訪問）
        "騰訊" to "https://www.qq.com",      // 騰訊網站（中文網站，可直接訪問）
        "微信" to "https://www.wechat.com"   // 微信網站（中文網站，可直接訪問）
    )

    // 協程管理
    private var scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // 並發與生命週期防護：結果只能由當前監控世代中最新的測量發布。
    private data class PublicationToken(val epoch: Long, val revision: Long)
    /**
     * Guards epoch, both revision counters and every write to the two flows made by the publish
     * methods.
     */
    private val lock = Any()
    /**
     * A token from an earlier epoch is rejected at publish time, so work still running after
     * stopMonitoring cannot update the flows.
     */
    private var epoch = 0L
    /**
     * Each accepted refresh takes the next value, and publishing requires an exact match, so an
     * older refresh that finishes late is dropped.
     */
    private var networkRevision = 0L
    /**
     * Bumped by each new measurement and by resetLatencyResults, which makes any measurement still
     * in flight unpublishable.
     */
    private var latencyRevision = 0L

    // 狀態流
    private val latencyResults = MutableStateFlow<List<LatencyResult>>(emptyList())
    val latencyResultsFlow: StateFlow<List<LatencyResult>> = latencyResults.asStateFlow()

    /**
     * Reports disconnected until the first refresh publishes.
     */
    private val networkStatusState = MutableStateFlow(NetworkStatus(false, "None", false))
    val networkStatusFlow: StateFlow<NetworkStatus> = networkStatusState.asStateFlow()

    /**
     * 檢查網路訪問能力
     * 嘗試多個常用網站來驗證網路是否真正可用
     */
    private fun checkInternetAccess(context: Context): Boolean {
        // 嘗試多個常用網站，如果任何一個成功就認為有網路
        val testUrls = listOf(
            "https://www.baidu.com",          // 百度（中國大陸最常用）
            "https://www.qq.com",             // 騰訊
            "https://www.wechat.com",         // 微信
            "https://www.google.com",         // Google（國際訪問）
            "https://8.8.8.8"                 // Google DNS（IP 訪問）
        )

        // 只要有一個成功就認為有網路
        for (url in testUrls) {
            // Stops at the first reachable URL, so in the worst case every probe waits out its
            // timeouts one after another.
            if (pingUrl(url, context)) {
                return true
            }
        }

        return false
    }

    /**
     * 檢查網絡狀態
     */
    private fun refreshNetworkStatus(
        context: Context,
        canPublish: () -> Boolean,
        resetLatency: Boolean,
        token: Long? = null
    ): NetworkStatus {
        // The token is taken before the slow probing, so a refresh that starts later supersedes
        // this one even if it finishes first.
        val publicationToken = nextNetworkToken(token, canPublish)
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        // With no active network the capabilities are null, and the status becomes "None" and not
        // connected.
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

        val isConnected = networkCapabilities != null
        val hasInternetCapability = networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

        // The first matching transport wins; for example, a VPN running over WiFi reports the WiFi
        // branch. Only WiFi and cellular consult the validated capability.
        val networkType = when {
            networkCapabilities == null -> "None"
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    "WiFi"
                } else {
                    "WiFi (無網際網路)"
                }
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    "Mobile"
                } else {
                    "Mobile (無網際網路)"
                }
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet"
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "Bluetooth"
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "VPN"
            else -> "Unknown"
        }

        // 通過實際的 HTTP 連接測試網際網路訪問能力
        val hasInternet = checkInternetAccess(context)

        val status = NetworkStatus(isConnected, networkType, hasInternet)
        // Publishing may be skipped, but the status is still returned so the latency path can act
        // on it.
        publishNetworkStatus(publicationToken, status, canPublish, resetLatency)
        return status
    }

    private fun isLatencyTokenCurrent(token: PublicationToken): Boolean =
        synchronized(lock) { token.epoch == epoch && token.revision == latencyRevision }

    /**
     * 測量外部網站延遲
     */
    suspend fun measureExternalSitesLatency(context: Context?): List<LatencyResult> {
        // Checked before a token is taken, so a cancelled call does not invalidate a newer
        // measurement.
        currentCoroutineContext().ensureActive()
        // Taking a token bumps latencyRevision, which stops any earlier unfinished measurement
        // from publishing.
        val token = nextLatencyToken()
        return withContext(Dispatchers.IO) {
            val activeContext = currentCoroutineContext()
            activeContext.ensureActive()

            val effectiveContext = context ?: try {
                VChatCore.getAppContext()
            } catch (e: Exception) {
                Timber.e(e, "Failed to get context from VChatCore")
                return@withContext emptyList()
            }

            val results = mutableListOf<LatencyResult>()

            // 以延遲令牌的世代刷新網絡狀態，僅在令牌仍為最新時發布。
            val networkStatus = refreshNetworkStatus(
                effectiveContext,
                {
                    activeContext.isActive &&
                        isLatencyTokenCurrent(token)
                },
                false,
                token.epoch
            )
            activeContext.ensureActive()

            // 如果網絡不可用，直接返回失敗結果
            if (!networkStatus.isConnected || !networkStatus.hasInternet) {
                services.forEach { (name, url) ->
                    results.add(LatencyResult(name, url, Long.MAX_VALUE, false))
                }
                publishLatencyResults(token, results) { activeContext.isActive }
                return@withContext results
            }

            // 測量每個服務的延遲
            services.forEach { (serviceName, url) ->
                try {
                    // measureHttpLatency signals failure with Long.MAX_VALUE, so success is
                    // derived from that value.
                    val latency = measureHttpLatency(url, effectiveContext)
                    results.add(LatencyResult(serviceName, url, latency, latency != Long.MAX_VALUE))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    results.add(LatencyResult(serviceName, url, Long.MAX_VALUE, false))
                }
            }

            // 生命週期結束後不發布遲到結果，舊世代也不會覆蓋較新測量。
            activeContext.ensureActive()
            publishLatencyResults(token, results) { activeContext.isActive }
            results
        }
    }

    /**
     * 執行 HTTP 延遲測量
     */
    private suspend fun measureHttpLatency(url: String, context: Context): Long = withContext(Dispatchers.IO) {
        // The elapsed time covers connecting and waiting for the response status, not reading the
        // body.
        val startTime = System.currentTimeMillis()
        var connection: HttpURLConnection? = null
        var responseCode = -1

        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = 5000
                readTimeout = 5000
                requestMethod = "GET"
                // 添加完整的HTTP標頭以模擬真實瀏覽器請求
                setRequestProperty("User-Agent", UserAgentProvider.userAgent)
                setRequestProperty("Accept", "*/*")
                setRequestProperty("Accept-Language", "zh-TW")
                setRequestProperty("Cache-Control", "no-cache")
            }

            // 獲取響應代碼，這會觸發實際的網絡請求
            responseCode = connection.responseCode
            val elapsed = System.currentTimeMillis() - startTime

            // 如果HTTP狀態碼不是2xx或403（某些服務會阻止但網絡是通的），認為連接失敗
            if (responseCode !in 200..299 && responseCode != 403) {
                return@withContext Long.MAX_VALUE
            }

            // 只有連接成功（2xx 狀態碼或 403）時才返回延遲
            return@withContext elapsed
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // 連接失敗或超時
            return@withContext Long.MAX_VALUE
        } finally {
            // Runs on success, failure and cancellation alike.
            connection?.let { disconnectQuietly(it) }
        }
    }

    /**
     * Closes whichever stream exists, swallowing errors because a stream can throw when it does
     * not apply to the response, then releases the connection.
     */
    private fun disconnectQuietly(connection: HttpURLConnection) {
        try {
            connection.inputStream?.close()
        } catch (_: Exception) {
            // Closing is best-effort.
        }
        try {
            connection.errorStream?.close()
        } catch (_: Exception) {
            // Closing is best-effort.
        }
        connection.disconnect()
    }

    private fun nextLatencyToken(): PublicationToken =
        synchronized(lock) {
            latencyRevision += 1
            PublicationToken(epoch, latencyRevision)
        }

    /**
     * Returns revision -1 when publishing is not allowed or the epoch has moved on.
     * networkRevision starts at 0 and only grows, so such a token can never publish.
     */
    private fun nextNetworkToken(
        expectedEpoch: Long?,
        canPublish: () -> Boolean
    ): PublicationToken =
        synchronized(lock) {
            // && binds tighter than ||, so the epoch comparison is made only when an expected
            // epoch was supplied.
            if (!canPublish() || expectedEpoch != null && expectedEpoch != epoch) {
                return@synchronized PublicationToken(expectedEpoch ?: epoch, -1)
            }
            networkRevision += 1
            PublicationToken(epoch, networkRevision)
        }

    private fun publishLatencyResults(
        token: PublicationToken,
        results: List<LatencyResult>,
        canPublish: () -> Boolean
    ) {
        synchronized(lock) {
            // canPublish is evaluated inside the lock, so the check and the write happen together.
            if (token.epoch == epoch && token.revision == latencyRevision && canPublish()) {
                latencyResults.value = results
            }
        }
    }

    private fun publishNetworkStatus(
        token: PublicationToken,
        status: NetworkStatus,
        canPublish: () -> Boolean,
        resetLatency: Boolean
    ) {
        synchronized(lock) {
            if (token.epoch != epoch || token.revision != networkRevision || !canPublish()) {
                return
            }
            networkStatusState.value = status
            // Runs under the lock, so the latency list and its revision change together with the
            // status.
            if (resetLatency) {
                resetLatencyResults(status)
            }
        }
    }

    /** 公開檢查入口；僅在 canPublish 成立時刷新並發布網絡狀態 */
    fun checkNetworkStatus(context: Context, canPublish: () -> Boolean) {
        // The same predicate is checked again when the token is taken and again when publishing.
        if (canPublish()) {
            refreshNetworkStatus(context, canPublish, true)
        }
    }

    /**
     * 開始週期性監控
     */
    fun startPeriodicMonitoring(intervalSeconds: Long, context: Context?) {
        // The old scope is cancelled and the epoch bumped before a new scope exists, so loops from
        // an earlier start cannot publish.
        stopMonitoring()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        // If no context can be found, the fresh scope is left without loops.
        val effectiveContext = context ?: try {
            VChatCore.getAppContext()
        } catch (e: Exception) {
            Timber.e(e, "Failed to get context from VChatCore")
            return
        }

        // 網絡狀態監控 - 每10秒檢查一次
        scope.launch {
            while (isActive) {
                try {
                    // isActive here refers to this loop's coroutine, so publishing stops once the
                    // scope is cancelled.
                    refreshNetworkStatus(effectiveContext, { isActive }, true)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Timber.w(e, "Network status monitoring error")
                }

                delay(10000) // 10秒
            }
        }

        // 外部網站延遲監控 - 根據外部網站檢查間隔
        scope.launch {
            while (isActive) {
                try {
                    // The returned list is ignored; the call matters only because it publishes to
                    // latencyResultsFlow.
                    measureExternalSitesLatency(effectiveContext)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Timber.d(e, "External site monitoring failed")
                }

                // For example, 30 seconds gives 30000 ms. The wait starts after a measurement
                // ends, so the real period is the measurement time plus the interval.
                val externalInterval = intervalSeconds * 1000

                delay(externalInterval)
            }
        }
    }

    /**
     * 停止監控
     */
    fun stopMonitoring() {
        // Bumped under the lock so any publish check that runs afterwards sees the mismatch.
        synchronized(lock) {
            epoch += 1
        }
        scope.cancel()
    }

    /**
     * HTTP HEAD 連通性檢測
     */
    private fun pingUrl(url: String, context: Context): Boolean {
        return try {
            val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
            try {
                connection.connectTimeout = 2000
                connection.readTimeout = 2000
                connection.requestMethod = "HEAD"
                connection.setRequestProperty("User-Agent", UserAgentProvider.userAgent)
                val responseCode = connection.responseCode
                // Any HTTP status, even 5xx, proves the network is reachable; only exceptions such
                // as timeouts count as failure.
                responseCode in 200..599 // 任何 HTTP 響應都表示有網路
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Called with the lock held. Bumping latencyRevision keeps an in-flight measurement from
     * overwriting this failure list.
     */
    private fun resetLatencyResults(status: NetworkStatus) {
        if (!status.isConnected || !status.hasInternet) {
            latencyRevision += 1
            latencyResults.value = services.map { (name, url) ->
                LatencyResult(name, url, Long.MAX_VALUE, false)
            }
        }
    }
}
