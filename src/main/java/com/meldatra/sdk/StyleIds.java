package com.meldatra.sdk;

/**
 * Style ids; the same style resource as Id (type byte 0x15). Static and not final.
 */
public abstract class StyleIds {
    public static int CustomDialogBackgroundStyle = 2132082981;
}
