package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.BusinessLifecycleState
import com.meldatra.openim.api.model.AccountLimits
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withTimeout

class BusinessAccountRepository {

    /** 由生命周期状态、配置与个人限额合成当前生效的限额。 */
    fun selfEffectiveLimits(
        state: Flow<BusinessLifecycleState>,
        level: Flow<Int>,
    ): Flow<AccountLimits> = combine(state, level, _config, _myLimits, ::selfLimitsOf)

    /**
     * 登录后分类拉取：状态直接刷新；配置与个人限额仅在尚未加载时刷新，
     * 且每次尝试有固定超时。
     */
    suspend fun refreshOnLogin(): Unit = supervisorScope {
        // Status has no loaded check, so it is fetched again on every login.
        refreshUntilLoaded { refreshStatus() }
        // Config is fetched only while none is held, and each attempt gets its own timeout.
        refreshUntilLoaded({ _config.value == null }) {
            withLoginAttemptTimeout("config") { refreshConfig() }
        }
        refreshUntilLoaded({ _myLimits.value == null }) {
            withLoginAttemptTimeout("myLimits") { refreshMyLimits() }
        }
    }

    /** 单次尝试固定超时执行刷新。 */
    private suspend fun withLoginAttemptTimeout(name: String, refresh: suspend () -> Unit) {
        // Exceeding the limit cancels refresh and throws TimeoutCancellationException.
        withTimeout(LOGIN_ATTEMPT_TIMEOUT_MS) { refresh() }
    }
}
