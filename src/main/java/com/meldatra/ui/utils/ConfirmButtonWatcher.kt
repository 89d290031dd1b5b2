/*
 * Keeps the edit dialog's confirm button in step with its input after every change.
 * Whitespace-only text counts as empty. The background tint, enabled flag and text colour are set
 * together: a blank field gives a disabled, greyed button, and any other text gives an enabled,
 * primary-coloured one. This repeats the state that showEditTextDialog sets for the initial text
 * before it attaches this watcher.
 */
package com.meldatra.ui.utils

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.DialogEditextBinding

/**
 * 根据输入框是否有内容控制确定按钮的可点状态和颜色
 */
internal class ConfirmButtonWatcher(
    private val binding: DialogEditextBinding,
    private val context: Context,
) : TextWatcher {

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
        // isBlank means a field holding only spaces keeps the button disabled, the same as an
        // empty field.
        val isEmpty = binding.editText.getText().isBlank()
        binding.tvConfirm.backgroundTintList = ColorStateList.valueOf(
            if (!isEmpty) {
                ContextCompat.getColor(context, R.color.background_primary)
            } else {
                ContextCompat.getColor(context, R.color.button_disable)
            }
        )
        binding.tvConfirm.isEnabled = !isEmpty
        binding.tvConfirm.setTextColor(
            context.getColor(
                if (!isEmpty) {
                    R.color.background_base
                } else {
                    R.color.foreground_disable
                }
            )
        )
    }
}
