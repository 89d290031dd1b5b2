/*
 * Converts OpenIM SDK Message objects into ChatMessageEntity rows for the local database. The
 * public toEntity passes a nesting depth of 0 to a private overload, which fills each element
 * field through extractors that return null unless contentType matches their type. Notification
 * types are reduced to pipe-delimited keys such as "revoke_ntf|id|nickname", built from the
 * notification detail JSON, with a fixed fallback key when that JSON is missing or cannot be
 * parsed. Messages flagged by hasVchatMigrationSource on their ex have file URL, file name and
 * sound duration read from "|"-segmented fields. The only state is one lazily created Gson
 * instance shared by all parsing.
 */
package com.meldatra.openim.mapper

import app.chat.util.hasVchatMigrationSource
import app.chat.util.parseNumberAfterPipe
import com.google.gson.Gson
import com.meldatra.core.database.entity.AtTextElemData
import com.meldatra.core.database.entity.AtUserInfoData
import com.meldatra.core.database.entity.CardElemData
import com.meldatra.core.database.entity.CardResolveState
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.FaceElemData
import com.meldatra.core.database.entity.FileElemData
import com.meldatra.core.database.entity.MessageRateLimitData
import com.meldatra.core.database.entity.PictureElemData
import com.meldatra.core.database.entity.QuoteElemData
import com.meldatra.core.database.entity.SoundElemData
import com.meldatra.core.database.entity.TextElemData
import com.meldatra.core.database.entity.VideoElemData
import io.openim.android.sdk.models.Message
import timber.log.Timber

object MessageMapper {

    /**
     * Created on first use and reused by every JSON parse and by the serialization of a Map ex.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * Largest 10-digit value; read times at or below it are taken as seconds, e.g. 1700000000
     * becomes 1700000000000, while a 13-digit value passes through unchanged.
     */
    private const val SECONDS_EPOCH_THRESHOLD = 9_999_999_999L
    private const val MILLIS_PER_SECOND = 1_000L

    /** 遷移訊息的 sourceUrl 以 "|" 分段，取第一段作為純 URL */
    private fun cleanMigratedFileUrl(url: String?): String? {
        if (url == null) return null
        // Keeps only the text before the first pipe, e.g. "a|b" gives "a"; a url starting with "|"
        // gives an empty string, and a url with no pipe is returned as is.
        return if (url.contains("|")) url.substringBefore("|") else url
    }

    /** Map OpenIM Message.contentType (Int constant) to DB string. */
    fun mapContentType(contentType: Int): String = when (contentType) {
        // Explicit cases are checked before the range, so unlisted types, including 107 and 1400,
        // fall to "txt", while 1401 through 2101 all become "notice".
        101 -> "txt"
        102 -> "pic"
        103 -> "audio"
        104 -> "video"
        105 -> "file"
        106 -> "txt"
        108 -> "card"
        114 -> "txt"
        115 -> "emo"
        in 1401..2101 -> "notice"
        else -> "txt"
    }

    /** Map OpenIM Message to ChatMessageEntity */
    fun toEntity(msg: Message, ownerId: String, conversationID: String, conversationBurnDuration: Int = 0): ChatMessageEntity =
        toEntity(msg, ownerId, conversationID, conversationBurnDuration, 0)

