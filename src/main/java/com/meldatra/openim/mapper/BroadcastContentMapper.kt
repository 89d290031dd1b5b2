/*
 * Turns saved collect items into an OpenIM content type code plus a JSON body for sending, and
 * turns received broadcast content JSON back into a ChatMessageEntity. On the send path,
 * fromCollect maps the collect type to a code through CollectMapper and then calls the matching
 * builder. Picture and video dimensions and media durations are read from the collect's own fields
 * first, then from query params in its URLs. On the receive path, toChatMessageEntity reads fields
 * through lenient opt helpers, so malformed JSON gives empty strings and zeros, and it normalizes
 * the timestamp to epoch millis. The object holds no mutable state; its regexes are built once and
 * only read.
 */
package com.meldatra.openim.mapper

import com.google.gson.JsonObject
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.FaceElemData
import com.meldatra.core.database.entity.FileElemData
import com.meldatra.core.database.entity.PictureElemData
import com.meldatra.core.database.entity.SoundElemData
import com.meldatra.core.database.entity.TextElemData
import com.meldatra.core.database.entity.VideoElemData
import com.meldatra.core.entity.kotlin.Collect

/**
 * VChat collect ↔ OpenIM elem content JSON mapper.
 *
 * Builds the per-variant content JSON for outgoing collects and maps incoming broadcast content
 * back to a [ChatMessageEntity].
 */
object BroadcastContentMapper {

    /**
     * These codes are shared by both directions. CT_FACE is decoded in toChatMessageEntity, but
     * fromCollect has no branch for it, so a collect that maps to 115 returns null.
     */
    private const val CT_TEXT          = 101
    private const val CT_IMAGE         = 102
    private const val CT_AUDIO         = 103
    private const val CT_VIDEO         = 104
    private const val CT_FILE          = 105
    private const val CT_FACE          = 115

    /**
     * Example: 1_700_000_000 is below the threshold, so it is multiplied to 1_700_000_000_000,
     * while a value already at or above 1e12 passes through unchanged.
     */
    private const val MILLIS_THRESHOLD = 1_000_000_000_000L  // 1e12 — below = second-resolution

    // -----------------------------------------------------------------------------------------
    // Builders. Keys are added via `addProperty` so insertion order is preserved.
    // -----------------------------------------------------------------------------------------

    fun buildText(content: String): JsonObject = JsonObject().apply {
        addProperty("content", content)
    }

    /**
     * Picture body — the same `{ type, width, height, url }` object is emitted as
     * `sourcePicture`, `bigPicture` and `snapshotPicture`.
     */
    fun buildPicture(url: String, type: String, width: Int, height: Int): JsonObject {
        // The local builder runs three times, so each key gets its own JsonObject instance instead
        // of one object shared by three keys.
        fun variant() = JsonObject().apply {
            addProperty("type", type)
            addProperty("width", width)
            addProperty("height", height)
            addProperty("url", url)
        }
        // The key order here is the order in the serialized JSON.
        return JsonObject().apply {
            add("sourcePicture", variant())
            add("bigPicture", variant())
            add("snapshotPicture", variant())
        }
    }

    /**
     * Voice / audio body (contentType 103): the source URL plus payload metadata.
     */
    fun buildVoice(sourceUrl: String, dataSize: Long, duration: Long): JsonObject = JsonObject().apply {
        addProperty("sourceUrl", sourceUrl)
        addProperty("dataSize", dataSize)
        addProperty("duration", duration)
    }

    fun buildVideo(
        videoUrl: String,
        videoType: String,
        videoSize: Long,
        duration: Long,
        snapshotUrl: String,
        snapshotWidth: Int,
        snapshotHeight: Int,
    ): JsonObject = JsonObject().apply {
        addProperty("videoUrl", videoUrl)
        addProperty("videoType", videoType)
        addProperty("videoSize", videoSize)
        addProperty("duration", duration)
        addProperty("snapshotUrl", snapshotUrl)
        addProperty("snapshotWidth", snapshotWidth)
        addProperty("snapshotHeight", snapshotHeight)
    }

    fun buildFile(sourceUrl: String, fileName: String, fileSize: Long): JsonObject = JsonObject().apply {
        addProperty("sourceUrl", sourceUrl)
        addProperty("fileName", fileName)
        addProperty("fileSize", fileSize)
    }

    fun buildFace(index: Int, data: String): JsonObject = JsonObject().apply {
        addProperty("index", index)
        addProperty("data", data)
    }

    /**
     * This is the result of fromCollect: contentType is one of the CT_ codes, and content is the
     * body built for that code.
     */
    data class CollectSend(val contentType: Int, val content: JsonObject)

    // -----------------------------------------------------------------------------------------
    // Collect → (contentType, content)
    //
    // Returns null for unsupported types or when picture / video dimensions can't be resolved.
    // -----------------------------------------------------------------------------------------

