/*
 * Holds colour resource ids as plain int fields that callers read when they need a colour; nothing
 * here computes a value, and each name maps to exactly one number. No field is final, so any write
 * to one changes what every later reader gets.
 */
package com.meldatra.sdk;

/**
 * Colour resource ids (type byte 0x06), pinned in res/values/public.xml. Static and not final, so they are
 * read at run time; values rise with the sorted names.
 */
public abstract class ColorIds {
    /**
     * This is the lowest id of the block, and each later field is one more. A name's position is
     * therefore its value minus this one: for example, color_000000 is 2131099657, which is 9 past
     * background_base.
     */
    public static int background_base = 2131099648;
    public static int background_black = 2131099649;
    public static int background_error = 2131099650;
    public static int background_light = 2131099651;
    public static int background_medium = 2131099652;
    public static int background_primary = 2131099653;
    public static int background_primary_medium = 2131099654;
    public static int button_disable = 2131099655;
    public static int button_primary = 2131099656;
    public static int color_000000 = 2131099657;
    public static int color_828DA9 = 2131099658;
    public static int color_848484 = 2131099659;
    public static int color_9f9d9d = 2131099660;
    public static int color_E2E4EB = 2131099661;
    public static int color_blue_50 = 2131099662;
    public static int color_blue_500 = 2131099663;
    public static int color_blue_600 = 2131099664;
    public static int color_ffffff = 2131099665;
    public static int color_green_500 = 2131099666;
    public static int color_metal_500 = 2131099667;
    public static int color_neutral_0 = 2131099668;
    public static int color_neutral_400 = 2131099669;
    public static int color_neutral_600 = 2131099670;
    public static int color_neutral_900 = 2131099671;
    public static int foreground_body = 2131099672;
    public static int foreground_disable = 2131099673;
    public static int foreground_fourth = 2131099674;
    public static int foreground_green = 2131099675;
    public static int foreground_inverse = 2131099676;
    public static int foreground_primary = 2131099677;
    public static int foreground_red = 2131099678;
    public static int foreground_secondary = 2131099679;
    /**
     * text_secondary and text_title end the sorted run. text_title is 2131099681, 33 past
     * background_base, which gives 34 fields in all.
     */
    public static int text_secondary = 2131099680;
    public static int text_title = 2131099681;
}
