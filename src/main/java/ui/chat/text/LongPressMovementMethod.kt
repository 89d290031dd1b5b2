/*
 * Wraps another MovementMethod so that a long press on chat message text is handled here, while
 * other touches go to the wrapped method. onTouchEvent remembers the widget and passes each event
 * to a GestureDetector. When the detector reports a long press, the pressed character is found,
 * and a LinkSpan under it may be routed to the listener; otherwise onLongClick runs. The long
 * press sets a flag that makes the next ACTION_UP be swallowed, so the wrapped method does not
 * also act on the release.
 */
package ui.chat.text

import android.content.Context
import android.text.Layout
import android.text.Spannable
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.TextView
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity
import ui.chat.span.LinkSpan
import ui.chat.span.MentionSpan

class LongPressMovementMethod(
    private val delegate: MovementMethod,
    context: Context,
    private val onLongClick: () -> Unit,
    private val message: ChatMessageEntity?,
    private val listener: ChatActionListener?
) : MovementMethod {

    /**
     * Only onLongPress is overridden. The detector calls it while the finger is still down, before
     * the ACTION_UP reaches onTouchEvent, which is what lets the flag suppress that release.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onLongPress(e: MotionEvent) {
            // Every exit below sets the flag back to true, so any long press that gets here always
            // swallows the next ACTION_UP.
            longPressConsumed = false
            val widget = lastWidget
            // Without a message, a listener or a widget seen by onTouchEvent, link handling is
            // skipped and the plain long click at the end runs.
            if (message != null && listener != null && widget != null) {
                val text = widget.text
                if (text is Spannable) {
                    val x: Float = e.x
                    val y: Float = e.y
                    val offset = offsetForPoint(widget, x, y)

                    // offsetForPoint gives -1 when the TextView has no layout yet. Both that and
                    // an offset at or past the end leave only the plain long click.
                    if (offset >= 0 && offset < text.length) {
                        // A zero-length range returns every clickable span that covers the pressed
                        // character.
                        val spans = text.getSpans(offset, offset, ClickableSpan::class.java)
                        for (span in spans) {
                            // Mention spans are passed over, so a long press on a mention is a
                            // plain long click.
                            if (span !is MentionSpan && span is LinkSpan) {
                                val content = message.displayContent.trim()
                                // A message that is only this URL keeps the normal long-click behavior
                                val isUrlOnlyMessage = content == span.url.trim()
                                if (isUrlOnlyMessage) {
                                    onLongClick.invoke()
                                    longPressConsumed = true
                                    return
                                }

                                // A false return moves on to the next span. If no span consumes
                                // the press, onLongClick runs at the end.
                                if (listener.onUrlClick(message, span.url)) {
                                    longPressConsumed = true
                                    return
                                }
                            }
                        }
                    }
                }
            }

            onLongClick.invoke()
            longPressConsumed = true
        }
    })

    /**
     * Set by every onTouchEvent, so the long-press callback, which receives only the MotionEvent,
     * knows which TextView to read.
     */
    private var lastWidget: TextView? = null
    /**
     * True from a long press until the next ACTION_UP clears it in onTouchEvent.
     */
    private var longPressConsumed: Boolean = false

    private fun offsetForPoint(view: TextView, x: Float, y: Float): Int {
        val layout: Layout = view.layout ?: return -1
        return layout.getOffsetForHorizontal(
            layout.getLineForVertical((y - view.totalPaddingTop).toInt()),
            x - view.totalPaddingLeft
        )
    }

    /**
     * Key, trackball, focus and generic motion events are not handled here and are not passed to
     * the delegate; only touches go through.
     */
    override fun canSelectArbitrarily(): Boolean = false
    override fun initialize(widget: TextView, text: Spannable) {}
    override fun onKeyDown(widget: TextView, text: Spannable, keyCode: Int, event: KeyEvent): Boolean = false
    override fun onKeyOther(view: TextView, text: Spannable, event: KeyEvent): Boolean = false
    override fun onKeyUp(widget: TextView, text: Spannable, keyCode: Int, event: KeyEvent): Boolean = false
    override fun onTakeFocus(widget: TextView, text: Spannable, direction: Int) {}
    override fun onTrackballEvent(widget: TextView, text: Spannable, event: MotionEvent): Boolean = false
    override fun onGenericMotionEvent(widget: TextView, text: Spannable, event: MotionEvent): Boolean = false

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        lastWidget = widget
        // The detector sees every event before the delegate does, including the ACTION_DOWN that
        // starts its long-press timer.
        gestureDetector.onTouchEvent(event)

        // Swallowing this release keeps the delegate from also acting on it as a tap after a long
        // press.
        if (event.action == MotionEvent.ACTION_UP && longPressConsumed) {
            longPressConsumed = false
            return true
        }

        // Other events still reach the delegate, including the DOWN and MOVE events of a long
        // press.
        return delegate.onTouchEvent(widget, buffer, event)
    }
}
