/*
 * Marks a user mention in chat text. A tap passes the stored user id to the listener's
 * onUserAvatarClick, and the mention draws in blue 500 without underline.
 */
package ui.chat.span

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import chataction.ChatActionListener
import com.meldatra.sdk.ColorIds
import androidx.core.content.ContextCompat

class MentionSpan(
    private val userId: String,
    private val listener: ChatActionListener,
    private val context: Context
) : ClickableSpan() {
    override fun onClick(widget: View) {
        listener.onUserAvatarClick(userId)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base ClickableSpan style is applied first so the two lines after it override its
        // underline and color.
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = ContextCompat.getColor(context, ColorIds.color_blue_500)
    }
}