    /**
     * mergeDepth counts how far this message sits inside merged-forward messages and is passed on
     * so that recursion stops.
     */
    private fun toEntity(
        msg: Message,
        ownerId: String,
        conversationID: String,
        conversationBurnDuration: Int,
        mergeDepth: Int
    ): ChatMessageEntity {
        val sourceMsg = msg
        // ex is read once and used both for the migration check and as the stored ex column.
        val ex = extractEx(sourceMsg)
        val isMigrated = hasVchatMigrationSource(ex)
        val notificationContent = extractNotificationContent(sourceMsg)
        // Only an announcement that parses to exactly "" counts as cleared; a missing or
        // unparseable detail gives null and leaves the flag false.
        val isAnnouncementEmpty = msg.contentType == 1519 &&
            extractGroupAnnouncementNotification(msg) == ""
        // createTime falls back to sendTime when it is zero or negative, and textElem falls back
        // to the OA text for type 1400 only, because extractTextElem returns null for every type
        // except 101.
        return ChatMessageEntity(
            clientMsgID = msg.clientMsgID ?: "",
            serverMsgID = msg.serverMsgID,
            sendID = msg.sendID ?: "",
            recvID = msg.recvID ?: "",
            groupID = msg.groupID,
            conversationID = conversationID,
            contentType = msg.contentType,
            sendTime = msg.sendTime,
            createTime = if (msg.createTime > 0) msg.createTime else msg.sendTime,
            senderNickname = msg.senderNickname,
            senderFaceUrl = msg.senderFaceUrl,
            sessionType = msg.sessionType,
            isRead = msg.isRead,
            status = msg.status,
            seq = msg.seq,
            textElem = extractTextElem(sourceMsg) ?: extractOATextElem(sourceMsg),
            pictureElem = extractPictureElem(sourceMsg),
            soundElem = extractSoundElem(sourceMsg, isMigrated),
            videoElem = extractVideoElem(sourceMsg),
            fileElem = extractFileElem(sourceMsg, isMigrated),
            cardElem = extractCardElem(sourceMsg),
            atTextElem = extractAtTextElem(sourceMsg),
            quoteElem = extractQuoteElem(sourceMsg),
            faceElem = extractFaceElem(sourceMsg),
            ownerId = ownerId,
            localFilePath = extractLocalFilePath(sourceMsg),
            readDelete = if (sourceMsg.attachedInfoElem?.isPrivateChat == true) 1 else 0,
            autoDeleteTime = extractAutoDeleteTime(sourceMsg, conversationBurnDuration),
            readStamp = normalizeReadTimeMillis(sourceMsg.attachedInfoElem?.hasReadTime ?: 0L),
            notificationContent = notificationContent,
            ex = ex,
            isGroupAnnouncementCleared = isAnnouncementEmpty,
            mergeTitle = extractMergeTitle(sourceMsg),
            mergeAbstract = extractMergeSummaries(sourceMsg),
            mergedMessages = extractMergedForwardMessages(sourceMsg, ownerId, conversationID, mergeDepth),
            messageRateLimit = extractRateLimitData(sourceMsg, ownerId)
        )
    }

    /**
     * Returns the message `ex` field as a single JSON string, or null.
     *
     * The SDK may deliver ex either as a String or as a Map; a Map is
     * serialised to JSON so downstream code always sees a string.
     */
    fun extractMessageEx(msg: Message): String? = extractEx(msg)

    /**
     * A blank String becomes null; a Map is serialized to JSON; any other type, or a failed
     * serialization, is logged and dropped as null.
     */
    private fun extractEx(msg: Message): String? {
        val raw = msg.ex ?: return null
        return when (raw) {
            is String -> raw.takeIf { it.isNotBlank() }
            is Map<*, *> -> try { gson.toJson(raw) } catch (e: Exception) {
                Timber.w(e, "[IM-133] ex Map serialize failed"); null
            }
            else -> {
                Timber.w("[IM-133] unexpected ex type=${raw.javaClass.name}"); null
            }
        }
    }

    /**
     * Only type 107 carries a merge title and summary list; every other type gets null or an empty
     * list.
     */
    private fun extractMergeTitle(msg: Message): String? =
        if (msg.contentType == 107) msg.mergeElem?.title else null

    private fun extractMergeSummaries(msg: Message): List<String> =
        if (msg.contentType == 107) msg.mergeElem?.abstractList.orEmpty() else emptyList()

    private fun extractMergedForwardMessages(
        msg: Message,
        ownerId: String,
        conversationID: String,
        mergeDepth: Int
    ): List<ChatMessageEntity> {
        // Nested merge messages are mapped at most 8 levels deep, 100 per level.
        if (msg.contentType != 107 || mergeDepth >= 8) return emptyList()
        // A null mergeElem or multiMessage yields an empty list rather than null.
        val nestedMessages = msg.mergeElem?.multiMessage.orEmpty()

        // At most 100 children are converted, and each is mapped with burn duration 0 and then
        // forced to status 2 with no read-delete or auto-delete, so nested copies never inherit
        // burn settings. Children at depth 8 return empty lists of their own, which ends the
        // recursion.
        return nestedMessages
            .take(100)
            .map { nested ->
                toEntity(nested, ownerId, conversationID, 0, mergeDepth + 1)
                    .copy(status = 2, readDelete = 0, autoDeleteTime = 0)
            }
    }

