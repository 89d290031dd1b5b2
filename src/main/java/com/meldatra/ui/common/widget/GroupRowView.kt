/*
 * Shows a row with an icon and a label, filled first from the grv_icon and grv_text XML attributes
 * and replaceable later in code. The icon can come from a drawable resource or from a URL loaded
 * through GlideUtil.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StyleableAttrs
import com.meldatra.sdk.databinding.ViewGroupRowBinding

class GroupRowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewGroupRowBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(
            attrs,
            StyleableAttrs.GroupRowView,
            0,
            0
        )
        // Without grv_icon the row shows ic_group, and a missing grv_text leaves the label empty.
        var iconRes = typedArray.getResourceId(
            StyleableAttrs.GroupRowView_grv_icon,
            DrawableResourceIds.ic_group
        )
        var labelText = typedArray.getString(
            StyleableAttrs.GroupRowView_grv_text
        ) ?: ""

        setIcon(iconRes)
        setLabel(labelText)

        typedArray.recycle()
    }

    fun setIcon(@DrawableRes resId: Int) {
        binding.ivIcon.setImageResource(resId)
    }

    fun setLabel(text: CharSequence) {
        binding.tvLabel.text = text
    }

    /**
     * Loads the URL cropped to a circle, using GlideUtil's group placeholder type.
     */
    fun setIcon(url: String) {
        GlideUtil.displayImage(
            this.context,
            url,
            binding.ivIcon,
            transformCircle = true,
            placeholderType = ImagePlaceholder.GROUP
        )
    }
}
