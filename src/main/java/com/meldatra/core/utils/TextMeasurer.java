/*
 * Single-method interface mapping a character sequence to an integer measurement.
 */
package com.meldatra.core.utils;

public interface TextMeasurer {
    int measure(CharSequence charSequence);
}
