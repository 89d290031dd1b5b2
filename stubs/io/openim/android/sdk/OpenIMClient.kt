// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk

import android.content.Context
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.listener.OnBaseWithErrorDetail
import io.openim.android.sdk.listener.OnConnListener
import io.openim.android.sdk.listener.OnCustomBusinessListener
import io.openim.android.sdk.listener.OnMsgSendCallbackWithErrorDetail
import io.openim.android.sdk.listener.OnPutFileListener
import io.openim.android.sdk.manager.ConversationManager
import io.openim.android.sdk.manager.FavoriteManager
import io.openim.android.sdk.manager.FriendshipManager
import io.openim.android.sdk.manager.GroupManager
import io.openim.android.sdk.manager.MessageManager
import io.openim.android.sdk.manager.SignalingManager
import io.openim.android.sdk.manager.UserInfoManager
import io.openim.android.sdk.models.PutArgs
import localserver.ImError
import localserver.ImFiles
import localserver.ImServer
import localserver.ImSession

/** Delivers [block]'s result to [callback], or the server's error (with its detail where the callback takes one). */
internal fun <T> answer(callback: OnBase<T>?, block: () -> T) {
    val result = try {
        block()
    } catch (e: ImError) {
        fail(callback, e.code, e.message.orEmpty(), e.detail)
        return
    } catch (e: RuntimeException) {
        fail(callback, 10006, e.toString(), "")
        return
    }
    callback?.onSuccess(result)
}

internal fun fail(callback: OnBase<*>?, code: Int, message: String, detail: String) {
    OpenIMClient.getInstance().log("error $code $message $detail")
    when (callback) {
        is OnBaseWithErrorDetail<*> -> callback.onErrorDetail(code, message, detail)
        is OnMsgSendCallbackWithErrorDetail -> callback.onErrorDetail(code, message, detail)
        else -> callback?.onError(code, message)
    }
}

class OpenIMClient private constructor() {
    /** This client's connection to the in-process IM server. */
    val session = ImSession()

    val conversationManager = ConversationManager(this)
    val friendshipManager = FriendshipManager(this)
    val groupManager = GroupManager(this)
    val messageManager = MessageManager(this)
    val userInfoManager = UserInfoManager(this)
    val signalingManager = SignalingManager(this)
    val favoriteManager = FavoriteManager()

    @Volatile private var businessToken: String? = null

    private val logLines = ArrayDeque<Pair<Long, String>>()
    private val failureRecords = ArrayList<Pair<Long, String>>()
    @Volatile private var diagnosticScope = ""

    /** Appends a line to this client's own log, the one exportDiagnosticLogs writes out. */
    internal fun log(line: String) = synchronized(logLines) {
        logLines.addLast(System.currentTimeMillis() to "[${session.userID.orEmpty()}] $line")
        while (logLines.size > 5000) logLines.removeFirst()
    }

    /** The signed-in user, or the server's not-signed-in error. */
    internal fun me(): String = ImServer.me(session)

    /** Keeps the connection listener; the server it talks to lives in this process. */
    fun initSDK(context: Context?, listener: OnConnListener?): Boolean {
        session.connListener = listener
        return true
    }

    fun login(callback: OnBase<String>?, userID: String, token: String) = answer(callback) {
        ImServer.login(session, userID, token)
        log("login $userID")
        ""
    }

    fun logout(callback: OnBase<String>?) = answer(callback) {
        log("logout")
        ImServer.logout(session)
        ""
    }

    // ---- diagnostics: this client's log and the failure records the app hands in ----

    fun supportsDiagnosticLogExport(): Boolean = true

    fun supportsDiagnosticFailureRecords(): Boolean = true

    fun setDiagnosticScope(scope: String?): Boolean {
        diagnosticScope = scope.orEmpty()
        log("diagnostic scope '$diagnosticScope'")
        return true
    }

    /** Writes the log lines since [sinceMs] (at most [maxBytes], newest kept) to a file; the answer is its path. */
    fun exportDiagnosticLogs(callback: OnBase<String>?, sinceMs: Long, maxBytes: Long) = answer(callback) {
        val lines = synchronized(logLines) { logLines.filter { it.first >= sinceMs }.map { "${it.first} ${it.second}" } }
        var text = lines.joinToString("\n", postfix = "\n")
        while (maxBytes > 0 && text.toByteArray().size > maxBytes) text = text.substringAfter('\n')
        val file = java.io.File.createTempFile("im_sdk_log_", ".log")
        file.writeText(text)
        file.absolutePath
    }

