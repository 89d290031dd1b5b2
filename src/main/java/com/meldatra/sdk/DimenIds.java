package com.meldatra.sdk;

/**
 * Dimension resource ids (type byte 0x07), pinned in res/values/public.xml. Static and not final;
 * values rise with the sorted names.
 */
public abstract class DimenIds {
    public static int body1 = 2131165184;
    public static int chat_image_max_height = 2131165185;
    public static int chat_image_min_height = 2131165186;
    public static int chat_image_min_width = 2131165187;
    public static int h3 = 2131165188;
    public static int icon_button_default_size = 2131165189;
    public static int popup_height = 2131165190;
    public static int quick_reply_dialog_max_width = 2131165191;
    public static int quick_reply_dialog_side_margin = 2131165192;
    public static int quick_reply_sort_list_top = 2131165193;
    public static int spacing_8dp = 2131165194;
    public static int spacing_normal = 2131165195;
}
