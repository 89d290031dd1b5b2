/*
 * Handles the JPush SDK's callbacks. Registration and alias results are logged and passed on to
 * the application object. Arriving notifications refresh the badge and, in the foreground, are
 * removed again. For an opened notification, a chat conversation in the extras becomes a
 * MainActivity deep link. If that yields no link, the extras are parsed into an FcmMessage. Call
 * and group-call messages become a CallInfo for VChatSDK.notifyIncomingCall, and anything else
 * opens MainActivity at its home screen.
 */
package com.meldatra.app.push

import android.content.Context
import android.content.Intent
import android.net.Uri

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.google.gson.Gson
import com.meldatra.app.MainActivity
import com.meldatra.app.VChatApplication
import com.meldatra.core.entity.kotlin.FcmMessage
import com.meldatra.core.entity.kotlin.FcmMessageWrapper
import com.meldatra.core.entity.kotlin.LocalNotificationSettingUtils
import com.meldatra.core.event.CallInfo
import com.meldatra.core.event.CallType
import com.meldatra.core.utils.AppForegroundTracker
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.VChatSDK
import com.meldatra.ui.utils.ChatDeepLinkBuilder

import org.json.JSONException
import org.json.JSONObject
import org.koin.java.KoinJavaComponent

import timber.log.Timber

/**
 * JG Push SDK broadcast receiver.
 */
class JPushReceiver : JPushMessageReceiver() {

    /**
     * Resolved from Koin only on the first .value access, so the lookup runs inside the call
     * handlers that read it, not when the receiver is created.
     */
    private val notificationSettings: Lazy<LocalNotificationSettingUtils> =
        KoinJavaComponent.inject(LocalNotificationSettingUtils::class.java)
    /**
     * Lazily resolved like notificationSettings; read only in onNotifyMessageArrived.
     */
    private val appForegroundTracker: Lazy<AppForegroundTracker> =
        KoinJavaComponent.inject(AppForegroundTracker::class.java)

    /**
     * The id is masked before logging, but the application object receives it unmasked. If the
     * application context is not a VChatApplication, the id goes nowhere else.
     */
    override fun onRegister(context: Context?, registrationId: String?) {
        super.onRegister(context, registrationId)
        Timber.tag(TAG).d(
            "[JPushReceiver] onRegister: %s",
            JPushRegistrationReporter.mask(registrationId),
        )
        ((context?.applicationContext as? VChatApplication))?.onJPushRegistered(registrationId)
    }

    override fun onConnected(context: Context?, connected: Boolean) {
        super.onConnected(context, connected)
        Timber.tag(TAG).d("[JPushReceiver] onConnected: %s", connected)
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        Timber.tag(TAG).d("[JPushReceiver] onMessage custom message: %s", customMessage)
    }

    override fun onNotifyMessageArrived(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageArrived(context, notificationMessage)
        Timber.tag(TAG).d("[JPushReceiver] onNotifyMessageArrived: %s", notificationMessage)
        // With a null context or message, nothing past the log runs, so neither the badge refresh
        // nor the foreground clearing happens.
        if (context != null && notificationMessage != null) {
            // 收到通知时同步刷新角标。
            (context.applicationContext as? VChatApplication)?.refreshMessageBadge()

            // Foreground state here comes from the Koin tracker, while the open path asks
            // Utils.isAppOnForeground instead.
            val isAppForeground = appForegroundTracker.value.isInForeground
            dumpPayload("onNotifyMessageArrived", isAppForeground, notificationMessage)
            // 前台推送不保留系统通知：按 notificationId 立即清除。
            if (isAppForeground) {
                // The SDK has already posted the notification by this callback, so it is removed
                // by the id the message carries rather than kept from showing.
                JPushInterface.clearNotificationById(context, notificationMessage.notificationId)
                Timber.tag(TAG).i(
                    "[JPushReceiver] App in foreground, cancelled notification id=%d (msgId=%s)",
                    notificationMessage.notificationId,
                    notificationMessage.msgId,
                )
            }
        }
    }

    override fun onNotifyMessageDismiss(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageDismiss(context, notificationMessage)
        Timber.tag(TAG).d("[JPushReceiver] onNotifyMessageDismiss: %s", notificationMessage)
    }