    private fun extractRateLimitData(msg: Message, ownerId: String): MessageRateLimitData? {
        // Rate-limit data is attached only to the owner's own messages with status 3; everything
        // else stores null.
        return if (msg.status == 3 && msg.sendID == ownerId) {
            MessageRateLimitMapper.fromState(msg.attachedInfoElem?.messageRateLimit)
        } else {
            null
        }
    }

    /** Map NotificationElem.detail JSON to a localizable key + params string */
    private fun extractNotificationContent(msg: Message): String? = when {
        // Specific types are matched before the 1401..1599 range, so 1519 takes the announcement
        // path instead of the generic group path, and 110 stores the custom element's raw data.
        msg.contentType == 1701 -> extractBurnNoticeContent(msg)
        msg.contentType == 2101 -> extractRevokeContent(msg)
        msg.contentType == 1606 -> extractCallSummaryContent(msg)
        msg.contentType == 1201 -> "friend_ntf_approved"
        // A shared group card (110, a custom message) carries the group's info as JSON in its data.
        msg.contentType == 110 -> msg.customElem?.data
        msg.contentType == 1519 -> extractGroupAnnouncementContent(msg)
        // A non-blank defaultTips from the SDK wins; only when it is missing or blank is the
        // detail JSON turned into a group_ntf key.
        msg.contentType in 1401..1599 -> msg.notificationElem?.defaultTips?.takeIf { it.isNotBlank() } ?: extractGroupNotificationContent(msg)
        else -> null
    }

    /**
     * Returns "" when the announcement text cannot be read, which toEntity treats as a cleared
     * announcement.
     */
    internal fun extractGroupAnnouncementContent(msg: Message): String =
        extractGroupAnnouncementNotification(msg) ?: ""

    /** Maps the burn-after-reading notice to "burn_open" or, when isPrivate is false, "burn_close". */
    private fun extractBurnNoticeContent(msg: Message): String {
        return try {
            val detail = msg.notificationElem?.detail
            if (detail.isNullOrBlank()) return "burn_open"
            // Only an explicit false gives "burn_close"; a missing key, a non-Boolean value, blank
            // detail or a parse error all give "burn_open".
            val isPrivate = (gson.fromJson(detail, Map::class.java) as? Map<*, *>)?.get("isPrivate") as? Boolean
            if (isPrivate == false) "burn_close" else "burn_open"
        } catch (_: Exception) {
            "burn_open"
        }
    }

    /** Stores revoker info in a pipe-delimited key. */
    internal fun extractRevokeContent(msg: Message): String {
        return try {
            val detail = msg.notificationElem?.detail
            if (detail.isNullOrBlank()) return "revoke_ntf"
            val json = gson.fromJson(detail, Map::class.java) as? Map<*, *> ?: return "revoke_ntf"
            // Logs only the key names of the detail JSON, not their values.
            Timber.d("[Q3-VERIFY] extractRevokeContent detail JSON keys = ${json.keys}")
            val nickname = json["revokerNickname"] as? String
            val revokerId = json["revokerID"] as? String
            // The segment count tells consumers which fields exist:
            // {"revokerID":"u1","revokerNickname":"n1"} gives "revoke_ntf|u1|n1", a nickname alone
            // gives "revoke_ntf|n1", and an ID without a nickname gives the bare key.
            when {
                !revokerId.isNullOrBlank() && !nickname.isNullOrBlank() -> "revoke_ntf|$revokerId|$nickname"
                !nickname.isNullOrBlank() -> "revoke_ntf|$nickname"
                else -> "revoke_ntf"
            }
        } catch (_: Exception) {
            "revoke_ntf"
        }
    }

