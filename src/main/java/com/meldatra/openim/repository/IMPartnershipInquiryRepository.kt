/*
 * Exposes the partnership inquiry state for the current signed-in session. The state is Disabled
 * by default and becomes Enabled, carrying a validated HTTPS URL and the session's token, when the
 * backend config turns it on. A refresh captures session and sequence under the lock, reads the
 * app config on the repository scope, and publishes only if both still match. Beginning or ending
 * a session resets the state to Disabled and invalidates pending refreshes. currentTarget lets
 * callers confirm that an Enabled target still belongs to the token they hold.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.core.repository.contract.PartnershipInquirySessionToken
import com.meldatra.core.repository.contract.PartnershipInquiryState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * OpenIM/chat implementation of the partnership inquiry contract.
 *
 * Enablement comes from the backend for every authenticated session, and the
 * inquiry URL is validated here. A refresh captures the current session and request
 * sequence, then publishes only if that same session is current.
 */
class IMPartnershipInquiryRepository(
    private val chatServerRepository: ChatServerRepository,
    private val repositoryScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : IPartnershipInquiryRepository {

    /**
     * Guards session, requestSequence and _state writes so each staleness check and publish is
     * atomic.
     */
    private val lock = Any()
    private val _state = MutableStateFlow<PartnershipInquiryState>(
        PartnershipInquiryState.Disabled,
    )
    override val state: StateFlow<PartnershipInquiryState> = _state.asStateFlow()

    private var session: Session? = null
    /**
     * Every refresh and every invalidation increments this value, and results from requests
     * holding an older value are discarded.
     */
    private var requestSequence: Long = 0L

    override fun beginAuthenticatedSession(entryCode: String, userId: String) {
        synchronized(lock) {
            invalidateLocked()
            if (entryCode.isNotBlank() && userId.isNotBlank()) {
                session = Session(entryCode, userId)
            }
        }
    }

    /**
     * Returns the Enabled state only when the live session's token and the state's token are both
     * the caller's instance. After a reset or a new session it returns null, even to a caller that
     * kept an old token.
     */
    override fun currentTarget(
        expectedSessionToken: PartnershipInquirySessionToken,
    ): PartnershipInquiryState.Enabled? = synchronized(lock) {
        (_state.value as? PartnershipInquiryState.Enabled)?.takeIf { enabled ->
            session?.token === expectedSessionToken &&
                enabled.sessionToken === expectedSessionToken
        }
    }

    override fun invalidate() {
        synchronized(lock) { invalidateLocked() }
    }

    override fun requestRefresh() {
        val request = synchronized(lock) {
            // With no session there is nothing to refresh.
            val activeSession = session ?: return
            val sequence = ++requestSequence
            activeSession to sequence
        }

        repositoryScope.launch {
            if (!synchronized(lock) { isCurrentLocked(request.first, request.second) }) {
                return@launch
            }

            try {
                val response = chatServerRepository.getAppConfig().first()
                val payload = response.data
                // A failed response, a null payload, a flag that is not true, or a URL that fails
                // validation all yield Disabled. For example, showPartnershipInquiry true with an
                // http URL gives null from the validator, which becomes Disabled.
                val enabledState = if (
                    response.isSuccess && payload != null &&
                    payload.showPartnershipInquiry == true
                ) {
                    validatedPartnershipHttpsUrl(payload.partnershipInquiryUrl)?.let {
                        // The token comes from the captured session, so currentTarget can tie this
                        // state to the session that fetched it.
                        PartnershipInquiryState.Enabled(it, request.first.token)
                    }
                } else {
                    null
                } ?: PartnershipInquiryState.Disabled
                synchronized(lock) {
                    if (isCurrentLocked(request.first, request.second)) {
                        _state.value = enabledState
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed fetch disables the feature, but only if this request is still current.
                synchronized(lock) {
                    if (isCurrentLocked(request.first, request.second)) {
                        _state.value = PartnershipInquiryState.Disabled
                    }
                }
                Timber.w("Partnership inquiry configuration refresh failed")
            }
        }
    }

    private fun invalidateLocked() {
        session = null
        ++requestSequence
        _state.value = PartnershipInquiryState.Disabled
    }

    private fun isCurrentLocked(expected: Session, sequence: Long): Boolean =
        session === expected && requestSequence == sequence

    /**
     * Each Session built in beginAuthenticatedSession creates its own new token, so a token from
     * an earlier session is never the same instance as the current one.
     */
    private data class Session(
        val entryCode: String,
        val userId: String,
        val token: PartnershipInquirySessionToken = PartnershipInquirySessionToken(),
    )
}
