package com.meldatra.ui.my.chatsetting

import androidx.lifecycle.viewModelScope
import com.meldatra.core.repository.BroadcastConfigRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import timber.log.Timber
import java.util.concurrent.CancellationException

/**
 * Hosts the entry-visibility gates for the chat settings rows.
 */
class SettingChatViewModel(
  private val businessAccountRepository: IBusinessAccountRepository,
  internal val configRepository: BroadcastConfigRepository,
  // Optional; when absent the quick reply entry stays hidden.
  quickReplyRepository: IQuickReplyRepository? = null,
) : BaseViewModel() {

  /**
   * Visibility of the quick reply entry: re-exposes the repository's availability flag,
   * or a constant `false` when no repository is supplied.
   */
  public val quickReplyEntryVisible: StateFlow<Boolean> =
    quickReplyRepository?.available ?: MutableStateFlow(false)

  /**
   * Visibility of the broadcast entry: shown only for business accounts whose broadcast
   * config is enabled.
   *
   * FAIL-CLOSED: any error in the upstream flow yields false.
   */
  public val broadcastEntryVisible: StateFlow<Boolean> =
    businessAccountRepository.isBusinessAccount
      .flatMapLatest { isBusinessAccount ->
        if (!isBusinessAccount) {
          // Non-business accounts never reach the config repository. flatMapLatest cancels an
          // in-flight refresh when the account flag changes.
          flowOf(false)
        } else {
          flow {
            // Cached value first, then the value from a fresh refresh.
            val cached = configRepository.cached
            // A missing cached config counts as disabled.
            emit(cached?.enabled == true)
            val result = configRepository.refresh()
            // Missing data after refresh also yields false, so it can hide an entry the cached
            // value had shown.
            emit(result.data?.enabled == true)
          }
        }
      }
      // Fail closed on errors; cancellation is rethrown unchanged.
      .catch { throwable ->
        if (throwable is CancellationException) throw throwable
        // After this fallback the flow completes, so the entry stays hidden until stateIn restarts
        // collection: subscribers must be gone for 5 s and then return.
        Timber.w(throwable, "broadcastEntryVisible flow failed → fail-closed (false)")
        emit(false)
      }
      .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)
}
