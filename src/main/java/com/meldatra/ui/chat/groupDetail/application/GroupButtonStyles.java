/*
 * Puts a Button into its disabled look by turning it off and setting its background tint and text
 * color from SDK color ids; disableButton just forwards to applyDisabledStyle.
 */
package com.meldatra.ui.chat.groupDetail.application;

import android.content.Context;
import android.widget.Button;

import com.meldatra.sdk.ColorIds;

public abstract class GroupButtonStyles {
    public static final void disableButton(Button button, Context context) {
        applyDisabledStyle(button, context);
    }

    public static final void applyDisabledStyle(Button button, Context context) {
        button.setEnabled(false);
        button.setBackgroundTintList(context.getColorStateList(ColorIds.color_E2E4EB));
        button.setTextColor(context.getColor(ColorIds.color_828DA9));
    }
}
