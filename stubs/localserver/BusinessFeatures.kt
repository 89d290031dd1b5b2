// Stand-in for the business server: stickers, broadcast assistant, reports, feedback, app/org settings, diagnostics.
package localserver

import android.util.Log
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import localserver.BusinessServer.Call
import localserver.BusinessServer.Fail
import localserver.BusinessServer.now

internal object BusinessFeatures {
    // ---- custom emoji (stickers) ----

    private const val EMOJI_MAX_MB = 5
    private val emojiLimit = BusinessServer.setting("emojiLimit", "20").toInt()
    private val emojiTypes = setOf("image/png", "image/jpeg", "image/gif", "image/webp")

    private class Emoji(val id: String, val fileUrl: String, val contentType: String, var sortOrder: Int, val createdAt: String)

    private val emojis = HashMap<String, MutableList<Emoji>>()

    private fun emojisOf(call: Call) = emojis.getOrPut(call.me().userID) { ArrayList() }

    private fun isoNow(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(now()))

    fun emojiAdd(call: Call): Any {
        val list = emojisOf(call)
        val url = call.body.str("fileUrl")?.takeIf { it.isNotBlank() } ?: throw Fail(100, "fileUrl must be provided")
        val type = call.body.str("contentType", "mimeType")?.lowercase()
        if (type !in emojiTypes) throw Fail(100, "contentType must be image/png|jpeg|gif|webp")
        val size = call.body.long("fileSize") ?: 0L
        if (size <= 0L) throw Fail(100, "fileSize out of range")
        if (size > EMOJI_MAX_MB * 1024L * 1024L) throw Fail(100, "fileSize must not exceed ${EMOJI_MAX_MB}MB")
        if (list.size >= emojiLimit) throw Fail(20510, "custom emoji limit reached")
        val emoji = Emoji(BusinessServer.randomToken(8), url, type!!, (list.maxOfOrNull { it.sortOrder } ?: 0) + 1, isoNow())
        list.add(emoji)
        return obj("id" to emoji.id, "sortOrder" to emoji.sortOrder)
    }

    fun emojiList(call: Call): Any = obj(
        "items" to emojisOf(call).sortedBy { it.sortOrder }.map {
            obj("id" to it.id, "fileUrl" to it.fileUrl, "contentType" to it.contentType, "sortOrder" to it.sortOrder, "createdAt" to it.createdAt)
        },
        "limit" to emojiLimit,
    )

    fun emojiDelete(call: Call): Any? {
        val ids = call.body.strings("ids")?.takeIf { it.isNotEmpty() } ?: throw Fail(100, "ids must be provided")
        if (!emojisOf(call).removeAll { it.id in ids }) throw Fail(100, "custom emoji not found")
        return null
    }

    fun emojiReorder(call: Call): Any? {
        val list = emojisOf(call)
        val ids = call.body.strings("ids") ?: throw Fail(100, "ids must be provided")
        if (ids.size != list.size || ids.toSet() != list.map { it.id }.toSet()) throw Fail(100, "ids must list every custom emoji once")
        val byId = list.associateBy { it.id }
        ids.forEachIndexed { i, id -> byId.getValue(id).sortOrder = i + 1 }
        return null
    }

    // ---- broadcast (batch message assistant) ----

    private const val BATCH_MAX_TARGETS = 200
    private const val BATCH_DELETE_MAX = 100
    private val batchContentTypes = listOf(101, 102, 103, 104, 105, 115)

    private class History(val id: String, val sendTime: Long, val record: JsonObject)

    private val histories = HashMap<String, MutableList<History>>()

    fun batchConfig(call: Call): Any = obj(
        "enabled" to call.me().business,
        "maxTargets" to BATCH_MAX_TARGETS,
        "supportedContentTypes" to batchContentTypes,
    )

