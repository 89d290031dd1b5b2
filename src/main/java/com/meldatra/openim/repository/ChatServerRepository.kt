/*
 * Turns chat-server requests into response values that callers check by errCode, instead of
 * catching exceptions. Each public method builds a request body, picks a path and request method,
 * and passes them to one of four private helpers that call ChatPortalBridge. Those helpers wrap
 * the bridge call in a cold Flow that emits one response on Dispatchers.IO. Success becomes
 * errCode 0 with an empty errMsg, and a thrown ChatPortalException becomes its errCode and errMsg.
 * No state is kept between calls; the only shared inputs are the current user ID from
 * OpenIMClientManager and the device ID from DeviceIdProvider. Nothing is sent until a flow is
 * collected, and the two suspend finder methods return their response directly without a Flow.
 */
package com.meldatra.openim.repository

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.meldatra.core.entity.kotlin.RequestDeleteTags
import com.meldatra.core.entity.kotlin.RequestUpdateTag
import com.meldatra.core.entity.kotlin.ResponseTagInfo
import com.meldatra.core.entity.kotlin.ResponseTagMember
import com.meldatra.core.utils.ClientMetadata
import com.meldatra.openim.api.model.AccountDeleteRequest
import com.meldatra.openim.api.model.AccountDeleteResponse
import com.meldatra.openim.api.model.AccountDeleteStatusResponse
import com.meldatra.openim.api.model.AddCustomEmojiRequest
import com.meldatra.openim.api.model.AddCustomEmojiResponse
import com.meldatra.openim.api.model.AppConfigResponse
import com.meldatra.openim.api.model.AppVersionSettingResponse
import com.meldatra.openim.api.model.AuthStepResponse
import com.meldatra.openim.api.model.BatchMessageConfigResponse
import com.meldatra.openim.api.model.BatchMessageDeleteHistoryRequest
import com.meldatra.openim.api.model.BatchMessageHistoryListRequest
import com.meldatra.openim.api.model.BatchMessageHistoryListResponse
import com.meldatra.openim.api.model.BatchMessageSendRequest
import com.meldatra.openim.api.model.BatchMessageSendResponse
import com.meldatra.openim.api.model.BatchMessageTarget
import com.meldatra.openim.api.model.BusinessAccountStatusResponse
import com.meldatra.openim.api.model.BusinessBadgeQueryRequest
import com.meldatra.openim.api.model.ChatServerAddFriendToTagRequest
import com.meldatra.openim.api.model.ChatServerAddTagMembersRequest
import com.meldatra.openim.api.model.ChatServerAreaCodeListResponse
import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.openim.api.model.ChatServerChangePasswordRequest
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.ChatServerFriendDetailResponse
import com.meldatra.openim.api.model.ChatServerInitialPasswordRequest
import com.meldatra.openim.api.model.ChatServerLoginRequest
import com.meldatra.openim.api.model.ChatServerPasswordStatusResponse
import com.meldatra.openim.api.model.ChatServerRegisterRequest
import com.meldatra.openim.api.model.ChatServerRemoveFriendFromTagRequest
import com.meldatra.openim.api.model.ChatServerRemoveTagMemberRequest
import com.meldatra.openim.api.model.ChatServerResetPasswordRequest
import com.meldatra.openim.api.model.ChatServerSendCodeRequest
import com.meldatra.openim.api.model.ChatServerTagMemberDetail
import com.meldatra.openim.api.model.ChatServerUpdateUserInfoRequest
import com.meldatra.openim.api.model.ChatServerVerifyCodeRequest
import com.meldatra.openim.api.model.CheckDisabledStatusRequest
import com.meldatra.openim.api.model.CheckDisabledStatusResponse
import com.meldatra.openim.api.model.DeleteCustomEmojiRequest
import com.meldatra.openim.api.model.FeedbackSubmitRequest
import com.meldatra.openim.api.model.FindUserFullRequest
import com.meldatra.openim.api.model.FindUserFullResponse
import com.meldatra.openim.api.model.FriendDetailRequest
import com.meldatra.openim.api.model.FriendSourceResolveRequest
import com.meldatra.openim.api.model.FriendSourceResolveResponse
import com.meldatra.openim.api.model.GetCustomEmojiListResponse
import com.meldatra.openim.api.model.InviteResolveResponse
import com.meldatra.openim.api.model.JoinGroupByInviteRequest
import com.meldatra.openim.api.model.JoinGroupByInviteResponse
import com.meldatra.openim.api.model.LoginCertificate
import com.meldatra.openim.api.model.Pagination
import com.meldatra.openim.api.model.QrGenerateRequest
import com.meldatra.openim.api.model.QrGenerateResponse
import com.meldatra.openim.api.model.QrResolveRequest
import com.meldatra.openim.api.model.QrResolveResponse
import com.meldatra.openim.api.model.QuickReplyIdRequest
import com.meldatra.openim.api.model.QuickReplyListData
import com.meldatra.openim.api.model.QuickReplyReorderRequest
import com.meldatra.openim.api.model.RegisterUser
import com.meldatra.openim.api.model.RemoteDiagnosticAckRequest
import com.meldatra.openim.api.model.RemoteDiagnosticAckResponse
import com.meldatra.openim.api.model.RemoteDiagnosticPendingResponse
import com.meldatra.openim.api.model.RemoteDiagnosticReportResponse
import com.meldatra.openim.api.model.ReorderCustomEmojiRequest
import com.meldatra.openim.api.model.ReportSubmitRequest
import com.meldatra.openim.api.model.ResetGroupInviteRequest
import com.meldatra.openim.api.model.ResetGroupInviteResponse
import com.meldatra.openim.api.model.SaveQuickReplyCategoryRequest
import com.meldatra.openim.api.model.SaveQuickReplyRequest
import com.meldatra.openim.api.model.SearchUserChatRequest
import com.meldatra.openim.api.model.SearchUserChatResponse
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.ChatPortalException
import com.meldatra.openim.bridge.DeviceIdProvider
import com.meldatra.openim.client.OpenIMClientManager
import java.lang.reflect.Type
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Holds three collaborators and no mutable state. chatPortalBridge carries every request.
 * openIMClientManager is read only for the current user ID, in updateUserInfo and changePassword.
 * deviceIdProvider is read only while building the login and register bodies.
 */
