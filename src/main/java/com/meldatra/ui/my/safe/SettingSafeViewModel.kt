/*
 * Drives the password settings screen against the chat server. It loads whether a password exists
 * to pick SET or MODIFY mode, sends and verifies phone codes, and submits the password change. The
 * mode lives in a StateFlow that two things write: the status load started at creation and a
 * successful change. A successful change cancels and awaits that load first, so its own write
 * wins. Code sending, code checking and password updates each report one-shot DataResult events on
 * their own SharedFlow. All repository work runs on ioDispatcher inside viewModelScope, so it
 * stops when the ViewModel is cleared.
 */
package com.meldatra.ui.my.safe

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.BaseResponseData
import com.meldatra.core.entity.kotlin.PhoneCodeType
import com.meldatra.openim.api.model.AuthStepResponse
import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.ChatServerPasswordStatusResponse
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for the "Safe Settings" / Change Password screen.
 *
 * Reads the account's password status from the chat server on init and switches
 * [passwordMode] to [PasswordMode.SET] when no password is set.
 */
class SettingSafeViewModel(
    private val chatServerRepository: ChatServerRepository,
    // Dispatcher for the repository work; defaults to [Dispatchers.IO].
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    /**
     * Handle of the status load started in init. It is kept so updatePassword can cancel and join
     * it before writing the mode, and it stays set after the load finishes, where cancelAndJoin
     * returns at once.
     */
    private var passwordStatusJob: Job? = null

    // Single-flight guard for updatePassword(). Held until the in-flight
    // call resolves (success or error) so a rapid double-tap on the confirm
    // button cannot race two concurrent changePassword() calls.
    private var passwordUpdateJob: Job? = null

    /**
     * Starts as MODIFY, so until the status load completes, or if it fails, the screen shows the
     * form that asks for the old password.
     */
    private val _passwordMode = MutableStateFlow(PasswordMode.MODIFY)
    internal val passwordMode: StateFlow<PasswordMode> = _passwordMode.asStateFlow()

    /**
     * These flows have no replay and no buffer. An event emitted while nothing is subscribed is
     * dropped, and emit suspends until current subscribers take it, so the UI must be collecting
     * before it triggers a request.
     */
    private val _getPhoneCode = MutableSharedFlow<DataResult<*>>()
    val getPhoneCode = _getPhoneCode.asSharedFlow()
    private val _isCodeSuccess = MutableSharedFlow<DataResult<*>>()
    val isCodeSuccess = _isCodeSuccess.asSharedFlow()
    private val _updatePassword = MutableSharedFlow<DataResult<*>>()
    val updatePassword = _updatePassword.asSharedFlow()

    /**
     * Runs once per ViewModel instance, so the mode is fetched on creation and afterwards changes
     * only through a successful password update.
     */
    init {
        loadPasswordStatus()
    }

    private fun loadPasswordStatus() {
        // Chat-server `isPasswordSet` decides whether we render SET vs MODIFY.
        // On failure we default to MODIFY.
        passwordStatusJob = viewModelScope.launch(ioDispatcher) {
            // Each response the flow delivers sets the mode again. A thrown error goes to catch,
            // and a non-success response goes to the else branch below.
            chatServerRepository.getPasswordStatus()
                .catch { error ->
                    Timber.w(error, "getPasswordStatus failed; defaulting to MODIFY")
                    _passwordMode.value = PasswordMode.MODIFY
                }
                .collect { response: ChatServerDataResponse<ChatServerPasswordStatusResponse> ->
                    val isPasswordSet = if (response.isSuccess) {
                        (response.data as ChatServerPasswordStatusResponse?)?.isPasswordSet
                    } else {
                        null
                    }
                    // Only an explicit false switches to SET. For example, success with
                    // isPasswordSet=false gives SET, while success with no data,
                    // isPasswordSet=true, or a failed response (null) all give MODIFY.
                    if (isPasswordSet == false) {
                        _passwordMode.value = PasswordMode.SET
                    } else {
                        if (!response.isSuccess) {
                            Timber.w("getPasswordStatus returned errCode=%s; defaulting to MODIFY", response.errCode)
                        }
                        _passwordMode.value = PasswordMode.MODIFY
                    }
                }
        }
    }

    /**
     * Verifies a phone code with the fixed LOGIN_OR_FORGOT_PASSWORD purpose and reports on
     * isCodeSuccess. It has no guard, so repeated calls each launch a request and emit their own
     * result.
     */
    fun checkPhoneCode(
        phone: String,
        telCode: String,
        code: String,
    ) {
        viewModelScope.launch(ioDispatcher) {
            chatServerRepository
                .verifyCode(
                    areaCode = telCode,
                    phone = phone,
                    verifyCode = code,
                    usedFor = PhoneCodeType.LOGIN_OR_FORGOT_PASSWORD.value,
                )
                .catch { error ->
                    val appError = ErrorConverter.toAppErrorFromSource(error, ErrSource.CHAT_PORTAL)
                    // Upstream failures are mapped by ErrorConverter, and a blank message is
                    // replaced with "Network error" so the UI always has text to show.
                    _isCodeSuccess.emit(
                        DataResult.ErrorResult(
                            message = appError.errMsg.ifEmpty { "Network error" },
                            errCode = appError.errCode,
                            source = appError.source,
                        ),
                    )
                }
                .collect { response: ChatServerDataResponse<AuthStepResponse> ->
                    val nextStep = if (response.isSuccess) {
                        (response.data as AuthStepResponse?)?.nextStep
                    } else {
                        null
                    }
                    // Success needs both a successful response and a next step equal to
                    // reset_password; any other step, or a null one, is an error.
                    if (nextStep == "reset_password") {
                        _isCodeSuccess.emit(DataResult.SuccessResult(BaseResponseData()))
                    } else {
                        // A successful response whose next step is not reset_password is reported
                        // with errCode 501, because its own code would not signal failure. A
                        // failed response keeps the server's errCode.
                        _isCodeSuccess.emit(
                            DataResult.ErrorResult(
                                message = response.displayError,
                                errCode = if (response.isSuccess) 501 else response.errCode,
                                source = ErrSource.CHAT_PORTAL,
                            ),
                        )
                    }
                }
        }
    }

    /**
     * Shares its name with the getPhoneCode flow property; a call with arguments resolves to this
     * function. Unlike checkPhoneCode, the purpose comes from the caller's type.
     */
    fun getPhoneCode(
        phone: String,
        telCode: String,
        type: PhoneCodeType,
    ) {
        viewModelScope.launch(ioDispatcher) {
            chatServerRepository.sendCode(
                areaCode = telCode,
                phone = phone,
                usedFor = type.value,
            )
                .catch { error ->
                    val appError = ErrorConverter.toAppErrorFromSource(error, ErrSource.CHAT_PORTAL)
                    _getPhoneCode.emit(
                        DataResult.ErrorResult(
                            message = appError.errMsg.ifEmpty { "Network error" },
                            errCode = appError.errCode,
                            source = appError.source,
                        ),
                    )
                }
                .collect { response: ChatServerBaseResponse ->
                    if (response.isSuccess) {
                        _getPhoneCode.emit(DataResult.SuccessResult(BaseResponseData()))
                    } else {
                        _getPhoneCode.emit(
                            DataResult.ErrorResult(
                                message = response.displayError,
                                errCode = response.errCode,
                                source = ErrSource.CHAT_PORTAL,
                            ),
                        )
                    }
                }
        }
    }

    internal fun updatePassword(
        newPassword: String,
        confirmPassword: String,
        oldPassword: String,
        // Mode captured when the user confirms; the old password is sent only in MODIFY mode.
        submittedMode: PasswordMode = _passwordMode.value,
    ) {
        // Drops the call while a previous update is still running. Once that job completes or is
        // cancelled, a new submission is accepted.
        if (passwordUpdateJob?.isActive == true) return
        passwordUpdateJob =
            viewModelScope.launch(ioDispatcher) {
                // The flow's catch only covers exceptions upstream of collect. This try also
                // covers exceptions thrown inside the collect block or by the changePassword call
                // itself.
                try {
                    chatServerRepository
                        .changePassword(
                            currentPassword = if (submittedMode == PasswordMode.MODIFY) oldPassword else null,
                            newPassword = newPassword,
                            confirmPassword = confirmPassword,
                        )
                        .catch { error ->
                            val appError = ErrorConverter.toAppErrorFromSource(error, ErrSource.CHAT_PORTAL)
                            _updatePassword.emit(
                                DataResult.ErrorResult(
                                    message = appError.errMsg.ifEmpty { "Network error" },
                                    errCode = appError.errCode,
                                    source = appError.source,
                                ),
                            )
                        }
                        .collect { response: ChatServerBaseResponse ->
                            if (!response.isSuccess) {
                                _updatePassword.emit(
                                    DataResult.ErrorResult(
                                        message = response.displayError,
                                        errCode = response.errCode,
                                        source = ErrSource.CHAT_PORTAL,
                                    ),
                                )
                                // A server rejection leaves the mode untouched, so the user can
                                // retry in the same mode.
                                return@collect
                            }
                            // Password change succeeded. Stop any pending status load so it
                            // cannot overwrite the mode, then switch to MODIFY.
                            passwordStatusJob?.cancelAndJoin()
                            // Set before the success event, so reading passwordMode when the
                            // success event arrives already yields MODIFY.
                            _passwordMode.value = PasswordMode.MODIFY
                            _updatePassword.emit(DataResult.SuccessResult(BaseResponseData()))
                        }
                } catch (error: Exception) {
                    // Rethrown so that cancelling viewModelScope or this job ends the coroutine
                    // instead of being reported as a failed update.
                    if (error is CancellationException) throw error
                    // Reached only for exceptions outside the flow's upstream, and reported on
                    // updatePassword the same way as upstream errors, with the same "Network
                    // error" fallback.
                    Timber.e(error, "changePassword failed")
                    val appError = ErrorConverter.toAppErrorFromSource(error, ErrSource.CHAT_PORTAL)
                    _updatePassword.emit(
                        DataResult.ErrorResult(
                            message = appError.errMsg.ifEmpty { "Network error" },
                            errCode = appError.errCode,
                            source = appError.source,
                        ),
                    )
                }
            }
    }
}