    fun fromCollect(collect: Collect): CollectSend? = when (collect.type.toBroadcastContentType()) {
        CT_TEXT -> CollectSend(CT_TEXT, buildText(collect.content))
        CT_IMAGE -> {
            // The `?: return null` returns from fromCollect itself. An image with no positive
            // width and height, and no usable w=/h= params in filePath, is not sent at all.
            val (w, h) = resolvePictureDims(collect) ?: return null
            CollectSend(CT_IMAGE, buildPicture(collect.filePath, "image/jpeg", w, h))
        }
        /**
         * The duration comes from collect.duration if it is positive, else from a t= param in
         * filePath, else it is 1.
         */
        CT_AUDIO -> CollectSend(CT_AUDIO, buildVoice(collect.filePath, dataSize = 1L, duration = resolveDurationSec(collect)))
        CT_VIDEO -> {
            // Unlike pictures, the URL fallback here reads smallPicturePath, the snapshot URL, not
            // filePath.
            val (vw, vh) = resolveVideoSnapshotDims(collect) ?: return null
            // A videoSize of 0 or less is raised to 1.
            CollectSend(
                CT_VIDEO,
                buildVideo(
                    videoUrl = collect.filePath,
                    videoType = "video/mp4",
                    videoSize = collect.videoSize.toLong().coerceAtLeast(1L),
                    duration = resolveDurationSec(collect),
                    snapshotUrl = collect.smallPicturePath,
                    snapshotWidth = vw,
                    snapshotHeight = vh,
                ),
            )
        }
        CT_FILE -> {
            // Example: "report.pdf|2048" gives ("report.pdf", 2048). "notes" gives ("notes", 0),
            // and the next line raises that size to 1.
            val (fileName, fileSize) = parseFileNameSize(collect.content)
            CollectSend(CT_FILE, buildFile(collect.filePath, fileName, fileSize.coerceAtLeast(1L)))
        }
        else -> null
    }

    /**
     * Any code this returns other than the five CT_ codes handled above falls to the else branch,
     * so the result is null.
     */
    private fun String.toBroadcastContentType(): Int = CollectMapper.vchatTypeToSdkContentType(this)

    /**
     * Resolve sound/video duration in seconds. Prefer `collect.duration`; fall back to a `t=` URL
     * param; default to 1s.
     */
    fun resolveDurationSec(collect: Collect): Long =
        collect.duration?.takeIf { it > 0 }
            ?: parseDurationFromUrl(collect.filePath)
            ?: 1L

    /** Prefer `collect.width/height`; fall back to `w=&h=` URL params. */
    fun resolvePictureDims(collect: Collect): Pair<Int, Int>? =
        if (collect.width > 0 && collect.height > 0) collect.width to collect.height
        else parseDimsFromUrl(collect.filePath)

    /**
     * Both width and height must be positive to be used. If only one is set, both come from the
     * snapshot URL.
     */
    fun resolveVideoSnapshotDims(collect: Collect): Pair<Int, Int>? =
        if (collect.width > 0 && collect.height > 0) collect.width to collect.height
        else parseDimsFromUrl(collect.smallPicturePath)

    /**
     * Parse the `w=` and `h=` params from a URL query. Returns Pair(width, height), or null unless
     * both are present and positive.
     */
    fun parseDimsFromUrl(url: String?): Pair<Int, Int>? {
        if (url.isNullOrEmpty()) return null
        // Only the first match counts. Example: "a.jpg?w=640&h=480" gives (640, 480). A value too
        // large for Int fails toIntOrNull, so the result is null.
        val w = WIDTH_REGEX.find(url)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: return null
        val h = HEIGHT_REGEX.find(url)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: return null
        return if (w > 0 && h > 0) w to h else null
    }

    /** Parse the `t=` (duration seconds) param from a media URL query. Null when absent / <= 0. */
    fun parseDurationFromUrl(url: String?): Long? {
        if (url.isNullOrEmpty()) return null
        // Example: "clip.mp4?t=12" gives 12, while "?t=0" gives null through takeIf.
        return DURATION_REGEX.find(url)?.groupValues?.getOrNull(1)?.toLongOrNull()
            ?.takeIf { it > 0 }
    }

    /** Collect.content for a file is `"<fileName>|<fileSize>"`. Split defensively. */
    fun parseFileNameSize(content: String): Pair<String, Long> {
        // With limit 2, a name that holds a pipe splits at its first pipe. For example, "a|b|300"
        // gives the name "a" and the size text "b|300", which fails to parse, so the size is 0.
        val parts = content.split("|", limit = 2)
        val name = parts.getOrNull(0).orEmpty()
        val size = parts.getOrNull(1)?.toLongOrNull() ?: 0L
        return name to size
    }

    /**
     * Each key must follow ? or &, so params such as "sw=" or "width=" don't match. Only digits
     * are captured, so a minus sign never matches.
     */
    private val WIDTH_REGEX = Regex("[?&]w=(\\d+)")
    private val HEIGHT_REGEX = Regex("[?&]h=(\\d+)")
    private val DURATION_REGEX = Regex("[?&]t=(\\d+)")

