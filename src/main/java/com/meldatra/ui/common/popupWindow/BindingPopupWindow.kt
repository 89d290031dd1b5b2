/*
 * Base class for the popup menus. It inflates the ViewBinding with the given function and uses the
 * result as the content. It sets up a wrap-content, focusable window that can be touched outside,
 * then calls the initViews and setupListeners hooks.
 */
package com.meldatra.ui.common.popupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.viewbinding.ViewBinding

/**
 * PopupWindow 基类，封装 ViewBinding 初始化逻辑
 */
abstract class BindingPopupWindow<VB : ViewBinding>(
    context: Context,
    private val bindingInflater: (LayoutInflater) -> VB
) : PopupWindow() {

    protected val binding: VB

    init {
        val inflater = LayoutInflater.from(context)
        binding = bindingInflater.invoke(inflater)

        contentView = binding.root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        elevation = 10f


        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // These hooks run from the base init, before the subclass's own properties, including its
        // constructor vals, are assigned. An override may use binding directly, but it must only
        // read other fields inside listener lambdas.
        initViews()
        setupListeners()
    }

    /** 初始化视图（可选重写） */
    protected open fun initViews() {}

    /** 设置点击事件（可选重写） */
    protected open fun setupListeners() {}

    /** 显示在指定 anchor 下方，带偏移 */
    fun showAnchored(anchor: View, xOff: Int = 0, yOff: Int = 0) {
        // Posting delays the show until the anchor's queued work runs, so this can be called
        // before the anchor is attached or laid out.
        anchor.post {
            showAsDropDown(anchor, xOff, yOff)
        }
    }
}