    fun recordFailure(json: String?) {
        synchronized(failureRecords) { failureRecords.add(System.currentTimeMillis() to json.orEmpty()) }
    }

    /** {"status":"ok","records":[...]}: the records handed in since [sinceMs]. */
    fun getFailureRecords(callback: OnBase<String>?, sinceMs: Long) = answer(callback) {
        val records = synchronized(failureRecords) { failureRecords.filter { it.first >= sinceMs }.map { it.second } }
        val array = com.google.gson.JsonArray()
        records.forEach { r -> runCatching { array.add(com.google.gson.JsonParser.parseString(r)) } }
        ImServer.gson.toJson(mapOf("status" to "ok", "records" to array))
    }

    /** Records are kept in memory as they arrive; nothing waits to be written. */
    fun flushFailureRecords(callback: OnBase<String>?, timeoutMs: Long) = answer(callback) {
        ImServer.gson.toJson(mapOf("status" to "ok", "count" to synchronized(failureRecords) { failureRecords.size }))
    }

    /** 3 when signed in, 1 when not. */
    val loginStatus: Int
        get() = ImServer.loginStatus(session)

    /** Round-trip health of each asked channel ("ws", "api"), as JSON keyed by channel. */
    fun measureCurrentLatency(callback: OnBase<String>?, typesJson: String?, timeoutMs: Long) = answer(callback) {
        val types = runCatching { ImServer.gson.fromJson(typesJson, Array<String>::class.java)?.toList() }.getOrNull() ?: listOf("ws")
        val signedIn = ImServer.loginStatus(session) == 3
        val started = System.nanoTime()
        val healthy = types.associateWith { type -> if (type == "ws") signedIn else runCatching { ImFiles.baseUrl }.isSuccess }
        val rtt = (System.nanoTime() - started) / 1_000_000
        ImServer.gson.toJson(healthy.mapValues { (_, ok) -> mapOf("healthy" to ok, "rttMs" to rtt, "timeoutMs" to timeoutMs) })
    }

    fun setAppBackgroundStatus(callback: OnBase<String>?, isBackground: Boolean) = answer(callback) {
        me()
        ""
    }

    /** The connection is in-process; a network change needs no reconnect. */
    fun networkChanged() {
    }

    /** Brings the signed-in user's conversations up to date; here they always are. */
    fun syncFriendAndConversationState(callback: OnBase<String>?, operationID: String?, timeoutMs: Long) = answer(callback) {
        me()
        ImServer.gson.toJson(mapOf("operationID" to operationID, "synchronized" to true))
    }

    /** Push is not delivered off this machine; the token is only checked for a signed-in user. */
    fun updateFcmToken(callback: OnBase<String>?, fcmToken: String?, expireTime: Long) = answer(callback) {
        me()
        ""
    }

    fun setCustomBusinessListener(listener: OnCustomBusinessListener?) {
        session.businessListener = listener
    }

    // ---- business API (the chat portal), served in-process ----

    fun setBusinessToken(token: String?) {
        businessToken = token
    }

    fun clearBusinessToken() {
        businessToken = null
    }

    fun callBusinessApi(method: String, path: String, payload: String): String =
        localserver.BusinessServer.handle(method, path, payload, businessToken)

    fun callPublicBusinessApi(method: String, path: String, payload: String): String =
        localserver.BusinessServer.handle(method, path, payload, null)

    // ---- addresses: everything is served on this machine ----

    val apiDomain: String?
        get() = ImFiles.baseUrl

    val fileUploadDomain: String?
        get() = ImFiles.baseUrl

    val fileDownloadDomain: String?
        get() = ImFiles.baseUrl

    fun getAPIDomain(): String = ImFiles.baseUrl

    /** The next base to try for a request; there is one local base, so it is offered again unless already tried. */
    fun getNextDomainForRequest(operationID: String?, type: String?, failed: String?, attempted: List<String>?): String? =
        ImFiles.baseUrl.takeIf { it !in attempted.orEmpty() }

    fun reportDomainRequestResult(operationID: String?, type: String?, base: String?, success: Boolean) {
    }

    /** URLs are served as issued. */
    fun resolveFileURL(url: String?): String? = url

    /** Stores the file's bytes on the local server; the answer is {"url": ...}. */
    fun uploadFile(callback: OnBase<String>?, listener: OnPutFileListener?, args: PutArgs) = answer(callback) {
        me()
        val url = ImFiles.upload(args.filepath, args.name)
        ImServer.gson.toJson(mapOf("url" to url))
    }

    companion object {
        private val client by lazy { OpenIMClient() }

        @JvmStatic
        fun getInstance(): OpenIMClient = client
    }
}
