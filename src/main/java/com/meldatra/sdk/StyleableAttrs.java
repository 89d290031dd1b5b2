/*
 * Gives each custom widget an int array of attribute ids plus index constants into that array, the
 * pair a widget needs to read its XML attributes from a TypedArray. A caller passes the array to
 * obtainStyledAttributes and then reads each value at the matching index constant. An index is
 * only meaningful with the array of the same prefix. Neither the arrays nor the indices are final,
 * so changing an array's contents or an index value would make every later widget read the wrong
 * attribute.
 */
package com.meldatra.sdk;

/**
 * Attribute arrays of the custom widgets and the index of each attribute in its array, as aapt gives
 * them (an array lists its attribute ids in rising order; the attrs are pinned in res/values/public.xml).
 * Static and not final.
 */
public abstract class StyleableAttrs {
    /**
     * Eleven ids in rising order, and the index constants below follow the same order. For
     * example, CommonEditText_max_length is 7 and CommonEditText[7] is 2130772018.
     */
    public static int[] CommonEditText = {
        2130771969, 2130771994, 2130771995, 2130772008,
        2130772009, 2130772014, 2130772015, 2130772018,
        2130772027, 2130772039, 2130772040
    };
    /**
     * The indices run 0 through 10 with no gaps, matching the eleven entries; an index equal to
     * the array length would fall outside the TypedArray.
     */
    public static int CommonEditText_auto_show_clear = 0;
    public static int CommonEditText_edit_enabled = 1;
    public static int CommonEditText_error_text = 2;
    public static int CommonEditText_hint_text = 3;
    public static int CommonEditText_hint_text_color = 4;
    public static int CommonEditText_input_content_type = 5;
    public static int CommonEditText_input_type = 6;
    public static int CommonEditText_max_length = 7;
    public static int CommonEditText_show_clear_button = 8;
    public static int CommonEditText_text_color = 9;
    public static int CommonEditText_text_size = 10;
    /**
     * Twenty-one ids, the largest array here, so its index constants run from 0 to 20.
     */
    public static int[] CommonFunctionBar = {
        2130771968, 2130771972, 2130771986, 2130771987,
        2130771988, 2130771996, 2130771997, 2130771998,
        2130771999, 2130772000, 2130772001, 2130772002,
        2130772003, 2130772004, 2130772024, 2130772026,
        2130772028, 2130772031, 2130772032, 2130772033,
        2130772035
    };
    /**
     * The index constants follow the names alphabetically because their ids rise in that same
     * order. arrow_icon takes index 0 with the smallest id, 2130771968, and switch_checked takes
     * 20 with 2130772035.
     */
    public static int CommonFunctionBar_arrow_icon = 0;
    public static int CommonFunctionBar_badge_text = 1;
    public static int CommonFunctionBar_copy_background = 2;
    public static int CommonFunctionBar_copy_text = 3;
    public static int CommonFunctionBar_copy_text_color = 4;
    public static int CommonFunctionBar_function_bar_background = 5;
    public static int CommonFunctionBar_function_left_icon = 6;
    public static int CommonFunctionBar_function_title = 7;
    public static int CommonFunctionBar_function_title_color = 8;
    public static int CommonFunctionBar_function_title_size = 9;
    public static int CommonFunctionBar_function_value = 10;
    public static int CommonFunctionBar_function_value_color = 11;
    public static int CommonFunctionBar_function_value_icon = 12;
    public static int CommonFunctionBar_function_value_size = 13;
    public static int CommonFunctionBar_show_arrow = 14;
    public static int CommonFunctionBar_show_badge = 15;
    public static int CommonFunctionBar_show_copy = 16;
    public static int CommonFunctionBar_show_left_icon = 17;
    public static int CommonFunctionBar_show_switch = 18;
    public static int CommonFunctionBar_show_value_icon = 19;
    public static int CommonFunctionBar_switch_checked = 20;
    /**
     * Five ids. The four button_ attributes sit at indices 0 to 3 with consecutive ids 2130771982
     * to 2130771985, and show_icon at index 4 holds 2130772030.
     */
    public static int[] CommonPrimaryButton = {
        2130771982, 2130771983, 2130771984, 2130771985,
        2130772030
    };
    public static int CommonPrimaryButton_button_background = 0;
    public static int CommonPrimaryButton_button_enabled = 1;
    public static int CommonPrimaryButton_button_icon = 2;
    public static int CommonPrimaryButton_button_text = 3;
    public static int CommonPrimaryButton_show_icon = 4;
    /**
     * Eleven ids: back_icon at index 0 holds 2130771970 and title_text_color at index 10 holds
     * 2130772046.
     */
    public static int[] CommonTitleBar = {
        2130771970, 2130772019, 2130772020, 2130772021,
        2130772022, 2130772023, 2130772025, 2130772029,
        2130772044, 2130772045, 2130772046
    };
    public static int CommonTitleBar_back_icon = 0;
    public static int CommonTitleBar_right_icon = 1;
    public static int CommonTitleBar_right_icon_two = 2;
    public static int CommonTitleBar_right_text = 3;
    public static int CommonTitleBar_right_text_background = 4;
    public static int CommonTitleBar_right_text_color = 5;
    public static int CommonTitleBar_show_back_button = 6;
    public static int CommonTitleBar_show_divider = 7;
    public static int CommonTitleBar_title_bar_background = 8;
    public static int CommonTitleBar_title_text = 9;
    public static int CommonTitleBar_title_text_color = 10;
    public static int[] ContactItemView = {
        2130771989, 2130771990, 2130771991, 2130771992
    };
    public static int ContactItemView_ctiv_count = 0;
    public static int ContactItemView_ctiv_icon = 1;
    public static int ContactItemView_ctiv_iconBackground = 2;
    public static int ContactItemView_ctiv_text = 3;
    /**
     * Six ids for the switch. isChecked at index 0 holds 2130772016, and the two track colours at
     * indices 4 and 5 hold 2130772047 and 2130772048.
     */
    public static int[] CustomSwitchView = {
        2130772016, 2130772041, 2130772042, 2130772043,
        2130772047, 2130772048
    };
    public static int CustomSwitchView_isChecked = 0;
    public static int CustomSwitchView_thumbColor = 1;
    public static int CustomSwitchView_thumbShadowColor = 2;
    public static int CustomSwitchView_thumbSize = 3;
    public static int CustomSwitchView_trackColorOff = 4;
    public static int CustomSwitchView_trackColorOn = 5;
    public static int[] FriendRowView = {
        2130771973, 2130771974, 2130771975, 2130771976
    };
    public static int FriendRowView_brv_count = 0;
    public static int FriendRowView_brv_icon = 1;
    public static int FriendRowView_brv_showArrow = 2;
    public static int FriendRowView_brv_text = 3;
    /**
     * Only two entries, so index 1 is the last valid one.
     */
    public static int[] GroupRowView = {
        2130772005, 2130772006
    };
    public static int GroupRowView_grv_icon = 0;
    public static int GroupRowView_grv_text = 1;
    public static int[] IconButtonView = {
        2130771977, 2130771978, 2130771979, 2130771980,
        2130771981
    };
    public static int IconButtonView_buttonIcon = 0;
    public static int IconButtonView_buttonIconSize = 1;
    public static int IconButtonView_buttonText = 2;
    public static int IconButtonView_buttonTextColor = 3;
    public static int IconButtonView_buttonTextSize = 4;
    public static int[] IconTextView = {
        2130772010, 2130772011
    };
    public static int IconTextView_icon = 0;
    public static int IconTextView_iconText = 1;
    /**
     * Five ids. imageSize and imageSrc at indices 0 and 1 hold 2130772012 and 2130772013, then
     * text, textColor and textSize follow at indices 2 to 4.
     */
    public static int[] ImageTextView = {
        2130772012, 2130772013, 2130772036, 2130772037,
        2130772038
    };
    public static int ImageTextView_imageSize = 0;
    public static int ImageTextView_imageSrc = 1;
    public static int ImageTextView_text = 2;
    public static int ImageTextView_textColor = 3;
    public static int ImageTextView_textSize = 4;
    /**
     * Three ids, with backgroundDrawable at index 0 holding 2130771971, the smallest of the three.
     */
    public static int[] LoadingButtonView = {
        2130771971, 2130771993, 2130772017
    };
    public static int LoadingButtonView_backgroundDrawable = 0;
    public static int LoadingButtonView_displayText = 1;
    public static int LoadingButtonView_loadingButtonTextColor = 2;
    /**
     * A single-entry array, so its only valid index is 0, pointing at 2130772007.
     */
    public static int[] PasswordInputView = {
        2130772007
    };
    public static int PasswordInputView_hint = 0;
}
