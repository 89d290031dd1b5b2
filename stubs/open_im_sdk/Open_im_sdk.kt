// Stand-in for the IM SDK's gomobile core (written from the app's call sites); backed by localserver.ImServer.
package open_im_sdk

import io.openim.android.sdk.OpenIMClient
import localserver.ImError
import localserver.ImFiles
import localserver.ImServer
import localserver.addFavorite
import localserver.addFavoriteFromMessage
import localserver.deleteFavorites
import localserver.favoritePage
import localserver.favoritesByIDs
import open_im_sdk_callback.Base
import open_im_sdk_callback.OnFavoriteListener

/** The core's static functions; answers go to [Base] callbacks as JSON strings. */
object Open_im_sdk {
    private val session get() = OpenIMClient.getInstance().session

    private fun call(callback: Base?, block: () -> String) {
        val result = try {
            block()
        } catch (e: ImError) {
            callback?.onError(e.code, e.message)
            return
        } catch (e: RuntimeException) {
            callback?.onError(10006, e.toString())
            return
        }
        callback?.onSuccess(result)
    }

    private fun ids(json: String?): List<String> =
        ImServer.gson.fromJson(json ?: "[]", Array<String>::class.java)?.toList().orEmpty()

    /**
     * This stub returns a fixed string, unlike the real SDK core, which reports the version of the
     * library that was built.
     */
    @JvmStatic
    fun getSdkVersion(): String = "local-stand-in-1.0"

    @JvmStatic
    fun getSelfUserInfo(callback: Base?, operationID: String?) = call(callback) { ImServer.gson.toJson(ImServer.selfInfo(session)) }

    /** Stores the file on the local server; the answer is {"url": ...}. */
    @JvmStatic
    fun uploadFile(callback: Base?, operationID: String?, filePath: String?, progress: Any?) = call(callback) {
        // The progress argument is never used here, so no progress events are sent. This is unlike
        // the real SDK, which reports upload progress to that callback; here the caller gets only
        // the final answer or an error.
        ImServer.me(session)
        ImServer.gson.toJson(mapOf("url" to ImFiles.upload(filePath.orEmpty())))
    }

    @JvmStatic
    fun getAPIDomain(operationID: String?): String = ImFiles.baseUrl

    @JvmStatic
    fun getWSDomain(operationID: String?): String = ImFiles.baseUrl.replace("http://", "ws://")

    @JvmStatic
    fun getFileUploadDomain(operationID: String?): String = ImFiles.baseUrl

    @JvmStatic
    fun getFileDownloadDomain(operationID: String?): String = ImFiles.baseUrl

    /**
     * Domain failover check for one domain type ("api", "ws", "fileUpload", "fileDownload"). This
     * machine serves a single domain, so the current one is probed and the check reports that no
     * other domain exists to fail over to.
     */
    @JvmStatic
    fun runDomainFailoverDiagnostic(callback: Base?, operationID: String?, domainType: String?, timeoutMs: Long) = call(callback) {
        val base = ImFiles.baseUrl
        val started = System.nanoTime()
        val healthy = runCatching {
            java.net.Socket().use { it.connect(java.net.InetSocketAddress("127.0.0.1", java.net.URI(base).port), timeoutMs.coerceIn(1, 10_000).toInt()) }
        }.isSuccess
        val latency = (System.nanoTime() - started) / 1_000_000
        val transport = domainType == "api" || domainType == "ws"
        ImServer.gson.toJson(linkedMapOf(
            "schemaVersion" to 3, "domainType" to domainType, "trigger" to if (transport) "transportFailure" else "healthProbe",
            "passed" to false, "from" to base, "to" to "", "timeline" to listOf(base), "failureCount" to 0,
            "breakerState" to if (transport) "CLOSED" else "NOT_APPLICABLE",
            "probeResults" to listOf(mapOf("domain" to base, "healthy" to healthy, "latencyMs" to latency,
                "failureReasonCode" to if (healthy) "NONE" else "UNREACHABLE")),
            "activeDomain" to base, "observedSwitchUnixMs" to 0L, "restoreSucceeded" to false, "restoredDomain" to "",
            "failureReasonCode" to "NO_ALTERNATE_DOMAIN",
        ))
    }

    // ---- favourites ----

    @JvmStatic
    fun setFavoriteListener(listener: OnFavoriteListener?) {
        session.favoriteListener = listener
    }

    @JvmStatic
    fun addFavorite(callback: Base?, operationID: String?, contentType: Int, content: String?, title: String?, summary: String?, sourceID: String?, tags: String?, remark: String?) =
        call(callback) {
            ImServer.gson.toJson(ImServer.addFavorite(ImServer.me(session), contentType, content, sourceID, 0, title, "", "", remark, ""))
        }

    @JvmStatic
    fun addFavoriteFromMessage(callback: Base?, operationID: String?, messageJson: String?, title: String?, remark: String?) =
        call(callback) { ImServer.gson.toJson(ImServer.addFavoriteFromMessage(ImServer.me(session), messageJson, title, remark)) }

    /** Arguments in the order the app's favourite repository passes them. */
    @JvmStatic
    fun addFavoriteWithSourceMetadata(
        callback: Base?, operationID: String?, contentType: Int, content: String?, sourceConversationID: String?,
        sourceConversationType: Int, sourceConversationName: String?, sourceSenderID: String?, sourceSenderNickname: String?,
        remark: String?, ex: String?,
    ) = call(callback) {
        ImServer.gson.toJson(ImServer.addFavorite(ImServer.me(session), contentType, content, sourceConversationID,
            sourceConversationType, sourceConversationName, sourceSenderID, sourceSenderNickname, remark, ex))
    }

    @JvmStatic
    fun deleteFavorites(callback: Base?, operationID: String?, favoriteIDsJson: String?) = call(callback) {
        ImServer.deleteFavorites(ImServer.me(session), ids(favoriteIDsJson))
        ""
    }

    /** A page of favourites: {"total": n, "favorites": [...]}; content type 0 means all. */
    @JvmStatic
    fun getFavoriteList(callback: Base?, operationID: String?, contentType: Int, offset: Int, count: Int) = call(callback) {
        ImServer.gson.toJson(ImServer.favoritePage(ImServer.me(session), if (contentType > 0) listOf(contentType) else null, offset, count))
    }

    @JvmStatic
    fun getFavoriteListByContentTypes(callback: Base?, operationID: String?, contentTypesJson: String?, offset: Int, count: Int) = call(callback) {
        val types = ImServer.gson.fromJson(contentTypesJson ?: "[]", IntArray::class.java)?.toList()
        ImServer.gson.toJson(ImServer.favoritePage(ImServer.me(session), types, offset, count))
    }

    @JvmStatic
    fun getFavoritesByIDs(callback: Base?, operationID: String?, favoriteIDsJson: String?) = call(callback) {
        ImServer.gson.toJson(ImServer.favoritesByIDs(ImServer.me(session), ids(favoriteIDsJson)))
    }
}
