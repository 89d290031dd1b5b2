/*
 * Wraps a search EditText with a search icon and a clear icon, showing the clear icon only while
 * the text is non-empty and forwarding edits and clicks to lambdas the caller sets. The one
 * TextWatcher installed in init is the central path: every change, whether typed or made through
 * setSearchText or clearSearch, updates the clear icon and then calls the text listener. Each
 * callback slot holds at most one lambda, so setting it again replaces the previous one, and
 * events that occur before a slot is set are dropped. The keyboard and focus helpers act on the
 * same EditText.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldatra.sdk.databinding.ViewSearchBarBinding

/**
 * 搜索栏组件，封装了搜索输入框和相关操作（含清空按钮、输入变化回调等）。
 *
 * 设计要点：
 * - 使用 ViewBinding 访问视图，避免 `findViewById`。
 * - 暴露 API：
 *   - setSearchText(text): 更新输入框文本并刷新清空按钮可见性
 *   - getSearchText(): 返回当前输入内容
 *   - clearSearch(): 清空输入并隐藏清空按钮
 *   - hideKeyboard(): 隐藏软键盘
 *   - requestSearchFocus(): 请求输入框焦点
 *   - requestFocusAndShowKeyboard(): 聚焦输入框并弹出键盘
 *   - clearSearchFocus(): 清除焦点
 *   
 * 事件回调：
 * - setOnSearchTextChangedListener((CharSequence) -> Unit)
 * - setOnSearchClickListener(() -> Unit)
 * - setOnClearClickListener(() -> Unit)
 */
class SearchBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** 视图绑定对象，统一通过 binding 访问子组件 */
    private val binding: ViewSearchBarBinding = ViewSearchBarBinding.inflate(LayoutInflater.from(context), this)

    /** 搜索文本变化回调（输入实时回调） */
    private var onSearchTextChangedListener: ((CharSequence) -> Unit)? = null

    /** 搜索按钮点击回调 */
    private var onSearchClickListener: (() -> Unit)? = null

    /** 清空按钮点击回调 */
    private var onClearClickListener: (() -> Unit)? = null

    /** 初始化基础视图状态 */
    init {
        // Runs after the property initializers above, so binding already exists; the clear icon
        // starts hidden because the field begins empty.
        setupViews()
        setupListeners()
    }

    /**
     * 设置输入监听与按钮点击监听。
     * - 文本变化时：更新清空按钮可见性并回调外部监听。
     * - 搜索按钮：回调外部。
     * - 清空按钮：执行本地清空并回调外部。
     */
    private fun setupListeners() {
        // 搜索输入框文本变化监听：更新清空按钮可见性并回调业务层
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 目前不处理
            }
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 根据当前内容更新清空按钮显示状态
                val currentText = s?.toString() ?: ""
                // For example, typing "a" into an empty field shows the icon, and deleting it
                // hides the icon again.
                updateClearButtonVisibility(currentText.isNotEmpty())
                // 回调输入变化
                onSearchTextChangedListener?.invoke(currentText)
            }
            
            override fun afterTextChanged(s: Editable?) {
                // 目前不处理
            }
        })
        
        // 搜索按钮点击：回调业务层
        binding.ivSearch.setOnClickListener {
            // Passes no text; the caller fetches it with getSearchText.
            onSearchClickListener?.invoke()
        }
        
        // 清空按钮点击：执行本地清空并回调业务层
        binding.ivClear.setOnClickListener {
            // clearSearch empties the text, which fires the watcher with "" when text was present,
            // so the text listener sees the empty string before onClearClickListener runs.
            clearSearch()
            onClearClickListener?.invoke()
        }
    }

    /** 初始化时设置控件的默认可见性状态 */
    private fun setupViews() {
        // 初始状态清空按钮隐藏
        updateClearButtonVisibility(false)
    }

    /**
     * 更新清空按钮的可见性
     * @param visible true 显示清空按钮；false 隐藏
     */
    private fun updateClearButtonVisibility(visible: Boolean) {
        binding.ivClear.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 更新搜索文本。
     * @param text 外部提供的输入文本
     */
    fun setSearchText(text: String) {
        // setText fires the watcher synchronously, so the text listener is also called for
        // programmatic updates, and the icon is already updated before the next line sets it
        // again.
        binding.etSearch.setText(text)
        // 文本设置后，根据最新内容刷新清空按钮显示状态
        updateClearButtonVisibility(text.isNotEmpty())
    }

    /**
     * 获取当前搜索输入框的文本内容。
     * @return 当前输入框文本（可能为空字符串）
     */
    fun getSearchText(): String = binding.etSearch.text?.toString() ?: ""

    /** 清空搜索输入框文本，并隐藏清空按钮 */
    fun clearSearch() {
        binding.etSearch.text?.clear()
        updateClearButtonVisibility(false)
    }

    /** 隐藏软键盘（使用输入框的窗口 token）。 */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.etSearch.windowToken, 0)
    }

    /**
     * 请求输入框焦点并弹出键盘
     * 通过 post 延后执行
     */
    fun requestFocusAndShowKeyboard() {
        // post defers the work until the view's message queue runs it, after the current pass;
        // focus is requested first because showSoftInput acts on the focused view.
        post {
            binding.etSearch.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.etSearch, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /** 请求输入框获取焦点（不弹出键盘）。 */
    fun requestSearchFocus() {
        binding.etSearch.requestFocus()
    }

    /** 清除当前搜索输入框的焦点。 */
    fun clearSearchFocus() {
        binding.etSearch.clearFocus()
    }

    /**
     * 设置清空按钮点击事件监听器
     * @param listener 清空按钮点击回调
     */
    fun setOnClearClickListener(listener: () -> Unit) {
        this.onClearClickListener = listener
    }

    /**
     * 设置搜索图标点击事件监听器
     * @param listener 搜索按钮点击回调
     */
    fun setOnSearchClickListener(listener: () -> Unit) {
        this.onSearchClickListener = listener
    }

    /**
     * 设置搜索文本变化监听器
     * @param listener 文本变化回调
     */
    fun setOnSearchTextChangedListener(listener: (CharSequence) -> Unit) {
        this.onSearchTextChangedListener = listener
    }

    /**
     * 设置搜索框是否可用
     * @param enabled 是否启用
     */
    fun setSearchEnabled(enabled: Boolean) {
        // Disabled views ignore taps, so neither click callback fires, while the clear icon keeps
        // its current visibility.
        binding.etSearch.isEnabled = enabled
        binding.ivSearch.isEnabled = enabled
        binding.ivClear.isEnabled = enabled
    }

    /**
     * 设置搜索框提示文本
     * @param hint 提示文本
     */
    fun setSearchHint(hint: String) {
        binding.etSearch.hint = hint
    }

}
