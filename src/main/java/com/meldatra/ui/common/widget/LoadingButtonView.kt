/*
 * Composite button that inflates its own layout, applies optional XML attributes for label text,
 * text color and background, and lets callers switch between showing the label and a progress
 * spinner. The init block must find all three child views before any setter runs. showLoading and
 * hideLoading only swap the visibility of the label and the spinner.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleableAttrs
import androidx.core.content.ContextCompat

class LoadingButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val tvLogin: TextView
    private val pbLoading: ProgressBar
    private val viewLoginBg: View

    init {
        // Attaching to this view makes the inflated views its children. The three ids below must
        // exist in that layout, or the !! lookups throw during construction.
        LayoutInflater.from(context).inflate(Layout2.view_loading_button, this, true)
        
        // 初始化视图
        tvLogin = findViewById(ResourceIds.tv_login)!!
        pbLoading = findViewById(ResourceIds.pb_loading)!!
        viewLoginBg = findViewById(ResourceIds.view_login_bg)!!
        
        // 处理自定义属性
        attrs?.let {
            // Runs only when attributes are supplied, as with XML inflation. A view built in code
            // keeps whatever text, color and background the layout defines.
            val typedArray = context.obtainStyledAttributes(it, StyleableAttrs.LoadingButtonView)
            
            // 设置显示文字
            val displayText = typedArray.getString(StyleableAttrs.LoadingButtonView_displayText)
            // A missing displayText attribute clears the label rather than keeping the layout's
            // text.
            tvLogin.text = displayText ?: ""
            
            // 设置文字颜色
            val textColorResId = typedArray.getResourceId(StyleableAttrs.LoadingButtonView_loadingButtonTextColor, 0)
            // getResourceId returns the default 0 when the attribute is absent, so in that case
            // the layout's own text color stays.
            if (textColorResId != 0) {
                tvLogin.setTextColor(ContextCompat.getColor(context, textColorResId))
            }
            
            // 设置背景
            viewLoginBg.setBackgroundResource(typedArray.getResourceId(StyleableAttrs.LoadingButtonView_backgroundDrawable, DrawableResourceIds.bg_ffffff_corner_4))
            
            // The TypedArray must be recycled after reading and is not used afterwards.
            typedArray.recycle()
        }
    }

    /**
     * 设置按钮文字
     */
    fun setText(text: String) {
        tvLogin.text = text
    }
    
    /**
     * 设置文字颜色
     */
    fun setTextColor(colorResId: Int) {
        // Takes a color resource id, not a color int; ContextCompat resolves it to the actual
        // color.
        tvLogin.setTextColor(ContextCompat.getColor(context, colorResId))
    }
    
    /**
     * 设置背景
     */
    fun setBackgroundDrawable(drawableResId: Int) {
        // Changes the inner background view, not this layout's own background.
        viewLoginBg.setBackgroundResource(drawableResId)
    }

    /**
     * 显示加载中状态
     */
    fun showLoading() {
        // INVISIBLE rather than GONE keeps the label's space, so the button does not change size
        // while the spinner shows.
        tvLogin.visibility = View.INVISIBLE
        pbLoading.visibility = View.VISIBLE
    }

    /**
     * 隐藏加载中状态
     */
    fun hideLoading() {
        tvLogin.visibility = View.VISIBLE
        pbLoading.visibility = View.INVISIBLE
    }
}
