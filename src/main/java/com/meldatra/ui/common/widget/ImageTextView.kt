/*
 * Shows an image with a text label in a ConstraintLayout inflated from view_image_text, styled
 * from XML attributes for image, text, color and sizes. The XML path reads both sizes in pixels.
 * The code setters take dp for the image size and sp for the text size.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleableAttrs

class ImageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val textView: TextView

    init {
        // 加载布局
        LayoutInflater.from(context).inflate(Layout2.view_image_text, this, true)

        // 初始化 ImageView 和 TextView
        imageView = findViewById(ResourceIds.imageView)!!
        textView = findViewById(ResourceIds.textView)!!

        // 处理自定义属性
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, StyleableAttrs.ImageTextView, 0, 0)
            // The try/finally recycles the TypedArray even if one of the setters throws.
            try {
                // 获取图片资源并设置
                val imageResId = typedArray.getResourceId(StyleableAttrs.ImageTextView_imageSrc, 0)
                // 0 means no imageSrc was given, so the layout's own image is kept.
                if (imageResId != 0) {
                    imageView.setImageResource(imageResId)
                }

                // 获取文本内容并设置
                val text = typedArray.getString(StyleableAttrs.ImageTextView_text)
                // A missing text attribute hides the label entirely. setText later changes only
                // the text, not this visibility.
                if (text != null) {
                    textView.text = text
                } else {
                    textView.text = ""
                    textView.visibility = View.GONE
                }

                // 获取文本颜色并设置
                val textColor =
                    typedArray.getColor(StyleableAttrs.ImageTextView_textColor, Color.BLACK)
                textView.setTextColor(textColor)

                // 获取文本大小并设置
                val textSize = typedArray.getDimensionPixelSize(
                    StyleableAttrs.ImageTextView_textSize,
                    (12 * resources.displayMetrics.scaledDensity).toInt()
                )
                // The default is 12sp converted to pixels, so with scaledDensity 2 the label is
                // 24px. It is applied in px units so it is not scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

                // 设置图片大小
                val imageSize = typedArray.getDimensionPixelSize(
                    StyleableAttrs.ImageTextView_imageSize,
                    (24 * resources.displayMetrics.density).toInt()
                ) // 默认为24dp

                // 更新LayoutParams
                val layoutParams = imageView.layoutParams
                // The default is 24dp in pixels, truncated: at density 2.625 that is 63px.
                layoutParams.width = imageSize
                layoutParams.height = imageSize
                imageView.layoutParams = layoutParams

                // 请求重新布局，以应用新的LayoutParams
                imageView.requestLayout()

            } finally {
                typedArray.recycle()
            }
        }
    }

    fun setImageResource(resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setImageSize(sizeDp: Int) {
        // Converts dp to pixels and truncates: 20dp at density 2.625 is 52.5, stored as 52.
        val sizeInPx = (sizeDp * resources.displayMetrics.density).toInt()
        val layoutParams = imageView.layoutParams
        layoutParams.width = sizeInPx
        layoutParams.height = sizeInPx
        imageView.layoutParams = layoutParams
        imageView.requestLayout()
    }

    fun setText(text: String) {
        textView.text = text
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    fun setTextSize(sizeSp: Float) {
        // Unlike the XML path, which sets pixels, this takes sp and lets the system apply the font
        // scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }
}
