/*
 * Converts between chat messages, favorite records and the app's Collect entity, using a single
 * Gson instance. buildElemJson serializes one ChatMessageEntity of content type 101 to 105 into an
 * elemJson string. extractContentFields parses such a string back into ContentFields, choosing
 * keys by a content type the caller passes in. toCollect joins those fields with FavoriteInfo
 * metadata and the type string from sdkContentTypeToVchatType. vchatTypeToSdkContentType maps type
 * strings back to SDK numbers, and the two type mappings agree for 101 to 105.
 */
package com.meldatra.openim.mapper

import com.google.gson.Gson
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.Collect
import io.openim.android.sdk.models.FavoriteInfo
import timber.log.Timber

/**
 * 收藏数据映射器
 *
 * 处理以下转换：
 * 1. ChatMessageEntity → addFavorite 请求用的 elemJson
 * 2. elemJson → 展示字段（ContentFields）
 * 3. FavoriteInfo → Collect（vchat 领域实体）
 * 4. SDK contentType ↔ vchat 类型字符串
 *
 * elemJson schema：
 *
 *   contentType=101 (TXT):
 *     { "content": "<原文>" }
 *
 *   contentType=102 (PIC):
 *     { "sourcePicture": { "url": "<原图 URL>", "width": <int>, "height": <int> },
 *       "bigPicture":    { "url": "<大图 URL>" },
 *       "snapshotPicture": { "url": "<缩略图 URL>" } }
 *
 *   contentType=103 (AUDIO):
 *     { "sourceUrl": "<url>", "duration": <Long>, "dataSize": <Long> }
 *
 *   contentType=104 (VIDEO):
 *     { "videoUrl": "<url>", "snapshotUrl": "<缩略图 URL>", "duration": <Long>, "videoSize": <Long>,
 *       "snapshotWidth": <int>, "snapshotHeight": <int> }
 *
 *   contentType=105 (FILE):
 *     { "sourceUrl": "<url>", "fileName": "<文件名>", "fileSize": <Long> }
 */
object CollectMapper {

    /**
     * Created on first use and shared by serialization in buildElemJson and parsing in
     * extractContentFields.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * 构建 addFavorite 请求入参 elemJson 字符串。
     *
     * @param message 要收藏的 ChatMessageEntity
     * @return Map 结构序列化为 JSON 字符串，符合 CollectMapper KDoc 中的 elemJson schema
     */
    fun buildElemJson(message: ChatMessageEntity): String {
        // Each branch reads only the elem that matches its type. A null elem gives empty strings
        // and zeros instead of failing, so a 103 message with no soundElem still produces
        // {"sourceUrl":"","duration":0,"dataSize":0}.
        return when (message.contentType) {
            101 -> {
                // A missing textElem or a null content is stored as "".
                val content = message.textElem?.content.orEmpty()
                gson.toJson(mapOf("content" to content))
            }
            102 -> {
                // Only sourcePicture carries width and height, and extractContentFields reads the
                // size from there alone. bigPicture and snapshotPicture carry only a url.
                val pic = message.pictureElem
                val src = pic?.sourceUrl ?: ""
                val big = pic?.bigUrl ?: ""
                val snap = pic?.snapshotUrl ?: ""
                gson.toJson(
                    mapOf(
                        "sourcePicture" to mapOf(
                            "url" to src,
                            "width" to (pic?.width ?: 0),
                            "height" to (pic?.height ?: 0),
                        ),
                        "bigPicture" to mapOf("url" to big),
                        "snapshotPicture" to mapOf("url" to snap),
                    )
                )
            }
            103 -> {
                val sound = message.soundElem
                gson.toJson(
                    mapOf(
                        "sourceUrl" to (sound?.sourceUrl ?: ""),
                        "duration" to (sound?.duration ?: 0L),
                        "dataSize" to (sound?.dataSize ?: 0L),
                    )
                )
            }
            104 -> {
                val video = message.videoElem
                // snapshotWidth and snapshotHeight are read back as the generic width and height
                // in ContentFields.
                gson.toJson(
                    mapOf(
                        "videoUrl" to (video?.videoUrl ?: ""),
                        "snapshotUrl" to (video?.snapshotUrl ?: ""),
                        "duration" to (video?.duration ?: 0L),
                        "videoSize" to (video?.videoSize ?: 0L),
                        "snapshotWidth" to (video?.snapshotWidth ?: 0),
                        "snapshotHeight" to (video?.snapshotHeight ?: 0),
                    )
                )
            }
            105 -> {
                val file = message.fileElem
                // extractContentFields later joins fileName and fileSize into the display string
                // "name|size".
                gson.toJson(
                    mapOf(
                        "sourceUrl" to (file?.sourceUrl ?: ""),
                        "fileName" to (file?.fileName ?: ""),
                        "fileSize" to (file?.fileSize ?: 0L),
                    )
                )
            }
            else -> {
                // 不支持的 contentType 直接抛出异常
                throw IllegalArgumentException(
                    "Unsupported contentType=${message.contentType} for collect"
                )
            }
        }
    }

