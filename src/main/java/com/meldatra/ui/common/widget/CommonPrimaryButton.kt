/*
 * A button built on ConstraintLayout that inflates a fixed layout, looks up its text, icon,
 * progress bar and inner container by ID, and then applies XML attributes. Backgrounds and tints
 * go on the inner container clAll, not on this view. showLoading and hideLoading swap the text and
 * icon for a progress bar. While loading, clicks are swallowed, and the icon's visibility from
 * before loading is remembered so hideLoading can bring it back. setEnabled recolors the text,
 * passes the state to clAll and ends any loading state when disabling.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.LayoutIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleableAttrs
import androidx.core.content.ContextCompat
import com.meldatra.ui.utils.dpToPxSystem

/**
 * 通用主要按钮组件
 *
 * - 支持自定义背景颜色
 * - 支持自定义背景
 * - 支持自定义文字和Icon
 * - 支持禁用状态
 * - 支持加载状态
 *
 */
class CommonPrimaryButton
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    private val tvButtonText: TextView
    private val pbLoading: ProgressBar
    private val ivIcon: ImageView
    private val clAll: ConstraintLayout
    // Blocks clicks while true, and lets showLoading take its icon snapshot only on the first of
    // repeated calls.
    private var isLoading = false
    // Icon visibility captured when loading starts, read by hideLoading.
    private var iconVisibleBeforeLoading = false
    private var onButtonClickListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(LayoutIds.view_common_primary_button, this, true)

        // If the layout lacks one of these IDs, the !! throws during construction rather than on
        // first use.
        tvButtonText = findViewById(ResourceIds.tv_button_text)!!
        pbLoading = findViewById(ResourceIds.pb_loading)!!
        ivIcon = findViewById(ResourceIds.iv_icon)!!
        clAll = findViewById(ResourceIds.cl_all)!!

        setOnClickListener {
            // Clicks during loading are dropped, not queued.
            if (!isLoading) {
                onButtonClickListener?.invoke()
            }
        }

        // 处理自定义属性
        attrs?.let { initAttributes(context, it, defStyleAttr) }
    }

    private fun initAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val typedArray =
                context.obtainStyledAttributes(
                        attrs,
                        StyleableAttrs.CommonPrimaryButton,
                        defStyleAttr,
                        0
                )

        try {
            // 按钮文字
            val text =
                    typedArray.getString(StyleableAttrs.CommonPrimaryButton_button_text)
            text?.let { setText(it) }

            val icon = typedArray.getDrawable(StyleableAttrs.CommonPrimaryButton_button_icon)
            icon?.let { setIcon(it) }

            // 自定义图标的显示
            val showIcon =
                    typedArray.getBoolean(
                            StyleableAttrs.CommonPrimaryButton_show_icon,
                            false
                    )
            // The icon shows only when show_icon is true and a button_icon drawable was given.
            ivIcon.visibility = if (showIcon && icon != null) VISIBLE else GONE

            // 按钮是否启用
            val enabled =
                    typedArray.getBoolean(
                            StyleableAttrs.CommonPrimaryButton_button_enabled,
                            true
                    )
            // This goes through the overridden setEnabled, so XML-inflated buttons always get
            // their text color from the enabled state.
            isEnabled = enabled

            // 设置背景
            if (typedArray.hasValue(StyleableAttrs.CommonPrimaryButton_button_background)) {
                val customBackground = typedArray.getDrawable(StyleableAttrs.CommonPrimaryButton_button_background)
                clAll.background = customBackground
            }

        } finally {
            typedArray.recycle()
        }
    }

    /**
     * 设置按钮背景颜色
     *
     * @param colorRes 颜色资源ID
     */
    fun setButtonBackgroundColorResource(@ColorRes colorRes: Int) {
        // Resolves the resource to a color int, then tints through setButtonBackgroundColor.
        val color = ContextCompat.getColor(context, colorRes)
        setButtonBackgroundColor(color)
    }


    /**
     * 设置按钮背景
     *
     * @param drawable Drawable背景（可以是颜色、渐变、图片等）
     */
    fun setButtonBackground(drawable: Drawable) {
        clAll.background = drawable
    }

    /**
     * 设置按钮背景
     *
     * @param resId 背景资源ID
     */
    fun setButtonBackground(@DrawableRes resId: Int) {
        val drawable = ContextCompat.getDrawable(context, resId)!!
        setButtonBackground(drawable)
    }


    // A tint recolors clAll's current background drawable rather than replacing it, so shapes set
    // with setButtonBackground are kept.
    fun setButtonBackgroundColor(@ColorInt color: Int) {
        // Tints cl_all's background, which covers this view's own.
        clAll.backgroundTintList = android.content.res.ColorStateList.valueOf(color)
    }

    fun setText(text: String) {
        tvButtonText.text = text
    }

    fun setText(@StringRes resId: Int) {
        tvButtonText.setText(resId)
    }

    fun setIcon(drawable: Drawable) {
        ivIcon.setImageDrawable(drawable)
    }

    fun setIcon(@DrawableRes resId: Int) {
        ivIcon.setImageResource(resId)
    }

    fun setShowIcon(show: Boolean) {
        ivIcon.visibility = if (show) VISIBLE else GONE
    }

    /**
     * 设置 TextView 的 drawableLeft 图标
     * 如果同时设置了 tvButtonText.text，则在文字之前添加图标
     * @param resId Drawable 资源ID
     * @param compoundDrawablePadding 图标和文字之间的间距（像素）
     */
    fun setLeftTextViewIcon(@DrawableRes resId: Int, compoundDrawablePadding: Int) {
        // Zeros for the other sides clear any top, right or bottom drawable, and any earlier left
        // drawable is replaced.
        tvButtonText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)

        tvButtonText.compoundDrawablePadding = compoundDrawablePadding
    }
    /**
     * 设置 TextView 的 drawableLeft 图标并应用颜色
     * 如果同时设置了 tvButtonText.text，则在文字之前添加图标
     * @param resId Drawable 资源ID
     * @param tintColorRes 颜色资源ID（ColorIds.xxx）
     * @param compoundDrawablePaddingDp 图标和文字之间的间距（像素）
     */
    fun setLeftTextViewIconWithTint(@DrawableRes resId: Int, @ColorRes tintColorRes: Int, compoundDrawablePaddingDp: Int = dpToPxSystem(8)) {
        // mutate gives this drawable its own state, so setTint does not recolor other users of the
        // same resource. If the resource yields null, nothing changes.
        val drawable = ContextCompat.getDrawable(context, resId)?.mutate()

        drawable?.let {
            it.setTint(ContextCompat.getColor(context, tintColorRes))
            tvButtonText.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
            tvButtonText.compoundDrawablePadding = compoundDrawablePaddingDp
        }
    }


    fun setOnButtonClickListener(listener: () -> Unit) {
        onButtonClickListener = listener
    }

    fun showLoading() {
        if (!isLoading) {
            // Only the first call snapshots the icon. A second call would see it already GONE and
            // record false.
            iconVisibleBeforeLoading = ivIcon.visibility == VISIBLE
        }
        isLoading = true
        // INVISIBLE keeps the text's layout space, unlike GONE, so the button's measured size need
        // not change while the spinner shows.
        tvButtonText.visibility = INVISIBLE
        ivIcon.visibility = GONE
        pbLoading.visibility = VISIBLE
    }

    fun hideLoading() {
        // There is no isLoading check here, so calling this without showLoading still shows the
        // text and hides the spinner.
        isLoading = false
        tvButtonText.visibility = VISIBLE
        pbLoading.visibility = INVISIBLE
        // The icon is shown again after loading only if it was visible before showLoading.
        if (iconVisibleBeforeLoading && ivIcon.visibility == GONE) {
            ivIcon.visibility = VISIBLE
        }
    }

    // Text uses foreground_inverse when enabled and foreground_disable when disabled.
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // 禁用状态下文字使用禁用颜色
        val textColorRes = if (enabled) ColorIds.foreground_inverse else ColorIds.foreground_disable
        tvButtonText.setTextColor(ContextCompat.getColor(context, textColorRes))
        clAll.isEnabled = enabled
        // Disabling while loading ends the loading state, so re-enabling later shows the text
        // instead of the spinner.
        if (!enabled && isLoading) {
            hideLoading()
        }
    }
}
