/*
 * Pairs an icon with a text label inflated from view_icon_button and styles both from XML
 * attributes. The image and text views are exposed with private setters so callers can adjust them
 * directly. The setters change icon, text, icon size and text color after inflation.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DimenIds
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleableAttrs

class IconButtonView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var imageView: AppCompatImageView
        private set
    var textView: AppCompatTextView
        private set

    init {
        LayoutInflater.from(context).inflate(Layout2.view_icon_button, this, true)
        // The !! throws a NullPointerException during construction if the inflated layout lacks
        // either id.
        imageView = findViewById(ResourceIds.iv_icon)!!
        textView = findViewById(ResourceIds.tv_text)!!

        // Without attributes nothing is styled, so the layout's own icon size, text color and text
        // size stay in effect.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, StyleableAttrs.IconButtonView, 0, 0)

            val iconDrawable = a.getDrawable(StyleableAttrs.IconButtonView_buttonIcon)
            val buttonText = a.getString(StyleableAttrs.IconButtonView_buttonText)
            val iconSize = a.getDimensionPixelSize(
                StyleableAttrs.IconButtonView_buttonIconSize,
                resources.getDimensionPixelSize(DimenIds.icon_button_default_size)
            )
            val textColor = a.getColor(
                StyleableAttrs.IconButtonView_buttonTextColor,
                resources.getColor(ColorIds.foreground_inverse, context.theme)
            )
            val textSize = a.getDimensionPixelSize(
                StyleableAttrs.IconButtonView_buttonTextSize,
                resources.getDimensionPixelSize(DimenIds.body1)
            )

            // A missing buttonIcon keeps the layout's image. A missing buttonText sets null, which
            // the TextView shows as empty.
            iconDrawable?.let { imageView.setImageDrawable(it) }
            textView.text = buttonText
            imageView.layoutParams = imageView.layoutParams.apply {
                width = iconSize
                height = iconSize
            }
            textView.setTextColor(textColor)
            // The size was read in pixels, but textSize takes sp, so it is divided back by
            // scaledDensity: 42px at scaledDensity 3 gives 14sp.
            textView.textSize = textSize / resources.displayMetrics.scaledDensity

            a.recycle()
        }
    }

    fun setIcon(@DrawableRes resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setText(@StringRes resId: Int) {
        textView.setText(resId)
    }

    fun setText(text: String?) {
        textView.text = text
    }

    fun setIcon(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    fun setIconSize(size: Int) {
        // The size is in pixels. Reassigning layoutParams makes the image view lay out again.
        val layoutParams = imageView.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        imageView.layoutParams = layoutParams
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }
}
