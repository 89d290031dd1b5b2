/*
 * Sends Chat-Portal requests through the OpenIM SDK business API on the IO dispatcher, and wraps
 * each one in a telemetry observation that records SDK exceptions, envelope rejections and decode
 * failures. Non-public calls first copy the business token from preferences into the SDK. The last
 * token pushed is cached in syncedToken, so unchanged tokens skip the SDK. The SDK's raw reply is
 * unwrapped from its `{errCode, errMsg, data}` envelope before Gson decodes it: a nonzero errCode
 * becomes a ChatPortalException, and otherwise the data member comes back as JSON text. Sensitive
 * paths get logs without bodies, and for non-public calls their errors are rethrown with an empty
 * message.
 */
package com.meldatra.openim.bridge

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.meldatra.core.preferences.PreferencesManager
import io.openim.android.sdk.OpenIMClient
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Bridges Chat-Portal calls to [OpenIMClient.callBusinessApi] and
 * [OpenIMClient.callPublicBusinessApi], unwrapping the JSON envelope.
 */
class ChatPortalBridge(
    private val preferencesManager: PreferencesManager,
    private val gson: Gson,
    private val telemetry: ChatPortalTelemetry = ChatPortalTelemetry.disabled(),
) {

    /**
     * Last token handed to the SDK. Null means nothing has been pushed yet, so the first
     * setBusinessToken always reaches the SDK, even with an empty token.
     */
    @Volatile
    private var syncedToken: String? = null

    /**
     * Decodes the unwrapped data into responseClass. For sensitive paths, a decode error is
     * replaced by code 501 with an empty message, so nothing from the body travels in the
     * exception.
     */
    suspend fun <T> call(
        method: String,
        path: String,
        body: Any?,
        responseClass: Class<T>,
    ): T = withContext(Dispatchers.IO) {
        telemetry.observe(method, path, isPublic = false) { observation ->
            val raw = invokeSdk(method, path, body, observation)
            try {
                gson.fromJson(raw, responseClass)
            } catch (e: Exception) {
                observation.decodeFailure()
                // Never echo the raw body of sensitive responses in logs.
                if (isSensitivePath(path)) {
                    Timber.tag(TAG).w("Authentication response decode failed: path=%s", path)
                    throw ChatPortalException(501, "")
                }
                throw e
            }
        }
    }

    /**
     * Runs the request only for its effects and discards the unwrapped data. SDK errors and
     * envelope rejections still throw.
     */
    suspend fun callBase(method: String, path: String, body: Any?) = withContext(Dispatchers.IO) {
        telemetry.observe(method, path, isPublic = false) { observation ->
            invokeSdk(method, path, body, observation)
            Unit
        }
    }

    /**
     * Public business API via [OpenIMClient.callPublicBusinessApi]; the business token
     * is not synced from preferences for these calls.
     */
    suspend fun <T> callPublic(
        method: String,
        path: String,
        body: Any?,
        responseClass: Class<T>,
    ): T = withContext(Dispatchers.IO) {
        // Unlike call, a JSON syntax error here always becomes code -1 "malformed response" with
        // the cause attached. The raw body is logged only for non-sensitive paths. Any other
        // decode error is counted and rethrown unchanged.
        telemetry.observe(method, path, isPublic = true) { observation ->
            val raw = invokePublicSdk(method, path, body, observation)
            try {
                gson.fromJson(raw, responseClass)
            } catch (e: JsonSyntaxException) {
                observation.decodeFailure()
                if (isSensitivePath(path)) {
                    Timber.tag(TAG).w("Authentication response decode failed: path=%s", path)
                } else {
                    Timber.tag(TAG).e(e, "callPublic deserialize failed: path=%s raw=%s", path, raw)
                }
                throw ChatPortalException(-1, "malformed response", e)
            } catch (e: Exception) {
                observation.decodeFailure()
                throw e
            }
        }
    }

    /**
     * Takes a reflective Type so generic targets such as lists can be decoded. Decode errors
     * propagate unchanged, with no redaction for sensitive paths.
     */
    suspend fun <T> callTyped(
        method: String,
        path: String,
        body: Any?,
        type: Type,
    ): T = withContext(Dispatchers.IO) {
        telemetry.observe(method, path, isPublic = false) { observation ->
            val raw = invokeSdk(method, path, body, observation)
            try {
                gson.fromJson<T>(raw, type)
            } catch (e: Exception) {
                observation.decodeFailure()
                throw e
            }
        }
    }

    /**
     * Skips the SDK when the token is unchanged. For example, setting "abc" twice reaches the SDK
     * once. An empty token clears the SDK token instead of setting it.
     */
    fun setBusinessToken(token: String) {
        if (token == syncedToken) return
        if (token.isEmpty()) {
            OpenIMClient.getInstance().clearBusinessToken()
        } else {
            OpenIMClient.getInstance().setBusinessToken(token)
        }
        syncedToken = token
    }

    /**
     * Always calls the SDK and then records "", so a later empty token from preferences is a
     * no-op.
     */
    fun clearBusinessToken() {
        OpenIMClient.getInstance().clearBusinessToken()
        syncedToken = ""
    }

    private fun invokeSdk(
        method: String,
        path: String,
        body: Any?,
        observation: ChatPortalRequestObservation,
    ): String {
        // Runs before every non-public request, so a token changed in preferences takes effect on
        // the next call.
        setBusinessTokenFromPreferences()

        // Example: "qr/resolve" becomes "/qr/resolve". Both the SDK call and the sensitive check
        // see the slashed form.
        val apiPath = if (path.startsWith("/")) path else "/$path"
        val sensitive = isSensitivePath(apiPath)
        // A null body is sent as an empty payload string.
        val payload = if (body == null) "" else gson.toJson(body)

        val raw = try {
            OpenIMClient.getInstance().callBusinessApi(method, apiPath, payload)
        } catch (e: Exception) {
            val mapped = toChatPortalException(e)
            observation.sdkThrown(mapped.errCode)
            if (sensitive) {
                Timber.tag(TAG).w(
                    "Authentication request failed: path=%s errCode=%s",
                    apiPath,
                    mapped.errCode,
                )
                // Sensitive failures keep only the mapped code, and their message is dropped.
                throw ChatPortalException(mapped.errCode, "")
            }
            // Transient transport failures are logged as warnings without a stack trace, and all
            // other failures are logged as errors with one.
            if (isTransientTransportFailure(mapped)) {
                Timber.tag(TAG).w(
                    "callBusinessApi transport failure: path=%s errCode=%d",
                    apiPath,
                    mapped.errCode,
                )
            } else {
                Timber.tag(TAG).e(e, "callBusinessApi failed: path=%s", apiPath)
            }
            throw mapped
        }

        if (sensitive) {
            Timber.tag(TAG).d("%s %s completed", method, apiPath)
            // On sensitive paths, envelope rejections keep their code but lose their message, and
            // any other unwrap failure becomes 501.
            return try {
                observedEnvelope(raw, observation, redactFailures = true)
            } catch (e: ChatPortalException) {
                throw ChatPortalException(e.errCode, "")
            } catch (e: Exception) {
                throw ChatPortalException(501, "")
            }
        }
        // Only non-sensitive paths log the full raw body.
        Timber.tag(TAG).d("%s %s -> %s", method, apiPath, raw)
        return observedEnvelope(raw, observation)
    }

    /**
     * Skips the token sync. Exceptions are never redacted here, and only the success log hides the
     * body of sensitive paths.
     */
    private fun invokePublicSdk(
        method: String,
        path: String,
        body: Any?,
        observation: ChatPortalRequestObservation,
    ): String {
        val apiPath = if (path.startsWith("/")) path else "/$path"
        val payload = if (body == null) "" else gson.toJson(body)

        val raw = try {
            OpenIMClient.getInstance().callPublicBusinessApi(method, apiPath, payload)
        } catch (e: Exception) {
            val mapped = toChatPortalException(e)
            observation.sdkThrown(mapped.errCode)
            if (isTransientTransportFailure(mapped)) {
                Timber.tag(TAG).w(
                    "callPublicBusinessApi transport failure: path=%s errCode=%d",
                    apiPath,
                    mapped.errCode,
                )
            } else {
                Timber.tag(TAG).e(
                    e,
                    "callPublicBusinessApi failed: class=%s message=%s causeClass=%s causeMessage=%s",
                    e.javaClass.name,
                    e.message,
                    e.cause?.javaClass?.name,
                    e.cause?.message,
                )
            }
            throw mapped
        }
        if (isSensitivePath(apiPath)) {
            Timber.tag(TAG).d("public %s %s completed", method, apiPath)
        } else {
            Timber.tag(TAG).d("public %s %s -> %s", method, apiPath, raw)
        }
        return observedEnvelope(raw, observation)
    }

    private fun setBusinessTokenFromPreferences() {
        val token = preferencesManager.openImChatToken
        setBusinessToken(token)
    }

    private fun isSensitivePath(path: String): Boolean {
        // Leading slashes are stripped, so "/account/login" and "account/login" both match. The
        // listed routes must match exactly.
        val normalized = path.trimStart('/')
        if (normalized.startsWith("account/")) return true
        return normalized in setOf(
            "api/chat/search/user",
            "user/search/public",
            "qr/resolve",
            "friend/source/resolve",
        )
    }

    /**
     * Example: errCode 10006 with text "bodyLength=0 url=x" counts as transport, but 10006 with
     * other text does not.
     */
    private fun isTransientTransportFailure(error: ChatPortalException): Boolean =
        error.errCode in TRANSPORT_ERR_CODES ||
            (error.errCode == SDK_INTERNAL_ERR_CODE && error.errMsg.contains(EMPTY_BODY_MARKER))

    /**
     * Any unwrap failure is counted as a decode failure, including envelope rejections, which are
     * then recorded twice: once as rejected and once as a decode failure.
     */
    private fun observedEnvelope(
        raw: String,
        observation: ChatPortalRequestObservation,
        redactFailures: Boolean = false,
    ): String =
        try {
            unwrapEnvelope(raw, redactFailures, observation)
        } catch (e: Exception) {
            observation.decodeFailure()
            throw e
        }

    /**
     * Chat-Portal business routes return either a raw JSON body or the envelope:
     * `{ "errCode": 0, "errMsg": "", "data": { ... } }`.
     * Strip the envelope for [call] so `data.x` maps to response DTO field `x`.
     */
    private fun unwrapEnvelope(
        raw: String,
        redactFailures: Boolean = false,
        observation: ChatPortalRequestObservation,
    ): String {
        // A blank reply yields "", which callers then decode.
        if (raw.isBlank()) return ""
        val root = try {
            gson.fromJson(raw, JsonElement::class.java)
        } catch (e: Exception) {
            // Unparseable text is passed through as-is unless redaction is requested, in which
            // case it becomes code 501.
            if (redactFailures) throw ChatPortalException(501, "")
            Timber.tag(TAG).w(e, "envelope parse failed; passthrough raw")
            return raw
        }
        // Replies that are not objects, or objects without errCode, are treated as plain bodies
        // and returned unchanged.
        if (root !is JsonObject) return raw
        if (!root.has("errCode")) return raw

        val errCode = root.get("errCode")?.asInt ?: 0
        if (errCode != 0) {
            observation.envelopeRejected(errCode)
            val errMsg = root.get("errMsg")?.asString ?: ""
            // errDlt is taken only when it is a JSON string, and otherwise it is empty.
            val errDlt =
                root.get("errDlt")
                    ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                    ?.asString
                    .orEmpty()
            throw ChatPortalException(errCode, errMsg, errDlt = errDlt)
        }

        val data = root.get("data")
        // Example: `{"errCode":0,"data":{"x":1}}` returns `{"x":1}`. A missing or null data member
        // returns "".
        return if (data == null || data.isJsonNull) "" else data.toString()
    }

    /**
     * A null message maps to code -1 "unknown". With no prefix match, the code is -1 and the whole
     * message is kept.
     */
    private fun toChatPortalException(e: Exception): ChatPortalException {
        val msg = e.message ?: return ChatPortalException(-1, "unknown", e)
        val match = ERROR_PREFIX.find(msg)
        val code = match?.groupValues?.get(1)?.toIntOrNull() ?: -1
        // Example: "Err: 10006 bodyLength=0 url=x | ->trace" gives code 10006 and text
        // "bodyLength=0 url=x", because everything from " | ->" onward is cut.
        val text = match?.groupValues?.get(2)?.trim()?.substringBefore(" | ->") ?: msg
        return ChatPortalException(code, text, e)
    }

    private companion object {
        const val TAG = "ChatPortal"

        /** SDK internal error code. */
        const val SDK_INTERNAL_ERR_CODE = 10006

        /** Marker of an empty body in SDK error text. */
        const val EMPTY_BODY_MARKER = "bodyLength=0 "

        /**
         * Errors with these codes are treated as transient and logged as warnings instead of
         * errors.
         */
        val TRANSPORT_ERR_CODES = setOf(10000, 10001, 10003, 10010)

        /**
         * Matches an optional non-space word followed by a colon and whitespace, then a 4-5 digit
         * code (group 1), whitespace, and the rest as text (group 2).
         */
        val ERROR_PREFIX = Regex("^(?:\\S+:\\s+)?(\\d{4,5})\\s+(.+)")
    }
}
