/*
 * Two extension functions on the chat fragment binding lay out the header. One sizes the
 * group-details entry and the room name from two flags. The other shows or hides the online-status
 * row and reshapes the title to fit it.
 */
package com.meldatra.ui.chat.room

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.core.widget.TextViewCompat

import com.meldatra.core.utils.OnlineStatusDisplay
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentBaseChatBinding

internal fun FragmentBaseChatBinding.applyTitleLayout(
    showGroupDetails: Boolean,
    showRoomName: Boolean,
) {
        // The group details entry also resizes its container to a 48dp square with an 8dp end margin.
        ivGroupDetails.isVisible = showGroupDetails
        if (showGroupDetails) {
            // Density turns dp into pixels, and toInt truncates. For example, density 2.75 gives
            // 132px for the square and 22px for the margin.
            val density = root.resources.displayMetrics.density
            clTitleFunction.updateLayoutParams<ConstraintLayout.LayoutParams> {
                val sizePx = (48 * density).toInt()
                width = sizePx
                height = sizePx
                marginEnd = (8 * density).toInt()
            }
        }
        // Room name uses the h3 text size and a wrap-content, constrained, start-aligned width.
        if (showRoomName) {
            // Auto-size is switched off (type 0) so it cannot override the fixed size set next.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvRoomName, 0)
            tvRoomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, root.resources.getDimension(R.dimen.h3))
            tvRoomName.updateLayoutParams<ConstraintLayout.LayoutParams> {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                constrainedWidth = true
                // A packed chain (style 2) with bias 0 keeps the name against the start.
                horizontalChainStyle = 2
                horizontalBias = 0f
            }
        }
}

internal fun FragmentBaseChatBinding.applyOnlineStatus(
    status: OnlineStatusDisplay?,
) {
        // A null status counts as hidden.
        val hasVisibleOnline = status?.shouldShow == true
        val wasShowing = clOnline.visibility == View.VISIBLE
        // Heights and padding are rewritten only when visibility flips, so repeat calls in the
        // same state skip layout updates. Going from hidden to shown sets WRAP_CONTENT and
        // spacing_8dp top and bottom padding. Going back sets height 0 (match constraint) and zero
        // padding.
        if (wasShowing != hasVisibleOnline) {
            val targetHeight = if (hasVisibleOnline) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            clTitle.updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = targetHeight
            }
            tvRoomName.updateLayoutParams<ConstraintLayout.LayoutParams> {
                height = targetHeight
            }
            val targetVertical =
                if (hasVisibleOnline) {
                    root.resources.getDimensionPixelSize(R.dimen.spacing_8dp)
                } else {
                    0
                }
            clTitle.updatePadding(top = targetVertical, bottom = targetVertical)
        }
        // Visibility and text are set on every call, so the text updates even without a flip.
        clOnline.visibility = if (hasVisibleOnline) View.VISIBLE else View.GONE
        // Green dot only when the status asks for it.
        ivOnline.visibility = if (hasVisibleOnline && status?.showGreenDot == true) View.VISIBLE else View.GONE
        tvOnline.visibility = if (hasVisibleOnline) View.VISIBLE else View.GONE
        // A null status clears the text.
        tvOnline.text = status?.text
}
