/*
 * Wraps a password EditText with an eye icon that toggles masking, and an error TextView that
 * hides as soon as the user types. The constructor inflates the layout, applies the styled hint,
 * then installs the toggle and the auto-clear watcher. Callers show errors with setError and read
 * input with getInputText or onVerifyTextChanged.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleableAttrs

/**
 * 密码输入框组件
 * 封装了密码输入框和可见性切换按钮
 */
class PasswordInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var etPwd: EditText
    private lateinit var ivPwdVisible: ImageView
    private lateinit var tvError: TextView
    /**
     * False means masked, matching the password input type and ic_eye_slash icon set in
     * setupVisibilityToggle.
     */
    private var isPwdVisible = false

    init {
        LayoutInflater.from(context).inflate(Layout2.view_password_input, this, true)
        // The !! throws at construction if the layout lacks one of these ids.
        etPwd = findViewById(ResourceIds.et_pwd)!!
        ivPwdVisible = findViewById(ResourceIds.iv_pwd_visible)!!
        tvError = findViewById(ResourceIds.tv_pwd_error)!!

        // 读取自定义属性
        context.theme.obtainStyledAttributes(
            attrs, StyleableAttrs.PasswordInputView, 0, 0
        ).apply {
            // An absent attribute leaves the hint null; recycle runs in finally so the TypedArray
            // is released even if reading throws.
            try {
                // 设置提示文本
                etPwd.hint = getString(StyleableAttrs.PasswordInputView_hint)
            } finally { recycle() }
        }

        // Replaces any input type set in the layout XML with the masked password type.
        setupVisibilityToggle()
        // 注册：输入时自动清空错误
        setupAutoClearError()
    }

    /**
     * 注册密码输入框的文本变化监听，输入时自动清除错误提示
     */
    private fun setupAutoClearError() {
        etPwd.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Within one edit every onTextChanged runs before any afterTextChanged, so the
                // error is hidden before onVerifyTextChanged callbacks run, and a setError they
                // make for that edit stays visible.
                if (tvError.visibility == View.VISIBLE) {
                    clearError()
                }
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })
    }

    /**
     * 设置密码可见性切换
     */
    private fun setupVisibilityToggle() {
        // 设置初始输入类型为密码模式
        etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        
        // 设置切换图标及点击事件
        ivPwdVisible.setImageResource(DrawableResourceIds.ic_eye_slash)
        ivPwdVisible.setOnClickListener {
            togglePasswordVisibility()
        }
    }

    /**
     * 切换密码可见性
     */
    private fun togglePasswordVisibility() {
        // Starting from false, the first tap unmasks and shows ic_eye, and the second masks again
        // with ic_eye_slash; either way the cursor is then moved to the end of the text.
        isPwdVisible = !isPwdVisible
        if (isPwdVisible) {
            // 显示密码
            etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            ivPwdVisible.setImageResource(DrawableResourceIds.ic_eye)
        } else {
            // 隐藏密码
            etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            ivPwdVisible.setImageResource(DrawableResourceIds.ic_eye_slash)
        }
        // 光标移到末尾
        etPwd.setSelection(etPwd.text.length)
    }

    /**
     * 清空错误提示
     */
    fun clearError() {
        tvError.visibility = View.GONE
    }

    /**
     * 获取当前输入的密码
     */
    fun getInputText(): String = etPwd.text.toString()

    /**
     * 添加文本变化监听
     */
    fun onVerifyTextChanged(afterTextChanged: (String) -> Unit) {
        // Each call adds another watcher and none is removed, so two calls deliver every edit to
        // both callbacks; null text arrives as an empty string.
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                afterTextChanged.invoke(s?.toString() ?: "")
            }
        })
    }

    /**
     * 显示错误提示
     */
    fun setError(msgRes: Int) {
        // The error stays shown until the next text change or a call to clearError.
        tvError.setText(msgRes)
        tvError.visibility = View.VISIBLE
    }

    /**
     * 设置提示文本
     */
    fun setHintText(text: String) {
        etPwd.hint = text
    }
}