    override fun onNotifyMessageOpened(context: Context?, notificationMessage: NotificationMessage?) {
        super.onNotifyMessageOpened(context, notificationMessage)
        Timber.tag(TAG).d("[JPushReceiver] onNotifyMessageOpened: %s", notificationMessage)

        // Without a context no activity can be started, and without a message there are no extras
        // to route, so the open is only logged.
        if (context == null || notificationMessage == null) return

        val isAppForeground = Utils.isAppOnForeground(context)
        dumpPayload("onNotifyMessageOpened", isAppForeground, notificationMessage)

        // OpenIM payload first, FCM tryParse as fallback.
        val openImPayload = OpenImPushExPayload.parse(notificationMessage.notificationExtras)
        val conversationID = openImPayload?.conversationID

        // Both conditions must hold. A chat payload whose conversationID is null skips this block
        // and goes to the FCM parsing below, as does a null deep link.
        if (openImPayload?.isChatMessage == true && conversationID != null) {
            val deepLinkUri = resolveChatDeepLink(
                conversationID,
                openImPayload.sessionType,
                openImPayload.groupID,
            )
            if (deepLinkUri != null) {
                launchMainActivity(context, deepLinkUri)
                return
            }
        }

        // A null result (empty or malformed extras, or an unmatched type) takes the else branch,
        // so every opened notification that gets this far launches at least the home screen unless
        // it is a call.
        val fcmMessage = tryParseFcmMessage(notificationMessage.notificationExtras)
        when (fcmMessage) {
            is FcmMessage.CallMessage -> handleCallMessage(context, fcmMessage)
            is FcmMessage.GroupCallMessage -> handleGroupCallMessage(context, fcmMessage)
            else -> launchMainActivityHome(context)
        }
    }

    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage)
        // Zero means success and anything else is logged as a warning. In both cases the sequence
        // and code go to the application so it can match the result to its request.
        if (jPushMessage.errorCode == 0) {
            Timber.tag(TAG).d(
                "[JPushReceiver] Alias OK: alias=%s, sequence=%d",
                jPushMessage.alias.orEmpty(),
                jPushMessage.sequence,
            )
        } else {
            Timber.tag(TAG).w(
                "[JPushReceiver] Alias FAIL: errorCode=%d, sequence=%d, alias=%s",
                jPushMessage.errorCode,
                jPushMessage.sequence,
                jPushMessage.alias.orEmpty(),
            )
        }
        (context.applicationContext as? VChatApplication)?.onJPushAliasResult(
            sequence = jPushMessage.sequence,
            errorCode = jPushMessage.errorCode,
        )
    }

    private fun tryParseFcmMessage(extras: String?): FcmMessage? {
        // Null or empty extras give null, which sends onNotifyMessageOpened to the home fallback.
        if (extras.isNullOrEmpty()) return null
        return try {
            val json = JSONObject(extras)
            // optString returns an empty string for a missing key, never null, so a missing Body
            // reaches parseFcmMessage as "" and fails there in JSONObject parsing, giving null.
            val body = json.optString("Body")
            val type = json.optString("Type")
            Timber.tag(TAG).d("[JPushReceiver] Type=%s", type)
            parseFcmMessage(body, type)
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "[JPushReceiver] Failed to parse notificationExtras for opened intent")
            null
        }
    }

    private fun handleCallMessage(context: Context, message: FcmMessage.CallMessage) {
        // With all-message do-not-disturb on, no CallInfo is built and the SDK is never told of
        // the call, so opening the notification does nothing visible.
        if (notificationSettings.value.isMessageAllNotDisturb()) {
            Timber.tag(TAG).i("Q4 fix: messageAllNotDisturb=ON, skip incoming call push (callerId=${message.callerId})")
            return
        }
        Timber.tag(TAG).d("Handling call message: callerId=${message.callerId}, sessionId=${message.chatSessionId}")

        // The channel name serves as the call id, and one-to-one calls are always marked VOICE.
        val callInfo = CallInfo(
            callId = message.channelName,
            callType = CallType.VOICE,
            callerId = message.callerId,
            callerName = message.nickName,
            callerAvatar = message.headImage,
            sessionId = message.chatSessionId,
            token = message.agoraToken,
            expireTime = message.expireTime,
        )

        VChatSDK.notifyIncomingCall(callInfo)
    }

    private fun handleGroupCallMessage(context: Context, message: FcmMessage.GroupCallMessage) {
        // Same do-not-disturb rule as one-to-one calls.
        if (notificationSettings.value.isMessageAllNotDisturb()) {
            Timber.tag(TAG).i("Q4 fix: messageAllNotDisturb=ON, skip incoming group call push (groupId=${message.groupId})")
            return
        }
        Timber.tag(TAG).d("Handling group call message: callerId=${message.callerId}, groupId=${message.groupId}")

        // Group calls have no chat session, so sessionId is fixed at 0. The caller name and avatar
        // slots carry the group's name and image.
        val callInfo = CallInfo(
            callId = message.channelName,
            callType = CallType.GROUP_VOICE,
            callerId = message.callerId,
            callerName = message.groupName,
            callerAvatar = message.groupImage,
            groupId = message.groupId,
            groupName = message.groupName,
            sessionId = 0L,
            token = message.agoraToken,
            expireTime = message.expireTime,
        )

        VChatSDK.notifyIncomingCall(callInfo)
    }

    private fun launchMainActivity(context: Context, data: Uri? = null) {
        try {
            val intent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a non-Activity context such as this
                // receiver. CLEAR_TOP removes any activities above an existing MainActivity in its
                // task.
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (data != null) this.data = data
            }
            // Any launch failure is caught and logged with only the link's scheme and host, so the
            // receiver callback never throws.
            context.startActivity(intent)
            Timber.tag(TAG).d("[JPushReceiver] Launched MainActivity (data=%s)", data)
        } catch (e: Exception) {
            Timber.tag(TAG).e(
                e,
                "[JPushReceiver] Failed to launch MainActivity (scheme=%s, host=%s)",
                data?.scheme,
                data?.host,
            )
        }
    }

    private fun launchMainActivityHome(context: Context) {
        try {
            // Same flags as launchMainActivity but with no data Uri, so MainActivity opens on its
            // default screen.
            val intent = Intent(context, MainActivity::class.java).apply {
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
            Timber.tag(TAG).d("[JPushReceiver] Launched MainActivity (home fallback)")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "[JPushReceiver] Failed to launch MainActivity (home fallback)")
        }
    }

