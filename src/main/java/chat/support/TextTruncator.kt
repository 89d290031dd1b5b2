/*
 * Collapses text to one line, cuts it to maxWidth through counter, and adds an ellipsis only when
 * something was cut.
 */
package chat.support

import com.meldatra.core.utils.TextMeasurer
import com.meldatra.core.utils.truncateToWidth

object TextTruncator {
    /**
     * CRLF is tried before a lone CR, so a Windows line break becomes one space.
     */
    private val LINE_BREAK = Regex("\\r\\n|\\r|\\n")

    fun truncate(text: String, counter: TextMeasurer, maxWidth: Int = 20): String {
        val singleLine = text.replace(LINE_BREAK, " ")
        val truncated = counter.truncateToWidth(singleLine, maxWidth)
        return if (truncated.length < singleLine.length) "$truncated…" else truncated
    }
}