    /**
     * Map a broadcast payload to a `ChatMessageEntity`. Missing or unparseable fields land as
     * empty strings or 0 rather than throwing; unknown content types or a null [content] leave
     * every elem null.
     */
    fun toChatMessageEntity(
        historyID: String,
        contentType: Int,
        content: JsonObject?,
        sendTimeMillis: Long,
        ex: String? = null,
    ): ChatMessageEntity {
        // Both sendTime and createTime take this normalized value.
        val sendTime = normalizeToMillis(sendTimeMillis)
        var text: TextElemData? = null
        var picture: PictureElemData? = null
        var sound: SoundElemData? = null
        var video: VideoElemData? = null
        var face: FaceElemData? = null
        var file: FileElemData? = null

        content?.let { c ->
            when (contentType) {
                CT_FACE -> face = FaceElemData(
                    index = optInt(c, "index"),
                    data = optString(c, "data"),
                )
                CT_TEXT -> text = TextElemData(content = optString(c, "content"))
                // Only sourcePicture supplies width and height. If sourcePicture is missing, the
                // entity gets an empty source URL and a size of 0x0.
                CT_IMAGE -> {
                    val src = optObject(c, "sourcePicture")
                    val big = optObject(c, "bigPicture")
                    val snap = optObject(c, "snapshotPicture")
                    val sourceUrl = src?.let { optString(it, "url") }.orEmpty()
                    val snapUrl = snap?.let { optString(it, "url") }.orEmpty()
                    val bigUrl = big?.let { optString(it, "url") }.orEmpty()
                    picture = PictureElemData(
                        sourceUrl = sourceUrl,
                        bigUrl = bigUrl.ifEmpty { sourceUrl },
                        snapshotUrl = snapUrl.ifEmpty { sourceUrl },
                        width = src?.let { optInt(it, "width") } ?: 0,
                        height = src?.let { optInt(it, "height") } ?: 0,
                    )
                }
                CT_AUDIO -> sound = SoundElemData(
                    sourceUrl = optString(c, "sourceUrl"),
                    duration = optLong(c, "duration"),
                    dataSize = optLong(c, "dataSize"),
                )
                CT_VIDEO -> video = VideoElemData(
                    videoUrl = optString(c, "videoUrl"),
                    snapshotUrl = optString(c, "snapshotUrl"),
                    duration = optLong(c, "duration"),
                    videoSize = optLong(c, "videoSize"),
                )
                CT_FILE -> file = FileElemData(
                    sourceUrl = optString(c, "sourceUrl"),
                    fileName = optString(c, "fileName"),
                    fileSize = optLong(c, "fileSize"),
                )
            }
        }

        // The sender, conversation and owner fields stay empty, and sessionType is 0. status is
        // fixed at 1 and isRead at false, whatever the payload says.
        return ChatMessageEntity(
            clientMsgID = historyID,
            sendID = "",
            conversationID = "",
            contentType = contentType,
            sendTime = sendTime,
            createTime = sendTime,
            sessionType = 0,
            status = 1,
            isRead = false,
            textElem = text,
            pictureElem = picture,
            soundElem = sound,
            videoElem = video,
            fileElem = file,
            faceElem = face,
            ownerId = "",
            ex = ex,
        )
    }

    // Values below 1e12 are treated as epoch seconds and converted to epoch millis.
    private fun normalizeToMillis(value: Long): Long =
        if (value in 1 until MILLIS_THRESHOLD) value * 1000 else value

    // ---- Lenient content field helpers ----
    // Missing or malformed fields fall back to neutral defaults rather than throwing.
    private fun optString(o: JsonObject, key: String): String =
        runCatching {
            // JsonNull is not a primitive, so it gives "". A numeric primitive gives its text, so
            // {"content":5} yields "5".
            val el = o.get(key)
            if (el != null && el.isJsonPrimitive) el.asString else null
        }.getOrNull().orEmpty()

    private fun optInt(o: JsonObject, key: String): Int =
        runCatching {
            // asInt parses a string primitive, so "12" gives 12. A non-numeric string or a boolean
            // throws inside runCatching and gives 0.
            val el = o.get(key)
            if (el != null && el.isJsonPrimitive) el.asInt else null
        }.getOrNull() ?: 0

    private fun optLong(o: JsonObject, key: String): Long =
        runCatching {
            val el = o.get(key)
            // This follows the same rules as optInt. A string that is not a whole number, or a
            // boolean, gives 0L.
            if (el != null && el.isJsonPrimitive) el.asLong else null
        }.getOrNull() ?: 0L

    private fun optObject(o: JsonObject, key: String): JsonObject? =
        runCatching {
            val el = o.get(key)
            // An array, primitive or null under the key gives null, not an empty object.
            if (el != null && el.isJsonObject) el.asJsonObject else null
        }.getOrNull()
}
