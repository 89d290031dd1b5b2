/*
 * Keeps the send and add buttons mutually exclusive as the message field changes, judging only the
 * final text after each edit.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.meldatra.sdk.databinding.FragmentBroadcastMessageBinding

/* Toggles the send and add buttons depending on whether the input has text */
class MessageTextWatcher(
    private val binding: FragmentBroadcastMessageBinding,
    private val fragment: BroadcastMessageFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    
    override fun afterTextChanged(s: Editable?) {
        // Null or whitespace-only text counts as empty, so typing "  " keeps add visible and send
        // hidden.
        val hasText = s?.isNotBlank() == true
        binding.tvSend.visibility = if (hasText) View.VISIBLE else View.GONE
        binding.ivAdd.visibility = if (hasText) View.GONE else View.VISIBLE
        // This is refreshed on every edit, after the buttons are swapped.
        fragment.updateDeleteEmoteIcon()
    }
}
