/*
 * A row widget with an icon over a background drawable, a label and a count badge, inflated
 * through a view binding. The constructor reads optional XML attributes once, falling back to an
 * add-friend icon, the profile-add background, an empty label and a zero count, and pushes them
 * through the public setters that callers can also use later to update the row.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StyleableAttrs
import com.meldatra.sdk.databinding.ViewContactTagItemBinding

class ContactItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewContactTagItemBinding = ViewContactTagItemBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    init {
        // attrs may be null here; the TypedArray then returns the supplied default for every
        // index.
        context.obtainStyledAttributes(
            attrs,
            StyleableAttrs.ContactItemView,
            0,
            0
        ).apply {
            // 提取自定义属性值
            val iconResId = getResourceId(
                StyleableAttrs.ContactItemView_ctiv_icon,
                DrawableResourceIds.ic_add_friend
            )
            // A missing text attribute becomes an empty label rather than null, since setLabel
            // takes a non-null CharSequence.
            val labelText =
                getString(StyleableAttrs.ContactItemView_ctiv_text) ?: ""
            val iconBackgroundResId = getResourceId(
                StyleableAttrs.ContactItemView_ctiv_iconBackground,
                DrawableResourceIds.bg_profile_add
            )
            val tagCount = getInt(StyleableAttrs.ContactItemView_ctiv_count, 0)

            setCount(tagCount)
            setIcon(iconResId)
            setLabel(labelText)
            setIconBackground(iconBackgroundResId)
            // Recycled only after every value has been read into locals and applied.
            recycle()
        }
    }

    // 更新图标
    fun setIcon(@DrawableRes resId: Int) {
        binding.ivIcon.setImageResource(resId)
    }

    // 更新标签
    fun setLabel(text: CharSequence) {
        binding.tvLabel.text = text
    }

    // 更新图标背景
    fun setIconBackground(@DrawableRes resId: Int) {
        binding.ivIcon.setBackgroundResource(resId)
    }

    // 更新数量，小于等于 0 时隐藏
    fun setCount(count: Int) {
        // Example: 3 shows "3" on the badge; 0 or any negative count hides the badge and leaves
        // its previous text in place.
        if (count > 0) {
            binding.tvCount.text = count.toString()
            binding.tvCount.isVisible = true
        } else {
            binding.tvCount.isVisible = false
        }
    }

    // 获取 Icon 控件
    fun getIconView(): View = binding.ivIcon

    // 获取 Label 控件
    fun getLabelView(): View = binding.tvLabel
}
