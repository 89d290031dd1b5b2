/*
 * Stacks an icon and a text label vertically in a LinearLayout inflated from view_icon_text. Both
 * are filled from the icon and iconText XML attributes and can be replaced from code later.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleableAttrs

class IconTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView
    private val textView: TextView

    init {
        // 加载布局
        LayoutInflater.from(context).inflate(Layout2.view_icon_text, this, true)

        // 初始化 ImageView 和 TextView
        imageView = findViewById(ResourceIds.iv_img)!!
        textView = findViewById(ResourceIds.tv_name)!!

        // 设置竖向排列
        orientation = VERTICAL

        // 处理自定义属性
        attrs?.let {
            // Attributes are read only when the view is inflated from XML. A missing icon keeps
            // the layout's image, and a missing text leaves the label empty.
            val typedArray =
                context.obtainStyledAttributes(it, StyleableAttrs.IconTextView, 0, 0)
            val iconDrawable = typedArray.getDrawable(StyleableAttrs.IconTextView_icon)
            val text = typedArray.getString(StyleableAttrs.IconTextView_iconText)

            iconDrawable?.let { drawable ->
                imageView.setImageDrawable(drawable)
            }
            textView.text = text

            typedArray.recycle()
        }
    }

    fun setIcon(drawable: Drawable) {
        imageView.setImageDrawable(drawable)
    }

    fun setText(text: String) {
        textView.text = text
    }
}
