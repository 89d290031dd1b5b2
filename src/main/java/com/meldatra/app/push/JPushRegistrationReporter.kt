package com.meldatra.app.push

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * 极光推送 registration id 上报编排器（纯逻辑，不碰 JPush SDK）。
 *
 * id 可能晚于 [onAliasBound] 才出现，因此事件与 id 解耦：由本类缓存已见的 id，
 * 待绑定用户与 id 两者齐备后上报。
 *
 * 幂等：同一 registration id 对同一用户只成功上报一次（[reportedRegistrationId]）；重试期间
 * 同 id 的重复事件由 [pending] 去重，不会启动第二个协程。
 *
 * 重试：[upload] 抛异常或超时视为瞬时失败，按 [retryDelaysMs] 退避重试；[upload] 返回 `false`
 * 视为终态，立即放弃不重试。换绑（[onAliasUnbound]）会取消在途上报。
 *
 * 注入 [readRegistrationId] / [upload] 以免直接依赖 JPush SDK 与网络层。日志中的 id 一律经 [mask] 脱敏。
 */
class JPushRegistrationReporter(
    private val scope: CoroutineScope,
    private val readRegistrationId: () -> String?,
    private val upload: suspend (userId: String, registrationId: String) -> Boolean,
    private val retryDelaysMs: List<Long> = DEFAULT_RETRY_DELAYS_MS,
    private val attemptTimeoutMs: Long = ATTEMPT_TIMEOUT_MS,
) {
    private val lock = Any()

    private var boundUserId: String? = null
    private var knownRegistrationId: String? = null
    private var reportedRegistrationId: String? = null
    private var pending: Pending? = null

    /**
     * 一次上报尝试的结果。三态而非二态：区分「确实送达」与「[upload] 返回 false 不送」。
     * [SKIPPED] 与 [SUCCESS] 一样终结 pending，绝不触发重试；仅 [FAILED]（异常 / 超时）进入重试。
     */
    enum class Outcome {
        SUCCESS,
        SKIPPED,
        FAILED,
    }

    /** 正在执行上报的([userId], [registrationId]) 及其协程，供去重与取消。 */
    class Pending(
        val userId: String,
        val registrationId: String,
        val job: Job,
    )

    /** [userId] 已绑 alias：更新绑定用户并尝试上报。 */
    public fun onAliasBound(userId: String) {
        /**
         * The SDK read happens outside the lock and may throw. A throw or a blank id counts as
         * "not ready", so the cached id is kept.
         */
        val id = runCatching { readRegistrationId() }
            .onFailure { Timber.tag(TAG).w(it, "getRegistrationID threw") }
            .getOrNull()
            ?.takeIf { it.isNotBlank() }

        synchronized(lock) {
            // The user changed, so the previous user's success record must not block reporting for
            // this user.
            if (boundUserId != userId) {
                // 换绑：上一用户的成功记录不适用于新用户。
                reportedRegistrationId = null
            }
            boundUserId = userId
            if (id != null) {
                knownRegistrationId = id
            }
            val candidate = knownRegistrationId
            if (candidate != null) {
                // This starts a report unless this id was already reported for this user or its
                // report for this user is still running.
                val current = pending
                if (candidate != reportedRegistrationId &&
                    !(current != null && current.userId == userId && current.registrationId == candidate)
                ) {
                    startLocked(userId, candidate)
                }
            } else {
                // id 晚于 alias：等待 onRegistrationId。
                Timber.tag(TAG).d("alias bound, registration id not ready; wait for onRegister")
            }
        }
    }

    /** 解绑：清上下文并取消在途上报，防跨账号串号。 */
    public fun onAliasUnbound() {
        synchronized(lock) {
            boundUserId = null
            reportedRegistrationId = null
            pending?.job?.cancel()
            pending = null
        }
    }

    /**
     * JPush registration id 出现 / 轮转。
     * 缓存 [registrationId]；若已有绑定用户则上报（同 id 未上报过且无在途重复时）。
     */
    public fun onRegistrationId(registrationId: String?) {
        // A null or blank id is ignored and never clears the cached id.
        if (registrationId.isNullOrBlank()) return
        synchronized(lock) {
            knownRegistrationId = registrationId
            // With no user bound, the id is only cached; the next onAliasBound reports it.
            val userId = boundUserId ?: return
            if (registrationId == reportedRegistrationId) return
            val current = pending
            if (current != null &&
                current.userId == userId &&
                current.registrationId == registrationId
            ) return
            startLocked(userId, registrationId)
        }
    }

    /** 起一条新上报（取消并取代在途条目），登记为 [pending]。须在 [lock] 内调用。 */
    private fun startLocked(userId: String, registrationId: String) {
        // The replaced coroutine is cancelled. Its own finish then no-ops because pending no
        // longer matches it.
        pending?.job?.cancel()
        val job = scope.launch { reportWithRetry(userId, registrationId) }
        pending = Pending(userId, registrationId, job)
    }

    /**
     * 为 ([userId], [registrationId]) 上报，最多 `1 + retryDelaysMs.size` 次尝试。
     * **仅对异常 / 超时失败**按退避重试；[upload] 返回 false 立即放弃不重试（见 [Outcome]）。
     * 每次尝试受 [attemptTimeoutMs] 硬截止；成功或终态经 [finish] 终结 pending（成功时记入
     * [reportedRegistrationId]），[Outcome.FAILED] + 用尽则放弃、保持未记录以供下次事件重试。
     */
    private suspend fun reportWithRetry(userId: String, registrationId: String) {
        val masked = mask(registrationId)
        // attempt 从 0 起；每次失败后取 retryDelaysMs[attempt]，越过末项即放弃。
        // 即：第 1 次尝试立即；之后每次失败按退避再试一次，最多共 1 + retryDelaysMs.size 次尝试。
        // SKIPPED 绝不进入重试分支——直接 finish。
        var attempt = 0
        while (true) {
            // 单次尝试硬超时：防止 upload 永久挂起而永久占住 pending（[finish] 永不触发）。
            // 超时即判瞬时失败，沿退避继续。
            val outcome = try {
                // On timeout, withTimeout throws TimeoutCancellationException, which the first
                // catch turns into FAILED.
                withTimeout(attemptTimeoutMs) {
                    // 仅 true 为 SUCCESS；false 映射为 SKIPPED（终态、不重试）。
                    if (upload(userId, registrationId)) Outcome.SUCCESS else Outcome.SKIPPED
                }
            } catch (e: TimeoutCancellationException) {
                Timber.tag(TAG).w("report timed out: id=%s, attempt=%d", masked, attempt + 1)
                Outcome.FAILED
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.tag(TAG).w(e, "report failed: id=%s, attempt=%d", masked, attempt + 1)
                Outcome.FAILED
            }

            when (outcome) {
                Outcome.SUCCESS -> {
                    Timber.tag(TAG).d("reported: id=%s", masked)
                    finish(userId, registrationId, success = true)
                    return
                }
                Outcome.SKIPPED -> {
                    // 终态：立即放弃，不进重试分支。
                    Timber.tag(TAG).d("report skipped: session no longer matches")
                    finish(userId, registrationId, success = false)
                    return
                }
                Outcome.FAILED -> {
                    // With the defaults 10s/1min/5min, failures at attempts 0, 1 and 2 wait 10s,
                    // 60s and 300s. A failure at attempt 3 finds no entry and gives up after 4
                    // attempts, at most about 4×15s + 370s = 430s.
                    val backoff = retryDelaysMs.getOrNull(attempt)
                    if (backoff == null) {
                        Timber.tag(TAG).w("give up reporting after %d retries: id=%s", retryDelaysMs.size, masked)
                        finish(userId, registrationId, success = false)
                        return
                    }
                    delay(backoff)
                    attempt++
                }
            }
        }
    }

    /**
     * 终结 ([userId], [registrationId]) 的 pending 条目（若已被取代或清除则不动）。[success]
     * 且该条目仍是绑定用户的，记入 [reportedRegistrationId] 供幂等，防已换绑用户的成功污染新用户记录。
     */
    private fun finish(userId: String, registrationId: String, success: Boolean) {
        synchronized(lock) {
            // The pending entry may have been cleared by unbind or replaced by a newer report.
            // Only the matching entry may be cleared.
            val current = pending ?: return
            if (current.userId != userId || current.registrationId != registrationId) return
            pending = null
            // The success is recorded only if the same user is still bound, so a report for a
            // previous user never marks the id as done.
            if (success && boundUserId == userId) {
                reportedRegistrationId = registrationId
            }
        }
    }

    public companion object {
        private const val TAG = "JPushRegistration"

        /**
         * 默认重试退避延迟（毫秒）：10s / 1min / 5min（共 `1 + size` 次尝试）。
         * 可注入以便测试不真等。
         */
        public val DEFAULT_RETRY_DELAYS_MS: List<Long> = listOf(10_000L, 60_000L, 300_000L)

        /** 单次尝试的硬截止（毫秒）。可注入以便测试。 */
        public const val ATTEMPT_TIMEOUT_MS: Long = 15_000L

        /**
         * 脱敏 registration id：长于 4 位时取前 4 位 + `***(len=N)`，否则仅 `***(len=N)`；
         * 空值为 `<empty>`。纯函数，供测试与各处 log 复用。
         */
        public fun mask(registrationId: String?): String {
            if (registrationId.isNullOrEmpty()) return "<empty>"
            // For example, "abcdefgh" gives "abcd***(len=8)" and "abc" gives "***(len=3)".
            return if (registrationId.length <= 4) "***(len=${registrationId.length})"
            else "${registrationId.take(4)}***(len=${registrationId.length})"
        }
    }
}
