/*
 * A list row with an icon, a label, an optional count badge and a trailing arrow, inflated through
 * a view binding. XML attributes are read once in the constructor and applied through the same
 * setters callers use later; the arrow's visibility can only be chosen from XML.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.withStyledAttributes
import androidx.core.view.isVisible
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StyleableAttrs
import com.meldatra.sdk.databinding.ViewFriendRowBinding

/**
 * 好友列表行视图
 */
class FriendRowView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewFriendRowBinding =
        ViewFriendRowBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // withStyledAttributes recycles the TypedArray after the block, so no explicit recycle is
        // needed; null attrs yield the defaults below.
        context.withStyledAttributes(
            attrs,
            StyleableAttrs.FriendRowView,
            0,
            0
        ) {
            // 提取自定义属性值
            val iconResId =
                getResourceId(
                    StyleableAttrs.FriendRowView_brv_icon,
                    DrawableResourceIds.ic_add_friend
                )
            val labelText =
                getString(StyleableAttrs.FriendRowView_brv_text) ?: ""
            val tagCount = getInt(StyleableAttrs.FriendRowView_brv_count, 0)
            // The arrow is shown unless brv_showArrow is false, and GONE also frees its layout
            // space.
            val showArrow = getBoolean(StyleableAttrs.FriendRowView_brv_showArrow, true)
            setIcon(iconResId)
            setLabel(labelText)
            setCount(tagCount)
            binding.ivArrow.visibility = if (showArrow) View.VISIBLE else View.GONE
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

    // 更新数量，小于等于 0 时隐藏
    fun setCount(count: Int) {
        // Example: 12 shows "12" on the badge; 0 or below hides the badge and leaves its previous
        // text in place.
        if (count > 0) {
            binding.tvCount.text = count.toString()
            binding.tvCount.isVisible = true
        } else {
            binding.tvCount.isVisible = false
        }
    }

}
