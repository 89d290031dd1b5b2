/*
 * Measures a member row in one of two layouts: text beside the action area, or the action area
 * moved onto its own band under the text. The first pass caches a base ConstraintSet, and every
 * pass reapplies it before deciding again. The row height is first estimated from font metrics,
 * then corrected from measured heights, with a re-measure after each change. The action-bar layout
 * is used only when buttons are visible and the name would be narrower than 96dp or the two text
 * lines taller than 48dp.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.meldatra.sdk.ResourceIds

class MemberSearchRowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Base constraints captured on the first measure. Reapplying them at the start of each pass
     * undoes any action-bar changes from an earlier pass.
     */
    private var original: ConstraintSet? = null

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val nameView = findViewById<TextView>(ResourceIds.tv_name)
        // The secondary line is tv_matched_name, or tv_online when that id is absent.
        val secondaryView: TextView? = findViewById<TextView>(ResourceIds.tv_matched_name)
            ?: findViewById(ResourceIds.tv_online)
        if (nameView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // Built only once and stored, so the base is always the layout as inflated, never an
        // already modified set.
        val constraintSet = original ?: ConstraintSet().also { set ->
            set.clone(this)
            // applyTo 时不改写子视图的可见性
            for (index in 0 until childCount) {
                set.setVisibilityMode(getChildAt(index).id, ConstraintSet.VISIBILITY_MODE_IGNORE)
            }
            original = set
        }
        constraintSet.applyTo(this)

        val buttonArea = findViewById<View>(ResourceIds.cl_right)
        val nameHeight = nameView.textHeight()
        val secondaryHeight = secondaryView.textHeight()

        // Estimate before measuring. Example at density 2 with name 30px and secondary 26px: 30 +
        // 52 = 82 loses to 64dp = 128px.
        minHeight = maxOf(
            nameHeight + secondaryHeight * 2,
            64.dp(),
        )
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val realRowHeight = maxOf(
            nameView.measuredHeight +
                (if (secondaryView?.visibility == View.VISIBLE) secondaryView.measuredHeight else 0) * 2,
            64.dp(),
        )
        // With no button area, minHeight only grows, and only when measured heights beat the
        // estimate.
        if (buttonArea == null) {
            if (realRowHeight > minHeight) {
                minHeight = realRowHeight
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
            return
        }

        // When cl_right exists, both of these ids must exist too, or the !! throws.
        val hasActionButtons = findViewById<View>(ResourceIds.cl_member_control)!!.visibility == View.VISIBLE ||
            findViewById<View>(ResourceIds.tv_role)!!.visibility == View.VISIBLE
        if (!hasActionButtons) return

        val nameNotSqueezed = nameView.measuredWidth >= 96.dp()
        val twoLinesVisible = nameHeight + secondaryHeight <= 48.dp()
        // The side-by-side layout is kept when the name keeps at least 96dp of width and both
        // lines fit in 48dp.
        if (nameNotSqueezed && twoLinesVisible) return

        // Example at density 2: 30 + 26 = 56 against 96 gives textArea 96. A 30px button label
        // gives max(80, 62) = 80. minHeight later becomes 96 + 80 + 48 = 224.
        val textArea = maxOf(48.dp(), nameHeight + secondaryHeight)
        val buttonCardHeight = maxOf(
            40.dp(),
            findViewById<TextView>(ResourceIds.tv_button_text)?.textHeight()?.plus(16.dp()) ?: 40.dp(),
        )

        // Cloned from the base set. It drops the side-4 anchors of the avatar, name and online
        // line, pins the avatar and name to the parent with 8dp, and offsets cl_right by textArea
        // plus 16dp at the card height.
        val actionBarSet = ConstraintSet().also { set ->
            set.clone(constraintSet)
            set.clear(ResourceIds.iv_avatar, 4)
            set.connect(ResourceIds.iv_avatar, 3, ConstraintSet.PARENT_ID, 3, 8.dp())
            set.clear(ResourceIds.tv_name, 4)
            set.connect(ResourceIds.tv_name, 3, ConstraintSet.PARENT_ID, 3, 8.dp())
            set.connect(ResourceIds.tv_name, 7, ConstraintSet.PARENT_ID, 7)
            set.clear(ResourceIds.tv_online, 4)
            set.connect(ResourceIds.tv_online, 7, ConstraintSet.PARENT_ID, 7)
            set.constrainHeight(ResourceIds.cl_right, buttonCardHeight)
            set.connect(ResourceIds.cl_right, 3, ConstraintSet.PARENT_ID, 3, textArea + 16.dp())
        }
        actionBarSet.applyTo(this)

        // The mute and remove buttons take the same height as the card.
        findViewById<View>(ResourceIds.btn_mute)!!.layoutParams.height = buttonCardHeight
        findViewById<View>(ResourceIds.btn_remove)!!.layoutParams.height = buttonCardHeight
        minHeight = textArea + buttonCardHeight + 24.dp()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val measuredRowHeight = maxOf(
            48.dp(),
            nameView.measuredHeight +
                (if (secondaryView?.visibility == View.VISIBLE) secondaryView.measuredHeight else 0),
        )
        // If the measured text is taller than the estimate, the button area is pushed below it,
        // minHeight grows to match, and the row is measured one last time.
        if (measuredRowHeight > textArea) {
            buttonArea.layoutParams.let { layoutParams ->
                (layoutParams as ConstraintLayout.LayoutParams).topMargin = measuredRowHeight + 16.dp()
                minHeight = measuredRowHeight + buttonCardHeight + 24.dp()
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    /**
     * One line's height from font metrics, rounded up. Null and GONE count as 0, while INVISIBLE
     * still counts. Example: top -28.3 and bottom 7.2 give 36.
     */
    private fun TextView?.textHeight(): Int {
        val textView = this ?: return 0
        if (textView.visibility == View.GONE) return 0
        return kotlin.math.ceil((textView.paint.fontMetrics.bottom - textView.paint.fontMetrics.top).toDouble()).toInt()
    }

    /**
     * Truncates toward zero: 8.dp() at density 2.625 gives 21.
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density).toInt()
}
