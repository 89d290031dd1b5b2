/*
 * Switches a Button between three looks (disabled, primary and plain enabled) by setting its
 * enabled state, background tint and text color; each of the three public wrappers forwards to one
 * apply method.
 */
package com.meldatra.ui.contacts.userApplication;

import android.content.Context;
import android.widget.Button;

import com.meldatra.sdk.ColorIds;

public abstract class ApplicationButtonStyles {
    public static final void disableButton(Button button, Context context) {
        applyDisabledStyle(button, context);
    }

    public static final void enablePrimaryButton(Button button, Context context) {
        applyPrimaryStyle(button, context);
    }

    public static final void enableGhostButton(Button button, Context context) {
        applyPlainEnabledStyle(button, context);
    }

    /**
     * Uses the same two color ids as GroupButtonStyles.applyDisabledStyle.
     */
    public static final void applyDisabledStyle(Button button, Context context) {
        button.setEnabled(false);
        button.setBackgroundTintList(context.getColorStateList(ColorIds.color_E2E4EB));
        button.setTextColor(context.getColor(ColorIds.color_828DA9));
    }

    public static final void applyPrimaryStyle(Button button, Context context) {
        button.setEnabled(true);
        button.setBackgroundTintList(context.getColorStateList(ColorIds.button_primary));
        button.setTextColor(context.getColor(ColorIds.foreground_inverse));
    }

    public static final void applyPlainEnabledStyle(Button button, Context context) {
        button.setEnabled(true);
        // A null tint list removes any tint, so the button's background drawable shows its own
        // colors, unlike the primary style.
        button.setBackgroundTintList(null);
        button.setTextColor(context.getColor(ColorIds.foreground_inverse));
    }
}
