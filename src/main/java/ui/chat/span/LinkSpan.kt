/*
 * A clickable span for a URL. A tap asks the system to view the parsed URL, and the span draws
 * underlined in blue 600.
 */
package ui.chat.span

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Toast
import com.meldatra.sdk.ColorIds
import androidx.core.content.ContextCompat

class LinkSpan(val url: String, private val context: Context) :
    ClickableSpan() {
    override fun onClick(widget: View) {
        // Any exception from starting the activity, such as no app handling the URL, is caught and
        // shown as a short toast instead of crashing.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "fail to open: $url", Toast.LENGTH_SHORT).show()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base style is applied first, then its underline and color are set explicitly.
        super.updateDrawState(ds)

        ds.isUnderlineText = true
        ds.color = ContextCompat.getColor(context, ColorIds.color_blue_600)
    }
}