    private fun extractCallSummaryContent(msg: Message): String {
        return try {
            // Every failure path returns the same default key with audio media type, zero duration
            // and zero end reason.
            val detail = msg.notificationElem?.detail ?: return "call_summary_ntf|audio|0|0"
            if (detail.isBlank()) return "call_summary_ntf|audio|0|0"
            val json = gson.fromJson(detail, Map::class.java) as? Map<*, *> ?: return "call_summary_ntf|audio|0|0"
            val mediaType = json["mediaType"] as? String ?: "audio"
            // Gson parses JSON numbers in an untyped Map as Double, so values are read as Number
            // and truncated, e.g. {"mediaType":"video","duration":65,"endReason":2} gives
            // "call_summary_ntf|video|65|2".
            val durationSec = (json["duration"] as? Number)?.toInt() ?: 0
            val endReason = (json["endReason"] as? Number)?.toInt() ?: 0
            "call_summary_ntf|$mediaType|$durationSec|$endReason"
        } catch (_: Exception) {
            "call_summary_ntf|audio|0|0"
        }
    }

    /** Display text of a message, used as the preview of a quoted message. */
    private fun extractDisplayContent(msg: Message): String = when (msg.contentType) {
        // Types without a case return an empty string, and a missing element gives an empty string
        // instead of null.
        101 -> msg.textElem?.content.orEmpty()
        106 -> extractAtTextElem(msg)?.let { atTextData -> atTextData.getDisplayText() } ?: ""
        102 -> "[圖片]"
        104 -> "[影片]"
        103 -> "[語音]"
        105 -> {
            // 遷移訊息的 fileName 可能含 "|" 分段，需另外解析
            val migrated = hasVchatMigrationSource(extractEx(msg))
            // A migrated file falls back to the placeholder label only when neither the fileName
            // nor the sourceUrl yields a name.
            if (migrated) {
                resolveMigratedFileName(msg.fileElem?.fileName, msg.fileElem?.sourceUrl) ?: "[檔案]"
            } else {
                msg.fileElem?.fileName?.takeIf { it.isNotBlank() } ?: "[檔案]"
            }
        }
        108 -> "[名片]"
        115 -> "[表情]"
        // Type 114 previews its own quote text, not the message it quotes.
        114 -> msg.quoteElem?.text ?: ""
        else -> ""
    }

    /** Local file path of the message's media attachment, if any. */
    private fun extractLocalFilePath(msg: Message): String? = when (msg.contentType) {
        // Reads the device-side path for the four media types; the entity stores this next to the
        // remote URLs kept in the element data.
        102 -> msg.pictureElem?.sourcePath
        104 -> msg.videoElem?.videoPath
        103 -> msg.soundElem?.soundPath
        105 -> msg.fileElem?.filePath
        else -> null
    }

    /**
     * A type 101 message with no textElem still gets an entity with empty content, not null.
     */
    private fun extractTextElem(msg: Message) =
        msg.takeIf { it.contentType == 101 }
            ?.let { TextElemData(content = msg.textElem?.content ?: "") }

    /** OA notification text: defaultTips, or else the "text" field of the detail JSON. */
    private fun extractOATextElem(msg: Message): TextElemData? {
        // defaultTips is used first; the detail JSON's "text" field is read only when defaultTips
        // is blank, and a parse error yields null.
        if (msg.contentType != 1400) return null
        val defaultTips = msg.notificationElem?.defaultTips
        if (!defaultTips.isNullOrBlank()) return TextElemData(content = defaultTips)
        return try {
            val detail = msg.notificationElem?.detail
            if (detail.isNullOrBlank()) return null
            val json = gson.fromJson(detail, Map::class.java) as? Map<*, *>
            val text = (json?.get("text") as? String)?.takeIf { it.isNotBlank() }
            text?.let { TextElemData(content = it) }
        } catch (e: Exception) {
            null
        }
    }

