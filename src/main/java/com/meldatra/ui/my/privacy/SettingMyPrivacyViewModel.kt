/*
 * Loads the user's friend-verification and group-invite-verification settings from a profile
 * refresh and sends changes to the chat server. The two read flows each call refreshProfile, take
 * its first value and expose it as a StateFlow that starts at Idle. The two update methods launch
 * on ioDispatcher and map each server response to a DataResult. On success they patch the profile
 * cache, then emit the result into a replay-1 shared flow that the UI observes.
 */
package com.meldatra.ui.my.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow

class SettingMyPrivacyViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val myProfileCacheRepository: MyProfileCacheRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * With replay 1 and DROP_OLDEST, only the latest update result is kept and emit never
     * suspends. A collector that subscribes after the call finishes still receives that result.
     */
    private val _updateVerifiedFriendSetting = MutableSharedFlow<DataResult<*>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val updateVerifiedFriendSetting: SharedFlow<DataResult<*>> =
        _updateVerifiedFriendSetting.asSharedFlow()

    private val _updateGroupInviteSetting = MutableSharedFlow<DataResult<*>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val updateGroupInviteSetting: SharedFlow<DataResult<*>> = _updateGroupInviteSetting.asSharedFlow()

    /**
     * WhileSubscribed starts this flow at the first subscriber and stops it when none remain. A
     * later subscription runs refreshProfile again, and the last value stays visible in the
     * meantime.
     */
    val myPrivacySetting: StateFlow<DataResult<*>> = flow<DataResult<*>> {
        val info = myProfileCacheRepository.refreshProfile().first()
        // A null profile becomes errCode 10000 with the fixed message, the same shape the update
        // paths give a server errCode of 10000.
        if (info == null) {
            emit(
                DataResult.ErrorResult(
                    message = "網路連線失敗",
                    errCode = 10000,
                    source = ErrSource.CHAT_PORTAL
                )
            )
        } else {
            // A missing needFriendVerification is reported as 0.
            emit(DataResult.SuccessResult(info.needFriendVerification ?: 0))
        }
    }.flowOn(ioDispatcher)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), DataResult.Idle)

    /**
     * This flow runs its own refreshProfile, so collecting both read flows refreshes the profile
     * twice.
     */
    val myGroupInviteSetting: StateFlow<DataResult<*>> = flow<DataResult<*>> {
        val info = myProfileCacheRepository.refreshProfile().first()
        if (info == null) {
            emit(
                DataResult.ErrorResult(
                    message = "網路連線失敗",
                    errCode = 10000,
                    source = ErrSource.CHAT_PORTAL
                )
            )
        } else {
            emit(DataResult.SuccessResult(info.needGroupInviteVerification ?: 0))
        }
    }.flowOn(ioDispatcher)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), DataResult.Idle)

    fun updateGroupInviteSetting(isChecked: Boolean) {
        // Checked maps to 1 and unchecked to 0, so true sends 1.
        val v = if (isChecked) 1 else 0
        viewModelScope.launch(ioDispatcher) {
            chatServerRepository.updateUserInfo(
                needGroupInviteVerification = v,
            ).map { response ->
                when {
                    // This case is tested before the general nonzero case, so 10000 gets the fixed
                    // message instead of the server's displayError.
                    response.errCode == 10000 -> DataResult.ErrorResult(
                        message = "網路連線失敗",
                        errCode = 10000,
                        source = ErrSource.CHAT_PORTAL
                    )

                    response.errCode != 0 -> DataResult.ErrorResult(
                        message = response.displayError,
                        errCode = response.errCode,
                        source = ErrSource.CHAT_PORTAL
                    )

                    else -> {
                        // The cache is patched only when errCode is 0, so a failed update leaves
                        // the cached value as it was.
                        myProfileCacheRepository.patchNeedGroupInviteVerification(v)
                        DataResult.SuccessResult(v)
                    }
                }
            }.collect {
                _updateGroupInviteSetting.emit(it)
            }
        }
    }

    fun updateVerifiedFriendSetting(isChecked: Boolean) {
        // This mapping is the reverse of the group-invite one: checked sends 0 and unchecked sends
        // 1. The same c is cached and emitted.
        val c = if (isChecked) 0 else 1
        viewModelScope.launch(ioDispatcher) {
            chatServerRepository.updateUserInfo(
                needFriendVerification = c,
            ).map { response ->
                when {
                    response.errCode == 10000 -> DataResult.ErrorResult(
                        message = "網路連線失敗",
                        errCode = 10000,
                        source = ErrSource.CHAT_PORTAL
                    )

                    response.errCode != 0 -> DataResult.ErrorResult(
                        message = response.displayError,
                        errCode = response.errCode,
                        source = ErrSource.CHAT_PORTAL
                    )

                    else -> {
                        myProfileCacheRepository.patchNeedFriendVerification(c)
                        DataResult.SuccessResult(c)
                    }
                }
            }.collect {
                // Each mapped result is emitted in order, and a late collector sees only the last
                // one.
                _updateVerifiedFriendSetting.emit(it)
            }
        }
    }
}
