/*
 * Checks for an app update by turning the chat server's version response into a DataResult and
 * publishing it on versionState, paired with the entry code that was current when the request
 * started. checkVersion does nothing while the entry code is blank, cancels any earlier check,
 * then runs the repository flow on ioDispatcher. Non-success responses and upstream exceptions
 * both become ErrorResult with the CHAT_PORTAL source. A result is dropped if the entry code has
 * changed by the time it arrives.
 */
package com.meldatra.ui.my.common.aboutme

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.ResponseVersion
import com.meldatra.openim.api.model.AppVersionSettingResponse
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import timber.log.Timber

class VersionViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val openIMClientManager: OpenIMClientManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * Reads the manager's flow on every access, so it always reflects the current entry code.
     */
    val entryCode: StateFlow<String>
        get() = openIMClientManager.entryCode

    /**
     * With the default no-replay, no-buffer settings, a result emitted while nobody is collecting
     * is lost, and emit waits for active collectors to take it.
     */
    private val _versionState = MutableSharedFlow<VersionCheckResult>()
    val versionState: SharedFlow<VersionCheckResult> = _versionState.asSharedFlow()

    /** 仅在入口码非空时发射 */
    val entryCodeReady: Flow<String> = openIMClientManager.entryCode.filter { it.isNotBlank() }

    // 防抖 Job：每次 checkVersion 取消上一个未完成的检测
    private var checkJob: Job? = null

    /** 优先取 androidUpdateUrls 中去空、去重后的地址，否则回退到 androidDownLoadUrl。 */
    private fun resolveAndroidUpdateUrls(response: AppVersionSettingResponse): List<String> {
        // For example, [" a ", null, "", "a", "b"] becomes ["a", "b"].
        val fromList = response.androidUpdateUrls.orEmpty()
            .mapNotNull { it?.trim()?.takeIf { s -> s.isNotEmpty() } }
            .distinct()
        if (fromList.isNotEmpty()) return fromList
        // A null or blank androidDownLoadUrl gives an empty list.
        return listOfNotNull(response.androidDownLoadUrl?.trim()?.takeIf { it.isNotEmpty() })
    }

    /**
     * A version code that is null or not an integer, such as "12x", becomes 0.
     */
    private fun toResponseVersion(response: AppVersionSettingResponse): ResponseVersion {
        return ResponseVersion(
            androidNewVersionName = response.androidNewVersionName,
            androidOldVersionCode = response.androidOldVersionCode?.toIntOrNull() ?: 0,
            androidNewVersionCode = response.androidNewVersionCode?.toIntOrNull() ?: 0,
            androidDownloadUrl = response.androidDownLoadUrl,
            androidUpdateUrls = resolveAndroidUpdateUrls(response),
        )
    }

    fun checkVersion() {
        // 前置校验：未输入入口码时直接跳过
        val entryCodeSnapshot = openIMClientManager.entryCode.value
        // A whitespace-only code counts as blank, so no request is made.
        if (entryCodeSnapshot.isBlank()) {
            Timber.d("[VersionCheck] skip: entry code not set")
            return
        }

        // 防抖：取消旧检测，只保留最新一次的结果
        checkJob?.cancel()
        // Cancelling first means a superseded check cannot reach the collect step. Only the newest
        // snapshot's result is published.
        checkJob = viewModelScope.launch(ioDispatcher) {
            chatServerRepository.getAppVersion()
                .map { response ->
                    Timber.d(
                        "[VersionCheck] raw errCode=%d, data=%s",
                        response.errCode,
                        if (response.data == null) "null(未deploy或transport error)" else "present",
                    )
                    val data = response.data
                    // errCode 0 with null data is still treated as an error.
                    if (response.errCode != 0 || data == null) {
                        Timber.d("[VersionCheck] non-success → Error errCode=%d", response.errCode)
                        DataResult.ErrorResult(
                            message = response.displayError,
                            errCode = response.errCode,
                            source = ErrSource.CHAT_PORTAL,
                        )
                    } else {
                        val domain = toResponseVersion(data)
                        Timber.d(
                            "[VersionCheck] parsed oldCode=%d, newCode=%d, downloadUrl=%s, updateUrls=%s",
                            domain.androidOldVersionCode,
                            domain.androidNewVersionCode,
                            domain.androidDownloadUrl,
                            domain.androidUpdateUrls,
                        )
                        DataResult.SuccessResult(domain)
                    }
                }
                .catch { e ->
                    // 兜底：上游异常转换为错误结果
                    Timber.d(e, "[VersionCheck] catch defense net")
                    // This catch covers getAppVersion and the map step only. An exception thrown
                    // inside collect is not caught here.
                    val err = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                    emit(
                        DataResult.ErrorResult(
                            message = err.errMsg,
                            errCode = err.errCode,
                            source = err.source,
                        )
                    )
                }
                .collect { state ->
                    // 竞态拦截：结果回来时若入口码已变化，丢弃该结果
                    val currentCode = openIMClientManager.entryCode.value
                    // Compares the code at arrival time with the snapshot, so a slow response for
                    // an old entry code is discarded rather than shown.
                    if (currentCode != entryCodeSnapshot) {
                        Timber.d("[VersionCheck] drop result: entry code changed since the request")
                        return@collect
                    }
                    // The snapshot is attached so collectors can tell which entry code this result
                    // belongs to.
                    _versionState.emit(VersionCheckResult(entryCodeSnapshot, state))
                }
        }
    }
}
