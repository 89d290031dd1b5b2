package com.meldatra.sdk;

/**
 * Image ids; the same mipmap resource as Drawable2 (type byte 0x10). Static and not final.
 */
public abstract class ImageResources {
    public static int default_group_head = 2131755027;
}
