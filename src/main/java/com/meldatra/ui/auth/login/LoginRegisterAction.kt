package com.meldatra.ui.auth.login

import com.meldatra.openim.api.model.LoginCertificate
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.firstOrNull

/**
 * Registers with either a stored register token or a verification code, never both.
 */
internal class LoginRegisterAction(
    private val token: String?,
    private val code: String,
    private val model: LoginViewModel,
    private val request: AuthFlowSession.AuthRequest,
) {
    suspend fun run() {
        // With no token and a blank code, the request fails with 20051 before any network call.
        if (token == null && code.isBlank()) {
            model._uiStateRegister.value = UiState.error(model.authError(20051))
            model.emitEvent(UiEvent.ToastEvent("", 20051, true))
            return
        }
        // When the operation cannot be claimed, return silently and leave the state unchanged.
        if (!model.resolveForOperation(request)) {
            return
        }
        val registerToken = if (token != null) {
            model.authSession.consumeToken(model.identity(request.entry))
        } else {
            null
        }
        // A token was expected but none was stored for this identity, so this fails without a
        // toast.
        if (token != null && registerToken == null) {
            model._uiStateRegister.value = UiState.error(model.authError(20051))
            return
        }
        // An invite code is sent only while the gate is active, and the nickname starts as the
        // account.
        val result = model.chatServerRepository.register(
            areaCode = request.entry.countryCode,
            account = request.entry.account,
            verifyCode = if (registerToken != null) null else code,
            nickName = request.entry.account,
            invitationCode = if (model.isInviteCodeGateActive()) model.lastResolvedInviteCode else null,
            registerToken = registerToken,
        )
            .firstOrNull()
        // A request superseded during the call must not touch the state or navigation.
        if (!model.authSession.isCurrent(request)) {
            return
        }
        model.authSession.clearPendingVerification()
        // A certificate is accepted only on success, when valid, and when nextStep is "chat" or
        // "profile_setup".
        val certificate = (result?.data as? LoginCertificate).takeIf {
            result?.isSuccess == true &&
                it != null &&
                model.validCertificate(it) &&
                it.nextStep in listOf("chat", "profile_setup")
        }
        if (certificate != null) {
            val needProfileSetup = certificate.nextStep == "profile_setup"
            model.saveAuthentication(certificate, needProfileSetup)
            model._uiStateRegister.value = UiState.empty()
            // Profile setup goes to PROFILE without rebinding the identity, and chat rebinds it.
            model.authSession.emitNavigation(
                entry = request.navigationEntry,
                destination = if (needProfileSetup) AuthDestination.PROFILE else AuthDestination.CHAT,
                rebindIdentity = !needProfileSetup,
            )
            return
        }
        // A successful result with an unusable certificate also ends up as 501.
        val error = model.authError(result?.takeUnless { it.isSuccess }?.errCode ?: 501)
        model._uiStateRegister.value = UiState.error(error)
        model.emitEvent(UiEvent.ToastEvent("", error.errCode, true))
    }
}
