// Stand-in for the app's business server (answers OpenIMClient.callBusinessApi / callPublicBusinessApi in memory).
package localserver

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.SecureRandom

object BusinessServer {
    internal const val TAG = "BusinessServer"
    internal val gson = Gson()
    internal val random = SecureRandom()
    private val lock = Any()

    /** Where IM-held data (friends, groups, messages) is read from; the IM stand-in sets it. */
    @Volatile
    var im: BusinessImView? = null

    /** An answer with a non-zero errCode. */
    internal class Fail(val code: Int, val msg: String = "", val dlt: String = "") : Exception(msg)

    /** One request: its path, its JSON body and the account its business token belongs to. */
    internal class Call(val path: String, val body: JsonObject, val userID: String?) {
        fun me(): BusinessUser = userID?.let { BusinessAccounts.users[it] } ?: throw Fail(1501, "token invalid")
    }

    /** Paths answered without a business token (sign-in, code, org and app settings). */
    private val open = setOf(
        "/account/login", "/account/register", "/account/code/send", "/account/code/verify",
        "/account/password/reset", "/account/area_code/list", "/app/config/get", "/app-config/version",
    )

    private val routes: Map<String, (Call) -> Any?> = mapOf(
        "/account/area_code/list" to BusinessAccounts::areaCodes,
        "/account/code/send" to BusinessAccounts::sendCode,
        "/account/code/verify" to BusinessAccounts::verifyCode,
        "/account/register" to BusinessAccounts::register,
        "/account/login" to BusinessAccounts::login,
        "/account/password/reset" to BusinessAccounts::resetPassword,
        "/account/password/initial" to BusinessAccounts::setInitialPassword,
        "/account/password/change" to BusinessAccounts::changePassword,
        "/account/password/status" to BusinessAccounts::passwordStatus,
        "/account/logout" to BusinessAccounts::logout,
        "/account/delete" to BusinessAccounts::deleteAccount,
        "/account/delete/status" to BusinessAccounts::deleteStatus,
        "/account/delete/cancel" to BusinessAccounts::cancelDelete,
        "/user/update" to BusinessAccounts::updateUser,
        "/user/find/full" to BusinessAccounts::findFull,
        "/user/check_disabled_status" to BusinessAccounts::disabledStatus,
        "/api/chat/search/user" to BusinessAccounts::searchUser,
        "/user/business_account/status" to BusinessAccounts::businessStatus,
        "/user/business_badge/preference" to BusinessAccounts::badgePreference,
        "/user/business_badge/query" to BusinessAccounts::badgeQuery,
        "/friend/detail" to BusinessSocial::friendDetail,
        "/friend/source/resolve" to BusinessSocial::resolveFriendSource,
        "/qr/generate" to BusinessSocial::qrGenerate,
        "/qr/resolve" to BusinessSocial::qrResolve,
        "/api/client/groups/invite/reset" to BusinessSocial::resetGroupInvite,
        "/api/client/groups/join-by-invite" to BusinessSocial::joinByInvite,
        "/api/client/groups/invitations/create" to BusinessInvitations::create,
        "/api/client/groups/invitations/list" to BusinessInvitations::list,
        "/api/client/groups/invitations/accept" to BusinessInvitations::accept,
        "/api/client/groups/invitations/reject" to BusinessInvitations::reject,
        "/api/client/groups/invitations/revoke" to BusinessInvitations::revoke,
        "/api/client/groups/invitations/mark_viewed" to BusinessInvitations::markViewed,
        "/tag/CreateTag" to BusinessTags::create,
        "/tag/GetTagsWithLimit" to BusinessTags::list,
        "/tag/UpdateTag" to BusinessTags::update,
        "/tag/DeleteTags" to BusinessTags::delete,
        "/tag/AddFriendToTag" to BusinessTags::addFriendToTags,
        "/tag/RemoveFriendFromTag" to BusinessTags::removeFriendFromTags,
        "/tag/AddTagMembers" to BusinessTags::addMembers,
        "/tag/RemoveTagMember" to BusinessTags::removeMember,
        "/tag/GetTagMembers" to BusinessTags::members,
        "/quick_reply/list" to BusinessQuickReplies::list,
        "/quick_reply/save" to BusinessQuickReplies::saveItem,
        "/quick_reply/delete" to BusinessQuickReplies::deleteItem,
        "/quick_reply/reorder" to BusinessQuickReplies::reorderItems,
        "/quick_reply/category/save" to BusinessQuickReplies::saveCategory,
        "/quick_reply/category/delete" to BusinessQuickReplies::deleteCategory,
        "/quick_reply/category/reorder" to BusinessQuickReplies::reorderCategories,
        "/custom-emoji/Add" to BusinessFeatures::emojiAdd,
        "/custom-emoji/List" to BusinessFeatures::emojiList,
        "/custom-emoji/Delete" to BusinessFeatures::emojiDelete,
        "/custom-emoji/Reorder" to BusinessFeatures::emojiReorder,
        "/batch_message_assistant/config" to BusinessFeatures::batchConfig,
        "/batch_message_assistant/send" to BusinessFeatures::batchSend,
        "/batch_message_assistant/history/list" to BusinessFeatures::batchHistory,
        "/batch_message_assistant/history/delete" to BusinessFeatures::batchDelete,
        "/chat/report/submit" to BusinessFeatures::report,
        "/feedback/submit" to BusinessFeatures::feedback,
        "/app/config/get" to BusinessFeatures::appConfig,
        "/app-config/version" to BusinessFeatures::appVersion,
        "/api/chat/group/feature_capabilities" to BusinessFeatures::groupCapabilities,
        "/api/chat/group/slow_mode_options" to BusinessFeatures::slowModeOptions,
        "/api/client/remote-diagnostic/pending" to BusinessFeatures::diagnosticPending,
        "/api/client/remote-diagnostic/ack" to BusinessFeatures::diagnosticAck,
        "/api/client/remote-diagnostic/report" to BusinessFeatures::diagnosticReport,
    )

