/*
 * Drives the signed-in user's own account screen: it loads the cached profile, edits nickname,
 * signature and avatar, uploads bitmaps and picked files, deletes the account and logs out. Most
 * actions launch a coroutine on ioDispatcher and report through a DataResult flow, set to Idle
 * when the work starts and then to SuccessResult or to an ErrorResult built by ErrorConverter.
 * StateFlows keep the last outcome for nickname, signature, logout and profile. SharedFlows carry
 * upload and delete outcomes as one-off events with no replay. The profile is re-read whenever the
 * event hub reports a self-info update.
 */
package com.meldatra.ui.my

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.core.repository.contract.PartnershipInquiryState
import com.meldatra.core.upload.UploadResult
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.ImageCompressor
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.event.on
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.asUiState
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Every request is launched on ioDispatcher except the event listener started in init, which runs
 * on viewModelScope's default dispatcher.
 */
class MyViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val openIMClientManager: OpenIMClientManager,
    private val eventHub: OpenIMEventHub,
    private val myProfileCacheRepository: MyProfileCacheRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val partnershipInquiryRepository: IPartnershipInquiryRepository,
    private val businessAccountRepository: IBusinessAccountRepository
) : ViewModel() {

    /**
     * Holds the running profile collection so that getUserInfo can cancel it before starting a new
     * one.
     */
    private var getUserInfoJob: Job? = null
    /**
     * Loading is the resting value, set at start and by resetUpdateNickNameState, while
     * updateNickName sets Idle for the time the request is in flight.
     */
    internal val _updateNickName = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val updateNickName: StateFlow<DataResult<*>> = _updateNickName
    /**
     * Eager sharing with an initial value read from lifecycleState.value means a
     * SubscriptionStatus is readable at once, before any collector attaches; refreshBusinessTerm
     * makes the repository publish fresh values here.
     */
    internal val businessTerm: StateFlow<SubscriptionStatus?> =
        businessAccountRepository.lifecycleState
        .map(SubscriptionStatus.Companion::toStatus)
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            SubscriptionStatus.toStatus(businessAccountRepository.lifecycleState.value)
        )
    /**
     * Exposed unchanged from the repository; refreshPartnershipInquiry asks it for new data.
     */
    val partnershipInquiryState: StateFlow<PartnershipInquiryState> = partnershipInquiryRepository.state
    internal val _updateUserSign = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val updateUserSign: StateFlow<DataResult<*>> = _updateUserSign
    /**
     * Set to Idle when logout starts; only a failure writes a result, so a successful logout
     * leaves it at Idle.
     */
    private val _logout = MutableStateFlow<DataResult<*>>(DataResult.Loading)
    val logout: StateFlow<DataResult<*>> = _logout
    /**
     * These SharedFlows have no replay or buffer, so emit suspends until current collectors take
     * the value, and a result emitted while nothing collects is lost.
     */
    private val _responseUploadBitmap = MutableSharedFlow<DataResult<*>>()
    val responseUploadBimap: SharedFlow<DataResult<*>> = _responseUploadBitmap.asSharedFlow()
    private val _responseUploadUri = MutableSharedFlow<DataResult<*>>()
    val responseUploadUri: SharedFlow<DataResult<*>> = _responseUploadUri.asSharedFlow()
    internal val _responseUploadHeadImg = MutableSharedFlow<DataResult<*>>()
    val responseUploadHeadImg: SharedFlow<DataResult<*>> = _responseUploadHeadImg.asSharedFlow()
    internal val _deleteAccountState = MutableSharedFlow<DataResult<*>>()
    val deleteAccountState: SharedFlow<DataResult<*>> = _deleteAccountState.asSharedFlow()
    /**
     * Stays Idle until getUserInfo first runs.
     */
    internal val _userInfo = MutableStateFlow<DataResult<*>>(DataResult.Idle)
    val userInfo: StateFlow<DataResult<*>> = _userInfo.asStateFlow()
    /**
     * A missing data payload yields an empty string. Errors are only logged, so the value stays at
     * whatever it held before, Idle if nothing arrived. WhileSubscribed() with no timeout stops
     * the request when the last collector leaves and starts it again for the next one.
     */
    val myQRCode: StateFlow<DataResult<String>> = chatServerRepository.qrGenerate("u")
        .map { DataResult.SuccessResult(it.data?.qrContent.orEmpty()) }
        .catch { e -> Timber.e(e) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), DataResult.Idle)

    init {
        // Starts listening at construction, so profile updates made elsewhere reach userInfo
        // without the screen asking.
        observeSelfInfoUpdated()
    }

    private fun observeSelfInfoUpdated() {
        // Runs for the lifetime of viewModelScope; each SelfInfoUpdated event restarts the profile
        // collection through getUserInfo.
        viewModelScope.launch {
            eventHub.events
                .on<OpenIMEvent.User.SelfInfoUpdated>()
                .collect { getUserInfo() }
        }
    }

    /**
     * reason defaults to an empty string and is passed to the repository along with the password.
     */
    fun deleteAccount(password: String, reason: String = "") {
        viewModelScope.launch(ioDispatcher) {
            _deleteAccountState.emit(DataResult.Idle)
            try {
                // Each value the repository flow emits is forwarded as its own SuccessResult.
                chatServerRepository.deleteAccount(password, reason = reason)
                    .collect { _deleteAccountState.emit(DataResult.SuccessResult(it)) }

            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e  // ✅ Never intercept CancellationException
                Timber.e(e, "deleteAccount failed")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                // A blank server message falls back to a fixed text so the UI always has something
                // to show.
                _deleteAccountState.emit(
                    DataResult.ErrorResult(
                        message = error.errMsg.ifEmpty { "操作失敗" },
                        errCode = error.errCode,
                        source = error.source
                    )
                )
            }
        }
    }

    fun logout() {
        viewModelScope.launch(ioDispatcher) {
            _logout.value = DataResult.Idle
            try {
                // The reason is USER_LOGOUT and notifyServer is true.
                VChatCore.logout(reason = LogoutReason.USER_LOGOUT, notifyServer = true)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e  // ✅ Never intercept CancellationException
                Timber.e(e, "logout failed")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.UNKNOWN)
                _logout.value = DataResult.ErrorResult(
                    message = error.errMsg.ifEmpty { "Logout failed" },
                    errCode = error.errCode,
                    source = error.source
                )
            }
        }
    }

    /**
     * The three refreshes run one after another on the IO dispatcher; if one throws, the ones
     * after it do not run.
     */
    fun refreshBusinessTerm(){
        viewModelScope.launch(ioDispatcher) {
            businessAccountRepository.refreshStatus()
            businessAccountRepository.refreshConfig()
            businessAccountRepository.refreshMyLimits()
        }
    }
    fun refreshPartnershipInquiry() {
        partnershipInquiryRepository.requestRefresh()
    }
    /**
     * Because a StateFlow keeps its last value, resetting to Loading stops a new collector from
     * seeing the previous success or error.
     */
    fun resetUpdateNickNameState() {
        _updateNickName.value = DataResult.Loading
    }
    fun resetUpdateUserSignState() {
        _updateUserSign.value = DataResult.Loading
    }
    fun updateNickName(name: String) {
        viewModelScope.launch(ioDispatcher) {
            _updateNickName.value = DataResult.Idle
            // catch turns any upstream failure into an ErrorResult. Unlike deleteAccount, an empty
            // errMsg is passed through as it is.
            chatServerRepository.updateUserInfo(nickname = name)
                .catch { e ->
                    val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                    _updateNickName.value = DataResult.ErrorResult(
                        message = error.errMsg,
                        errCode = error.errCode,
                        source = error.source
                    )
                }
                .collect { _updateNickName.value = DataResult.SuccessResult(it) }
        }
    }

    fun updateSignature(sign: String) {
        viewModelScope.launch(ioDispatcher) {
            _updateUserSign.value = DataResult.Idle
            chatServerRepository.updateUserInfo(signature = sign)
                .catch { e ->
                    val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                    _updateUserSign.value = DataResult.ErrorResult(
                        message = error.errMsg,
                        errCode = error.errCode,
                        source = error.source
                    )
                }
                .collect { _updateUserSign.value = DataResult.SuccessResult(it) }
        }
    }

    /**
     * The bitmap is written to a temporary JPEG file, uploaded through OpenIM, and reported as an
     * UploadResult of type "pic".
     */
    fun uploadBitmap(bitmap: Bitmap) {
        viewModelScope.launch(ioDispatcher) {
            _responseUploadBitmap.emit(DataResult.Idle)
            var tempFile: java.io.File? = null
            try {
                // Write the bitmap to a temporary JPEG file, which is deleted once the upload ends
                val cacheDir = VChatCore.getAppContext().cacheDir
                // The timestamp in the name keeps successive uploads from writing to the same
                // cache file.
                val file = java.io.File(cacheDir, "qrcode_upload_${System.currentTimeMillis()}.jpg")
                tempFile = file
                // JPEG at quality 90; use closes the stream even if compress throws.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }

                // awaitOpenIM supplies a callback, and UploadFileAction is given that callback
                // plus the temp file wrapped in an ObjectRef.
                val uploadedUrl = awaitOpenIM<String> { cb ->
                    UploadFileAction(kotlin.jvm.internal.Ref.ObjectRef<java.io.File>().also { it.element = file })(cb)
                }
                // For a reply of {"url":"x"} this gives "x". A JSON object without a url field
                // gives the whole reply, and a reply that is not JSON makes the constructor throw,
                // which ends in the error branch below.
                val url = JSONObject(uploadedUrl).optString("url", uploadedUrl)
                // file.length() is read here, before the finally block deletes the file.
                _responseUploadBitmap.emit(
                    DataResult.SuccessResult(UploadResult(url, file.name, file.length(), "pic"))
                )
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e  // ✅ Never intercept CancellationException
                Timber.e(e, "uploadBitmap (OpenIM) failed")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _responseUploadBitmap.emit(
                    DataResult.ErrorResult(
                        message = error.errMsg.ifEmpty { "Upload failed" },
                        errCode = error.errCode,
                        source = error.source
                    )
                )
            } finally {
                // Runs on success, failure and cancellation. tempFile is still null if the failure
                // came before the file object was created.
                tempFile?.delete()
            }
        }
    }

    fun uploadHeadImg(uri: Uri) {
        viewModelScope.launch(ioDispatcher) {
            try {
                _responseUploadHeadImg.emit(DataResult.Idle)
                val app = VChatCore.getAppContext()
                // A URI that cannot be copied becomes an exception, reported by the outer catch
                // with source UNKNOWN.
                val cachePath = FileUtils.copyUriToCache(app, uri) ?: throw Exception("Cannot resolve file path from URI")
                val finalPath = ImageCompressor.compressIfNeeded(app, cachePath)

                // The path returned by compressIfNeeded is the one uploaded, which can differ from
                // cachePath.
                val uploadedUrl = awaitOpenIM<String> { cb -> HeadImgUploadCallback(finalPath)(cb) }
                val imageUrl = JSONObject(uploadedUrl).optString("url", uploadedUrl)

                // Once the upload succeeds, the URL becomes the profile's faceURL. Failures of
                // this update are reported here as CHAT_PORTAL, while failures earlier in the
                // method go to the outer catch as UNKNOWN.
                chatServerRepository.updateUserInfo(faceURL = imageUrl)
                    .catch { e ->
                        val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                        _responseUploadHeadImg.emit(
                            DataResult.ErrorResult(
                                message = error.errMsg,
                                errCode = error.errCode,
                                source = error.source
                            )
                        )
                    }
                    .collect { _responseUploadHeadImg.emit(DataResult.SuccessResult(it)) }
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e  // ✅ Never intercept CancellationException
                Timber.e(e, "uploadHeadImg failed")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.UNKNOWN)
                _responseUploadHeadImg.emit(
                    DataResult.ErrorResult(
                        message = error.errMsg.ifEmpty { "Upload failed" },
                        errCode = error.errCode,
                        source = error.source
                    )
                )
            }
        }
    }

    /**
     * Unlike uploadHeadImg, the cached copy is uploaded without compression and reported with type
     * "file".
     */
    fun uploadUri(uri: Uri) {
        viewModelScope.launch(ioDispatcher) {
            _responseUploadUri.emit(DataResult.Idle)
            try {
                val filePath = FileUtils.copyUriToCache(VChatCore.getAppContext(), uri)
                    ?: throw IllegalStateException("Cannot resolve file path from URI")

                val uploadedUrl = awaitOpenIM<String> { cb -> UriUploadCallback(filePath)(cb) }
                val url = org.json.JSONObject(uploadedUrl).optString("url", uploadedUrl)
                // Name and size come from the cached copy, not from the original URI.
                val file = java.io.File(filePath)
                _responseUploadUri.emit(
                    DataResult.SuccessResult(UploadResult(url, file.name, file.length(), "file"))
                )
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e  // ✅ Never intercept CancellationException
                Timber.e(e, "uploadUri (OpenIM) failed")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _responseUploadUri.emit(
                    DataResult.ErrorResult(
                        message = error.errMsg.ifEmpty { "Upload failed" },
                        errCode = error.errCode,
                        source = error.source
                    )
                )
            }
        }
    }

    fun getUserInfo() {
        // Cancelling first keeps one collection at a time, so rapid calls such as repeated update
        // events do not stack collectors writing to _userInfo.
        getUserInfoJob?.cancel()
        getUserInfoJob = viewModelScope.launch(ioDispatcher) {
            // filterNotNull skips null profiles, so _userInfo keeps its previous state until a
            // non-null profile arrives.
            myProfileCacheRepository.getMyProfile()
                .filterNotNull()
                .asUiState()
                .collect { _userInfo.value = it }
        }
    }
}
