/*
 * Wraps an inflated layout holding an edit field, a clear button, an error label, a limit hint
 * label and a character counter. XML attributes are read once at construction. After that, text
 * edits, focus changes and setters all go through updateViewState, which picks the border drawable
 * and the clear button's visibility. currentState is shared by these paths: once it is ERROR, only
 * hideError can leave it. A max length installs a LengthFilter, turns on the counter and builds
 * hint text, and that hint is rebuilt whenever the content type changes.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DimenIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.StyleableAttrs
import com.meldatra.sdk.databinding.LayoutCommonEdittextBinding
import androidx.core.content.ContextCompat
import timber.log.Timber

/**
 * 通用编辑框组件
 * 支持编辑框样式、错误提示、最大长度限制、清除按钮等功能
 */
class CommonEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * ERROR takes priority over every other state, and DISABLED takes priority over DEFAULT and
     * FOCUSED; updateViewState enforces both rules.
     */
    enum class EditTextState {
        DEFAULT,    // 默认状态
        FOCUSED,    // 聚焦状态
        DISABLED,   //不可用
        ERROR       // 错误状态
    }

    /**
     * Inflated with attachToParent true, so the child views live inside this layout. It is
     * declared before init because the init block and initAttributes read it.
     */
    private val binding: LayoutCommonEdittextBinding =
        LayoutCommonEdittextBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each slot holds one callback, and a new setter call replaces the old one. Both are invoked
     * from the internal watcher and focus listener installed in init.
     */
    private var onTextChangedListener: ((String) -> Unit)? = null
    private var onFocusChangedListener: ((Boolean) -> Unit)? = null

    // 最大长度限制
    private var maxLengthLimit: Int = -1
    /**
     * Shown only when both this flag is true and maxLengthLimit is positive; setMaxLength turns it
     * on.
     */
    private var showCharacterCount: Boolean = false
    /**
     * Cached so hideError and showMaxLengthHint can decide whether to reveal tvHint again.
     */
    private var maxLengthHint: String? = null
    /**
     * Read by updateViewState to decide the clear button's visibility; written by
     * setClearButtonVisible and by the auto_show_clear attribute.
     */
    private var autoShowClear: Boolean = true
    private var inputContentType: String? = null //录入输入内容的中文描述比如昵称,角色昵称
    /**
     * Written only in updateViewState and hideError; its value gates every later state change.
     */
    private var currentState: EditTextState = EditTextState.DEFAULT


    init {
        // Without attributes no state update runs here, so the border stays as the layout defines
        // it until the first edit, focus change or setter call.
        if (attrs != null) {
            initAttributes(context, attrs, defStyleAttr)
        }

        // 清除按钮
        binding.ivClear.setOnClickListener {
            // Clearing fires afterTextChanged, so the text listener receives "" and the counter
            // drops to 0.
            binding.etNickName.setText("")
        }

        // 文本变化监听
        binding.etNickName.addTextChangedListener(object : TextWatcher {
            // Also runs for programmatic setText. The order is caller callback, then counter, then
            // visual state.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                onTextChangedListener?.invoke(text)

                updateCharacterCount(text)
                // While in ERROR this request is ignored, so typing does not clear an error.
                updateViewState(if (binding.etNickName.isFocused) EditTextState.FOCUSED else EditTextState.DEFAULT)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // 焦点变化监听
        binding.etNickName.setOnFocusChangeListener { _, hasFocus ->
            onFocusChangedListener?.invoke(hasFocus)

            val text = binding.etNickName.text?.toString() ?: ""

            updateViewState(
                when {
                    // Disabled is checked first so a disabled field never shows the focused
                    // border.
                    !binding.etNickName.isEnabled -> EditTextState.DISABLED
                    hasFocus -> EditTextState.FOCUSED
                    text.isNotEmpty() -> EditTextState.DEFAULT
                    else -> EditTextState.DEFAULT
                }
            )
        }
    }

    /**
     * 生成最大限制文字
     */
    private fun generateLimitHint(value: Int) {
        // With a content type, the hint is formatted with both the type and the limit; otherwise
        // it uses only the limit. For example, setMaxLength(20) yields a hint built from 20.
        if (!inputContentType.isNullOrEmpty()) {
            val fullHint = context.getString(
                StringResources.input_limit_hint_with_type, inputContentType, value
            )
            setMaxLengthHint(fullHint)
        } else {
            val simpleHint =
                context.getString(
                    StringResources.input_limit_hint_without_type,
                    value
                )
            setMaxLengthHint(simpleHint)
        }
    }

    /**
     * Reads the styleable attributes. The TypedArray is recycled in finally even if a setter
     * throws.
     */
    private fun initAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        val typedArray =
            context.obtainStyledAttributes(
                attrs,
                StyleableAttrs.CommonEditText,
                defStyleAttr,
                0
            )

        try {
            // 提示文本
            typedArray.getString(StyleableAttrs.CommonEditText_hint_text)?.let {
                setHint(it)
            }

            // 提示文本颜色
            val hintTextColor = typedArray.getColor(
                StyleableAttrs.CommonEditText_hint_text_color,
                ContextCompat.getColor(context, ColorIds.foreground_secondary)
            )
            binding.etNickName.setHintTextColor(hintTextColor)

            // 输入文本颜色
            val textColor = typedArray.getColor(
                StyleableAttrs.CommonEditText_text_color,
                ContextCompat.getColor(context, ColorIds.foreground_body)
            )
            binding.etNickName.setTextColor(textColor)

            // 文本大小
            val textSize = typedArray.getDimension(
                StyleableAttrs.CommonEditText_text_size,
                resources.getDimension(DimenIds.body1)
            )
            // getDimension returns pixels, already scaled for the user's font setting, so the size
            // is applied in pixels as is.
            binding.etNickName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)

            // 输入类型，默认为纯文本
            val inputType = typedArray.getInt(StyleableAttrs.CommonEditText_input_type, EditorInfo.TYPE_CLASS_TEXT)
            // Defaults to plain text when the attribute is absent.
            binding.etNickName.inputType = inputType

            // 设置清除按钮可见性
            val clearButtonVisible = typedArray.getBoolean(
                StyleableAttrs.CommonEditText_show_clear_button,
                true
            )
            // This also writes autoShowClear, which is reassigned just below from auto_show_clear
            // and defaults to this same value.
            setClearButtonVisible(clearButtonVisible)

            // 错误文本
            typedArray.getString(StyleableAttrs.CommonEditText_error_text)?.let {
                // An error given in XML puts the state in ERROR, so later state changes are
                // ignored until hideError. A max_length set below makes tvHint visible again next
                // to the error.
                setError(it)
            }

            // 自动显示/隐藏清除按钮逻辑
            autoShowClear = typedArray.getBoolean(
                StyleableAttrs.CommonEditText_auto_show_clear,
                clearButtonVisible
            )

            // 是否可编辑，默认可编辑
            val editable = typedArray.getBoolean(StyleableAttrs.CommonEditText_edit_enabled, true)
            // Goes through the overridden setEnabled. That yields DISABLED unless the state is
            // already ERROR.
            isEnabled = editable

            // 获取录入内容类型
            inputContentType =
                typedArray.getString(StyleableAttrs.CommonEditText_input_content_type)

            // 获取最大长度限制
            val maxLength = typedArray.getInt(StyleableAttrs.CommonEditText_max_length, -1)

            // An absent attribute (-1) or a non-positive value leaves the field unlimited, with no
            // counter and no hint.
            if (maxLength > 0) {
                binding.etNickName.filters = arrayOf(InputFilter.LengthFilter(maxLength))
                // inputContentType is read just above and must be set before this call, because
                // setMaxLength builds the hint from it.
                setMaxLength(maxLength)
            }
        } finally {
            // Releases the TypedArray; it must not be used after this.
            typedArray.recycle()
        }
    }

    /**
     * 增加输入框的文字改变监听, 布局支持输入字数统计, 可以进行监听
     */
    fun addTextChangedListener(watcher: TextWatcher) {
        // Adds an extra watcher; the internal watcher from init stays in place.
        binding.etNickName.addTextChangedListener(watcher)
    }




    /**
     * 清除输入框焦点
     */
    fun clearEditFocus() {
        binding.etNickName.clearFocus()
    }


    /**
     * 清除输入内容描述
     */
    fun clearInputContentType() {
        // With a limit set, this rebuilds the hint without the content type.
        setInputContentType(null)
    }

    /**
     * 获取当前字符数
     */
    fun getCurrentCharacterCount(): Int {
        // Counts UTF-16 chars, the same unit LengthFilter and the counter use.
        return binding.etNickName.text?.toString()?.length ?: 0
    }

    /**
     * 获取当前输入内容类型
     */
    fun getInputContentType(): String? {
        return inputContentType
    }

    /**
     * 获取最大长度限制
     */
    fun getMaxLength(): Int {
        return maxLengthLimit
    }

    /**
     * 获取输入文本
     */
    fun getText(): String {
        val text = binding.etNickName.text?.toString() ?: ""
        Timber.d("getText: ${text}")
        return text
    }

    /**
     * 隐藏错误提示
     */
    fun hideError() {
        // Hides only the error label; the border is restored below.
        binding.tvError.visibility = View.GONE

        // 如果最大长度提示文本存在，则显示长度提示
        if (!maxLengthHint.isNullOrEmpty()) {
            binding.tvHint.visibility = View.VISIBLE
        }

        // 根据可用和焦点状态更新视图状态
        val text = binding.etNickName.text?.toString() ?: ""
        // Resetting the field directly is the only way out of ERROR, because updateViewState
        // refuses to leave that state.
        currentState = EditTextState.DEFAULT

        updateViewState(
            when {
                !binding.etNickName.isEnabled -> EditTextState.DISABLED
                binding.etNickName.isFocused -> EditTextState.FOCUSED
                else -> EditTextState.DEFAULT
            }
        )
    }

    /**
     * 隐藏软键盘
     */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etNickName.windowToken, 0)
    }


    /**
     * 隐藏最大长度提示
     */
    fun hideMaxLengthHint() {
        binding.tvHint.visibility = View.GONE
    }

    /**
     * 请求输入框获取焦点
     */
    fun requestEditFocus() {
        binding.etNickName.requestFocus()
    }

    /**
     * 请求输入框获取焦点并且弹出键盘
     */
    fun requestEditFocusAndShowKeyboard() {
        // Deferred with post so it runs after the current UI-thread work, when the field can take
        // focus.
        post {
            binding.etNickName.requestFocus()
            // 将光标移动到文本末尾
            binding.etNickName.text?.length?.let { length ->
                if (length > 0) {
                    // Puts the cursor after the last char; an empty field is left alone.
                    binding.etNickName.setSelection(length)
                }
            }
            // 显示软键盘
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(binding.etNickName, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * 选中所有内容
     */
    fun selectAll() {
        binding.etNickName.selectAll()
    }

    /**
     * 设置清除按钮是否可见
     */
    fun setClearButtonVisible(visible: Boolean) {
        // The immediate result requires focus and non-empty text. Later DEFAULT or FOCUSED updates
        // show the button whenever autoShowClear is true, even when the field is empty.
        autoShowClear = visible
        if (visible && binding.etNickName.isFocused && binding.etNickName.text?.isNotEmpty() == true) {
            binding.ivClear.visibility = View.VISIBLE
        } else {
            binding.ivClear.visibility = View.GONE
        }
    }

    /**
     * 自定义编辑框背景
     */
    fun setEditBackground(background: Drawable) {
        // Replaces the border until the next updateViewState call sets a state drawable again.
        binding.clEdit.background = background
    }

    /**
     * 自定义编辑框背景
     */
    fun setEditBackground(background: Int) {
        binding.clEdit.setBackgroundResource(background)
    }

    /**
     * 设置是否可编辑
     */
    override fun setEnabled(enabled: Boolean) {
        // Only the inner field's enabled flag changes; the layout's own flag is left as is.
        binding.etNickName.isEnabled = enabled
        if(enabled) {
            // Re-enabling picks FOCUSED or DEFAULT from the field's current focus.
            updateViewState(if (binding.etNickName.isFocused) EditTextState.FOCUSED else EditTextState.DEFAULT)
        } else {
            updateViewState(EditTextState.DISABLED)
        }
    }

    /**
     * 设置错误提示文本
     */
    fun setError(error: String) {
        // Hides the limit hint so the error takes its place below the field.
        binding.tvError.text = error
        binding.tvError.visibility = View.VISIBLE
        binding.tvHint.visibility = View.GONE

        // 只更新状态，不直接设置背景
        updateViewState(EditTextState.ERROR)
    }

    /**
     * 设置提示文本
     */
    fun setHint(hint: String) {
        binding.etNickName.hint = hint
    }

    /**
     * 设置软键盘动作按钮类型
     */
    var imeOptions: Int
        get() = binding.etNickName.imeOptions
        set(value) {
            // Passed straight through to the inner field.
            binding.etNickName.imeOptions = value
        }

    /**
     * 设置录入输入内容的中文描述
     */
    fun setInputContentType(inputContentType: String?) {
        // Without a limit, the value is only stored for a later setMaxLength.
        this.inputContentType = inputContentType
        // 如果最大字数限制存在，就重新设置提示文本
        if (maxLengthLimit > 0) {
            generateLimitHint(maxLengthLimit)
        }
    }

    /**
     * 设置输入类型
     */
    fun setInputType(inputType: Int) {
        binding.etNickName.inputType = inputType
    }

    /**
     * 设置最大长度限制
     */
    fun setMaxLength(length: Int) {
        // A length of 0 or below is ignored and does not remove an existing limit.
        if (length > 0) {
            maxLengthLimit = length
            binding.etNickName.filters = arrayOf(InputFilter.LengthFilter(length))
            // 更新字符计数显示
            updateCharacterCount(binding.etNickName.text?.toString() ?: "")
            // Recomputes the counter, so "3/20" appears at once for 3 existing chars and a limit
            // of 20.
            setShowCharacterCount(true)

            // 显示最大长度提示
            generateLimitHint(length)
        }
    }

    /**
     * 设置最大长度提示文本
     */
    fun setMaxLengthHint(hint: String) {
        maxLengthHint = hint
        binding.tvHint.text = hint
        // An empty string hides the label, and hideError and showMaxLengthHint will not show it
        // again.
        binding.tvHint.visibility = if (hint.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 设置输入软键盘的action监听
     */
    fun setOnEditorActionListener(listener: (actionId: Int, keyEvent: KeyEvent?) -> Boolean) {
        // Adapts the Kotlin lambda; its Boolean return tells the field whether the action was
        // consumed.
        binding.etNickName.setOnEditorActionListener { _, actionId, event -> listener(actionId, event) }
    }

    /**
     * 设置焦点变化监听
     */
    fun setOnFocusChangedListener(listener: (Boolean) -> Unit) {
        onFocusChangedListener = listener
    }

    /**
     * 设置文本变化监听
     */
    fun setOnTextChangedListener(listener: (String) -> Unit) {
        onTextChangedListener = listener
    }

    /**
     * 是否对最大字数进行提示
     */
    fun setShowCharacterCount(show: Boolean) {
        // Visibility is set first, then updateCharacterCount sets both the text and the visibility
        // again.
        showCharacterCount = show
        updateCharacterCountVisibility()
        updateCharacterCount(binding.etNickName.text?.toString() ?: "")
    }

    /**
     * 设置输入文本
     */
    fun setText(text: String) {
        // Fires afterTextChanged like typing does.
        binding.etNickName.setText(text)
    }


    /**
     * 显示最大长度提示
     */
    fun showMaxLengthHint() {
        // Does nothing when no hint text has been set.
        if (!maxLengthHint.isNullOrEmpty()) {
            binding.tvHint.visibility = View.VISIBLE
        }
    }

    /**
     * 重载：设置提示文本
     */
    fun setHint(resId: Int) {
        binding.etNickName.setHint(resId)
    }

    /**
     * 重载：设置最大长度提示文本
     */
    fun setMaxLengthHint(resId: Int) {
        // Unlike the String overload, this one always shows the label, even if the resource is
        // empty.
        maxLengthHint = context.getString(resId)
        binding.tvHint.setText(resId)
        binding.tvHint.visibility = View.VISIBLE
    }

    /**
     * 重载：设置错误提示文本
     */
    fun setError(resId: Int) {
        // Same behaviour as setError(String), but the label text comes from a resource.
        binding.tvError.setText(resId)
        binding.tvError.visibility = View.VISIBLE
        binding.tvHint.visibility = View.GONE

        // 只更新状态，不直接设置背景
        updateViewState(EditTextState.ERROR)
    }

    /**
     * 统一管理视图状态
     */
    private fun updateViewState(state: EditTextState) {
        // 避免状态冲突：如果当前是错误状态，不允许切换到非错误状态
        if (currentState == EditTextState.ERROR && state != EditTextState.ERROR) {
            // For example, in ERROR a focus gain asking for FOCUSED returns here, and the error
            // border stays.
            return
        }

        // 检查是否禁用状态优先于其他状态
        if (!binding.etNickName.isEnabled && state != EditTextState.DISABLED) {
            // Reroutes any request while disabled to DISABLED; that call passes this check, so the
            // recursion goes only one level deep.
            updateViewState(EditTextState.DISABLED)
            return
        }

        // Stored before drawing so the ERROR check sees the new state on the next call.
        currentState = state

        when (state) {
            EditTextState.DEFAULT -> {
                binding.clEdit.setBackground(ContextCompat.getDrawable(context,DrawableResourceIds.edittext_border_default))
                // The clear button depends only on autoShowClear here, not on whether there is
                // text.
                binding.ivClear.visibility = if (autoShowClear) View.VISIBLE else View.GONE
            }

            EditTextState.FOCUSED -> {
                binding.clEdit.setBackground(ContextCompat.getDrawable(context,DrawableResourceIds.edittext_border_focused))
                binding.ivClear.visibility = if (autoShowClear) View.VISIBLE else View.GONE
            }

            EditTextState.DISABLED -> {
                binding.clEdit.setBackground(ContextCompat.getDrawable(context,DrawableResourceIds.edittext_border_disabled))
                // A disabled field never offers clearing.
                binding.ivClear.visibility = View.GONE
            }

            EditTextState.ERROR -> {
                binding.clEdit.setBackground(ContextCompat.getDrawable(context,DrawableResourceIds.edittext_border_error))
                // In ERROR, the clear button also needs focus.
                binding.ivClear.visibility = if (autoShowClear && binding.etNickName.isFocused) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Example: 5 chars with a limit of 20 shows "5/20". With counting off or no limit, the label
     * is hidden.
     */
    private fun updateCharacterCount(text: String) {
        if (showCharacterCount && maxLengthLimit > 0) {
            val currentCount = text.length
            binding.tvCount.text = "$currentCount/$maxLengthLimit"
            binding.tvCount.visibility = View.VISIBLE
        } else {
            binding.tvCount.visibility = View.GONE
        }
    }

    /**
     * Same condition as updateCharacterCount, but the label text is left unchanged.
     */
    private fun updateCharacterCountVisibility() {
        binding.tvCount.visibility =
            if (showCharacterCount && maxLengthLimit > 0) View.VISIBLE else View.GONE
    }
}
