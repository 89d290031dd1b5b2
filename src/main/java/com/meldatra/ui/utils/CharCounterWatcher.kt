/*
 * Keeps an EditText within maxLength characters and mirrors its length into a counter view. After
 * each edit, longer text is cut to its first maxLength characters, the cursor moves to the end,
 * and the counter shows current/max.
 */
package com.meldatra.ui.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

/**
 * 字符计数监听器：超出最大长度时截断输入，并刷新字数显示
 */
internal class CharCounterWatcher(
    private val maxLength: Int,
    private val editText: EditText,
    private val counter: TextView,
) : TextWatcher
{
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
        val text = s?.toString() ?: ""
        if (text.length > maxLength) {
            // setText runs this watcher again, but the second pass finds the text within the
            // limit, so it only refreshes the counter.
            editText.setText(text.take(maxLength))
            editText.setSelection(maxLength)
        }
        counter.text = "${editText.text.length}/$maxLength"
    }
}