    fun batchSend(call: Call): Any {
        val me = call.me()
        if (!me.business) throw Fail(1002, "broadcast needs a business account")
        val targets = call.body.field("targets")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it.takeIf { e -> e.isJsonObject }?.asJsonObject }.orEmpty()
        if (targets.isEmpty()) throw Fail(100, "targets must be provided")
        if (targets.size > BATCH_MAX_TARGETS) throw Fail(20019, "too many targets")
        val contentType = call.body.int("contentType")
        if (contentType !in batchContentTypes) throw Fail(100, "contentType not supported")
        val content = call.body.field("content")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw Fail(100, "content must be provided")
        val ex = call.body.str("ex")
        val im = BusinessServer.im ?: throw Fail(500, "IM service unavailable")
        val users = LinkedHashSet<String>()
        val groups = LinkedHashSet<String>()
        for (t in targets) {
            val id = t.str("id").orEmpty()
            when (t.str("type")) {
                "user" -> users.add(id)
                "group" -> groups.add(id)
                "tag" -> BusinessTags.membersOf(me.userID, id.toLongOrNull())?.let(users::addAll)
                    ?: throw Fail(20501, "tag not found")
                else -> throw Fail(100, "target type invalid")
            }
        }
        var failed = 0
        val body = content.toString()
        for (u in users) runCatching { im.sendMessage(me.userID, u, null, contentType!!, body, ex) }.onFailure { failed++; Log.w(BusinessServer.TAG, "broadcast to user $u failed", it) }
        for (g in groups) runCatching { im.sendMessage(me.userID, null, g, contentType!!, body, ex) }.onFailure { failed++; Log.w(BusinessServer.TAG, "broadcast to group $g failed", it) }
        val total = users.size + groups.size
        val status = when (failed) {
            0 -> "completed"
            total -> "failed"
            else -> "partial"
        }
        val id = BusinessServer.randomToken(8)
        val sendTime = now()
        val record = obj(
            "historyID" to id, "sendTime" to sendTime, "completedTime" to now(),
            "targetCount" to total, "userTargetCount" to users.size, "groupTargetCount" to groups.size,
            "contentType" to contentType, "summary" to if (contentType == 101) content.str("content") else null,
            "content" to content, "targets" to targets, "ex" to ex,
        )
        histories.getOrPut(me.userID) { ArrayList() }.add(History(id, sendTime, record))
        return obj(
            "historyID" to id, "targetCount" to total, "userTargetCount" to users.size,
            "groupTargetCount" to groups.size, "aggregateStatus" to status,
        )
    }

    fun batchHistory(call: Call): Any {
        val list = histories[call.me().userID].orEmpty().sortedBy { it.sendTime }
        val pagination = call.body.field("pagination")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val page = (pagination.int("pageNumber") ?: 1).coerceAtLeast(1)
        val size = (pagination.int("showNumber") ?: 20).coerceIn(1, 100)
        return obj("total" to list.size, "histories" to list.drop((page - 1) * size).take(size).map { it.record })
    }

    fun batchDelete(call: Call): Any? {
        val ids = call.body.strings("historyIDs", "historyIds")?.takeIf { it.isNotEmpty() } ?: throw Fail(100, "historyIDs must be provided")
        if (ids.size > BATCH_DELETE_MAX) throw Fail(20020, "too many histories at once")
        histories[call.me().userID]?.removeAll { it.id in ids }
        return null
    }

    // ---- reports and feedback ----

    private const val REPORTS_PER_DAY = 20
    private const val DAY_MS = 86_400_000L

    private class Report(val reporter: String, val target: String, val time: Long, val record: JsonObject)

    private val reports = ArrayList<Report>()
    private val feedbacks = ArrayList<JsonObject>()

    fun report(call: Call): Any? {
        val me = call.me()
        val b = call.body
        val type = b.int("reportType") ?: throw Fail(20207, "reportType must be provided")
        val reason = b.int("reason") ?: throw Fail(20207, "reason must be provided")
        val description = b.str("description") ?: throw Fail(20207, "description must be provided")
        val target = when (type) {
            1 -> {
                val userID = b.str("reportedUserID")?.takeIf { it.isNotBlank() } ?: throw Fail(20207, "reportedUserID must be provided")
                if (userID == me.userID) throw Fail(20200, "cannot report yourself")
                if (BusinessAccounts.users[userID] == null && !ImServer.userExists(userID)) throw Fail(20201, "user not found")
                "u:$userID"
            }
            2 -> {
                val groupID = b.str("groupID")?.takeIf { it.isNotBlank() } ?: throw Fail(20207, "groupID must be provided")
                if (BusinessServer.im?.let { it.group(groupID) == null } == true) throw Fail(20201, "group not found")
                "g:$groupID"
            }
            3 -> {
                val conversationID = b.str("conversationID")?.takeIf { it.isNotBlank() } ?: throw Fail(20207, "conversationID must be provided")
                val msgID = b.str("clientMsgID", "messageClientMsgID")?.takeIf { it.isNotBlank() } ?: throw Fail(20207, "clientMsgID must be provided")
                "m:$conversationID/$msgID"
            }
            else -> throw Fail(20206, "reportType invalid")
        }
        val today = reports.filter { it.reporter == me.userID && now() - it.time < DAY_MS }
        if (today.any { it.target == target }) throw Fail(20202, "already reported in the last 24 hours")
        if (today.size >= REPORTS_PER_DAY) throw Fail(20203, "daily report limit reached")
        reports.add(Report(me.userID, target, now(), obj(
            "reportType" to type, "target" to target, "reason" to reason, "description" to description,
            "images" to b.strings("imageUrls", "evidenceImages").orEmpty(),
        )))
        return null
    }

    fun feedback(call: Call): Any? {
        val me = call.me()
        val content = call.body.str("content")?.trim().orEmpty()
        if (content.isEmpty()) throw Fail(100, "content must be provided")
        feedbacks.add(obj(
            "userID" to me.userID, "content" to content, "contact" to call.body.str("contact"),
            "images" to call.body.strings("imageUrls", "images").orEmpty(), "deviceInfo" to call.body.str("deviceInfo"),
            "appVersion" to call.body.str("appVersion"), "osVersion" to call.body.str("osVersion"), "time" to now(),
        ))
        return null
    }

    // ---- organisation and app settings ----

    fun appConfig(call: Call): Any = obj(
        "allowMemberCreateGroup" to BusinessServer.setting("allowMemberCreateGroup", "true").toBoolean(),
        "showPartnershipInquiry" to BusinessServer.setting("partnershipInquiryUrl", "").isNotEmpty(),
        "partnershipInquiryUrl" to BusinessServer.setting("partnershipInquiryUrl", "").ifEmpty { null },
        "allowMessageSearch" to BusinessServer.setting("allowMessageSearch", "true").toBoolean(),
        "allowGroupMemberAddFriend" to BusinessServer.setting("allowGroupMemberAddFriend", "true").toBoolean(),
    )

    /** The Android release published on this server, when one is set (localserver.androidVersionCode ...). */
    fun appVersion(call: Call): Any {
        val code = System.getProperty("localserver.androidVersionCode") ?: return obj()
        val url = System.getProperty("localserver.androidDownloadUrl")
        return obj(
            "androidNewVersionCode" to code,
            "androidNewVersionName" to (System.getProperty("localserver.androidVersionName") ?: code),
            "androidOldVersionCode" to (System.getProperty("localserver.androidMinVersionCode") ?: "0"),
            "androidDownLoadUrl" to url,
            "androidUpdateUrls" to listOfNotNull(url),
        )
    }

    fun groupCapabilities(call: Call): Any = obj(
        "invitationLimitsEnabled" to true,
        "slowModeEnabled" to true,
    )

    /**
     * Slow-mode intervals (seconds) a group admin may set, 0 (off) among them, the revision of that
     * list and the interval slow mode starts with when it is switched on.
     */
    fun slowModeOptions(call: Call): Any =
        obj("revision" to 1, "allowedLimits" to listOf(0, 10, 30, 60, 300, 900, 3600), "bootstrapDefault" to 30)

    // ---- remote diagnostics: tasks come from an operator; this server has issued none ----

    fun diagnosticPending(call: Call): Any = obj()

    fun diagnosticAck(call: Call): Any = throw Fail(1004, "diagnostic task ${call.body.str("taskId")} not found")

    fun diagnosticReport(call: Call): Any = throw Fail(1004, "diagnostic task ${call.body.str("taskId")} not found")
}
