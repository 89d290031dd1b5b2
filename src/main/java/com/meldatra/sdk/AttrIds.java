package com.meldatra.sdk;

/**
 * Theme attribute ids (type byte 0x01), pinned in res/values/public.xml. Static and not final.
 */
public abstract class AttrIds {
    public static int statusBarColor = 2130772034;
}