    /** Message-level burn duration, or the conversation's when the message has none. */
    private fun extractAutoDeleteTime(msg: Message, conversationBurnDuration: Int): Int {
        // A positive message-level duration wins, e.g. message 0 with conversation 30 gives 30,
        // and message 10 with conversation 30 gives 10.
        val messageBurnDuration = msg.attachedInfoElem?.burnDuration ?: 0
        return if (messageBurnDuration > 0) messageBurnDuration else conversationBurnDuration
    }

    /**
     * Normalize OpenIM read-time values to epoch milliseconds.
     *
     * Values up to 10 digits are treated as epoch seconds and converted.
     */
    internal fun normalizeReadTimeMillis(readTime: Long): Long = when {
        // Zero and negative values both map to 0.
        readTime <= 0L -> 0L
        readTime <= SECONDS_EPOCH_THRESHOLD -> readTime * MILLIS_PER_SECOND
        else -> readTime
    }

    /** Resolves the file name of a migrated message from its "|"-separated fileName or sourceUrl. */
    private fun resolveMigratedFileName(sdkFileName: String?, rawUrl: String?): String? {
        // With a pipe, the second segment is preferred, then the first: "id|report.pdf" gives
        // "report.pdf", and "report.pdf|" gives "report.pdf". A name with no pipe is returned
        // unchanged.
        val fromSdk = sdkFileName?.takeIf { it.isNotBlank() }
        val resolved = if (fromSdk != null && fromSdk.contains("|")) {
            fromSdk.split("|").getOrNull(1)?.takeIf { it.isNotBlank() }
                ?: fromSdk.substringBefore("|").takeIf { it.isNotBlank() }
        } else {
            fromSdk
        }
        if (resolved != null) return resolved
        // fileName 無法取得時，嘗試從 sourceUrl 的 pipe format 取檔名
        if (rawUrl == null) return null
        val parts = rawUrl.split("|")
        return parts.getOrNull(1)?.takeIf { it.isNotBlank() }
    }

    private fun extractPictureElem(msg: Message) =
        msg.takeIf { it.contentType == 102 }
            ?.let {
                // A message of the right type but with no pictureElem stores null, not an element
                // of empty defaults; width and height come from the source picture.
                msg.pictureElem ?: return@let null
                PictureElemData(
                    sourcePath = msg.pictureElem?.sourcePath,
                    sourceUrl = msg.pictureElem?.sourcePicture?.url,
                    bigUrl = msg.pictureElem?.bigPicture?.url,
                    snapshotUrl = msg.pictureElem?.snapshotPicture?.url,
                    width = msg.pictureElem?.sourcePicture?.width ?: 0,
                    height = msg.pictureElem?.sourcePicture?.height ?: 0
                )
            }

    private fun extractSoundElem(msg: Message, isMigrated: Boolean) =
        msg.takeIf { it.contentType == 103 }
            ?.let {
                msg.soundElem ?: return@let null
                SoundElemData(
                    sourceUrl = msg.soundElem?.sourceUrl,
                    soundPath = msg.soundElem?.soundPath,
                    duration = if (isMigrated) {
                        // For migrated messages the value parseNumberAfterPipe returns for
                        // sourceUrl is used, with the SDK duration, or 0, as the fallback when
                        // that value is null.
                        msg.soundElem?.sourceUrl.parseNumberAfterPipe() ?: (msg.soundElem?.duration ?: 0)
                    } else {
                        msg.soundElem?.duration ?: 0
                    },
                    dataSize = msg.soundElem?.dataSize ?: 0
                )
            }

    private fun extractVideoElem(msg: Message) =
        msg.takeIf { it.contentType == 104 }
            ?.let {
                msg.videoElem ?: return@let null
                VideoElemData(
                    videoUrl = msg.videoElem?.videoUrl,
                    videoPath = msg.videoElem?.videoPath,
                    snapshotUrl = msg.videoElem?.snapshotUrl,
                    snapshotPath = msg.videoElem?.snapshotPath,
                    duration = msg.videoElem?.duration ?: 0,
                    videoSize = msg.videoElem?.videoSize ?: 0,
                    snapshotWidth = msg.videoElem?.snapshotWidth ?: 0,
                    snapshotHeight = msg.videoElem?.snapshotHeight ?: 0
                )
            }

