/*
 * Renders the quoted message inside a chat bubble: the quoted sender's name, a one-line content
 * label and an optional thumbnail or type icon. setQuote is the only entry point. It cancels any
 * pending parse job and resets the image views. Then it hides the whole view when there is nothing
 * to quote, or hands off to updateQuoteStyle for colours and updateQuoteContent for type-specific
 * content. Views are found lazily after the layout is inflated in init, and a pending job is also
 * cancelled when the view leaves the window.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.QuoteElemData
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.R
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * 聊天引用消息视图组件
 * 用于显示引用消息，支持文本、图片、视频等多种类型的引用内容
 */
class ChatQuoteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // ==================== 视图组件 ====================
    private val tvContent by lazy { findViewById<TextView>(R.id.tv_quote_content)!! }
    /**
     * Each lookup is forced with !!, so item_chat_quote must contain every one of these ids or the
     * first access throws.
     */
    private val tvName by lazy { findViewById<TextView>(R.id.tv_name)!! }
    private val viewLine by lazy { findViewById<View>(R.id.view_line)!! }
    private val clAll by lazy { findViewById<ConstraintLayout>(R.id.cl_all)!! }
    private val ivImg by lazy { findViewById<ImageView>(R.id.iv_img)!! }
    private val ivQuiteType by lazy { findViewById<ImageView>(R.id.iv_quite_type)!! }

    // ==================== 协程相关 ====================
    private var coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * Cancelled and cleared both on each setQuote and on detach, so at most one job is held at a
     * time.
     */
    private var parseJob: Job? = null

    // ==================== 初始化 ====================
    init {
        // Inflating with attachToRoot true makes the layout's views children of this
        // ConstraintLayout, which the lazy findViewById calls depend on.
        LayoutInflater.from(context).inflate(R.layout.item_chat_quote, this, true)
    }

    // ==================== 协程管理 ====================
    /**
     * 取消当前解析任务
     */
    private fun cancelCurrentParseJob() {
        parseJob?.cancel()
        parseJob = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Runs after the superclass detach so a job cannot outlive the window the view belonged
        // to.
        cancelCurrentParseJob()
    }

    // ==================== 对外接口 ====================
    /**
     * 设置引用消息
     * @param chat 当前消息
     */
    fun setQuote(chat: ChatMessageEntity?) {
        // 取消之前的解析任务
        cancelCurrentParseJob()

        // 重置状态
        ivImg.visibility = View.GONE
        // Both image views are reset before the early return so a recycled view never keeps a
        // previous quote's thumbnail or icon.
        ivQuiteType.visibility = View.GONE

        val quoteElem = chat?.quoteElem

        // A null message and a message without a quote are treated alike: the whole view is hidden
        // and nothing else is touched.
        if (chat == null || quoteElem == null) {
            visibility = View.GONE
            return
        }

        visibility = View.VISIBLE

        // 设置基础信息

        tvName.text = quoteElem.quoteSenderNickname ?: "Unknown"
        // Style is applied before content, and neither depends on the other's result.
        updateQuoteStyle(chat.isSelfMessage)
        updateQuoteContent(quoteElem)
    }

    // ==================== 私有方法 ====================
    /**
     * 根据消息来源更新引用样式
     * @param isSelfMessage 是否自己的消息
     */
    private fun updateQuoteStyle(isSelfMessage: Boolean) {
        // Both branches use the primary line colour and body-coloured content. A self message gets
        // the medium primary background and a body-coloured name, and any other message gets the
        // light background with a primary-coloured name.
        if (isSelfMessage) {
            viewLine.setBackgroundResource(ColorIds.background_primary)
            clAll.setBackgroundResource(ColorIds.background_primary_medium)
            tvName.setTextColor(ContextCompat.getColor(context, ColorIds.foreground_body))
            tvContent.setTextColor(ContextCompat.getColor(context, ColorIds.foreground_body))
        } else {
            viewLine.setBackgroundResource(ColorIds.background_primary)
            clAll.setBackgroundResource(ColorIds.background_light)
            tvName.setTextColor(ContextCompat.getColor(context, ColorIds.background_primary))
            tvContent.setTextColor(ContextCompat.getColor(context, ColorIds.foreground_body))
        }
    }

    /**
     * 根据消息类型更新引用显示内容
     * @param quoteElem 引用消息数据
     */
    private fun updateQuoteContent(quoteElem: QuoteElemData) {
        // 处理引用消息的显示
        when (quoteElem.quoteContentType) {
            // 处理不同类型的消息
            104 -> {
                // Type 104 shows the localized video label plus a thumbnail. The migrated flag is
                // passed through as Glide's local-cache switch.
                val thumbnailUrl = quoteElem.quoteThumbnailUrl
                val isMigralted = quoteElem.quoteIsMigrated;
                initText(ContextCompat.getString(context, StringResources.video))
                loadQuoteThumbnail(thumbnailUrl, isMigratedMessage = isMigralted)
            }
            // Type 103 gets a fixed microphone icon and no thumbnail. ivImg stays GONE from the
            // reset in setQuote.
            103 -> {
                initText(ContextCompat.getString(context, StringResources.audio))
                ivQuiteType.visibility = View.VISIBLE
                ivQuiteType.setImageResource(DrawableResourceIds.ic_microphone_bold)
            }
            102 -> {
                val thumbnailUrl = quoteElem.quoteThumbnailUrl
                val isMigralted = quoteElem.quoteIsMigrated;
                initText(ContextCompat.getString(context, StringResources.picture))
                loadQuoteThumbnail(thumbnailUrl, isMigratedMessage = isMigralted)
            }
            105 -> {
                // Display content is used unless it is null or empty. For example, "" falls back
                // to "File".
                initText(quoteElem.quoteDisplayContent?.takeIf {it.isNotEmpty()} ?: "File")
                ivQuiteType.visibility = View.VISIBLE
                ivQuiteType.setImageResource(DrawableResourceIds.ic_file_black)
            }
            // Type 115 loads a thumbnail like 102 and 104, but with the localized emo label.
            115 -> {
                initText(ContextCompat.getString(context, StringResources.emo))
                loadQuoteThumbnail(quoteElem.quoteThumbnailUrl, quoteElem.quoteIsMigrated)
            }
            108 -> {
                initText(quoteElem.quoteDisplayContent?.takeIf {it.isNotEmpty()} ?: "Contact")
                ivQuiteType.visibility = View.VISIBLE
                ivQuiteType.setImageResource(DrawableResourceIds.ic_user_square)
            }
            110 -> {
                // Type 110 reuses the same icon as 108 and differs only in its fallback label.
                initText(quoteElem.quoteDisplayContent?.takeIf {it.isNotEmpty()} ?: "GROUP")
                ivQuiteType.visibility = View.VISIBLE
                ivQuiteType.setImageResource(DrawableResourceIds.ic_user_square)
            }
            else -> {
                // The fallback chain is non-empty display content, then text, then the empty
                // string. For example, display "" with text "hi" shows "hi".
                val content = quoteElem.quoteDisplayContent?.takeIf { it.isNotEmpty() } ?: quoteElem.text ?: ""
                initText(content)
            }
        }
    }

    /**
     * 初始化文本内容
     * @param text 要显示的文本
     */
    private fun initText(text: String) {
        // The content view is made visible on every path, since each branch of updateQuoteContent
        // calls this.
        tvContent.visibility = View.VISIBLE
        setTxt(tvContent, text)
    }

    /**
     * 设置文本内容
     * @param tv TextView组件
     * @param text 文本内容
     */
    private fun setTxt(tv: TextView?, text: String) {
        tv?.text = text
    }

    /**
     * 加载引用消息的缩略图
     * @param url 缩略图URL
     * @param isMigratedMessage 是否迁移消息
     */
    private fun loadQuoteThumbnail(url: String?, isMigratedMessage: Boolean) {
        // A null, empty or whitespace-only URL (for example "  ") skips loading and hides the
        // image. Otherwise the image is shown and loaded through GlideUtil.
        url?.takeIf { it.isNotBlank() }?.let {
            ivImg.visibility = View.VISIBLE
            GlideUtil.displayImage(
                context,
                it,
                ivImg,
                localCache = isMigratedMessage,
                placeholderType = ImagePlaceholder.GENERAL,
            )
        } ?: run {
            ivImg.visibility = View.GONE
        }
    }
}
