/*
 * Extension helpers for the shared primary button: a loading toggle and an error-colored
 * background tint.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.common.widget.CommonPrimaryButton
import androidx.core.content.ContextCompat

internal fun CommonPrimaryButton.setLoadingState(isLoading: Boolean, enabledWhenIdle: Boolean) {
    if (isLoading) {
        // Enabled while loading whatever enabledWhenIdle says; that flag applies only once loading
        // ends.
        isEnabled = true
        showLoading()
    } else {
        hideLoading()
        isEnabled = enabledWhenIdle
    }
}

internal fun CommonPrimaryButton.tintErrorBackground() {
    // Does nothing if the button has no child with this id.
    val backgroundView = findViewById<View>(ResourceIds.cl_all) ?: return
    ViewCompat.setBackgroundTintList(
        backgroundView,
        ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.background_error)),
    )
}