    /**
     * 从 elemJson 字符串提取 Collect 实体需要展示的字段。
     *
     * 文件类型的 content 为 "文件名|大小"。
     * elemJson 为空或解析失败时返回空字段。
     *
     * @param contentType SDK contentType（101~105）
     * @param elemJson buildElemJson 的输出
     * @return 提取后的展示字段
     */
    fun extractContentFields(contentType: Int, elemJson: String?): ContentFields {
        // Null or blank input returns empty fields before Gson is called.
        if (elemJson.isNullOrBlank()) return ContentFields("", "", "")
        return try {
            // Without type information, Gson parses into a Map whose JSON numbers come back as
            // Double. Every numeric read below therefore casts to Number and converts. The JSON
            // literal null parses to null and also yields empty fields.
            @Suppress("UNCHECKED_CAST")
            val map = gson.fromJson(elemJson, Map::class.java) as? Map<String, Any?>
                ?: return ContentFields("", "", "")
            // The type comes from the caller, not from the JSON. If the type does not match the
            // JSON, the expected keys are absent and the fields fall back to "" or 0.
            when (contentType) {
                101 -> ContentFields(content = (map["content"] as? String).orEmpty(), smallPicturePath = "", filePath = "")
                102 -> {
                    val src = map["sourcePicture"] as? Map<*, *>
                    val big = map["bigPicture"] as? Map<*, *>
                    val snap = map["snapshotPicture"] as? Map<*, *>
                    // content / filePath 用原图（缺失时用大图），缩略图缺失时回退到同一地址
                    val sourceUrl = (src?.get("url") as? String)?.takeIf { it.isNotEmpty() }
                        ?: (big?.get("url") as? String).orEmpty()
                    // For example, if sourcePicture has url "" and bigPicture has url "b", with no
                    // snapshot url, then content, filePath and smallPicturePath all become "b".
                    val snapshotUrl = (snap?.get("url") as? String)?.takeIf { it.isNotEmpty() } ?: sourceUrl
                    // Width and height default to 0 when sourcePicture or its size keys are
                    // missing.
                    ContentFields(
                        content = sourceUrl,
                        filePath = sourceUrl,
                        smallPicturePath = snapshotUrl,
                        width = (src?.get("width") as? Number)?.toInt() ?: 0,
                        height = (src?.get("height") as? Number)?.toInt() ?: 0,
                    )
                }
                103 -> {
                    val sourceUrl = (map["sourceUrl"] as? String).orEmpty()
                    // Audio has no thumbnail, so content and filePath both hold the same source
                    // URL.
                    ContentFields(
                        content = sourceUrl,
                        filePath = sourceUrl,
                        smallPicturePath = "",
                        duration = (map["duration"] as? Number)?.toLong() ?: 0L,
                        dataSize = (map["dataSize"] as? Number)?.toLong() ?: 0L,
                    )
                }
                104 -> {
                    val videoUrl = (map["videoUrl"] as? String).orEmpty()
                    val snapshotUrl = (map["snapshotUrl"] as? String).orEmpty()
                    // filePath reads the same "videoUrl" key again, so it always equals content.
                    ContentFields(
                        content = videoUrl,
                        filePath = (map["videoUrl"] as? String).orEmpty(),
                        smallPicturePath = snapshotUrl,
                        duration = (map["duration"] as? Number)?.toLong() ?: 0L,
                        videoSize = (map["videoSize"] as? Number)?.toLong() ?: 0L,
                        width = (map["snapshotWidth"] as? Number)?.toInt() ?: 0,
                        height = (map["snapshotHeight"] as? Number)?.toInt() ?: 0,
                    )
                }
                105 -> {
                    val fileName = (map["fileName"] as? String).orEmpty()
                    // Converting with toLong keeps the size whole. A parsed 2048.0 becomes 2048,
                    // so fileName "a.pdf" yields content "a.pdf|2048" rather than "a.pdf|2048.0".
                    val fileSize = (map["fileSize"] as? Number)?.toLong() ?: 0L
                    val sourceUrl = (map["sourceUrl"] as? String).orEmpty()
                    // smallPicturePath also receives the file URL, and the size is repeated in
                    // dataSize.
                    ContentFields(
                        content = "$fileName|$fileSize",
                        filePath = sourceUrl,
                        smallPicturePath = sourceUrl,
                        dataSize = fileSize,
                    )
                }
                else -> ContentFields("", "", "")
            }
        } catch (e: Exception) {
            // Any parse failure, such as malformed JSON or a top-level array, is swallowed without
            // logging and gives empty fields.
            ContentFields("", "", "")
        }
    }

