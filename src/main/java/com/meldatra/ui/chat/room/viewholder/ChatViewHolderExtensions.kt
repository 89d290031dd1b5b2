/*
 * Binds a chat text message into a TextView as a spannable with clickable mention spans and
 * filtered web links, and adds string helpers for durations and audio or video URLs.
 * bindTextMessage builds mention data from the message's atTextElem or from MentionParser,
 * truncates the text, and adds MentionSpans. It then runs Linkify with a match filter and a
 * transform, and replaces the resulting URLSpans with LinkSpans. The private helpers are called
 * only from that filter and transform.
 */
package com.meldatra.ui.chat.room.viewholder

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Patterns
import android.widget.TextView
import app.chat.util.parseNumberAfterPipe
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.openim.bridge.OpenIMMentionBridge
import com.meldatra.sdk.StringResources
import androidx.core.text.util.LinkifyCompat
import ui.chat.span.LinkSpan
import ui.chat.span.MentionSpan
import ui.chat.text.LongPressMovementMethod

// =========================
//  TextView 扩展：文本绑定 + 链接识别（固定）
// =========================

/**
 * 绑定文本消息到 TextView（含链接识别与长按分发）
 */
internal fun TextView.bindTextMessage(
    message: ChatMessageEntity,
    listener: ChatActionListener,
    isMultiSelectMode: Boolean,
    resolveName: (String) -> String?,
) {
    // Type 107 shows displayContent, or the chat_history string when it is blank, and returns
    // before any mention or link processing; the movement method is cleared so a reused view keeps
    // no stale handler.
    if (message.contentType == 107) {
        text = message.displayContent.ifBlank { context.getString(StringResources.chat_history) }
        movementMethod = null
        return
    }

    val allTag = OpenIMMentionBridge.getAtAllTag()
    val allDisplay = context.getString(StringResources.all_people)

    val ai = message.atTextElem
    val parseResult = if (ai != null) {
        // Asks resolveName for each user ID and drops null or blank results.
        val resolved = ai.atUserList
            .mapNotNull { uid -> resolveName(uid)?.takeIf { it.isNotBlank() }?.let { uid to it } }
            .toMap()

        // Map plus lets the right side win on duplicate keys, so names already stored in
        // displayNames override freshly resolved ones.
        val mergedDisplays = resolved + ai.displayNames

        // When formatted returns null, parsing falls back to the raw text and recognizes only the
        // at-all tag.
        ai.copy(displayNames = mergedDisplays).formatted(
            atAllTag = allTag,
            allLabel = allDisplay,
        )
            ?: com.meldatra.core.utils.message.MentionParser.parse(
                text = message.displayContent,
                userIDs = listOf(allTag),
                storedNames = emptyMap(),
                displayNames = mapOf(allTag to allDisplay),
                atAllTag = allTag,
                allLabel = allDisplay,
            )
    } else {
        // Without atTextElem, the at-all tag is the only mention that can be found.
        com.meldatra.core.utils.message.MentionParser.parse(
            text = message.displayContent,
            userIDs = listOf(allTag),
            storedNames = emptyMap(),
            displayNames = mapOf(allTag to allDisplay),
            atAllTag = allTag,
            allLabel = allDisplay,
        )
    }

    // Text longer than 5000 chars is cut and gets "..." appended, so 6000 chars become a 5003-char
    // string.
    val maxLen = 5000
    val safe = parseResult.text.take(maxLen) + if (parseResult.text.length > maxLen) "..." else ""
    val spannable = SpannableString(safe)

    // 1) @ 提及 span（仅保留落在截断长度内的提及）
    parseResult.mentions.filter { it.end <= minOf(parseResult.text.length, maxLen) }.forEach { m ->
        val uidForClick = if (m.userID == allTag) "0" else m.userID
        // Offsets come from the untruncated parse; the filter above keeps only mentions ending
        // within 5000, so every span fits inside safe. The at-all mention is passed to MentionSpan
        // as "0".
        spannable.setSpan(
            MentionSpan(uidForClick, listener, context),
            m.start, m.end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    // ===== 2) 链接识别 =====

    // 已有可点击 span（例如 @ 提及）不允许再被 Linkify 覆盖
    val protected = spannable.getSpans(0, spannable.length, ClickableSpan::class.java).toList()

    // Overlap is tested on half-open ranges, so a mention at 0..5 and a match at 5..12 do not
    // overlap and the match may still be linked.
    val matchFilter = Linkify.MatchFilter { s, start, end ->
        // a) 避免覆盖已有 span
        if (protected.any { prev ->
                val ps = spannable.getSpanStart(prev)
                val pe = spannable.getSpanEnd(prev)
                start < pe && end > ps
            }
        ) return@MatchFilter false

        // b) 排除 "数字+点+中日文" 形式的片段（比如 "1.支持商"）
        val frag = s.subSequence(start, end)
        // For example, "1.支持商" is rejected here before the URL check.
        if (looksLikeNumberDotCJK(frag)) return@MatchFilter false

        // c) URL 判定（支持 .com, .org, .net, .edu, .gov, .mil, .int, .co, .io, .ai, .app, .dev, .tech, .online 等域名后缀）
        isValidUrl(frag)
    }

    val transform = Linkify.TransformFilter { _, m ->
        // 先去掉尾部常见中英文标点，避免把"）]》」"等带进去
        val raw = trimTailPunct(m)

        if (!Regex("^(?i)https?://").containsMatchIn(raw)) {
            "http://$raw"
        } else {
            raw
        }
    }

    LinkifyCompat.addLinks(
        spannable,
        Patterns.WEB_URL,
        null,
        matchFilter,
        transform
    )

    // 3) 将 URLSpan 替换为 LinkSpan
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach { urlSpan ->
        val start = spannable.getSpanStart(urlSpan)
        val end = spannable.getSpanEnd(urlSpan)
        val flags = spannable.getSpanFlags(urlSpan)
        val url = urlSpan.url

        // The replacement keeps the original range and flags, so only the span type changes.
        spannable.removeSpan(urlSpan)
        spannable.setSpan(LinkSpan(url, context), start, end, flags)
    }

    text = spannable
    // In multi-select mode no movement method is set, so links and long presses are not handled by
    // the TextView.
    movementMethod = if (!isMultiSelectMode) {
        LongPressMovementMethod(
            delegate = LinkMovementMethod.getInstance(),
            context = context,
            onLongClick = { listener.onMessageLongClick(message, this) },
            message = message,
            listener = listener,
        )
    } else null
    // Removes the highlight color, so tapping a span draws no highlight background.
    highlightColor = Color.TRANSPARENT
}

// =========================
//  帮助函数：时长格式化 / 链接判定 / 正则工具
// =========================

// region 工具方法

internal fun Int.formatDuration(): String {
    // Minutes are not wrapped into hours: 125 gives "2:05" and 3725 gives "62:05".
    val minutes = this / 60
    val seconds = this % 60
    return "%d:%02d".format(minutes, seconds)
}

/** 从 audioUrl 中解析"|秒"后的时长 */
internal fun String.getAudioDurationFromUrl(): Int? =
    this.parseNumberAfterPipe()?.toInt()


// region 视频相关工具方法

/** 从 audioUrl 中提取"|"之前的真实地址 */
internal fun String.getAudioUrlFromUrl(): String {
    if (!contains("|")) return this

    // Kotlin's split always returns at least one element, so "a.m4a|12" gives "a.m4a".
    return split("|").firstOrNull() ?: this
}

/** 从视频URL中提取参数 */
internal fun String.getUrlParameter(paramName: String): String? {
    // The name is escaped and must start the string or follow ? or &, and the value runs to the
    // next &; for "v.mp4?t=30&h=1" and "t" the result is "30".
    val pattern = Regex("""(?:^|[?&])${Regex.escape(paramName)}=([^&]+)""")
    val matchResult = pattern.find(this)
    return matchResult?.groupValues?.getOrNull(1)
}

/** 从视频URL中提取时长 */
internal fun String.getVideoDurationFromUrl(): Int? {
    // A missing or non-numeric t gives null.
    val durationParam = getUrlParameter("t")
    return durationParam?.toIntOrNull()
}

/** 生成视频缩略图URL */
internal fun String.getVideoThumbnailUrl(): String? {
    // 检查是否是视频URL
    if (!contains(".mov") && !contains(".mp4")) return null

    // URL 包含 h= 与 w= 参数时，将视频扩展名替换为 .jpg
    if (contains("h=") && contains("w="))
        // Every .mov or .mp4 occurrence in the string is replaced, not only the last one.
        return this.replace(Regex("""\.(mov|mp4)"""), ".jpg")

    return null
}

// ===== URL 判定 =====
private fun isValidUrl(text: CharSequence): Boolean {
    val s = text.toString().trim()

    // 1) 有 scheme 直接接受
    if (s.startsWith("http://", true) || s.startsWith("https://", true)) return true

    // 2) 常见顶级域名后缀
    val tlds = listOf(
        ".com", ".org", ".net", ".edu", ".gov", ".mil", ".int",
        ".co", ".io", ".ai", ".app", ".dev", ".tech", ".online",
        ".tw", ".cn", ".jp", ".hk", ".sg", ".us", ".uk", ".de",
        ".info", ".biz", ".name", ".pro", ".mobi", ".asia", ".xyz", ".top", ".site", ".club", ".vip", ".shop"
    )
    val lower = s.lowercase()
    // Suffixes are matched anywhere in the string, so both "foo.com/x" and "a.community" pass this
    // step.
    val hasGoodTld = tlds.any { lower.contains(it) }
    if (!hasGoodTld) return false

    // 3) 截断到路径之前：host 必须含点，且不能以点开头或结尾
    val hostAndMore = s.substringBefore('/').substringBefore('?').substringBefore('#')
    // The host is cut at the first /, ?, or #, so "example.com/path" is checked as "example.com".
    if (!hostAndMore.contains('.') || hostAndMore.startsWith('.') || hostAndMore.endsWith('.')) return false

    // 4) "字母/数字/点/连字符/下划线" 的占比低于 80% 时拒绝
    val asciiLetters = hostAndMore.count { it.isLetterOrDigit() || it == '.' || it == '-' || it == '_' }
    // isLetterOrDigit also counts CJK letters, which is why the CJK check below is needed.
    // "a.com，x" has 6 of 7 allowed chars (0.857) and passes.
    if (asciiLetters / hostAndMore.length.toFloat() < 0.8f) return false

    // 5) 不含中日韩字符（防 "支持商.com"）
    val hasCJK = Regex("""[\p{InCJKUnifiedIdeographs}\p{InHiragana}\p{InKatakana}]""").containsMatchIn(hostAndMore)
    if (hasCJK) return false

    return true
}

// 判断片段是否形如 "数字.中日文"（如 "1.支持商"）
private fun looksLikeNumberDotCJK(frag: CharSequence): Boolean {
    // Matches leading whitespace, digits and a dot followed by a CJK ideograph, kana, or CJK
    // punctuation in U+3000–U+303F.
    return Regex("""^\s*\d+\.[\p{InCJKUnifiedIdeographs}\p{InHiragana}\p{InKatakana}\u3000-\u303F].*""").containsMatchIn(frag)
}

// 尾部标点裁剪（补充全角/引号/省略号等）
private val TAIL_TRIMS = charArrayOf(
    '，', ',', '。', '.', '！', '!', '？', '?', '；', ';', '：', ':', '）', ')',
    '］', ']', '】', '》', '〉', '>', '」', '\'', '"', '…'
)

private fun trimTailPunct(s: String): String {
    var t = s
    // Trims repeatedly, including '.', so "x.com）。" becomes "x.com".
    while (t.isNotEmpty() && t.last() in TAIL_TRIMS) t = t.dropLast(1)
    return t
}

// endregion
