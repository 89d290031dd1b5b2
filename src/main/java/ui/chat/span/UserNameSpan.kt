/*
 * An open clickable span that carries a user's rowId, username, openIMUserID and wireNickname for
 * code that reads or subclasses it. It draws in blue 500 without underline.
 */
package ui.chat.span

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.meldatra.sdk.ColorIds
import androidx.core.content.ContextCompat

open class UserNameSpan(
    private val context: Context,
    val rowId: Long,
    val username: String,
    val openIMUserID: String,
    val wireNickname: String,
): ClickableSpan() {
    override fun onClick(widget: View) {

    }

    /**
     * Unlike the other spans, this one does not call super.updateDrawState, so only the color and
     * underline set here change the paint.
     */
    override fun updateDrawState(ds: TextPaint) {
        // Styling for the clickable text
        ds.color = ContextCompat.getColor(context, ColorIds.color_blue_500)
        ds.isUnderlineText = false
    }
}