    /** SDK contentType（从 101 开始） → vchat 常量字符串。 */
    fun sdkContentTypeToVchatType(contentType: Int): String = when (contentType) {
        // These five values mirror the reverse mapping in vchatTypeToSdkContentType.
        101 -> "txt"
        102 -> "pic"
        103 -> "audio"
        104 -> "video"
        105 -> "file"
        // 其它数值记录日志并回退为 "txt"
        else -> {
            // An unknown type is logged and shown as text, so it never yields an empty type
            // string.
            Timber.w("CollectMapper: unsupported contentType=$contentType, fallback TYPE_TXT")
            "txt"
        }
    }

    /**
     * FavoriteInfo → Collect。
     *
     * 展示字段由 FavoriteInfo.content（elemJson）提取；
     * 来源名称优先 sourceConversationName，为空白时用 sourceSenderNickname。
     */
    fun toCollect(info: FavoriteInfo): Collect {
        // The stored content is parsed using the record's own contentType.
        val fields = extractContentFields(info.contentType, info.content)
        // A blank or null conversation name falls back to the sender nickname. If both are null,
        // the result is "".
        val sourceConversationName = info.sourceConversationName.orEmpty()
            .ifBlank { info.sourceSenderNickname.orEmpty() }
        // Arguments are positional up to ex, so their order must follow Collect's constructor.
        // Many of them are Strings, so a swap would still compile. createTime uses integer
        // division, so 5999 becomes 5. The later raw sourceConversationName argument has no
        // nickname fallback, unlike the earlier one.
        return Collect(
            info.favoriteID.orEmpty(),
            info.userID.orEmpty(),
            fields.content,
            sdkContentTypeToVchatType(info.contentType),
            fields.smallPicturePath,
            fields.filePath,
            info.sourceConversationID.orEmpty(),
            info.sourceSenderID.orEmpty(),
            sourceConversationName,
            info.createTime / 1000L,
            fields.duration,
            fields.dataSize,
            fields.videoSize,
            info.sourceConversationType,
            info.sourceConversationName.orEmpty(),
            ex = info.ex.orEmpty(),
            width = fields.width,
            height = fields.height,
        )
    }

    /**
     * vchat 类型字符串 → SDK contentType 整型值。
     *
     * "all" 及未识别的类型返回 0。
     */
    fun vchatTypeToSdkContentType(type: String): Int = when (type) {
        "all" -> 0
        "txt" -> 101
        "pic" -> 102
        "audio", "voice" -> 103
        "video" -> 104
        "file" -> 105
        else -> 0
    }

    /** extractContentFields 返回的展示字段容器。 */
    data class ContentFields(
        val content: String,
        val smallPicturePath: String,
        val filePath: String,
        val duration: Long = 0L,
        val dataSize: Long = 0L,
        val videoSize: Long = 0L,
        val width: Int = 0,
        val height: Int = 0,
    )
}
