/*
 * A settings-style row built on ConstraintLayout that inflates its child views through a generated
 * binding, then applies XML attributes by calling the same public setters a caller would use. Row
 * clicks, switch toggles and copy-label clicks are forwarded to optional lambdas held in fields,
 * which can be replaced at any time after construction. The visibility setters affect each other:
 * showing the badge or the switch hides the value text and changes the arrow, so the order of
 * calls decides the final layout. A row click is dropped while the switch is visible, so such a
 * row reports only through the switch listener.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DimenIds
import com.meldatra.sdk.StyleableAttrs
import com.meldatra.sdk.databinding.LayoutCommonFunctionBarBinding
import androidx.core.content.ContextCompat

/**
 * 通用功能条组件
 *
 * 包含：
 * - 左侧图标
 * - 标题文本
 * - 右侧值文本（可选）
 * - 箭头图标
 * - Switch 开关（可选）
 * - 角标（可选）
 *
 */
class CommonFunctionBar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Invoked on a row click only while the switch is hidden; null means row clicks do nothing.
     */
    private var onClickListener: (() -> Unit)? = null
    /**
     * Receives each checked state forwarded from csvStatus's change listener.
     */
    private var onSwitchChangeListener: ((Boolean) -> Unit)? = null

    private companion object {
        /**
         * Alpha given to the switch by setSwitchEnabled(false); an enabled switch gets 1.
         */
        const val DISABLED_SWITCH_ALPHA = 0.4f
    }

    private var onCopyClickListener: (() -> Unit)? = null
    private val binding: LayoutCommonFunctionBarBinding

    init {
        // Attached to this view right away, so binding is ready before initAttributes calls any
        // setter that touches it.
        binding = LayoutCommonFunctionBarBinding.inflate(LayoutInflater.from(context), this, true)

        // Without an AttributeSet, as in code-only construction, none of the defaults below are
        // applied: no white background and no default title or value colors and sizes.
        attrs?.let { initAttributes(context, it, defStyleAttr) }

        setOnClickListener {
            // While the switch is visible the click is swallowed, even when a row listener has
            // been set.
            if (binding.csvStatus.visibility == VISIBLE) return@setOnClickListener
            onClickListener?.invoke()
        }

        binding.csvStatus.setOnCheckedChangeListener { isChecked ->
            onSwitchChangeListener?.invoke(isChecked)
        }

        // The copy label has its own click listener, so a tap on it goes to onCopyClickListener
        // and not to the row listener.
        binding.tvCopy.setOnClickListener { onCopyClickListener?.invoke() }
    }

    /**
     * Reads the styleable set with defStyleAttr as the default style and no default style
     * resource. The order of setters matters. Arrow visibility is applied before switch
     * visibility, so show_switch=true hides the arrow even when show_arrow is true. Badge
     * visibility comes after that and hides the switch again. setBadgeText runs after
     * setBadgeVisible, so the badge stays visible only when badge_text is non-empty. The effect
     * show_badge has on the value, arrow and switch remains either way.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val typedArray =
                context.obtainStyledAttributes(
                        attrs,
                        StyleableAttrs.CommonFunctionBar,
                        defStyleAttr,
                        0
                )

        try {
            typedArray.getString(StyleableAttrs.CommonFunctionBar_function_title)?.let { setTitle(it) }
            val titleTextColor =
                    typedArray.getColor(
                            StyleableAttrs.CommonFunctionBar_function_title_color,
                            ContextCompat.getColor(context, ColorIds.foreground_body)
                    )
            binding.tvTitle.setTextColor(titleTextColor)
            // getDimension returns pixels, and dividing by density gives a dp number that the
            // textSize setter treats as sp. For example, 48px at density 3.0 becomes 16sp, and
            // font scaling applies on top of that.
            val titleTextSize =
                    typedArray.getDimension(
                            StyleableAttrs.CommonFunctionBar_function_title_size,
                            resources.getDimension(DimenIds.h3)
                    ) / context.resources.displayMetrics.density
            binding.tvTitle.textSize = titleTextSize
            // A missing function_value becomes "", which hides tvValue through setValue.
            setValue(typedArray.getString(StyleableAttrs.CommonFunctionBar_function_value) ?: "")
            val valueTextColor =
                    typedArray.getColor(
                            StyleableAttrs.CommonFunctionBar_function_value_color,
                            ContextCompat.getColor(context, ColorIds.foreground_secondary)
                    )
            binding.tvValue.setTextColor(valueTextColor)
            val valueTextSize =
                    typedArray.getDimension(
                            StyleableAttrs.CommonFunctionBar_function_value_size,
                            resources.getDimension(DimenIds.h3)
                    ) / context.resources.displayMetrics.density
            binding.tvValue.textSize = valueTextSize
            setArrowVisible(
                    typedArray.getBoolean(StyleableAttrs.CommonFunctionBar_show_arrow, true)
            )
            typedArray.getDrawable(StyleableAttrs.CommonFunctionBar_arrow_icon)?.let {
                setArrowIcon(it)
            }
            setSwitchVisible(
                    typedArray.getBoolean(StyleableAttrs.CommonFunctionBar_show_switch, false)
            )
            setSwitchChecked(
                    typedArray.getBoolean(StyleableAttrs.CommonFunctionBar_switch_checked, false)
            )
            setBadgeVisible(
                    typedArray.getBoolean(StyleableAttrs.CommonFunctionBar_show_badge, false)
            )
            setBadgeText(
                    typedArray.getString(StyleableAttrs.CommonFunctionBar_badge_text) ?: ""
            )
            // The bar's own background becomes white when the attribute is absent.
            val backgroundColor =
                    typedArray.getColor(
                            StyleableAttrs.CommonFunctionBar_function_bar_background,
                            ContextCompat.getColor(context, android.R.color.white)
                    )
            setBackgroundColor(backgroundColor)
            typedArray.getDrawable(StyleableAttrs.CommonFunctionBar_function_left_icon)?.let {
                setIcon(it)
            }
            // The icon drawable is set first, but its visibility defaults to false, so
            // function_left_icon is shown only with show_left_icon=true. The value icon and the
            // copy label work the same way.
            setIconVisible(
                    typedArray.getBoolean(StyleableAttrs.CommonFunctionBar_show_left_icon, false)
            )
            typedArray.getDrawable(StyleableAttrs.CommonFunctionBar_function_value_icon)?.let {
                setValueIcon(it)
            }
            setValueIconVisible(
                    typedArray.getBoolean(StyleableAttrs.CommonFunctionBar_show_value_icon, false)
            )
            typedArray.getString(StyleableAttrs.CommonFunctionBar_copy_text)?.let {
                setCopyText(it)
            }
            setCopyVisible(typedArray.getBoolean(StyleableAttrs.CommonFunctionBar_show_copy, false))
            typedArray.getDrawable(StyleableAttrs.CommonFunctionBar_copy_background)?.let {
                setCopyBackground(it)
            }
            setCopyTextColor(
                    typedArray.getColor(
                            StyleableAttrs.CommonFunctionBar_copy_text_color,
                            ContextCompat.getColor(context, ColorIds.foreground_inverse)
                    )
            )

        } finally {
            // The recycle call sits in finally, so the TypedArray is returned even if a setter
            // throws.
            typedArray.recycle()
        }
    }

    fun setTitle(title: String) {
        binding.tvTitle.text = title
    }

    fun setTitle(resId: Int) {
        binding.tvTitle.setText(resId)
    }

    fun setValue(value: String) {
        binding.tvValue.text = value
        // An empty string hides the value view, while the resource overload below always shows it.
        binding.tvValue.visibility = if (value.isNotEmpty()) VISIBLE else GONE
    }

    fun setValue(resId: Int) {
        binding.tvValue.setText(resId)
        binding.tvValue.visibility = VISIBLE
    }

    /**
     * Returns the stored text even when tvValue is hidden.
     */
    fun getValue(): String {
        return binding.tvValue.text.toString()
    }

    fun setIcon(drawable: Drawable?) {
        binding.ivIcon.setImageDrawable(drawable)
    }

    fun setIcon(resId: Int) {
        binding.ivIcon.setImageResource(resId)
    }

    fun setIconVisible(visible: Boolean) {
        binding.ivIcon.visibility = if (visible) VISIBLE else GONE
    }

    fun setArrowIcon(drawable: Drawable?) {
        binding.ivArrow.setImageDrawable(drawable)
    }

    fun setArrowIcon(resId: Int) {
        binding.ivArrow.setImageResource(resId)
    }

    fun setArrowVisible(visible: Boolean) {
        binding.ivArrow.visibility = if (visible) VISIBLE else GONE
    }

    fun setValueIcon(drawable: Drawable?) {
        binding.ivValue.setImageDrawable(drawable)
    }

    fun setValueIcon(resId: Int) {
        binding.ivValue.setImageResource(resId)
    }

    /**
     * Gives callers the ImageView itself for changes the setters don't cover.
     */
    val valueIconView: AppCompatImageView
        get() = binding.ivValue

    fun setValueIconVisible(visible: Boolean) {
        binding.ivValue.visibility = if (visible) VISIBLE else GONE
    }

    fun setCopyText(text: String) {
        binding.tvCopy.text = text
    }

    fun setCopyText(resId: Int) {
        binding.tvCopy.setText(resId)
    }

    fun setCopyBackground(drawable: Drawable?) {
        binding.tvCopy.background = drawable
    }

    fun setCopyBackground(resId: Int) {
        binding.tvCopy.setBackgroundResource(resId)
    }

    fun setCopyTextColor(color: Int) {
        binding.tvCopy.setTextColor(color)
    }

    fun setCopyVisible(visible: Boolean) {
        binding.tvCopy.visibility = if (visible) VISIBLE else GONE
    }

    fun setBadgeText(text: String) {
        binding.tvBadge.text = text
        // Same rule as setValue: empty text hides the badge, while the resource overload always
        // shows it.
        binding.tvBadge.visibility = if (text.isNotEmpty()) VISIBLE else GONE
    }

    fun setBadgeText(resId: Int) {
        binding.tvBadge.setText(resId)
        binding.tvBadge.visibility = VISIBLE
    }

    /**
     * For a count of 3 the badge shows "3" and the value, arrow and switch side effects of
     * setBadgeVisible(true) apply. A count of 0 or less only hides the badge.
     */
    fun setBadgeCount(count: Int) {
        if (count > 0) {
            setBadgeText(count.toString())
            setBadgeVisible(true)
        } else {
            setBadgeVisible(false)
        }
    }

    /**
     * Showing the badge forces the value hidden, the arrow visible and the switch hidden. Hiding
     * the badge restores none of these.
     */
    fun setBadgeVisible(visible: Boolean) {
        binding.tvBadge.visibility = if (visible) VISIBLE else GONE
        if (visible) {
            binding.tvValue.visibility = GONE
            binding.ivArrow.visibility = VISIBLE
            binding.csvStatus.visibility = GONE
        }
    }

    fun setSwitchChecked(checked: Boolean) {
        binding.csvStatus.setChecked(checked, true)
    }

    fun isSwitchChecked(): Boolean = binding.csvStatus.isChecked

    /**
     * Showing the switch hides the value and the arrow. Hiding it touches only the switch, and row
     * clicks reach onClickListener again.
     */
    fun setSwitchVisible(visible: Boolean) {
        binding.csvStatus.visibility = if (visible) VISIBLE else GONE
        if (visible) {
            binding.tvValue.visibility = GONE
            binding.ivArrow.visibility = GONE
        }
    }

    /**
     * Row clicks stay blocked while a disabled switch is visible, because that check looks only at
     * visibility.
     */
    fun setSwitchEnabled(enabled: Boolean) {
        binding.csvStatus.isEnabled = enabled
        binding.csvStatus.isClickable = enabled
        binding.csvStatus.alpha = if (enabled) 1f else DISABLED_SWITCH_ALPHA
    }

    fun setOnFunctionBarClickListener(listener: () -> Unit) {
        onClickListener = listener
    }

    fun setOnSwitchChangeListener(listener: (Boolean) -> Unit) {
        onSwitchChangeListener = listener
    }

    fun setOnCopyClickListener(listener: () -> Unit) {
        onCopyClickListener = listener
    }

}
