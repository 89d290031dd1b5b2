/*
 * Loads the user's notification switches from the cached profile, keeps a matching
 * LocalNotificationSetting saved locally, and publishes every outcome as a DataResult on one
 * replaying shared flow. getNotificationSettings builds a new setting object from the profile.
 * Each reset function sends one switch to the chat server through updateSwitchSetting and, only
 * when the server reports success, changes that switch in memory, saves it and emits it again. A
 * mutex guards the shared setting object so a refresh and a switch update cannot interleave their
 * replace, save and emit steps. Failures are emitted as ErrorResult on the same flow rather than
 * thrown.
 */
package com.meldatra.ui.my.notificationsetting

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.LocalNotificationSetting
import com.meldatra.core.entity.kotlin.LocalNotificationSettingUtils
import com.meldatra.core.entity.kotlin.SwitchState
import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SettingNotificationViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val myProfileCacheRepository: MyProfileCacheRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val localNotificationSettingUtils: LocalNotificationSettingUtils
) : ViewModel() {

    /**
     * In-memory copy that the switch callbacks change field by field; getNotificationSettings
     * replaces it whole, and both happen under settingMutex.
     */
    private var localNotificationSetting = LocalNotificationSetting()
    private val settingMutex = Mutex()
    /**
     * With replay 1 a new collector immediately gets the latest result; no extra buffer plus
     * DROP_OLDEST means emit never suspends and a newer result overwrites the replayed one, so a
     * slow collector can miss intermediate results.
     */
    private val _notificationSetting =
        MutableSharedFlow<DataResult<*>>(
            replay = 1,
            extraBufferCapacity = 0,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val notificationSetting = _notificationSetting.asSharedFlow()

    /**
     * Runs checkIsHave on ioDispatcher and returns its result.
     */
    private suspend fun loadLocalSetting() =
        withContext(ioDispatcher) {
            localNotificationSettingUtils.checkIsHave()
        }

    fun getNotificationSettings() {
        viewModelScope.launch(ioDispatcher) {
            try {
                // Takes only the first value the refresh flow emits; a null profile ends the load
                // with an error result and leaves the stored setting untouched.
                val profile = myProfileCacheRepository.refreshProfile().first()
                if (profile == null) {
                    _notificationSetting.emit(
                        DataResult.ErrorResult(
                            "無法取得個人資料",
                            errCode = 10000,
                            source = ErrSource.CHAT_PORTAL
                        )
                    )
                    return@launch
                }

                // This local shadows the field, which is why the assignment below needs the this@
                // qualifier.
                val localNotificationSetting = LocalNotificationSetting().apply {
                    // A missing or non-numeric ID, such as "abc", becomes 0.
                    userID = profile.userID?.toIntOrNull() ?: 0
                    // Only the value 2 turns this on; 0, 1 or null all give OFF.
                    messageAllNotDisturb =
                        if (profile.globalRecvMsgOpt == 2) SwitchState.ON else SwitchState.OFF
                    // 未設定時預設為開啟
                    deviceNotOpenMessageNotification =
                        if ((profile.appNotOpenedNotification ?: 1) == 1) SwitchState.ON else SwitchState.OFF
                    // Unlike the two fields that default to ON, a null here gives OFF, and so does
                    // a null vibration value below.
                    deviceOpenSound = if (profile.allowBeep == 1) SwitchState.ON else SwitchState.OFF
                    deviceOpenShake = if (profile.allowVibration == 1) SwitchState.ON else SwitchState.OFF
                    // 未設定時預設為開啟
                    deviceNotOpenVoiceChatNotification =
                        if ((profile.allowVoiceCallInvitation ?: 1) == 1) SwitchState.ON else SwitchState.OFF
                }
                // Holding the lock across replace, save and emit stops a concurrent switch update
                // from changing the old object or saving in between.
                settingMutex.withLock {
                    this@SettingNotificationViewModel.localNotificationSetting =
                        localNotificationSetting
                    localNotificationSettingUtils.save(localNotificationSetting)
                    _notificationSetting.emit(DataResult.SuccessResult(localNotificationSetting))
                }
            } catch (error: Exception) {
                val appError = ErrorConverter.toAppError(error, ErrSource.CHAT_PORTAL)
                // An empty converted message falls back to a generic network-error text.
                val message = appError.errMsg.ifEmpty { "網路錯誤" }
                _notificationSetting.emit(
                    DataResult.ErrorResult(
                        message = message,
                        errCode = appError.errCode,
                        source = appError.source
                    )
                )
            }
        }
    }

    /**
     * 將開關狀態送到伺服器，成功後套用到本地設定並儲存
     */
    private fun updateSwitchSetting(
        isCheck: Boolean,
        valueMapping: (Boolean) -> Int,
        repoUpdater: (Int) -> Flow<ChatServerBaseResponse>,
        applyLocal: (SwitchState) -> Unit
    ) {
        // The mapping runs on the caller's thread before the coroutine starts.
        val value = valueMapping(isCheck)
        viewModelScope.launch(ioDispatcher) {
            // catch only covers errors from the server flow itself; an exception thrown inside
            // collect below is not handled here.
            repoUpdater(value).catch { error ->
                val appError = ErrorConverter.toAppError(error, ErrSource.CHAT_PORTAL)
                val message = appError.errMsg.ifEmpty { "網路錯誤" }
                _notificationSetting.emit(
                    DataResult.ErrorResult(
                        message = message,
                        errCode = appError.errCode,
                        source = appError.source
                    )
                )
            }.collect { response ->
                if (response.errCode == 0) {
                    // An errCode of 0 counts as success, and only then is the switch applied, so a
                    // rejected or failed request leaves memory and storage unchanged.
                    settingMutex.withLock {
                        // 狀態立刻套用到記憶體
                        applyLocal(if (isCheck) SwitchState.ON else SwitchState.OFF)
                        localNotificationSettingUtils.save(localNotificationSetting)
                        _notificationSetting.emit(
                            DataResult.SuccessResult(localNotificationSetting)
                        )
                    }
                } else {
                    // A non-zero code emits the server's displayError with that code; the local
                    // setting is not touched.
                    _notificationSetting.emit(
                        DataResult.ErrorResult(
                            response.displayError,
                            errCode = response.errCode,
                            source = ErrSource.CHAT_PORTAL
                        )
                    )
                }
            }
        }
    }

    /**
     * true is sent as 2 and false as 0, the pair that getNotificationSettings reads back as ON and
     * OFF.
     */
    fun resetMessageAllNotDisturb(isCheck: Boolean) {
        updateSwitchSetting(
            isCheck,
            { if (it) 2 else 0 },
            { chatServerRepository.updateUserInfo(globalRecvMsgOpt = it) },
            { localNotificationSetting.messageAllNotDisturb = it }
        )
    }

    /**
     * 重新設定手機沒開啟的時候訊息推播
     */
    fun resetDeviceNotOpenMessageNotification(isCheck: Boolean) {
        // Sends 1 for on and 0 for off; if the profile leaves this field unset, it is read back as
        // ON.
        updateSwitchSetting(
            isCheck,
            { if (it) 1 else 0 },
            { chatServerRepository.updateUserInfo(appNotOpenedNotification = it) },
            { localNotificationSetting.deviceNotOpenMessageNotification = it }
        )
    }


    /**
     * 重新設定手機沒開啟的時候語音聊天推播
     */
    fun resetDeviceNotOpenVoiceChatNotification(isCheck: Boolean) {
        // Same 1/0 mapping; if the profile leaves this field unset, it is read back as ON.
        updateSwitchSetting(
            isCheck,
            { if (it) 1 else 0 },
            { chatServerRepository.updateUserInfo(allowVoiceCallInvitation = it) },
            { localNotificationSetting.deviceNotOpenVoiceChatNotification = it }
        )
    }


    /**
     * 重新設定振動
     */
    fun resetDeviceOpenShake(isCheck: Boolean) {
        // Same 1/0 mapping; if the profile leaves this field unset, it is read back as OFF.
        updateSwitchSetting(
            isCheck,
            { if (it) 1 else 0 },
            { chatServerRepository.updateUserInfo(allowVibration = it) },
            { localNotificationSetting.deviceOpenShake = it }
        )
    }

    /**
     * 重新設定聲音
     */
    fun resetDeviceOpenSound(isCheck: Boolean) {
        // Same 1/0 mapping; if the profile leaves this field unset, it is read back as OFF.
        updateSwitchSetting(
            isCheck,
            { if (it) 1 else 0 },
            { chatServerRepository.updateUserInfo(allowBeep = it) },
            { localNotificationSetting.deviceOpenSound = it }
        )
    }
}
