/*
 * Wraps a BottomSheetDialog around a layout that is inflated once, at construction. setItemClick
 * attaches handlers to views in that layout, while show and dismiss drive the dialog.
 */
package com.meldatra.ui.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet showing one layout, with click handlers set on its views by id.
 */
class BottomSheetTool(context: Context, @LayoutRes layoutRes: Int) {
    private val dialog = BottomSheetDialog(context)
    private val contentView: View = LayoutInflater.from(context).inflate(layoutRes, null, false)

    init {
        dialog.setContentView(contentView)
    }

    fun setItemClick(@IdRes id: Int, onClick: (View) -> Unit) {
        // An id that is not in the layout is ignored, so no handler is set and no error is raised.
        contentView.findViewById<View>(id)?.setOnClickListener(onClick)
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
