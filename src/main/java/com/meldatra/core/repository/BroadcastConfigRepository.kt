/*
 * Holds the last successful batch-message config in a StateFlow, filled only when refresh is
 * called and cleared by invalidate. refresh takes the first emission from the chat server
 * repository and caches its data only when the call succeeded with non-null data. It returns the
 * raw response either way, so callers can inspect errors themselves.
 */
package com.meldatra.core.repository

import com.meldatra.openim.api.model.BatchMessageConfigResponse
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.repository.ChatServerRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * 群发配置仓库：缓存群发配置响应，调用 refresh 时才加载。
 */
class BroadcastConfigRepository(
    private val chatServerRepository: ChatServerRepository,
) {
    private val _configCache = MutableStateFlow<BatchMessageConfigResponse?>(null)
    val configCache: StateFlow<BatchMessageConfigResponse?> = _configCache.asStateFlow()

    val cached: BatchMessageConfigResponse? get() = _configCache.value

    fun invalidate() { _configCache.value = null }

    suspend fun refresh(): ChatServerDataResponse<BatchMessageConfigResponse> {
        val resp = chatServerRepository.getBatchMessageConfig().first()
        val data = resp.data
        // A failed or empty response leaves the previous cached value untouched rather than
        // clearing it.
        if (resp.isSuccess && data != null) _configCache.value = data
        else Timber.w("BroadcastConfigRepository.refresh: errCode=${resp.errCode} ${resp.errMsg}")
        return resp
    }
}