    private fun extractFileElem(msg: Message, isMigrated: Boolean) =
        msg.takeIf { it.contentType == 105 }
            ?.let {
                msg.fileElem ?: return@let null
                // sourceUrl is cleaned for storage, but name resolution still receives the raw
                // sourceUrl so its pipe segment stays readable. A blank non-migrated fileName is
                // stored as null.
                FileElemData(
                    // 遷移訊息的 sourceUrl 可能帶有 "|" 後綴，需清理
                    sourceUrl = if (isMigrated) cleanMigratedFileUrl(msg.fileElem?.sourceUrl) else msg.fileElem?.sourceUrl,
                    filePath = msg.fileElem?.filePath,
                    // 遷移訊息的 fileName 可能含 "|" 分段，需另外解析
                    fileName = if (isMigrated) {
                        resolveMigratedFileName(msg.fileElem?.fileName, msg.fileElem?.sourceUrl)
                    } else {
                        msg.fileElem?.fileName?.takeIf { it.isNotBlank() }
                    },
                    fileSize = msg.fileElem?.fileSize ?: 0,
                )
            }

    private fun extractCardElem(msg: Message) =
        msg.takeIf { it.contentType == 108 }
            ?.let {
                // Cards are always stored in LOADING state; only the userID and ex come from the
                // SDK element.
                val cardElem = msg.cardElem ?: return@let null
                CardElemData(
                    userID = cardElem.userID,
                    resolveState = CardResolveState.LOADING,
                    ex = cardElem.ex
                )
            }

    private fun extractAtTextElem(msg: Message): AtTextElemData? {
        if (msg.contentType != 106) return null
        val atTextElem = msg.atTextElem ?: return null
        return AtTextElemData(
            text = atTextElem.text ?: "",
            atUserList = atTextElem.atUserList ?: emptyList(),
            atUsersInfo = atTextElem.atUsersInfo?.map {
                // Null user IDs, nicknames and lists become empty strings or empty lists, so
                // stored at-text data has no null fields except the quote.
                AtUserInfoData(atUserID = it.atUserID ?: "", groupNickname = it.groupNickname ?: "")
            } ?: emptyList(),
            isAtSelf = atTextElem.isAtSelf
        )
    }

    private fun extractQuoteElem(msg: Message): QuoteElemData? {
        val quoteElem = msg.quoteElem
        // A quoteElem takes precedence; only a 106 message without one falls back to the quote
        // carried by its atTextElem.
        val atQuoteElem = if (quoteElem == null && msg.contentType == 106) {
            msg.atTextElem
        } else {
            null
        }
        // The elvis return binds only to the fallback branch: with no quoteElem and no at-text
        // quote the result is null, but a quoteElem with no quoteMessage still gives QuoteElemData
        // with null sender fields and quoteContentType 0.
        val quoteMsg = if (quoteElem != null) quoteElem.quoteMessage else atQuoteElem?.quoteMessage ?: return null
        return QuoteElemData(
            text = quoteElem?.text ?: atQuoteElem?.text,
            quoteSendID = quoteMsg?.sendID,
            quoteSenderNickname = quoteMsg?.senderNickname,
            quoteContentType = quoteMsg?.contentType ?: 0,
            quoteSeq = quoteMsg?.seq,
            quoteDisplayContent = quoteMsg?.let { extractDisplayContent(it) },
            quoteThumbnailUrl = quoteMsg?.let { extractQuoteThumbnailUrl(it) },
            quoteIsMigrated = quoteMsg?.let { hasVchatMigrationSource(extractEx(it)) } ?: false,
            quoteClientMsgID = quoteMsg?.clientMsgID
        )
    }

    /** 回覆被引用訊息的縮略圖 URL（僅圖片/影片/表情） */
    private fun extractQuoteThumbnailUrl(msg: Message): String? = when (msg.contentType) {
        // Pictures prefer the snapshot URL over the source URL, skipping blank values; faces use
        // their data string as the thumbnail.
        102 -> msg.pictureElem?.snapshotPicture?.url?.takeIf { it.isNotBlank() }
            ?: msg.pictureElem?.sourcePicture?.url?.takeIf { it.isNotBlank() }
        104 -> msg.videoElem?.snapshotUrl?.takeIf { it.isNotBlank() }
        115 -> msg.faceElem?.data?.takeIf { it.isNotBlank() }
        else -> null
    }

