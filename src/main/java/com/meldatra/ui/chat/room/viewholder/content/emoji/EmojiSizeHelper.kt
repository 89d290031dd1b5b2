/*
 * Sizes a sticker ImageView from w=<digits> and h=<digits> values found anywhere in the message
 * string, keeping their aspect ratio inside a 128 dp square. setupImageViewSize parses both
 * values, then either scales them through calculateSizeWithAspectRatio or uses the full square. It
 * then reassigns the layout params so the view lays out again.
 */
package com.meldatra.ui.chat.room.viewholder.content.emoji

import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * 表情贴图尺寸计算工具方法
 *
 * 根据消息内容中的 w 和 h 参数计算合适的显示尺寸，保持宽高比
 * 没有 w 和 h 则默认 128.dp x 128.dp
 */
object EmojiSizeHelper {

    /** 默认尺寸 (dp) */
    private const val DEFAULT_SIZE_DP = 128

    /**
     * 设置ImageView尺寸根据消息内容中的w、h参数
     * 如果参数不存在或无效，使用默认值128.dp
     */
    fun setupImageViewSize(imageView: ImageView, messageContent: String?) {
        val regexW = """w=(\d+)""".toRegex()
        val regexH = """h=(\d+)""".toRegex()

        // find takes the first match anywhere in the string, so "...?w=200&h=100" yields 200 and
        // 100.
        val wMatch = regexW.find(messageContent ?: "")
        val hMatch = regexH.find(messageContent ?: "")

        // Digit runs too long for an Int make toIntOrNull return null, so such values fall back to
        // the default square.
        val width = wMatch?.groupValues?.get(1)?.toIntOrNull()
        val height = hMatch?.groupValues?.get(1)?.toIntOrNull()

        // Precondition: the view's parent must give it FrameLayout params, otherwise this cast
        // throws ClassCastException.
        val params = imageView.layoutParams as FrameLayout.LayoutParams
        val defaultSizePx = imageView.dpToPx(DEFAULT_SIZE_DP)

        if (width != null && height != null && width > 0 && height > 0) {
            // 根据宽高比计算实际尺寸，最大不超过defaultSizePx
            val (targetWidth, targetHeight) = calculateSizeWithAspectRatio(
                width.toFloat() / height, defaultSizePx
            )

            params.width = targetWidth
            params.height = targetHeight
        } else {
            // 没有 w/h 参数或无效，使用默认值 128.dp x 128.dp
            params.width = defaultSizePx
            params.height = defaultSizePx
        }

        imageView.layoutParams = params
    }

    /**
     * 根据宽高比和最大尺寸计算实际显示尺寸
     * 保持宽高比不变，最大边不超过 maxSizePx
     */
    private fun calculateSizeWithAspectRatio(aspectRatio: Float, maxSizePx: Int): Pair<Int, Int> {
        return if (aspectRatio >= 1.0f) {
            // 宽图，宽度为maxSizePx，高度按比例缩放
            val width = maxSizePx
            // Example at density 2.0: w=200, h=100 gives ratio 2.0, so the box is 256 x 128 px.
            // The division is truncated toward zero.
            val height = (maxSizePx / aspectRatio).toInt()
            Pair(width, height)
        } else {
            // 高图，高度为maxSizePx，宽度按比例缩放
            val height = maxSizePx
            // Example at density 2.0: w=100, h=400 gives ratio 0.25, so the box is 64 x 256 px.
            val width = (maxSizePx * aspectRatio).toInt()
            Pair(width, height)
        }
    }

    /**
     * dp 转 px
     */
    private fun ImageView.dpToPx(dp: Int): Int {
        // toInt truncates the result, so 128 dp at density 2.75 gives 352 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }
}
