/*
 * Tab and text helpers for the quick-reply list. bindTabTypeface applies fonts at once and again
 * on select or reselect, giving the selected tab a medium sans-serif face and the others the
 * default. scrollToTab selects a tab and scrolls the strip to it, waiting for the next layout if
 * the view is not yet laid out.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import chat.support.QuickReplyTab
import com.google.android.material.tabs.TabLayout
import com.meldatra.sdk.StringResources

internal fun TabLayout.applyTabTypeface() {
    val boldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    for (index in 0 until tabCount) {
        val tab = getTabAt(index) ?: continue
        // Only direct TextView children of each tab view are restyled.
        tab.view.children.filterIsInstance<TextView>().forEach { textView ->
            textView.typeface = if (tab.isSelected) boldTypeface else Typeface.DEFAULT
        }
    }
}

internal fun getEmptyTextResId(tab: QuickReplyTab): Int = when (tab) {
    QuickReplyTab.QuickReplyTabAll -> StringResources.quick_reply_empty
    // The All tab gets the general empty text; the uncategorized and category tabs share the
    // category one.
    QuickReplyTab.QuickReplyTabUncategorized,
    is QuickReplyTab.QuickReplyTabCategory,
    -> StringResources.quick_reply_empty_category
}

internal fun TabLayout.scrollToTab(index: Int) {
    val tab = getTabAt(index) ?: return
    tab.select()
    if (isLaidOut && !isLayoutRequested) {
        if (tab.isSelected) setScrollPosition(tab.position, 0f, true)
        return
    }

    // Scroll once the tab layout has been measured and laid out.
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int,
        ) {
            // Removed first so it runs once; the selected check skips the scroll if another tab
            // was chosen in between.
            v.removeOnLayoutChangeListener(this)
            if (tab.isSelected) {
                setScrollPosition(tab.position, 0f, true)
            }
        }
    })
}

internal fun TabLayout.bindTabTypeface() {
    addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) = this@bindTabTypeface.applyTabTypeface()

        override fun onTabUnselected(tab: TabLayout.Tab) = Unit

        override fun onTabReselected(tab: TabLayout.Tab) = this@bindTabTypeface.applyTabTypeface()
    })
    applyTabTypeface()
}
