/*
 * Draws a horizontally centred row of vertical bars. Their heights repeat a fixed template with
 * random jitter. onSizeChanged derives the bar width, spacing and count from the view width and
 * regenerates the heights, onDraw paints them, and setProgress clamps a fraction and redraws so
 * that bars before it use the black progress paint.
 */
package com.meldatra.ui.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.meldatra.sdk.ColorIds
import androidx.core.content.ContextCompat

class WaveformView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val barPaint =
        Paint().apply { color = ContextCompat.getColor(context, ColorIds.color_metal_500);style =
            Paint.Style.FILL }
    private val progressPaint = Paint().apply { color = Color.BLACK;style = Paint.Style.FILL }
    private var barWidth = 6f
    private var barSpacing = 6f
    private val barHeights = mutableListOf<Float>()
    private val heightTemplate = listOf(
        20f, 60f, 90f, 60f, 100f, 65f, 85f, 45f, 100f, 20f, 60f, 90f, 60f, 100f, 45f, 100f, 45f
    )
    private var progress = 0f

    private fun generateBarHeights(targetCount: Int) {
        barHeights.clear()
        for (i in 0 until targetCount) {
            val baseHeight = heightTemplate[i % heightTemplate.size]
            // The jitter factor lies between 0.85 and 1.15, so a template value of 100 gives a
            // height of 85 to 115 px.
            barHeights.add(baseHeight * (Math.random() * 0.3 + 0.85).toFloat())
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (barHeights.isEmpty()) return
        // With progress 0.5 and 20 bars this is 10, so bars 0 to 9 are drawn black. A progress of
        // 1 paints every bar black.
        val progressIndex = (progress * barHeights.size).toInt()
        val totalBarsWidth = barHeights.size * barWidth + (barHeights.size - 1) * barSpacing
        val startX = (width - totalBarsWidth) / 2f

        barHeights.forEachIndexed { index, barHeight ->
            val left = startX + index * (barWidth + barSpacing)
            val right = left + barWidth
            val top = height / 2 - barHeight / 2f
            val bottom = height / 2 + barHeight / 2f
            if (index < progressIndex || progress >= 1f) {
                canvas.drawRect(left, top, right, bottom, progressPaint)
            } else {
                canvas.drawRect(left, top, right, bottom, barPaint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val maxWidth = w.toFloat()
        // With w = 300 this gives (60 + 25) / 2 = 42, which is clamped to 25. The width is then
        // 300 / 49 = 6 by integer division, the spacing is also 6, and the final count is (300 -
        // 6) / 12, which truncates to 24.
        val barCount =
            (((maxWidth / 5f).toInt() + (maxWidth / 12f).toInt()) / 2).coerceIn(8, 25)
        barWidth = (w / (2 * barCount - 1)).toFloat()
        barSpacing = barWidth
        barWidth = barWidth.coerceIn(3f, 6f)
        barSpacing = barSpacing.coerceIn(2f, 6f)
        val widthNeeded = barWidth + barSpacing
        val finalBarCount = ((maxWidth - barSpacing) / widthNeeded).toInt()
        generateBarHeights(finalBarCount)
    }

    fun setProgress(progress: Float) {
        // The value is clamped so that the progressIndex computed in onDraw never exceeds the bar
        // count.
        this.progress = progress.coerceIn(0f, 1f);invalidate()
    }
}
