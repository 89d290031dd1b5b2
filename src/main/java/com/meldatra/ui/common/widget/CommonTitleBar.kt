/*
 * A reusable title bar that inflates its child views through a view binding and exposes setters
 * for the title, a back button, a right button that shows either an icon or text, a second right
 * icon button and a divider. When XML attributes are present, the constructor reads them once and
 * routes most of them through the same public setters, so XML and code configure the bar the same
 * way. Clicks on the back, right and second right areas are forwarded to optional lambdas held in
 * fields. Setting a listener later replaces the previous one, and a listener that was never set
 * makes the click do nothing.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.meldatra.sdk.databinding.LayoutCommonTitleBarBinding

class CommonTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * ConstraintLayout before the init block runs; every setter below reaches its views through
     * this binding.
     */
    private val binding: LayoutCommonTitleBarBinding = LayoutCommonTitleBarBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    // 返回按钮点击监听
    private var onBackClickListener: (() -> Unit)? = null

    // 右侧按钮点击监听
    private var onRightClickListener: ((View) -> Unit)? = null

    // 右侧第二个按钮点击监听
    private var onRightTwoClickListener: ((View) -> Unit)? = null

    init {
        // 解析自定义属性
        attrs?.let { initAttributes(context, it, defStyleAttr) }

        // 设置返回按钮点击事件
        binding.clBack.setOnClickListener {
            // The field is read at click time, so a listener set after construction still takes
            // effect.
            onBackClickListener?.invoke()
        }

        // 设置右侧按钮点击事件
        binding.flTitleRightContainer.setOnClickListener {
            // Taps are ignored while both the icon and the text are hidden. The icon view is
            // passed to the listener as its argument even when the text button is the one showing.
            if (binding.ivTitleRightIcon.isVisible || binding.tvTitleRightText.isVisible) {
                onRightClickListener?.invoke(binding.ivTitleRightIcon)
            }
        }

        // 设置右侧第二个按钮点击事件
        binding.flTitleRightTwoContainer.setOnClickListener {
            // Only the icon's visibility is checked here, because this slot has no text variant.
            if (binding.ivTitleRightTwoIcon.isVisible) {
                onRightTwoClickListener?.invoke(binding.ivTitleRightTwoIcon)
            }
        }
    }

    /**
     * 从 XML 属性中初始化配置
     */
    private fun initAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        // Values resolve from the tag's own attributes first, then from the theme style named by
        // defStyleAttr; defStyleRes is 0, so no fallback style resource is consulted.
        val typedArray = context.obtainStyledAttributes(
            attrs, com.meldatra.sdk.StyleableAttrs.CommonTitleBar, defStyleAttr, 0
        )

        // The finally block recycles the TypedArray even if a lookup or setter throws partway
        // through.
        try {
            // 标题文字
            typedArray.getString(com.meldatra.sdk.StyleableAttrs.CommonTitleBar_title_text)?.let {
                setTitle(it)
            }
            
            // 标题文字颜色
            val titleColor = typedArray.getColor(
                com.meldatra.sdk.StyleableAttrs.CommonTitleBar_title_text_color,
                ContextCompat.getColor(context, com.meldatra.sdk.ColorIds.foreground_body)
            )
            // Applied unconditionally, so an absent attribute sets the title to the
            // foreground_body color rather than keeping the layout's color.
            setTitleColor(titleColor)

            // 是否显示返回按钮
            val isShowBackButton = typedArray.getBoolean(
                com.meldatra.sdk.StyleableAttrs.CommonTitleBar_show_back_button,
                true
            )
            // Defaults to true: the back button is shown unless the XML sets show_back_button to
            // false.
            setBackButtonVisible(isShowBackButton)

            // 返回按钮图标
            typedArray.getDrawable(com.meldatra.sdk.StyleableAttrs.CommonTitleBar_back_icon)?.let {
                setBackIcon(it)
            }

            // 右侧文字按钮文本
            val rightText = typedArray.getString(
                com.meldatra.sdk.StyleableAttrs.CommonTitleBar_right_text
            )
            // An empty string counts as absent, so right_text="" leaves the text button in its
            // inflated state.
            if (!rightText.isNullOrEmpty()) {
                setRightText(rightText)
            }

            // 右侧文字按钮颜色
            val rightTextColor = typedArray.getColor(
                com.meldatra.sdk.StyleableAttrs.CommonTitleBar_right_text_color,
                ContextCompat.getColor(context, com.meldatra.sdk.ColorIds.foreground_primary)
            )
            // Written straight to the view because setRightTextColor expects a color resource id,
            // while getColor here already yields a resolved color int.
            binding.tvTitleRightText.setTextColor(rightTextColor)

            // 右侧文字按钮背景
            typedArray.getDrawable(com.meldatra.sdk.StyleableAttrs.CommonTitleBar_right_text_background)
                ?.let {
                    setRightTextBackground(it)
                }

            // 右侧图标（仅在没有右侧文字时生效）
            typedArray.getDrawable(com.meldatra.sdk.StyleableAttrs.CommonTitleBar_right_icon)?.let {
                // Text wins over icon: with both right_text and right_icon set, the icon is read
                // but dropped, since setRightIcon would hide the text again.
                if (rightText.isNullOrEmpty()) {
                    setRightIcon(it)
                }
            }

            // 右侧第二个图标
            typedArray.getDrawable(com.meldatra.sdk.StyleableAttrs.CommonTitleBar_right_icon_two)
                ?.let {
                    setRightTwoIcon(it)
                }

            // 是否显示分割线
            val isShowDivider = typedArray.getBoolean(
                com.meldatra.sdk.StyleableAttrs.CommonTitleBar_show_divider,
                false
            )
            // The divider defaults to hidden unless show_divider is true.
            setDividerVisible(isShowDivider)

            // 标题栏背景色
            val titleBarBackgroundColor = typedArray.getColor(
                com.meldatra.sdk.StyleableAttrs.CommonTitleBar_title_bar_background,
                ContextCompat.getColor(context, com.meldatra.sdk.ColorIds.background_base)
            )
            // Paints the whole bar rather than a child view; with no attribute the background_base
            // color is used.
            setBackgroundColor(titleBarBackgroundColor)
        } finally {
            typedArray.recycle()
        }
    }

    /**
     * 设置标题文字
     */
    fun setTitle(title: String) {
        binding.tvTitleText.text = title
    }

    /**
     * 设置标题文字
     */
    fun setTitle(@StringRes resId: Int) {
        binding.tvTitleText.setText(resId)
    }

    /**
     * 设置标题文字颜色
     */
    fun setTitleColor(@ColorInt color: Int) {
        binding.tvTitleText.setTextColor(color)
    }

    /**
     * 设置是否显示返回按钮
     */
    fun setBackButtonVisible(visible: Boolean) {
        binding.clBack.isVisible = visible
    }

    /**
     * 设置返回按钮图标
     */
    fun setBackIcon(@DrawableRes resId: Int) {
        binding.ivTitleBack.setImageResource(resId)
    }

    /**
     * 设置返回按钮图标
     */
    fun setBackIcon(drawable: Drawable) {
        binding.ivTitleBack.setImageDrawable(drawable)
    }

    /**
     * 设置右侧图标
     */
    fun setRightIcon(@DrawableRes resId: Int, visible: Boolean) {
        // With visible false the container and icon are hidden and the text view is marked
        // visible, but the drawable is still loaded into the icon.
        binding.flTitleRightContainer.isVisible = visible
        // 显示图标
        binding.ivTitleRightIcon.setImageResource(resId)
        binding.ivTitleRightIcon.isVisible = visible
        // 隐藏文字按钮
        binding.tvTitleRightText.isVisible = !visible
    }

    /**
     * 设置右侧图标
     */
    fun setRightIcon(drawable: Drawable) {
        // Always shows the container and icon and hides the text; a later setRightText switches
        // back, so the last call decides which one is visible.
        binding.flTitleRightContainer.isVisible = true
        // 显示图标
        binding.ivTitleRightIcon.setImageDrawable(drawable)
        binding.ivTitleRightIcon.isVisible = true
        // 隐藏文字按钮
        binding.tvTitleRightText.isVisible = false
    }

    /**
     * 设置右侧第二个图标
     */
    fun setRightTwoIcon(@DrawableRes resId: Int, visible: Boolean = true) {
        // visible defaults to true; passing false hides the slot while still loading the image,
        // ready for setRightTwoButtonVisible(true).
        binding.flTitleRightTwoContainer.isVisible = visible
        // 显示图标
        binding.ivTitleRightTwoIcon.setImageResource(resId)
        binding.ivTitleRightTwoIcon.isVisible = visible
    }

    /**
     * 设置右侧第二个图标
     */
    fun setRightTwoIcon(drawable: Drawable) {
        binding.flTitleRightTwoContainer.isVisible = true
        // 显示图标
        binding.ivTitleRightTwoIcon.setImageDrawable(drawable)
        binding.ivTitleRightTwoIcon.isVisible = true
    }

    /**
     * 设置右侧文字按钮
     */
    fun setRightText(text: String) {
        // Showing the container here is what lets the XML right_text attribute make the button
        // appear.
        binding.flTitleRightContainer.isVisible = true
        // 显示文字按钮
        binding.tvTitleRightText.text = text
        binding.tvTitleRightText.isVisible = true
        // 隐藏图标
        binding.ivTitleRightIcon.isVisible = false
    }

    /**
     * 设置右侧文字按钮
     */
    fun setRightText(@StringRes resId: Int) {
        // 显示文字按钮
        binding.tvTitleRightText.setText(resId)
        // Unlike the String overload, this does not change the container's visibility, so the text
        // appears only if the container is already visible.
        binding.tvTitleRightText.isVisible = true
        // 隐藏图标
        binding.ivTitleRightIcon.isVisible = false
    }

    /**
     * 设置右侧文字颜色
     */
    fun setRightTextColor(@ColorRes colorRes: Int) {
        // Takes a color resource id and resolves it against this view's context, so a raw color
        // int must not be passed here.
        binding.tvTitleRightText.setTextColor(ContextCompat.getColor(context, colorRes))
    }

    /**
     * 设置右侧文字按钮背景
     */
    fun setRightTextBackground(@DrawableRes resId: Int) {
        binding.tvTitleRightText.setBackgroundResource(resId)
    }

    /**
     * 设置右侧文字按钮背景
     */
    fun setRightTextBackground(drawable: Drawable) {
        binding.tvTitleRightText.background = drawable
    }

    /**
     * 设置分割线可见性
     */
    fun setDividerVisible(visible: Boolean) {
        binding.viewTitleDivider.isVisible = visible
    }

    /**
     * 设置右侧按钮是否可点击
     */
    fun setRightButtonEnabled(enable: Boolean) {
        // 设置按钮可点击状态
        binding.flTitleRightContainer.isEnabled = enable
    }

    /**
     * 设置右侧第二个按钮是否可点击
     */
    fun setRightTwoButtonEnabled(enable: Boolean) {
        // 设置按钮可点击状态
        binding.flTitleRightTwoContainer.isEnabled = enable
    }

    /**
     * 设置右侧按钮半透明效果
     * @param dimmed true: 半透明(alpha=0.5), false: 不透明(alpha=1.0)
     */
    fun setRightButtonDimmed(dimmed: Boolean) {
        // Changes only the icon and text alpha, not the container, so taps still reach the
        // listener; setRightButtonEnabled(false) is what blocks them. Example: dimmed true gives
        // both views alpha 0.5.
        val alpha = if (dimmed) 0.5f else 1.0f
        binding.ivTitleRightIcon.alpha = alpha
        binding.tvTitleRightText.alpha = alpha
    }

    /**
     * 设置是否显示右侧第二个按钮
     */
    fun setRightTwoButtonVisible(visible: Boolean) {
        // Toggles the container and the icon together, so the click handler's icon check passes or
        // fails along with the visibility.
        binding.flTitleRightTwoContainer.isVisible = visible
        binding.ivTitleRightTwoIcon.isVisible = visible
    }

    /**
     * 设置返回按钮点击事件
     */
    fun setOnBackClickListener(listener: () -> Unit) {
        // Replaces any earlier back listener; only one is held at a time.
        onBackClickListener = listener
    }

    /**
     * 设置右侧按钮点击事件
     */
    fun setOnRightClickListener(listener: (View) -> Unit) {
        // The lambda receives the right icon view on every right-side tap.
        onRightClickListener = listener
    }

    /**
     * 设置右侧第二个图标点击事件
     */
    fun setOnRightTwoClickListener(listener: (View) -> Unit) {
        // Fires only while the second icon is visible, per the check in init.
        onRightTwoClickListener = listener
    }
}
