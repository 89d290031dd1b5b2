/*
 * Draws a 16dp business badge beside text in a TextView in one of two ways. It can be an inline
 * ReplacementSpan after a name that is ellipsized to leave room for it. It can also be an end
 * compound drawable layered next to whatever end drawable the view already had. Per-view state
 * lives in view tags: the inline name and flag let the layout listener re-fit text when the width
 * changes, and the first snapshot of the end drawable lets un-badging restore it. Sizes go through
 * dpToPx, and the badge drawable is mutated so tinting stays per instance.
 */
package com.meldatra.ui.common.businessbadge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import kotlin.math.roundToInt

/** Rendering helpers for the small business badge shown next to names. */
object InlineBusinessBadge {

    /**
     * Shows [name] with an optional trailing business badge.
     *
     * A layout-change listener re-fits the name to the view's current width whenever the
     * width changes.
     */
    fun setInlineBadge(textView: TextView, name: CharSequence, badged: Boolean) {
        // The state is stored before the listener check, so a repeated call replaces the name and
        // flag that the existing listener will read.
        textView.setTag(ResourceIds.business_badge_inline_state, InlineBadgeState(name, badged))
        // The listener tag keeps one layout listener per view, however many times this is called.
        if (textView.getTag(ResourceIds.business_badge_inline_listener) == null) {
            val layoutListener = View.OnLayoutChangeListener { view, left, _, right, _, oldLeft, _, oldRight, _ ->
                // Only re-fit the name when the width changed.
                if (right - left != oldRight - oldLeft) refreshInlineBadge(view as TextView)
            }
            textView.addOnLayoutChangeListener(layoutListener)
            textView.setTag(ResourceIds.business_badge_inline_listener, layoutListener)
        }
        refreshInlineBadge(textView)
    }