class ChatServerRepository(
    private val openIMClientManager: OpenIMClientManager,
    private val chatPortalBridge: ChatPortalBridge,
    private val deviceIdProvider: DeviceIdProvider
) {

    /**
     * Used for endpoints whose reply content is not needed: whatever bridge.callBase returns is
     * dropped, and a normal return alone counts as success. Only ChatPortalException is turned
     * into a response; any other exception reaches the collector. The bridge call runs when the
     * flow is collected, on Dispatchers.IO because of flowOn, and runs again on every new
     * collection of the same flow.
     */
    private fun callBase(path: String, body: Any?, method: String = "POST"): Flow<ChatServerBaseResponse> {
        return flow {
            emit(
                try {
                    chatPortalBridge.callBase(method, path, body)
                    ChatServerBaseResponse(errCode = 0, errMsg = "")
                } catch (error: ChatPortalException) {
                    // A rejected request still emits exactly one value rather than ending the flow
                    // with an error, so collectors always get a response to inspect.
                    ChatServerBaseResponse(errCode = error.errCode, errMsg = error.errMsg)
                }
            )
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Like callBase, but decodes the reply into clazz and stores it in data. keepErrDlt decides
     * whether a failure keeps the exception's errDlt. It defaults to false, and then errDlt is set
     * to "", so the detail is dropped. Of the callers here, only the quick-reply methods pass
     * true.
     */
    private fun <T> callData(
        path: String,
        body: Any?,
        clazz: Class<T>,
        method: String = "POST",
        keepErrDlt: Boolean = false
    ): Flow<ChatServerDataResponse<T>> {
        return flow {
            emit(
                try {
                    // On success, errDlt is left at the constructor's default and data holds
                    // whatever the bridge decoded for clazz.
                    ChatServerDataResponse(errCode = 0, errMsg = "", data = chatPortalBridge.call(method, path, body, clazz))
                } catch (error: ChatPortalException) {
                    ChatServerDataResponse(
                        errCode = error.errCode,
                        errMsg = error.errMsg,
                        errDlt = if (keepErrDlt) error.errDlt else ""
                    )
                }
            )
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Same shape as callData, but it goes through the bridge's callPublic instead of call, and a
     * failure never carries errDlt. Here it is used only by getAreaCodes and resolveInviteCode.
     */
    private fun <T> callDataPublic(
        path: String,
        body: Any?,
        clazz: Class<T>,
        method: String = "POST"
    ): Flow<ChatServerDataResponse<T>> {
        return flow {
            emit(
                try {
                    ChatServerDataResponse(errCode = 0, errMsg = "", data = chatPortalBridge.callPublic(method, path, body, clazz))
                } catch (error: ChatPortalException) {
                    ChatServerDataResponse(errCode = error.errCode, errMsg = error.errMsg)
                }
            )
        }.flowOn(Dispatchers.IO)
    }

    /**
     * For results whose generic type a Class cannot express. For example, List::class.java loses
     * its element type to erasure. The caller passes a reflective Type, here from a Gson
     * TypeToken, and the bridge's callTyped decodes into T. T comes from the caller's declared
     * return type and must agree with type, because nothing in this method compares the two.
     */
    private fun <T> callDataTyped(
        path: String,
        body: Any?,
        type: Type,
        method: String = "POST"
    ): Flow<ChatServerDataResponse<T>> {
        return flow<ChatServerDataResponse<T>> {
            emit(
                try {
                    ChatServerDataResponse(errCode = 0, errMsg = "", data = chatPortalBridge.callTyped<T>(method, path, body, type))
                } catch (error: ChatPortalException) {
                    ChatServerDataResponse(errCode = error.errCode, errMsg = error.errMsg)
                }
            )
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Logs in by phone number. password and verifyCode are both nullable and passed as given, so
     * this method does not require either one. platform is fixed at 2 for every login. The outer
     * flow builds the body inside its block, so deviceIdProvider.get() runs when the flow is
     * collected, on Dispatchers.IO, not when login is called.
     */
    fun login(
        areaCode: String,
        phone: String,
        password: String? = null,
        verifyCode: String? = null
    ): Flow<ChatServerDataResponse<LoginCertificate>> {
        return flow {
            emitAll(
                callData(
                    path = "/account/login",
                    body = ChatServerLoginRequest(
                        areaCode = areaCode,
                        phoneNumber = phone,
                        password = password,
                        verifyCode = verifyCode,
                        platform = 2,
                        deviceID = deviceIdProvider.get()
                    ),
                    clazz = LoginCertificate::class.java
                )
            )
        }.flowOn(Dispatchers.IO)
    }

    /**
     * The credential check below runs eagerly, when register is called. The request itself,
     * including the device ID lookup, waits until the returned flow is collected.
     */
    fun register(
        areaCode: String,
        phone: String,
        verifyCode: String?,
        password: String? = null,
        nickname: String,
        inviteCode: String? = null,
        registrationToken: String? = null
    ): Flow<ChatServerDataResponse<LoginCertificate>> {
        // Blank counts as missing: null, "" and "   " all give false here.
        val hasVerifyCode = !verifyCode.isNullOrBlank()
        val hasRegistrationToken = !registrationToken.isNullOrBlank()
        // Exactly one of verifyCode or registrationToken must be given.
        if (hasVerifyCode == hasRegistrationToken) {
            // When both are given or both are missing, this path returns without any network call.
            // The flow emits one response with errCode 20051, and the other fields are left at
            // their constructor defaults. For example, verifyCode "123456" together with a
            // non-blank registrationToken fails, and so does null with "  ". This flow has no
            // flowOn, because it does no blocking work.
            return flow {
                emit(
                    ChatServerDataResponse(
                        errCode = 20051
                    )
                )
            }
        }
        return flow {
            emitAll(
                callData(
                    path = "/account/register",
                    body = ChatServerRegisterRequest(
                        verifyCode = verifyCode?.takeIf { it.isNotBlank() },
                        platform = 2,
                        autoLogin = true,
                        inviteCode = inviteCode,
                        registrationToken = registrationToken?.takeIf { it.isNotBlank() },
                        user = RegisterUser(
                            password = password,
                            nickname = nickname,
                            areaCode = areaCode,
                            phoneNumber = phone
                        ),
                        deviceID = deviceIdProvider.get()
                    ),
                    clazz = LoginCertificate::class.java
                )
            )
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Sends an empty map rather than null as body, even though the method is GET. Some other GET
     * calls here, such as getBusinessAccountStatus, pass null instead.
     */
    fun getAppConfig(): Flow<ChatServerDataResponse<AppConfigResponse>> {
        return callData(
            path = "/app/config/get",
            body = emptyMap<String, Any>(),
            clazz = AppConfigResponse::class.java,
            method = "GET"
        )
    }

    fun getAppVersion(): Flow<ChatServerDataResponse<AppVersionSettingResponse>> {
        return callData(
            path = "/app-config/version",
            body = emptyMap<String, Any>(),
            clazz = AppVersionSettingResponse::class.java,
            method = "GET"
        )
    }

    /**
     * Uses the default POST method with an empty map body, and never keeps errDlt on failure.
     */
    fun getAreaCodes(): Flow<ChatServerDataResponse<ChatServerAreaCodeListResponse>> {
        return callDataPublic(
            path = "/account/area_code/list",
            body = emptyMap<String, Any>(),
            clazz = ChatServerAreaCodeListResponse::class.java
        )
    }

    fun resolveInviteCode(code: String): Flow<ChatServerDataResponse<InviteResolveResponse>> {
        // " ab12cd " becomes "AB12CD". Locale.ROOT keeps the case mapping independent of the
        // device locale, so a Turkish locale cannot turn a lowercase i into a dotted capital. The
        // result is placed in the path as is, with no URL encoding and no check for an empty code.
        val normalized = code.trim().uppercase(Locale.ROOT)
        return callDataPublic(
            path = "/api/client/invite/$normalized",
            body = null,
            clazz = InviteResolveResponse::class.java,
            method = "GET"
        )
    }

    /**
     * No user ID is sent in the request; the body is null and the method is GET.
     */
    fun getBusinessAccountStatus(): Flow<ChatServerDataResponse<BusinessAccountStatusResponse>> {
        return callData(
            path = "/user/business_account/status",
            body = null,
            clazz = BusinessAccountStatusResponse::class.java,
            method = "GET"
        )
    }

    /**
     * Partial profile update. Every field defaults to null, so callers pass only what they change,
     * and the user ID is filled in from OpenIMClientManager. Whether null fields appear in the
     * sent JSON depends on how the bridge serializes the body.
     */
    fun updateUserInfo(
        nickname: String? = null,
        faceURL: String? = null,
        signature: String? = null,
        gender: Int? = null,
        phoneNumber: String? = null,
        birth: Long? = null,
        email: String? = null,
        ex: String? = null,
        globalRecvMsgOpt: Int? = null,
        appNotOpenedNotification: Int? = null,
        allowBeep: Int? = null,
        allowVibration: Int? = null,
        needFriendVerification: Int? = null,
        needGroupInviteVerification: Int? = null,
        allowVoiceCallInvitation: Int? = null,
        showBusinessBadge: Boolean? = null
    ): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/user/update",
            body = ChatServerUpdateUserInfoRequest(
                userID = openIMClientManager.getCurrentUserID(),
                nickname = nickname,
                faceURL = faceURL,
                signature = signature,
                gender = gender,
                phoneNumber = phoneNumber,
                birth = birth,
                email = email,
                ex = ex,
                globalRecvMsgOpt = globalRecvMsgOpt,
                appNotOpenedNotification = appNotOpenedNotification,
                allowBeep = allowBeep,
                allowVibration = allowVibration,
                needFriendVerification = needFriendVerification,
                needGroupInviteVerification = needGroupInviteVerification,
                allowVoiceCallInvitation = allowVoiceCallInvitation,
                showBusinessBadge = showBusinessBadge
            )
        )
    }

    /**
     * The reply has no typed model and comes back as a raw JsonObject, so callers read its fields
     * by name.
     */
    fun getBusinessBadgePreference(): Flow<ChatServerDataResponse<JsonObject>> {
        return callData(
            path = "/user/business_badge/preference",
            body = null,
            clazz = JsonObject::class.java,
            method = "GET"
        )
    }

    /**
     * The whole ID list goes into one request. An empty list is sent as is and not
     * short-circuited.
     */
    fun queryBusinessBadges(userIDs: List<String>): Flow<ChatServerDataResponse<JsonObject>> {
        return callData(
            path = "/user/business_badge/query",
            body = BusinessBadgeQueryRequest(userIDs = userIDs),
            clazz = JsonObject::class.java
        )
    }

    /**
     * GET with a null body. The capability set arrives as untyped JSON, so callers must cope with
     * missing keys themselves.
     */
    fun getGroupFeatureCapabilities(): Flow<ChatServerDataResponse<JsonObject>> {
        return callData(
            path = "/api/chat/group/feature_capabilities",
            body = null,
            clazz = JsonObject::class.java,
            method = "GET"
        )
    }

    fun getGroupSlowModeOptions(): Flow<ChatServerDataResponse<JsonObject>> {
        return callData(
            path = "/api/chat/group/slow_mode_options",
            body = null,
            clazz = JsonObject::class.java,
            method = "GET"
        )
    }

    /**
     * The parameter groupId is sent under the field groupID of ResetGroupInviteRequest.
     */
    fun resetGroupInvite(
        groupId: String
    ): Flow<ChatServerDataResponse<ResetGroupInviteResponse>> {
        return callData(
            path = "/api/client/groups/invite/reset",
            body = ResetGroupInviteRequest(groupID = groupId),
            clazz = ResetGroupInviteResponse::class.java
        )
    }

    /**
     * requestMessage defaults to an empty string rather than null, so a message field is always
     * filled in.
     */
    fun joinGroupByInvite(
        inviteToken: String,
        requestMessage: String = ""
    ): Flow<ChatServerDataResponse<JoinGroupByInviteResponse>> {
        return callData(
            path = "/api/client/groups/join-by-invite",
            body = JoinGroupByInviteRequest(
                inviteToken = inviteToken,
                requestMessage = requestMessage
            ),
            clazz = JoinGroupByInviteResponse::class.java
        )
    }

    fun getBatchMessageConfig(): Flow<ChatServerDataResponse<BatchMessageConfigResponse>> {
        return callData(
            path = "/batch_message_assistant/config",
            body = emptyMap<String, Any>(),
            clazz = BatchMessageConfigResponse::class.java
        )
    }

    /**
     * content is an arbitrary JsonObject, and contentType is a plain Int. Neither is validated
     * against the other here. targets is sent in a single request however long it is.
     */
    fun sendBatchMessage(
        targets: List<BatchMessageTarget>,
        contentType: Int,
        content: JsonObject,
        ex: String? = null
    ): Flow<ChatServerDataResponse<BatchMessageSendResponse>> {
        return callData(
            path = "/batch_message_assistant/send",
            body = BatchMessageSendRequest(
                targets = targets,
                contentType = contentType,
                content = content,
                ex = ex
            ),
            clazz = BatchMessageSendResponse::class.java
        )
    }

    /**
     * pageNumber has no default and is passed through unchecked, while showNumber defaults to 50.
     * Both are wrapped in a Pagination inside the request. For example, pageNumber 2 with the
     * default gives pagination pageNumber 2, showNumber 50.
     */
    fun getBatchMessageHistoryList(
        pageNumber: Int,
        showNumber: Int = 50
    ): Flow<ChatServerDataResponse<BatchMessageHistoryListResponse>> {
        return callData(
            path = "/batch_message_assistant/history/list",
            body = BatchMessageHistoryListRequest(
                pagination = Pagination(
                    pageNumber = pageNumber,
                    showNumber = showNumber
                )
            ),
            clazz = BatchMessageHistoryListResponse::class.java
        )
    }

    /**
     * Deletes all given IDs in one call and reports only overall success or failure, not which IDs
     * were removed.
     */
    fun deleteBatchMessageHistories(historyIDs: List<String>): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/batch_message_assistant/history/delete",
            body = BatchMessageDeleteHistoryRequest(historyIDs = historyIDs)
        )
    }

    /**
     * usedFor is passed through untouched. verifyCode takes a parameter of the same name and type.
     */
    fun sendCode(areaCode: String, phone: String, usedFor: Int): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/account/code/send",
            body = ChatServerSendCodeRequest(
                areaCode = areaCode,
                phoneNumber = phone,
                usedFor = usedFor
            )
        )
    }

    /**
     * Unlike sendCode, which only reports success, this decodes the reply into AuthStepResponse.
     */
    fun verifyCode(
        areaCode: String,
        phone: String,
        verifyCode: String,
        usedFor: Int
    ): Flow<ChatServerDataResponse<AuthStepResponse>> {
        return callData(
            path = "/account/code/verify",
            body = ChatServerVerifyCodeRequest(
                areaCode = areaCode,
                phoneNumber = phone,
                verifyCode = verifyCode,
                usedFor = usedFor
            ),
            clazz = AuthStepResponse::class.java
        )
    }

    /**
     * The verify code and the new password travel in the same request. The reply is decoded into
     * AuthStepResponse, as in verifyCode.
     */
    fun resetPassword(
        areaCode: String,
        phone: String,
        verifyCode: String,
        newPassword: String
    ): Flow<ChatServerDataResponse<AuthStepResponse>> {
        return callData(
            path = "/account/password/reset",
            body = ChatServerResetPasswordRequest(
                areaCode = areaCode,
                phoneNumber = phone,
                verifyCode = verifyCode,
                password = newPassword
            ),
            clazz = AuthStepResponse::class.java
        )
    }

    /**
     * All three device fields come from one optional ClientMetadata. Passing null sends null for
     * deviceInfo, appVersion and osVersion together. imageUrls may also be null here, whereas
     * submitReport defaults it to an empty list.
     */
    fun submitFeedback(
        content: String,
        contact: String? = null,
        imageUrls: List<String>? = null,
        metadata: ClientMetadata? = null
    ): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/feedback/submit",
            body = FeedbackSubmitRequest(
                content = content,
                contact = contact,
                imageUrls = imageUrls,
                deviceInfo = metadata?.deviceInfo,
                appVersion = metadata?.appVersion,
                osVersion = metadata?.osVersion
            )
        )
    }

    /**
     * POST with an empty map body; no user ID is sent, unlike changePassword.
     */
    fun getPasswordStatus(): Flow<ChatServerDataResponse<ChatServerPasswordStatusResponse>> {
        return callData(
            path = "/account/password/status",
            body = emptyMap<String, Any>(),
            clazz = ChatServerPasswordStatusResponse::class.java
        )
    }

    fun getDeleteAccountStatus(): Flow<ChatServerDataResponse<AccountDeleteStatusResponse>> {
        return callData(
            path = "/account/delete/status",
            body = emptyMap<String, Any>(),
            clazz = AccountDeleteStatusResponse::class.java
        )
    }

    fun deleteAccount(
        password: String = "",
        verifyCode: String = "",
        reason: String = ""
    ): Flow<ChatServerDataResponse<AccountDeleteResponse>> {
        // Defaults are empty strings, not null, so omitted credentials are sent as "".
        return callData(
            path = "/account/delete",
            body = AccountDeleteRequest(
                password = password,
                verifyCode = verifyCode,
                reason = reason
            ),
            clazz = AccountDeleteResponse::class.java
        )
    }

    /**
     * Sends an empty map body and reports only errCode and errMsg.
     */
    fun cancelDeleteAccount(): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/account/delete/cancel",
            body = emptyMap<String, Any>()
        )
    }

    /**
     * Only the new password is sent, with no current password and no user ID, unlike
     * changePassword.
     */
    fun setInitialPassword(
        newPassword: String
    ): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/account/password/initial",
            body = ChatServerInitialPasswordRequest(newPassword = newPassword)
        )
    }

    /**
     * currentPassword may be null and is passed through. confirmPassword is sent as given; this
     * method does not compare it with newPassword.
     */
    fun changePassword(
        currentPassword: String?,
        newPassword: String,
        confirmPassword: String
    ): Flow<ChatServerBaseResponse> {
        val currentUserID = openIMClientManager.getCurrentUserID()
        return callBase(
            path = "/account/password/change",
            body = ChatServerChangePasswordRequest(
                userID = currentUserID.ifBlank { null },
                currentPassword = currentPassword,
                newPassword = newPassword,
                confirmPassword = confirmPassword
            )
        )
    }

    /**
     * Only the server call happens here; no local session state is cleared by this method.
     */
    fun logout(): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/account/logout",
            body = emptyMap<String, Any>()
        )
    }

    /**
     * reportType, reason and description have no defaults. The four target fields are all optional
     * and none is required by this method, so a report can be sent with every target null.
     */
    fun submitReport(
        reportType: Int,
        reportedUserID: String? = null,
        groupID: String? = null,
        conversationID: String? = null,
        clientMsgID: String? = null,
        reason: Int,
        description: String,
        imageUrls: List<String> = emptyList()
    ): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/chat/report/submit",
            body = ReportSubmitRequest(
                reportType = reportType,
                reportedUserID = reportedUserID,
                groupID = groupID,
                conversationID = conversationID,
                clientMsgID = clientMsgID,
                reason = reason,
                description = description,
                imageUrls = imageUrls
            )
        )
    }

    /**
     * A fresh operationID is generated when this method is called, not at collection. Collecting
     * the same returned flow twice reuses one ID, while calling the method twice gives two
     * different IDs.
     */
    fun checkDisabledStatus(
        userIDs: List<String>
    ): Flow<ChatServerDataResponse<CheckDisabledStatusResponse>> {
        return callData(
            path = "/user/check_disabled_status",
            body = CheckDisabledStatusRequest(
                operationID = UUID.randomUUID().toString(),
                userIDs = userIDs
            ),
            clazz = CheckDisabledStatusResponse::class.java
        )
    }

    /**
     * Wraps the single ID in a one-element list. The result is the same list-based
     * FindUserFullResponse that the batch call returns.
     */
    suspend fun findUserFullSuspend(
        userID: String
    ): ChatServerDataResponse<FindUserFullResponse> {
        return findUsersFullSuspend(listOf(userID))
    }

    /**
     * Suspend version without a Flow. There is no switch to Dispatchers.IO here, unlike in the
     * Flow helpers, so the bridge call runs on whatever dispatcher the caller uses. Only
     * ChatPortalException is turned into an error response; other exceptions propagate to the
     * caller.
     */
    suspend fun findUsersFullSuspend(
        userIDs: List<String>
    ): ChatServerDataResponse<FindUserFullResponse> {
        return try {
            ChatServerDataResponse(
                errCode = 0,
                errMsg = "",
                data = chatPortalBridge.call(
                    method = "POST",
                    path = "/user/find/full",
                    body = FindUserFullRequest(userIDs = userIDs),
                    responseClass = FindUserFullResponse::class.java
                )
            )
        } catch (error: ChatPortalException) {
            ChatServerDataResponse(
                errCode = error.errCode,
                errMsg = error.errMsg
            )
        }
    }

    /**
     * The body is a plain map with the key "TagName" rather than a request model. Its spelling is
     * sent exactly as written.
     */
    fun createTag(tagName: String): Flow<ChatServerDataResponse<ResponseTagMember>> {
        return callData(
            path = "/tag/CreateTag",
            body = mapOf("TagName" to tagName),
            clazz = ResponseTagMember::class.java
        )
    }

    fun getTagsWithLimit(): Flow<ChatServerDataResponse<ResponseTagInfo>> {
        return callData(
            path = "/tag/GetTagsWithLimit",
            body = emptyMap<String, Any>(),
            clazz = ResponseTagInfo::class.java
        )
    }

    /**
     * Tag IDs arrive as Int and are widened to Long for the request, so [3, 7] becomes [3L, 7L].
     * Widening never changes a value. One friend is added to any number of tags in a single call.
     */
    fun addFriendToTag(friendID: String, tagIDs: List<Int>): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/tag/AddFriendToTag",
            body = ChatServerAddFriendToTagRequest(
                friendId = friendID,
                tagIds = tagIDs.map(Int::toLong)
            )
        )
    }

    /**
     * The reverse of addFriendToTag: one tag receives many members in one call. tagID is widened
     * to Long.
     */
    fun addTagMembers(tagID: Int, memberIDs: List<String>): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/tag/AddTagMembers",
            body = ChatServerAddTagMembersRequest(
                tagId = tagID.toLong(),
                memberIds = memberIDs
            )
        )
    }

    /**
     * Mirrors addFriendToTag, with the same Int-to-Long widening of every tag ID.
     */
    fun removeFriendFromTag(friendID: String, tagIDs: List<Int>): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/tag/RemoveFriendFromTag",
            body = ChatServerRemoveFriendFromTagRequest(
                friendId = friendID,
                tagIds = tagIDs.map(Int::toLong)
            )
        )
    }

    /**
     * Needs callDataTyped because the reply is a List. The anonymous TypeToken subclass captures
     * List<ChatServerTagMemberDetail> together with its element type. Unlike the other tag calls,
     * TagID stays an Int inside the map body.
     */
    fun getTagMembers(tagID: Int): Flow<ChatServerDataResponse<List<ChatServerTagMemberDetail>>> {
        return callDataTyped(
            path = "/tag/GetTagMembers",
            body = mapOf("TagID" to tagID),
            type = object : TypeToken<List<ChatServerTagMemberDetail>>() {}.type
        )
    }

    /**
     * Takes a single member, unlike addTagMembers, which takes a list. tagID is widened to Long.
     */
    fun removeTagMember(tagID: Int, memberID: String): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/tag/RemoveTagMember",
            body = ChatServerRemoveTagMemberRequest(
                tagId = tagID.toLong(),
                memberId = memberID
            )
        )
    }

    /**
     * Uses RequestUpdateTag from the core entity package rather than an openim model; tagID is
     * widened to Long.
     */
    fun updateTag(tagID: Int, tagName: String): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/tag/UpdateTag",
            body = RequestUpdateTag(
                tagId = tagID.toLong(),
                tagName = tagName
            )
        )
    }

    /**
     * Each Int ID is widened to Long and placed under RequestDeleteTags.tag_ids. All tags are
     * deleted in one request.
     */
    fun deleteTags(tagIDs: List<Int>): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/tag/DeleteTags",
            body = RequestDeleteTags(tag_ids = tagIDs.map(Int::toLong))
        )
    }

    /**
     * page defaults to 1 and pageSize to 20. Neither is range-checked, so 0 or negative values
     * reach the server unchanged.
     */
    fun searchUserChat(
        keyword: String,
        page: Int = 1,
        pageSize: Int = 20
    ): Flow<ChatServerDataResponse<SearchUserChatResponse>> {
        return callData(
            path = "/api/chat/search/user",
            body = SearchUserChatRequest(
                keyword = keyword,
                page = page,
                pageSize = pageSize
            ),
            clazz = SearchUserChatResponse::class.java
        )
    }

    /**
     * The paging parameters apply to the common-groups part of the request, with defaults of page
     * 1 and 20 per page.
     */
    fun friendDetail(
        friendUserID: String,
        commonGroupsPage: Int = 1,
        commonGroupsPageSize: Int = 20
    ): Flow<ChatServerDataResponse<ChatServerFriendDetailResponse>> {
        return callData(
            path = "/friend/detail",
            body = FriendDetailRequest(
                friendUserID = friendUserID,
                commonGroupsPage = commonGroupsPage,
                commonGroupsPageSize = commonGroupsPageSize
            ),
            clazz = ChatServerFriendDetailResponse::class.java
        )
    }

    /**
     * Forwards the caller-built request unchanged and decodes the reply into
     * FriendSourceResolveResponse.
     */
    fun resolveFriendSource(
        request: FriendSourceResolveRequest
    ): Flow<ChatServerDataResponse<FriendSourceResolveResponse>> {
        return callData(
            path = "/friend/source/resolve",
            body = request,
            clazz = FriendSourceResolveResponse::class.java
        )
    }

    /**
     * type is a free-form string passed through as is. targetID is optional and is sent as null
     * when omitted.
     */
    fun qrGenerate(
        type: String,
        targetID: String? = null
    ): Flow<ChatServerDataResponse<QrGenerateResponse>> {
        return callData(
            path = "/qr/generate",
            body = QrGenerateRequest(
                type = type,
                targetID = targetID
            ),
            clazz = QrGenerateResponse::class.java
        )
    }

    fun qrResolve(
        token: String
    ): Flow<ChatServerDataResponse<QrResolveResponse>> {
        return callData(
            path = "/qr/resolve",
            body = QrResolveRequest(token = token),
            clazz = QrResolveResponse::class.java
        )
    }

    /**
     * Every quick-reply call sets keepErrDlt, so its failures keep the exception's errDlt. On
     * success, each quick-reply call returns QuickReplyListData, the same type as this list call.
     */
    fun quickReplyList(): Flow<ChatServerDataResponse<QuickReplyListData>> {
        return callData(
            path = "/quick_reply/list",
            body = emptyMap<String, Any>(),
            clazz = QuickReplyListData::class.java,
            keepErrDlt = true
        )
    }

    /**
     * A successful save returns the same QuickReplyListData type as quickReplyList, rather than
     * just a success flag.
     */
    fun quickReplyCategorySave(
        request: SaveQuickReplyCategoryRequest
    ): Flow<ChatServerDataResponse<QuickReplyListData>> {
        return callData(
            path = "/quick_reply/category/save",
            body = request,
            clazz = QuickReplyListData::class.java,
            keepErrDlt = true
        )
    }

    fun quickReplyCategoryDelete(
        request: QuickReplyIdRequest
    ): Flow<ChatServerDataResponse<QuickReplyListData>> {
        return callData(
            path = "/quick_reply/category/delete",
            body = request,
            clazz = QuickReplyListData::class.java,
            keepErrDlt = true
        )
    }

    /**
     * Uses the same QuickReplyReorderRequest type as quickReplyReorder; only the path differs.
     */
    fun quickReplyCategoryReorder(
        request: QuickReplyReorderRequest
    ): Flow<ChatServerDataResponse<QuickReplyListData>> {
        return callData(
            path = "/quick_reply/category/reorder",
            body = request,
            clazz = QuickReplyListData::class.java,
            keepErrDlt = true
        )
    }

    fun quickReplySave(
        request: SaveQuickReplyRequest
    ): Flow<ChatServerDataResponse<QuickReplyListData>> {
        return callData(
            path = "/quick_reply/save",
            body = request,
            clazz = QuickReplyListData::class.java,
            keepErrDlt = true
        )
    }

    /**
     * Shares QuickReplyIdRequest with quickReplyCategoryDelete; only the path decides whether an
     * item or a category is deleted.
     */
    fun quickReplyDelete(
        request: QuickReplyIdRequest
    ): Flow<ChatServerDataResponse<QuickReplyListData>> {
        return callData(
            path = "/quick_reply/delete",
            body = request,
            clazz = QuickReplyListData::class.java,
            keepErrDlt = true
        )
    }

    fun quickReplyReorder(
        request: QuickReplyReorderRequest
    ): Flow<ChatServerDataResponse<QuickReplyListData>> {
        return callData(
            path = "/quick_reply/reorder",
            body = request,
            clazz = QuickReplyListData::class.java,
            keepErrDlt = true
        )
    }

    /**
     * Uploads nothing itself: it sends only an existing fileUrl together with fileSize and
     * contentType.
     */
    fun customEmojiAdd(
        fileUrl: String,
        fileSize: Long,
        contentType: String
    ): Flow<ChatServerDataResponse<AddCustomEmojiResponse>> {
        return callData(
            path = "/custom-emoji/Add",
            body = AddCustomEmojiRequest(
                fileUrl = fileUrl,
                fileSize = fileSize,
                contentType = contentType
            ),
            clazz = AddCustomEmojiResponse::class.java
        )
    }

    /**
     * Emoji IDs are strings, unlike the Int tag IDs, and are sent without conversion.
     */
    fun customEmojiDelete(ids: List<String>): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/custom-emoji/Delete",
            body = DeleteCustomEmojiRequest(ids = ids)
        )
    }

    fun customEmojiList(): Flow<ChatServerDataResponse<GetCustomEmojiListResponse>> {
        return callData(
            path = "/custom-emoji/List",
            body = emptyMap<String, Any>(),
            clazz = GetCustomEmojiListResponse::class.java
        )
    }

    /**
     * The ids are sent in the order given; the list is not deduplicated or checked here.
     */
    fun customEmojiReorder(ids: List<String>): Flow<ChatServerBaseResponse> {
        return callBase(
            path = "/custom-emoji/Reorder",
            body = ReorderCustomEmojiRequest(ids = ids)
        )
    }

    /**
     * GET with an empty map body rather than null.
     */
    fun remoteDiagnosticPending(): Flow<ChatServerDataResponse<RemoteDiagnosticPendingResponse>> {
        return callData(
            path = "/api/client/remote-diagnostic/pending",
            body = emptyMap<String, Any>(),
            clazz = RemoteDiagnosticPendingResponse::class.java,
            method = "GET"
        )
    }

    /**
     * Forwards the caller's ack request unchanged.
     */
    fun remoteDiagnosticAck(
        request: RemoteDiagnosticAckRequest
    ): Flow<ChatServerDataResponse<RemoteDiagnosticAckResponse>> {
        return callData(
            path = "/api/client/remote-diagnostic/ack",
            body = request,
            clazz = RemoteDiagnosticAckResponse::class.java
        )
    }

    /**
     * The report is an arbitrary JsonObject sent unchanged with no typed model, so its shape is
     * entirely up to the caller.
     */
    fun remoteDiagnosticReport(
        body: JsonObject
    ): Flow<ChatServerDataResponse<RemoteDiagnosticReportResponse>> {
        return callData(
            path = "/api/client/remote-diagnostic/report",
            body = body,
            clazz = RemoteDiagnosticReportResponse::class.java
        )
    }
}
