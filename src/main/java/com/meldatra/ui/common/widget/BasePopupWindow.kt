/*
 * A generic base for anchored popups that are built from a view binding. The constructor inflates
 * the binding, makes it the content, sizes it to wrap its content and makes it dismiss on outside
 * touches. It then calls initView and initListeners, in that order, so subclasses fill in the view
 * and attach handlers. Callers then use show to display the popup below an anchor.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.viewbinding.ViewBinding

/**
 * 基础的PopupWindow封装
 */
abstract class BasePopupWindow<T : ViewBinding>(
    context: Context,
    private val bindingInflater: (LayoutInflater) -> T
) : PopupWindow() {

    // ViewBinding实例
    val binding: T

    init {
        // 初始化ViewBinding
        val inflater = LayoutInflater.from(context)
        // The binding must exist before contentView is assigned and before the init hooks run,
        // since both read it.
        binding = bindingInflater(inflater)

        // 设置PopupWindow基本属性
        contentView = binding.root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and touchable outside means a tap outside the popup or a back press
        // closes it.
        isFocusable = true
        isOutsideTouchable = true
        // 设置阴影
        elevation = 10f
        // A non-null transparent background leaves only the inflated layout visible behind the 10f
        // elevation.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 初始化视图
        initView()

        // 设置点击监听
        initListeners()
    }

    /**
     * 初始化视图，子类可重写此方法设置视图内容
     */
    open fun initView() {
        // 默认空实现，由子类覆盖
    }

    /**
     * 设置点击监听器，子类可重写此方法
     */
    open fun initListeners() {
        // 默认空实现，由子类覆盖
    }

    /**
     * 显示PopupWindow
     */
    fun show(anchor: View, xOff: Int = 0, yOff: Int = 0) {
        // Posting delays showAsDropDown until the anchor's pending layout pass has run, so the
        // offsets apply to its measured position.
        anchor.post {
            showAsDropDown(anchor, xOff, yOff)
        }
    }
}
