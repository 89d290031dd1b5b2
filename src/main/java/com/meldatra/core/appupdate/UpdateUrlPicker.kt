/*
 * Picks an update URL by probing all candidates at once via checkForUpdate, each limited to
 * timeoutMillis. Each probe completes a shared CompletableDeferred on success, and a watcher
 * completes it with null after all probes end; the first completion wins. Timeouts and errors
 * count as failed probes.
 */
package com.meldatra.core.appupdate

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

import timber.log.Timber

/**
 * 〔版本檢查〕從多個候選 URL 中挑出**第一個探測成功**的那個來查更新。
 *
 * 做法是「平行探測、第一個成功的勝出」：
 *   - 所有候選同時探（並行），拿第一個探測成功的 URL 回給呼叫端；
 *   - 都沒成功才回最後一個候選 URL；
 *   - 候選空→null；只有一個→直接回它（無需探測）。
 */
class UpdateUrlPicker(
    private val probe: AppUpdateApi,
    private val timeoutMillis: Long = PROBE_TIMEOUT_MILLIS,
) {
    /**
     * 從候選 URL 中挑可用的那個；都沒成功時回最後一個候選。
     * 候選空回 null；只有一個直接回它。
     */
    suspend fun pick(candidates: List<String>): String? {
        // Zero or one candidate needs no probe: an empty list yields null, and a single URL is
        // returned as is.
        if (candidates.size <= 1) return candidates.firstOrNull()

        // 平行探測：第一個成功的 URL 經 CompletableDeferred 回傳；全未成功才回 null（再改用最後一個候選）。
        var pickedUrl: String? = coroutineScope {
            val found = kotlinx.coroutines.CompletableDeferred<String?>()
            val jobs = candidates.map { url ->
                launch {
                    if (probeWithin(url)) found.complete(url)
                }
            }
            launch {
                jobs.joinAll()
                // complete ignores later calls, so this null only counts if no probe succeeded
                // first.
                found.complete(null)
            }
            val result = found.await()
            // Cancels the remaining probes and the watcher so coroutineScope can return without
            // waiting for slower URLs.
            coroutineContext.cancelChildren()
            result
        }
        val resolvedUrl: String? = pickedUrl
        val chosen = resolvedUrl ?: candidates.last()
        Timber.d(
            "[VersionCheck] update url picked=%s (reachable=%b, candidates=%d)",
            chosen, resolvedUrl != null, candidates.size,
        )
        return chosen
    }

    /** 探測單一 URL：在逾時內探測結果為 true 即 true；逾時／例外皆 false（取消則往上拋）。 */
    private suspend fun probeWithin(url: String): Boolean =
        try {
            withTimeoutOrNull(timeoutMillis) { probe.checkForUpdate(url) } == true
        } catch (e: CancellationException) {
            // Rethrown so that cancellation after a winner is found stops this probe instead of
            // being logged as a failure.
            throw e
        } catch (e: Exception) {
            Timber.w(e, "[VersionCheck] update url probe failed: %s", url)
            false
        }

    companion object {
        /** 單一候選探測逾時（毫秒）。 */
        private const val PROBE_TIMEOUT_MILLIS: Long = 5_000L
    }
}