private fun resolveChatDeepLink(
        conversationId: String,
        sessionType: Int?,
        groupId: String?,
    ): Uri? {
        // The current user id from CacheUtils is passed as selfUserId. Any exception from the
        // lookup or the builder yields null, so the caller moves on to FCM parsing.
        return try {
            val myUserId = CacheUtils.getUIDString()
            ChatDeepLinkBuilder.fromConversationId(
                conversationID = conversationId,
                sessionType = sessionType,
                groupID = groupId,
                selfUserId = myUserId,
            )
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "[JPushReceiver] Failed to resolve chat deeplink; fall back to home")
            null
        }
    }

private fun parseFcmMessage(body: String?, type: String?): FcmMessage? {
        return try {
            // Kotlin callers above pass non-null strings, so this guard only matters for other
            // callers.
            if (body == null || type == null) {
                Timber.tag(TAG).w("FCM message missing body or type")
                return null
            }
            val jsonObject = JSONObject(body)
            // The outer "Type" is injected into the body under lowercase "type" for Gson. For
            // example, extras {"Body":"{\"callerId\":7}","Type":"X"} become
            // {"callerId":7,"type":"X"} before decoding.
            jsonObject.put("type", type)
            val jsonString = jsonObject.toString()
            Timber.tag(TAG).d("Complete FCM JSON: $jsonString")
            // Gson may return null, and toFcmMessage may yield null for unrecognised content. Both
            // reach the caller as null, and a parse exception does too.
            val wrapper = Gson().fromJson(jsonString, FcmMessageWrapper::class.java)
            wrapper?.toFcmMessage()
        } catch (e: Exception) {
            Timber.tag(TAG).w(e, "Failed to parse FCM message")
            null
        }
    }

    companion object {
        private const val TAG = "jiguang JPushReceiver"
        private const val DUMP_TAG = "PushPayloadDump"
    }

    /**
     * Writes four debug lines under DUMP_TAG: entry and foreground flag, ids, title and content,
     * then the extras pretty-printed.
     */
    private fun dumpPayload(
        entry: String,
        isAppForeground: Boolean,
        notificationMessage: NotificationMessage,
    ) {
        Timber.tag(DUMP_TAG).d(
            "===== %s (foreground=%s) =====",
            entry,
            isAppForeground,
        )
        Timber.tag(DUMP_TAG).d(
            "msgId=%s, notificationId=%d",
            notificationMessage.msgId,
            notificationMessage.notificationId,
        )
        Timber.tag(DUMP_TAG).d(
            "title=%s, content=%s",
            notificationMessage.notificationTitle,
            notificationMessage.notificationContent,
        )
        Timber.tag(DUMP_TAG).d(
            "extras=%s",
            prettyPrintJson(notificationMessage.notificationExtras),
        )
    }

    private fun prettyPrintJson(raw: String?): String {
        // Null or empty extras are shown as the literal "<empty>" instead of attempting a parse.
        if (raw.isNullOrEmpty()) return "<empty>"
        return try {
            // Indents nested JSON by two spaces. Text that is not a JSON object is caught and
            // logged raw after a "<not-json>" prefix instead of throwing.
            JSONObject(raw).toString(2)
        } catch (e: JSONException) {
            "<not-json> $raw"
        }
    }
}