    private const val INVITE_PREFIX = "/api/client/invite/"

    /**
     * Answers one business call with the envelope `{errCode, errMsg, errDlt, data}`. [token] is the
     * business (chat) token set by setBusinessToken, null for public calls.
     */
    fun handle(method: String, path: String, body: String, token: String?): String = synchronized(lock) {
        val route = "/" + path.substringBefore('?').trimStart('/')
        val json = body.takeIf { it.isNotBlank() }
            ?.let { runCatching { JsonParser.parseString(it) }.getOrNull() }
            ?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        BusinessAccounts.purgeDeleted()
        val call = Call(route, json, token?.takeIf { it.isNotEmpty() }?.let(BusinessAccounts::userForToken))
        try {
            val data = when {
                route.startsWith(INVITE_PREFIX) -> BusinessAccounts.resolveInvite(route.removePrefix(INVITE_PREFIX))
                else -> {
                    val handler = routes[route] ?: throw Fail(404, "no route $method $route")
                    if (route !in open) call.me()
                    handler(call)
                }
            }
            envelope(0, "", "", data)
        } catch (f: Fail) {
            Log.w(TAG, "$method $route -> ${f.code} ${f.msg}")
            envelope(f.code, f.msg, f.dlt, null)
        }
    }

    private fun envelope(code: Int, msg: String, dlt: String, data: Any?): String = gson.toJson(JsonObject().apply {
        addProperty("errCode", code)
        addProperty("errMsg", msg)
        if (dlt.isNotEmpty()) addProperty("errDlt", dlt)
        if (data != null) add("data", data as? JsonElement ?: gson.toJsonTree(data))
    })

    /** The business account of [userID], for the IM stand-in (user type, limits). */
    fun isBusinessAccount(userID: String): Boolean = synchronized(lock) { BusinessAccounts.users[userID]?.business == true }

    /**
     * Checks and spends a friend-request token this server handed to [fromUserID] for adding
     * [toUserID] (search, QR, friend-source answers); for the IM stand-in's add-friend-with-token.
     */
    fun useFriendRequestToken(token: String, fromUserID: String, toUserID: String): Boolean = synchronized(lock) {
        BusinessSocial.useFriendRequestToken(token, fromUserID, toUserID)
    }

    internal fun now(): Long = System.currentTimeMillis()

    internal fun randomToken(bytes: Int = 16): String {
        val b = ByteArray(bytes).also(random::nextBytes)
        return b.joinToString("") { "%02x".format(it) }
    }

    internal fun randomDigits(n: Int): String =
        (1 + random.nextInt(9)).toString() + (1 until n).joinToString("") { random.nextInt(10).toString() }

    internal fun setting(name: String, default: String): String = System.getProperty("localserver.$name") ?: default
}

private fun norm(key: String) = key.replace("_", "").lowercase()

/** A field by any of [names], matched without case or underscores; JSON null counts as absent. */
internal fun JsonObject.field(vararg names: String): JsonElement? {
    for (name in names) for ((key, value) in entrySet()) if (norm(key) == norm(name) && !value.isJsonNull) return value
    return null
}

internal fun JsonObject.str(vararg names: String): String? = field(*names)?.takeIf { it.isJsonPrimitive }?.asString

internal fun JsonObject.long(vararg names: String): Long? =
    field(*names)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() }

internal fun JsonObject.int(vararg names: String): Int? = long(*names)?.toInt()

internal fun JsonObject.bool(vararg names: String): Boolean? =
    field(*names)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean

internal fun JsonObject.strings(vararg names: String): List<String>? =
    field(*names)?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.asString }

internal fun JsonObject.longs(vararg names: String): List<Long>? =
    field(*names)?.takeIf { it.isJsonArray }?.asJsonArray
        ?.mapNotNull { e -> e.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() } }

/** A JSON object of the non-null pairs. */
internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) if (v != null) add(k, v as? JsonElement ?: BusinessServer.gson.toJsonTree(v))
}
