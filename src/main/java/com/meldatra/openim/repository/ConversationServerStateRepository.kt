/*
 * Keeps a per-conversation map of server-reported burn-after-reading states and uses it to
 * override the local state where the two disagree. A refresh reads the owner, token and domain
 * through lambdas, posts to the get_conversation endpoint on the IO dispatcher, and parses the
 * reply. It stores the result only if the owner is unchanged and no clear happened meanwhile.
 * Owner, per-conversation change counters and the override flow are shared state guarded by one
 * lock, and they are reset whenever the owner ID changes.
 */
package com.meldatra.openim.repository

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.meldatra.core.repository.contract.BurnAfterReadingState
import com.meldatra.core.repository.contract.BusinessLifecycleState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.UserAgentProvider
import io.openim.android.sdk.OpenIMClient
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber

/**
 * 阅后即焚状态的服务端覆盖层。
 *
 * [refreshBurnState] 向 `/conversation/get_conversation` 查询单聊会话的服务端状态，
 * 把与本地不一致的结果写进覆盖层（[burnOverrides]），再由 [resolveBurnState] 统一决策。
 */
class ConversationServerStateRepository(
    private val lifecycleState: () -> BusinessLifecycleState,
    private val ownerUserID: () -> String,
    private val imToken: () -> String,
    private val apiDomain: () -> String,
    private val client: OkHttpClient = defaultClient(),
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : IConversationServerStateRepository {

    private val gson = Gson()

    /**
     * Both interceptors are inserted at index 0, so the wrapper added second ends up outermost and
     * also covers the user-agent interceptor.
     */
    private val callClient: OkHttpClient =
        client.newBuilder().apply {
            interceptors().add(0, UserAgentProvider.userAgentInterceptor)
            // 将拦截链中的运行时异常转为 IOException，使其走 onFailure 路径
            interceptors().add(0, Interceptor { chain ->
                try {
                    chain.proceed(chain.request())
                } catch (error: IOException) {
                    throw error
                } catch (error: RuntimeException) {
                    // A RuntimeException thrown inside the chain is rewrapped as IOException, so
                    // an enqueued call reports it through onFailure and the suspended query
                    // resumes with null.
                    throw IOException("get_conversation chain failed", error)
                }
            })
        }.build()

    private val lock = Any()
    /**
     * Owner whose overrides are held; any other owner seen by adoptOwner wipes the map and
     * counters.
     */
    private var overridesOwner: String = ""
    /**
     * Count of clearBurnOverride calls per conversation, used as a sequence number so a refresh
     * can tell that a clear happened while its request was in flight.
     */
    private val userChanges = HashMap<String, Long>()

    // 会话ID → 服务端权威的阅后即焚状态
    private val overrides = MutableStateFlow<Map<String, BurnAfterReadingState>>(emptyMap())
    override val burnOverrides: StateFlow<Map<String, BurnAfterReadingState>> = overrides.asStateFlow()

    /**
     * Must run under lock. On an owner switch it drops every override and counter, so one
     * account's states never leak to the next.
     */
    private fun adoptOwner(owner: String) {
        if (owner == overridesOwner) return
        overridesOwner = owner
        userChanges.clear()
        overrides.value = emptyMap()
    }

    override fun clearBurnOverride(conversationID: String) =
        synchronized(lock) {
            // Bumping the counter makes any refresh started before this call discard its result.
            // For example, a refresh captured 0, then this sets 1, and the check at the end of
            // refreshBurnState no longer matches.
            userChanges[conversationID] = (userChanges[conversationID] ?: 0L) + 1
            overrides.update { it - conversationID }
        }

    override suspend fun refreshBurnState(conversationID: String, local: BurnAfterReadingState) {
        val enabledState = lifecycleState()
        // Only the Disabled and Unknown lifecycle states stop the refresh here.
        if (
            enabledState !is BusinessLifecycleState.Enabled &&
            (enabledState == BusinessLifecycleState.Disabled || enabledState == BusinessLifecycleState.Unknown)
        ) return
        // Only locally enabled states in single-chat conversations (ID prefix "si_") are checked
        // against the server.
        if (!local.isEnabled || !conversationID.startsWith(SINGLE_CHAT_PREFIX)) return
        val owner = ownerUserID()
        val token = imToken()
        val domain = apiDomain().trimEnd('/')
        // Without an owner, token and domain no request can be built, so the local state stands.
        if (owner.isBlank() || token.isBlank() || domain.isBlank()) return
        // The counter is captured before the network call so the result can be checked later
        // against any clear made during it.
        val startChangeSeq = synchronized(lock) {
            adoptOwner(owner)
            userChanges[conversationID] ?: 0L
        }
        val remote = query(domain, token, owner, conversationID) ?: return
        synchronized(lock) {
            // A result is dropped if the account switched or the conversation was cleared while
            // the request ran.
            if (overridesOwner != owner || (userChanges[conversationID] ?: 0L) != startChangeSeq) return@synchronized
            overrides.update {
                // The local side was enabled, so an enabled server reply agrees and removes any
                // entry. A disabled reply is stored as the override.
                if (remote.isEnabled) it - conversationID else it + (conversationID to remote)
            }
        }
    }

    override fun resolveBurnState(
        conversationID: String,
        local: BurnAfterReadingState,
    ): BurnAfterReadingState = synchronized(lock) {
        // Calling adoptOwner on every read means a switched account sees an empty map before any
        // stale override is returned.
        adoptOwner(ownerUserID())
        val server = overrides.value[conversationID]
        // The server value wins only when its isEnabled differs from local. An agreeing entry is
        // pruned and local is returned.
        if (server != null && local.isEnabled != server.isEnabled) {
            server
        } else {
            if (server != null) overrides.update { it - conversationID }
            local
        }
    }

    /**
     * Returns null for a non-2xx status, a missing body or any errCode other than 0 (a null body
     * gives null errCode), and for a missing conversation or isPrivateChat. For example, errCode 0
     * with isPrivateChat true and no burnDuration yields BurnAfterReadingState(true, 0).
     */
    internal fun parse(response: Response, conversationID: String): BurnAfterReadingState? {
        if (!response.isSuccessful) {
            Timber.w("get_conversation HTTP %d, keep local burn state: %s", response.code, conversationID)
            return null
        }
        val body = gson.fromJson(response.body?.string(), GetConversationResp::class.java)
        if (body?.errCode != 0) {
            Timber.w("get_conversation errCode=%s, keep local burn state: %s", body?.errCode, conversationID)
            return null
        }
        val conversation = body.data?.conversation ?: return null
        val privateChat = conversation.isPrivateChat ?: return null
        return BurnAfterReadingState(privateChat, conversation.burnDuration ?: 0)
    }

    /**
     * 调用 `/conversation/get_conversation` 端点。
     *
     * 返回 null 表示请求、网络或解析失败，调用方保持本地状态、不动覆盖层。
     */
    private suspend fun query(
        domain: String,
        token: String,
        owner: String,
        conversationID: String,
    ): BurnAfterReadingState? =
        withContext(ioDispatcher) {
            try {
                val payload = gson.toJson(
                    GetConversationReq(conversationID = conversationID, ownerUserID = owner),
                )
                // A fresh random operationID is sent with every request.
                val body = payload.toRequestBody(JSON)
                val request =
                    Request.Builder()
                        .url("$domain$GET_CONVERSATION_PATH")
                        .header("token", token)
                        .header("operationID", UUID.randomUUID().toString())
                        .post(body)
                        .build()
                val call = callClient.newCall(request)
                suspendCancellableCoroutine<BurnAfterReadingState?> { continuation ->
                    continuation.invokeOnCancellation { call.cancel() }
                    call.enqueue(
                        object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                // The failure is logged only while the coroutine is still active,
                                // so a call cancelled by the caller stays quiet.
                                if (continuation.isActive) {
                                    Timber.w(e, "get_conversation failed, keep local burn state: %s", conversationID)
                                }
                                continuation.resume(null)
                            }

                            override fun onResponse(call: Call, response: Response) {
                                val state =
                                    try {
                                        // use closes the response whether parsing returns or
                                        // throws. Gson or body-read errors become null here
                                        // instead of escaping the callback.
                                        response.use { parse(it, conversationID) }
                                    } catch (error: Exception) {
                                        Timber.w(
                                            error,
                                            "get_conversation parse failed, keep local burn state: %s",
                                            conversationID,
                                        )
                                        null
                                    }
                                continuation.resume(state)
                            }
                        },
                    )
                }
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the caller's coroutine stops rather than seeing
                // null.
                throw error
            } catch (error: Exception) {
                // Errors thrown while building the request end here and keep the local state.
                Timber.w(error, "get_conversation failed, keep local burn state: %s", conversationID)
                null
            }
        }

    /**
     * Request body for get_conversation, serialized by Gson with the exact key names.
     */
    data class GetConversationReq(
        @SerializedName("conversationID") val conversationID: String,
        @SerializedName("ownerUserID") val ownerUserID: String,
    )

    /**
     * Every field is nullable so that missing JSON keys arrive as null and parse can reject them.
     */
    data class GetConversationResp(
        @SerializedName("errCode") val errCode: Int?,
        @SerializedName("data") val data: GetConversationData?,
    )

    data class GetConversationData(
        @SerializedName("conversation") val conversation: ServerConversation?,
    )

    /**
     * parse passes isPrivateChat as the first argument of BurnAfterReadingState, and a missing
     * burnDuration becomes 0.
     */
    data class ServerConversation(
        @SerializedName("isPrivateChat") val isPrivateChat: Boolean?,
        @SerializedName("burnDuration") val burnDuration: Int?,
    )

    companion object {
        private const val SINGLE_CHAT_PREFIX = "si_"
        private const val GET_CONVERSATION_PATH = "/conversation/get_conversation"
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /**
         * Builds the repository from app storage and the OpenIM SDK. Each lambda is evaluated on
         * every call, so account or token changes are picked up without rebuilding. A failing
         * getAPIDomain yields an empty domain, and refresh then returns early.
         */
        fun runtime(
            businessAccountRepository: IBusinessAccountRepository,
            client: OkHttpClient = defaultClient(),
            ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
        ): ConversationServerStateRepository =
            ConversationServerStateRepository(
                lifecycleState = {
                    businessAccountRepository.lifecycleState.value
                },
                ownerUserID = { CacheUtils.getUIDString().orEmpty() },
                imToken = { CacheUtils.getString("token").orEmpty() },
                apiDomain = {
                    runCatching { OpenIMClient.getInstance().getAPIDomain() }.getOrNull().orEmpty()
                },
                client = client,
                ioDispatcher = ioDispatcher,
            )

        /**
         * callTimeout bounds the whole call at 10 seconds, including connect, write and read.
         */
        private fun defaultClient(): OkHttpClient =
            OkHttpClient.Builder()
                .callTimeout(10, TimeUnit.SECONDS)
                .build()
    }
}