    private fun refreshInlineBadge(textView: TextView) {
        // When the tag is missing or holds another type, nothing is changed.
        val state = textView.getTag(ResourceIds.business_badge_inline_state) as? InlineBadgeState ?: return
        if (!state.badged) {
            textView.text = state.name
            ViewCompat.setTooltipText(textView, null)
            return
        }

        val context = textView.context
        val badge = createBadgeDrawable(context, null)
        val gap = dpToPx(context, 4)
        val span = BadgeSpan(badge, gap)
        // For example, a width of 300 with 20px padding on each side leaves 260. At density 2 the
        // span is 8 + 32 = 40, so the name is ellipsized to 220px.
        val availableWidth = textView.width - textView.totalPaddingLeft - textView.totalPaddingRight
        val visibleName = if (availableWidth > 0) {
            TextUtils.ellipsize(
                state.name,
                textView.paint,
                (availableWidth - span.totalWidth).coerceAtLeast(0).toFloat(),
                TextUtils.TruncateAt.END
            )
        } else {
            // Defer truncation to the next real layout pass with a known view width.
            state.name
        }
        // The span replaces exactly one object-replacement character. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted next to it from joining the span.
        textView.text = SpannableStringBuilder(visibleName).apply {
            val start = length
            append(BadgeSpan.PLACEHOLDER)
            setSpan(
                span,
                start,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        ViewCompat.setTooltipText(textView, context.getString(StringResources.profile_business_account))
    }

    private class InlineBadgeState(
        val name: CharSequence,
        val badged: Boolean
    )

    /**
     * Builds prefix, sender, badge, separator, message and suffix into one text. It falls back to
     * a plain format of sender and message when unbadged or when the format cannot be parsed.
     */
    fun formatWithBadge(
        textView: TextView,
        format: String,
        sender: String,
        message: String,
        isBadged: Boolean,
        maxTitleWidth: Int
    ): CharSequence {
        val parts = if (isBadged) SenderSummaryParts.parse(format) else null
        if (parts == null) return format.format(sender, message)

        val context = textView.context
        val drawable = createBadgeDrawable(context, null)
        val spacing = dpToPx(context, 4)
        val span = BadgeSpan(drawable, spacing)
        val nameBudget = SenderSummaryParts.maxWidth(
            totalAvailableWidth = maxTitleWidth,
            badgeWidthWithSpacing = span.totalWidth
        )
        /**
         * A null budget leaves the sender untruncated.
         */
        val visibleName = if (nameBudget != null) {
            TextUtils.ellipsize(sender, textView.paint, nameBudget, TextUtils.TruncateAt.END)
        } else {
            sender
        }
        return SpannableStringBuilder().apply {
            append(parts.prefix)
            append(visibleName)
            val start = length
            append(BadgeSpan.PLACEHOLDER)
            setSpan(span, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(parts.separator)
            append(message)
            append(parts.suffix)
        }
    }

    fun applyEndBadge(
        textView: TextView,
        isBadged: Boolean,
        tint: Int? = null
    ) {
        // The first call snapshots the end drawable (index 2 in relative order), a copy of its
        // bounds and the padding. Later calls reuse this snapshot, so badging again never wraps an
        // earlier badge.
        val original = textView.getTag(ResourceIds.business_badge_original_end) as? OriginalEndState
            ?: OriginalEndState(
                textView.compoundDrawablesRelative[2],
                textView.compoundDrawablesRelative[2]?.bounds?.let(::Rect),
                textView.compoundDrawablePadding
            ).also {
                textView.setTag(ResourceIds.business_badge_original_end, it)
            }
        val current = textView.compoundDrawablesRelative
        val context = textView.context

        if (!isBadged) {
            // The saved bounds are restored because setCompoundDrawablesRelative draws with the
            // drawable's current bounds.
            original.bounds?.let { original.drawable?.setBounds(it) }
            textView.setCompoundDrawablesRelative(current[0], current[1], original.drawable, current[3])
            textView.compoundDrawablePadding = original.padding
            ViewCompat.setTooltipText(textView, null)
            return
        }

        val badge = createBadgeDrawable(context, tint)
        // The original is copied before layering, so the layered drawable does not resize the
        // drawable kept for restoring. Without an original, the badge stands alone.
        val end = original.drawable?.let { combineWithBadge(context, badge, copyDrawable(it, original.bounds)) } ?: badge
        textView.setCompoundDrawablesRelative(current[0], current[1], end, current[3])
        textView.compoundDrawablePadding = dpToPx(context, 4)
        ViewCompat.setTooltipText(textView, context.getString(StringResources.profile_business_account))
    }

    fun createBadgeDrawable(context: Context, tint: Int?): Drawable {
        // mutate keeps a tint from reaching other users of the same resource. requireNotNull
        // throws if the resource cannot be loaded.
        val drawable = requireNotNull(ContextCompat.getDrawable(context, DrawableResourceIds.ic_business_badge)).mutate()
        val size = dpToPx(context, 16)
        drawable.setBounds(0, 0, size, size)
        tint?.let { DrawableCompat.setTint(drawable, it) }
        return drawable
    }

    private fun combineWithBadge(context: Context, badge: Drawable, primary: Drawable): Drawable {
        val gap = dpToPx(context, 4)
        val badgeSize = dpToPx(context, 16)
        // Empty bounds fall back to the intrinsic size, and an intrinsic size of -1 (none) is
        // clamped to 0.
        val primaryWidth = primary.bounds.width().takeIf { it > 0 } ?: primary.intrinsicWidth.coerceAtLeast(0)
        val primaryHeight = primary.bounds.height().takeIf { it > 0 } ?: primary.intrinsicHeight.coerceAtLeast(0)
        val totalHeight = maxOf(badgeSize, primaryHeight)
        // The badge is layer 0 and sits at the start. The primary drawable is layer 1 and sits at
        // the end, both centered vertically.
        val layered = LayerDrawable(arrayOf(badge, primary))
        layered.setLayerSize(0, badgeSize, badgeSize)
        layered.setLayerGravity(0, Gravity.START or Gravity.CENTER_VERTICAL)
        layered.setLayerSize(1, primaryWidth, primaryHeight)
        layered.setLayerGravity(1, Gravity.END or Gravity.CENTER_VERTICAL)
        // At density 2 with a 48x40 primary: badge 32 + gap 8 + 48 gives bounds of 88 by 40.
        layered.setBounds(0, 0, badgeSize + gap + primaryWidth, totalHeight)
        return layered
    }

    /** Avoid mutating a drawable shared with the host layout's original state. */
    private fun copyDrawable(drawable: Drawable, bounds: Rect?): Drawable =
        // Prefer the original bounds, else fall back to the intrinsic size.
        (drawable.constantState?.newDrawable()?.mutate() ?: drawable)
            .also {
                // Setting bounds on the copy matters because compound drawables are drawn at their
                // bounds, and an unset copy would have none.
                it.bounds = bounds ?: Rect(
                    0,
                    0,
                    drawable.intrinsicWidth.coerceAtLeast(0),
                    drawable.intrinsicHeight.coerceAtLeast(0)
                )
            }

    /**
     * For example, 4dp at density 2.625 is 10.5, which roundToInt turns into 11.
     */
    fun dpToPx(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density).roundToInt()

    private class OriginalEndState(val drawable: Drawable?, val bounds: Rect?, val padding: Int)

    private class BadgeSpan(private val drawable: Drawable, private val spacing: Int) : ReplacementSpan() {
        // The width includes the leading gap. The badge width comes from the bounds set in
        // createBadgeDrawable.
        val totalWidth: Int get() = spacing + drawable.bounds.width()

        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fontMetricsInt: Paint.FontMetricsInt?
        ): Int {
            // The paint's own metrics are copied, so the line keeps the text's height. A badge
            // taller than the text gets no extra vertical room.
            fontMetricsInt?.let {
                val metrics = paint.fontMetricsInt
                it.ascent = metrics.ascent
                it.descent = metrics.descent
                it.top = metrics.top
                it.bottom = metrics.bottom
            }
            return totalWidth
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // Center the badge on the text's vertical middle relative to the baseline [y].
            val fontMetrics = paint.fontMetricsInt
            // ascent is negative, so with a baseline of 40, ascent -30 and descent 8, the center
            // is 29. A 32px badge is then translated to top 13.
            val textCenterY = y + (fontMetrics.ascent + fontMetrics.descent) / 2f
            // save and restore keep the translation from affecting anything drawn after the span.
            canvas.save()
            canvas.translate(x + spacing, textCenterY - drawable.bounds.height() / 2f)
            drawable.draw(canvas)
            canvas.restore()
        }

        companion object {
            const val PLACEHOLDER = "\uFFFC"
        }
    }
}
