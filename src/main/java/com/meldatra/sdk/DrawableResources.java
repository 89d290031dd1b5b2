package com.meldatra.sdk;

/**
 * Image ids read as drawables; the same mipmap resources as Drawable2 (type byte 0x10). Static and not
 * final.
 */
public abstract class DrawableResources {
    public static int default_group_head = 2131755027;
    public static int headimg = 2131755040;
}
