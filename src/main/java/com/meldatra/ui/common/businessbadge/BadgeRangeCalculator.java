/*
 * Picks adapter positions around a RecyclerView's visible items, reading the visible span from a
 * LinearLayoutManager and widening it through computeBadgeRange.
 */
package com.meldatra.ui.common.businessbadge;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class BadgeRangeCalculator {
    public static final BadgeRangeCalculator INSTANCE = new BadgeRangeCalculator();

    // Extends the visible range by its own length on both sides, clamped to the adapter bounds.
    public static IntRange computeBadgeRange(int first, int last, int itemCount) {
        // Rejects empty or inconsistent input, including the -1 NO_POSITION a layout manager
        // reports when nothing is visible, by returning null.
        if (first < 0 || last < first || itemCount <= 0) return null;
        int range = last - first + 1;
        // Example: first 10, last 14 and itemCount 20 give range 5 and positions 5..19, with the
        // end clamped to the last index.
        return new IntRange(RangesKt.coerceAtLeast(first - range, 0), RangesKt.coerceAtMost(last + range, itemCount - 1));
    }

    /**
     * Returns null when the view, a LinearLayoutManager or the adapter is missing.
     */
    public static IntRange getVisibleRange(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView != null ? recyclerView.getLayoutManager() : null;
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager == null) return null;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) return null;
        return computeBadgeRange(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition(), adapter.getItemCount());
    }
}
