/*
 * Forwards a click on a dialog button to DialogUtils.handleUpdateNowClick, passing every value
 * captured at construction plus the clicked view. resultRef is a shared mutable holder, so a value
 * stored in it through one holder is seen by every other holder of the same reference.
 */
package com.meldatra.ui.utils

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class DialogButtonClickListener(
    private val resultRef: Ref.ObjectRef<String?>,
    private val checkBox: CheckBox,
    private val context: Context,
    private val items: List<String>,
    private val buttonsLinearLayout: TextView,
    private val flag: Boolean,
    private val dialog: AlertDialog,
    private val callback: (String, Boolean) -> Unit,
    private val message: CharSequence
) : View.OnClickListener {
    override fun onClick(view: View) {
        DialogUtils.handleUpdateNowClick(
            resultRef,
            checkBox,
            context,
            items,
            buttonsLinearLayout,
            flag,
            dialog,
            callback,
            message,
            view
        )
    }
}