    /**
     * Reads group.notification from the detail JSON; any missing level, a non-String value or a
     * parse error returns null.
     */
    private fun extractGroupAnnouncementNotification(msg: Message): String? {
        return try {
            val detail = msg.notificationElem?.detail
            if (detail.isNullOrBlank()) return null
            val json = gson.fromJson(detail, Map::class.java) as? Map<*, *> ?: return null
            val group = json["group"] as? Map<*, *> ?: return null
            group["notification"] as? String
        } catch (e: Exception) {
            null
        }
    }

    private fun extractGroupNotificationContent(msg: Message): String {
        return try {
            val detail = msg.notificationElem?.detail
            if (detail.isNullOrBlank()) return "group_ntf_generic"
            val json = gson.fromJson(detail, Map::class.java) as? Map<*, *> ?: return "group_ntf_generic"
            // Each key is followed by nickname segments, e.g. type 1508 with opUser "a" and kicked
            // users "b" and "c" gives "group_ntf_kicked|a|b、c". Type 1502 gets its own key only
            // when cooldownChange is an object, and unlisted types get the generic key.
            when (msg.contentType) {
                1501 -> "group_ntf_created|${extractNickname(json, "opUser")}"
                1502 -> {
                    if (json["cooldownChange"] is Map<*, *>) {
                        "group_ntf_cooldown_updated|${extractNickname(json, "opUser")}"
                    } else {
                        "group_ntf_generic"
                    }
                }
                1510 -> "group_ntf_enter|${extractNickname(json, "entrantUser")}"
                1509 -> "group_ntf_invited|${extractNickname(json, "opUser")}|${extractNicknameList(json, "invitedUserList")}"
                1508 -> "group_ntf_kicked|${extractNickname(json, "opUser")}|${extractNicknameList(json, "kickedUserList")}"
                1504 -> "group_ntf_quit|${extractNickname(json, "quitUser")}"
                1512 -> "group_ntf_muted|${extractNickname(json, "mutedUser")}|${extractNickname(json, "opUser")}"
                1513 -> "group_ntf_unmuted|${extractNickname(json, "mutedUser")}|${extractNickname(json, "opUser")}"
                1514 -> "group_ntf_group_muted|${extractNickname(json, "opUser")}"
                1515 -> "group_ntf_group_unmuted|${extractNickname(json, "opUser")}"
                1511 -> "group_ntf_dismissed|${extractNickname(json, "opUser")}"
                1507 -> "group_ntf_transfer|${extractNickname(json, "opUser")}|${extractNickname(json, "newGroupOwner")}"
                else -> "group_ntf_generic"
            }
        } catch (e: Exception) {
            "group_ntf_generic"
        }
    }

    /**
     * A missing user object or nickname yields "", so the pipe segment is still present but empty.
     */
    private fun extractNickname(json: Map<*, *>, key: String): String {
        val user = json[key] as? Map<*, *> ?: return ""
        return user["nickname"] as? String ?: ""
    }

    @Suppress("UNCHECKED_CAST")
    private fun extractNicknameList(json: Map<*, *>, key: String): String {
        // The unchecked cast lets a non-object list entry through, and that entry can then throw
        // in the lambda; the caller's catch turns this into the generic key. Blank or non-String
        // nicknames are dropped before joining.
        val list = json[key] as? List<Map<*, *>> ?: return ""
        val names = list.mapNotNull { item ->
            item["nickname"] as? String
        }.filter { it.isNotBlank() }
        return names.joinToString("\u3001")
    }

    private fun extractFaceElem(msg: Message) =
        msg.takeIf { it.contentType == 115 }
            ?.let {
                // A missing index is stored as 0, and a null faceElem stores no element at all.
                msg.faceElem ?: return@let null
                FaceElemData(
                    index = msg.faceElem?.index ?: 0,
                    data = msg.faceElem?.data
                )
            }
}
