/*
 * A toggle switch built from an inflated layout: a CardView track whose background color marks the
 * state and a thumb view whose position is switched between two ConstraintSets. Both sets are
 * cloned from the inflated layout at construction, and the on set re-anchors the thumb to the
 * track's end. A click calls toggle, which goes through setChecked; that updates isChecked,
 * animates the change and then notifies the listener unless the caller passes init. The initial
 * state comes from XML and is applied without animation or callback.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.toColorInt
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.meldatra.sdk.Layout2
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StyleableAttrs
import timber.log.Timber

class CustomSwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val clAll: ConstraintLayout
    private val viewTrack: CardView
    private val viewThumb: View

    private val constraintSetOff = ConstraintSet()
    private val constraintSetOn = ConstraintSet()

    var isChecked: Boolean = false
        private set

    // style
    private var trackColorOn: Int = "#4CAF50".toColorInt()
    private var trackColorOff: Int = "#CCCCCC".toColorInt()
    private var thumbColor: Int = Color.WHITE
    private var thumbShadowColor: Int = "#E0E0E0".toColorInt()
    private var thumbSize: Int = 24 // dp

    // callback
    private var onCheckedChangeListener: ((Boolean) -> Unit)? = null

    fun setOnCheckedChangeListener(listener: (Boolean) -> Unit) {
        onCheckedChangeListener = listener
    }

    init {
        // XML
        LayoutInflater.from(context).inflate(Layout2.view_custom_switch, this, true)

        // The non-null assertions make construction throw if the inflated layout lacks any of
        // these ids.
        clAll = findViewById(ResourceIds.cl_all)!!
        viewTrack = findViewById(ResourceIds.view_track)!!
        viewThumb = findViewById(ResourceIds.view_thumb)!!

        // ✅ constraint setting
        constraintSetOff.clone(clAll)
        // Both sets start as copies of the inflated constraints, so the off set is simply the
        // layout as authored.
        constraintSetOn.clone(clAll)

        // on state: move thumb to the end of the track
        constraintSetOn.clear(ResourceIds.view_thumb, ConstraintSet.START)
        // Example: at density 2.75, toDp(3) gives 8.25, truncated to an 8 px end margin.
        constraintSetOn.connect(
            ResourceIds.view_thumb, ConstraintSet.END,
            ResourceIds.view_track, ConstraintSet.END,
            toDp(3) // end margin
        )

        // attrs
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomSwitchView)
            // Assigned directly rather than through setChecked, so construction triggers no
            // animation and no listener call.
            isChecked = a.getBoolean(StyleableAttrs.CustomSwitchView_isChecked, false)

            trackColorOn = a.getColor(StyleableAttrs.CustomSwitchView_trackColorOn, trackColorOn)
            trackColorOff = a.getColor(StyleableAttrs.CustomSwitchView_trackColorOff, trackColorOff)
            thumbColor = a.getColor(StyleableAttrs.CustomSwitchView_thumbColor, thumbColor)
            thumbShadowColor =
                a.getColor(StyleableAttrs.CustomSwitchView_thumbShadowColor, thumbShadowColor)
            // The fallback is 24 converted to pixels, because getDimensionPixelSize returns
            // pixels.
            thumbSize =
                a.getDimensionPixelSize(StyleableAttrs.CustomSwitchView_thumbSize, toDp(thumbSize))
            a.recycle()
        }

        // Must run after the attribute colors are read, since it picks the track color from them.
        updateSwitchState(isChecked, animate = false)
        setOnClickListener { toggle() }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and truncating toward zero.
     */
    private fun toDp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()

    /**
     * update status
     */
    private fun updateSwitchState(checked: Boolean, animate: Boolean) {
        Timber.d("updateSwitchState: checked=$checked, animate=$animate")
        // track color
        viewTrack.setCardBackgroundColor(if (checked) trackColorOn else trackColorOff)
        // move thumb
        if (animate) {
            val t = AutoTransition()
            t.setDuration(150)
            t.setInterpolator(AccelerateDecelerateInterpolator())
            // Has to be called before applyTo so the transition captures the current layout and
            // animates to the new constraints over 150 ms.
            TransitionManager.beginDelayedTransition(clAll, t)
            if (checked) constraintSetOn.applyTo(clAll) else constraintSetOff.applyTo(clAll)
        } else {
            if (checked) constraintSetOn.applyTo(clAll) else constraintSetOff.applyTo(clAll)
        }
    }

    /**
     * manual set
     */
    fun setChecked(checked: Boolean, init: Boolean = false) {
        // Setting the current state again returns early, so neither animation nor callback fires.
        if (isChecked == checked) return
        isChecked = checked
        updateSwitchState(checked, animate = true)
        // With init true the state still changes and animates, but the listener is not called.
        if (!init) onCheckedChangeListener?.invoke(checked)
    }

    /**
     * click switch
     */
    fun toggle() {
        setChecked(!isChecked)
    }
}
