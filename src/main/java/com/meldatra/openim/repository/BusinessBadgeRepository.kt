/*
 * Exposes business-badge state and server calls behind IBusinessBadgeRepository. Per-user
 * visibility lives in a BusinessBadgeCache built here with featureEnabled, the viewer source and
 * this class's queryVisibility as its fetch function, so request, refreshOwn and clear only
 * delegate to it. Reads go through decode, which turns the first server response into Success or
 * Failure, and then through mapValue, which applies a BusinessBadgeMapper parser. Any emission of
 * reconnects marks the cache stale for as long as scope is active.
 */
package com.meldatra.openim.repository

import com.google.gson.JsonObject
import com.meldatra.core.repository.contract.BusinessBadgePreference
import com.meldatra.core.repository.contract.BusinessBadgeResult
import com.meldatra.core.repository.contract.BusinessBadgeViewer
import com.meldatra.core.repository.contract.BusinessLifecycleState
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.mapper.BusinessBadgeMapper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

internal class BusinessBadgeRepository(
  private val chatServerRepository: ChatServerRepository,
  lifecycleState: StateFlow<BusinessLifecycleState>,
  private val viewerSource: BusinessBadgeViewerSource,
  scope: CoroutineScope,
  // Each emission marks the cached visibility as stale.
  reconnects: Flow<*> = emptyFlow<Unit>(),
  // Monotonic clock in millis, backed by nanoTime.
  nowMs: () -> Long = { System.nanoTime() / 1_000_000 },
) : IBusinessBadgeRepository {
  private companion object {
    const val TAG = "BizBadge"

    /**
     * Only the Enabled variant counts as on; Unknown is treated the same as Disabled.
     */
    fun isEnabled(state: BusinessLifecycleState): Boolean = when (state) {
      is BusinessLifecycleState.Enabled -> true
      BusinessLifecycleState.Disabled,
      BusinessLifecycleState.Unknown -> false
    }
  }

  // Seeding initialValue from the current lifecycle value makes featureEnabled correct before the
  // eager collector in scope delivers its first mapping.
  override val featureEnabled: StateFlow<Boolean> =
    lifecycleState.map { isEnabled(it) }.stateIn(
      scope = scope,
      started = SharingStarted.Eagerly,
      initialValue = isEnabled(lifecycleState.value),
    )

  // Property initializers run in declaration order, so featureEnabled must stay above this line or
  // the cache would receive it uninitialized.
  private val cache =
    BusinessBadgeCache(
      scope = scope,
      featureEnabled = featureEnabled,
      viewer = viewerSource::current,
      query = ::queryVisibility,
      nowMs = nowMs,
    )

  override val visibility: StateFlow<Map<String, Boolean>> = cache.visibility

  override fun request(userIDs: Collection<String>) {
    cache.request(userIDs)
  }

  override fun refreshOwn() {
    cache.refreshOwn()
  }

  override fun clear() {
    cache.clear()
  }

  // Reads the same source the cache uses as its viewer.
  override fun currentViewer(): BusinessBadgeViewer? = viewerSource.current()

  init {
    // Invalidate the cache on every reconnect.
    scope.launch { reconnects.collect { cache.markStale() } }
  }

  override suspend fun getPreference(): BusinessBadgeResult<BusinessBadgePreference> =
    decode("preference") { chatServerRepository.getBusinessBadgePreference() }
      .mapValue(BusinessBadgeMapper::preference)

  suspend fun queryVisibility(userIDs: List<String>): BusinessBadgeResult<Map<String, Boolean>> =
    decode("query") { chatServerRepository.queryBusinessBadges(userIDs) }
      .mapValue(BusinessBadgeMapper::queryVisibility)

  // Handled inline rather than via decode because no payload is parsed; unlike decode, the whole
  // exception is passed to the log.
  override suspend fun setShowBusinessBadge(show: Boolean): BusinessBadgeResult<Unit> =
    try {
      chatServerRepository.updateUserInfo(showBusinessBadge = show)
        .first()
        .let { response ->
          if (response.errCode == 0) {
            BusinessBadgeResult.Success(Unit)
          } else {
            BusinessBadgeResult.Failure(response.errCode, response.errMsg)
          }
        }
    } catch (e: CancellationException) {
      // Must precede the Exception branch, which would otherwise catch it and report a cancelled
      // caller as Failure(-1).
      throw e
    } catch (e: Exception) {
      Timber.tag(TAG).w(e, "update showBusinessBadge failed")
      // The same -1 code is used here, in decode, and when a mapper rejects a payload.
      BusinessBadgeResult.Failure(-1)
    }

  // Takes the first response; a non-zero errCode or any exception becomes a
  // Failure, and only the exception's class name is logged. Cancellation is rethrown.
  private suspend fun decode(
    operation: String,
    call: () -> Flow<ChatServerDataResponse<JsonObject>>,
  ): BusinessBadgeResult<JsonObject?> =
    try {
      // An empty flow makes first() throw NoSuchElementException, which ends up as Failure(-1)
      // below.
      val response = call().first()
      if (response.errCode == 0) {
        // data may be null; the mapper given to mapValue decides whether that is acceptable.
        BusinessBadgeResult.Success(response.data)
      } else {
        BusinessBadgeResult.Failure(response.errCode, response.errMsg)
      }
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      Timber.tag(TAG).w("%s decode failed: %s", operation, e.javaClass.simpleName)
      BusinessBadgeResult.Failure(-1)
    }

  // A Failure passes through unchanged; for example, Success(null) whose parser returns null
  // becomes Failure(-1).
  private fun <T> BusinessBadgeResult<JsonObject?>.mapValue(parse: (JsonObject?) -> T?): BusinessBadgeResult<T> =
    when (this) {
      is BusinessBadgeResult.Failure -> this
      is BusinessBadgeResult.Success -> {
        val parsed = parse(value)
        if (parsed != null) {
          BusinessBadgeResult.Success(parsed)
        } else {
          // Mapper rejects the payload.
          BusinessBadgeResult.Failure(-1)
        }
      }
    }
}
