/*
 * Holds a flat table of named int values, one public static field per name, which other code reads
 * through the class itself and never through an instance. The names are listed in ascending
 * character order, and the values rise strictly from 2131230839 at the top to 2131231403 at the
 * bottom, so no two names share a value and sorting by name or by value gives the same order. Many
 * neighbouring values are not consecutive. Nothing in the class reads or writes the fields, so
 * every read and any reassignment happens in calling code.
 */
package com.meldatra.sdk;

/**
 * Declared abstract with no constructor written, so it cannot be created with new; code uses it
 * only through static access such as DrawableResourceIds.ic_close.
 */
public abstract class DrawableResourceIds {
    /**
     * These fields are static but not final, so Java does not treat them as compile-time
     * constants. Callers read the current value at run time instead of having it inlined, the
     * fields cannot serve as case labels in a switch, and any code may assign a new number that
     * every later reader then sees.
     */
    public static int audio_play_wave = 2131230839;
    /**
     * The numbering already skips here, from 2131230839 to 2131230842, so one field's value must
     * never be computed from a neighbour's by adding an offset; each value has to be read by its
     * own name.
     */
    public static int bg_0a2fc0_corner_2 = 2131230842;
    /**
     * For the next stretch the values do run one apart, for example 2131230842 above and
     * 2131230843 here, but later gaps show that this spacing holds only locally.
     */
    public static int bg_0a2fc0_corner_20 = 2131230843;
    public static int bg_99000000_corner_4 = 2131230844;
    public static int bg_add_group = 2131230845;
    public static int bg_base_corner_16 = 2131230846;
    public static int bg_base_corner_4 = 2131230847;
    public static int bg_base_corner_99 = 2131230848;
    public static int bg_blue_500_corner_4 = 2131230849;
    public static int bg_bottom_sheet = 2131230850;
    public static int bg_button_alert_corner_4 = 2131230851;
    public static int bg_button_caution_corner_4 = 2131230852;
    public static int bg_button_disable_corner_4 = 2131230853;
    public static int bg_button_hover_corner_4 = 2131230854;
    public static int bg_button_pressed_corner_4 = 2131230855;
    public static int bg_button_primary_corner_4 = 2131230856;
    public static int bg_chat_user_role_corner_2 = 2131230857;
    public static int bg_circle_b3bacb = 2131230858;
    public static int bg_circle_background_base = 2131230859;
    public static int bg_circle_green_500 = 2131230860;
    public static int bg_circle_red_500 = 2131230861;
    public static int bg_circle_text_brand = 2131230862;
    public static int bg_circle_white = 2131230863;
    public static int bg_copy_button = 2131230864;
    public static int bg_dialog = 2131230865;
    public static int bg_dialog_button = 2131230866;
    public static int bg_dialog_button_confirm = 2131230867;
    public static int bg_edittext = 2131230868;
    public static int bg_et = 2131230869;
    public static int bg_f3f4f7_corner_8 = 2131230870;
    public static int bg_ffffff_corner_20 = 2131230871;
    public static int bg_ffffff_corner_4 = 2131230872;
    public static int bg_ffffff_corner_4_stroke = 2131230873;
    public static int bg_ffffff_corner_4_stroke_surface_light = 2131230874;
    public static int bg_ffffff_corner_99_stroke_text_brand = 2131230875;
    public static int bg_ffffff_corner_99_stroke_text_secondary = 2131230876;
    public static int bg_floating_window = 2131230877;
    public static int bg_item_chat_my = 2131230878;
    public static int bg_item_chat_other = 2131230879;
    public static int bg_item_file_my = 2131230880;
    public static int bg_item_file_other = 2131230881;
    public static int bg_item_service_latency = 2131230882;
    public static int bg_login_button_primary_corner_4 = 2131230883;
    public static int bg_popup_camera_options = 2131230884;
    public static int bg_popup_rounded = 2131230885;
    public static int bg_popup_window = 2131230886;
    public static int bg_profile_add = 2131230887;
    public static int bg_quick_reply_attachment_add = 2131230888;
    public static int bg_quick_reply_attachment_card = 2131230889;
    public static int bg_quick_reply_attachment_remove = 2131230890;
    public static int bg_quick_reply_field = 2131230891;
    public static int bg_quick_reply_field_error = 2131230892;
    public static int bg_quick_reply_image_corner = 2131230893;
    public static int bg_quick_reply_secondary_button = 2131230894;
    public static int bg_radius_16 = 2131230895;
    public static int bg_radius_8_dark_gray = 2131230896;
    public static int bg_radius_8_gray = 2131230897;
    public static int bg_radius_8_style_color = 2131230898;
    public static int bg_radius_line_8 = 2131230899;
    public static int bg_radius_line_8_style_color = 2131230900;
    public static int bg_selection_circle = 2131230901;
    public static int bg_speaking = 2131230902;
    public static int bg_surface_light_corner_4 = 2131230903;
    public static int bg_switch_thumb = 2131230904;
    public static int bg_title_profile = 2131230905;
    public static int bg_user_info_rectangle = 2131230906;
    public static int blue_choose_picture = 2131230907;
    public static int bottom_nav_text_colors = 2131230908;
    public static int bt_color_style_apply = 2131230909;
    public static int bt_color_style_login = 2131230910;
    public static int bt_color_style_new = 2131230911;
    public static int bt_red_reject = 2131230912;
    public static int bt_transparent = 2131230913;
    public static int btn_alert_selector = 2131230914;
    /**
     * Gap of five: btn_alert_selector above holds 2131230914 and this field holds 2131230919.
     */
    public static int btn_line_selector = 2131230919;
    public static int btn_primary_selector = 2131230920;
    public static int chat_choose_type = 2131230925;
    public static int chat_input_white = 2131230926;
    public static int checkbox_checked = 2131230927;
    public static int checkbox_disable = 2131230928;
    public static int checkbox_unchecked = 2131230929;
    public static int color_style_apply = 2131230930;
    public static int color_style_apply_press = 2131230931;
    public static int color_style_chat = 2131230932;
    public static int color_style_login = 2131230933;
    public static int color_style_login_press = 2131230934;
    public static int color_style_new = 2131230935;
    public static int color_style_new_press = 2131230936;
    /**
     * Gap of twenty: color_style_new_press holds 2131230936 and this field holds 2131230956.
     */
    public static int country_item_background = 2131230956;
    public static int custom_checkbox_selector = 2131230957;
    public static int custom_progressbar = 2131230958;
    public static int double_arrow_up = 2131230964;
    public static int e01 = 2131230965;
    public static int e8e8e8_5 = 2131230966;
    public static int edit_text_background_selector = 2131230967;
    public static int edittext_border_default = 2131230968;
    public static int edittext_border_disabled = 2131230969;
    public static int edittext_border_error = 2131230970;
    public static int edittext_border_focused = 2131230971;
    /**
     * Widest gap in the table, from 2131230971 on edittext_border_focused to 2131231051 here, a
     * difference of 80.
     */
    public static int float_chat = 2131231051;
    public static int friend_online_oval = 2131231052;
    public static int grey_bottom_radius_14 = 2131231055;
    public static int grey_radius_14 = 2131231056;
    public static int grey_top_radius_14 = 2131231057;
    public static int h_address_list = 2131231058;
    public static int h_message = 2131231059;
    public static int h_my = 2131231060;
    /**
     * The long run of names that start with ic_ begins here, and its values keep climbing in the
     * same order as the names. That ordering still holds across the smaller jumps inside the run,
     * such as 2131231087 to 2131231092 a few entries below.
     */
    public static int ic_accept = 2131231061;
    public static int ic_add = 2131231062;
    public static int ic_add_circle = 2131231063;
    public static int ic_add_dotted_frame = 2131231064;
    public static int ic_add_friend = 2131231065;
    public static int ic_add_friends = 2131231066;
    public static int ic_add_group = 2131231067;
    public static int ic_add_member = 2131231068;
    public static int ic_alert_red = 2131231069;
    public static int ic_announcement = 2131231070;
    public static int ic_arrow_down = 2131231072;
    public static int ic_arrow_left = 2131231073;
    public static int ic_arrow_left_black = 2131231074;
    public static int ic_arrow_left_white = 2131231075;
    public static int ic_arrow_right = 2131231076;
    public static int ic_arrow_right_black = 2131231077;
    public static int ic_arrow_up = 2131231078;
    public static int ic_arrow_up_type_2 = 2131231079;
    public static int ic_bell = 2131231080;
    public static int ic_black_message = 2131231081;
    public static int ic_blue_info = 2131231082;
    public static int ic_blue_message = 2131231083;
    public static int ic_bulk_category = 2131231084;
    public static int ic_burn_timer = 2131231085;
    public static int ic_business_badge = 2131231086;
    public static int ic_call = 2131231087;
    public static int ic_call_bold = 2131231092;
    public static int ic_call_bold_green = 2131231093;
    public static int ic_call_bold_off = 2131231094;
    public static int ic_call_linear = 2131231097;
    public static int ic_camera = 2131231098;
    public static int ic_card = 2131231099;
    public static int ic_chat_star = 2131231100;
    public static int ic_check = 2131231101;
    public static int ic_check_green = 2131231102;
    public static int ic_check_white = 2131231103;
    public static int ic_close = 2131231106;
    public static int ic_close_circle = 2131231107;
    /**
     * Jump of five, from 2131231107 on ic_close_circle to 2131231112.
     */
    public static int ic_copy = 2131231112;
    public static int ic_create_group = 2131231113;
    public static int ic_decline = 2131231114;
    public static int ic_delete_black = 2131231115;
    public static int ic_delete_gray = 2131231116;
    public static int ic_document = 2131231117;
    public static int ic_document_text = 2131231118;
    public static int ic_download = 2131231119;
    public static int ic_error_red = 2131231120;
    public static int ic_export_black = 2131231121;
    public static int ic_eye = 2131231122;
    public static int ic_eye_slash = 2131231123;
    public static int ic_favorite = 2131231124;
    public static int ic_file = 2131231125;
    public static int ic_file_black = 2131231126;
    public static int ic_gallery = 2131231127;
    public static int ic_gallery_2 = 2131231128;
    public static int ic_gallery_circle = 2131231129;
    public static int ic_grammerly = 2131231130;
    public static int ic_green_check_success = 2131231131;
    public static int ic_group = 2131231132;
    public static int ic_group_add = 2131231133;
    public static int ic_group_friend = 2131231134;
    public static int ic_group_invite_reset = 2131231135;
    public static int ic_group_share_friend = 2131231136;
    public static int ic_group_share_friend_white = 2131231137;
    public static int ic_group_single = 2131231138;
    public static int ic_groups = 2131231139;
    public static int ic_hollow_shield_tick = 2131231140;
    public static int ic_home_address = 2131231141;
    public static int ic_home_address_enable = 2131231142;
    public static int ic_home_message = 2131231143;
    public static int ic_home_message_enable = 2131231144;
    public static int ic_home_my = 2131231145;
    public static int ic_home_my_enable = 2131231146;
    public static int ic_home_phone = 2131231147;
    public static int ic_home_phone_enable = 2131231148;
    public static int ic_image_load_failed = 2131231149;
    public static int ic_keyboard = 2131231150;
    public static int ic_left_arrow = 2131231152;
    public static int ic_lock = 2131231153;
    public static int ic_logo = 2131231154;
    public static int ic_logout = 2131231155;
    public static int ic_menu_sort_arrow_down = 2131231159;
    public static int ic_message = 2131231160;
    public static int ic_message_read = 2131231161;
    public static int ic_mic_off = 2131231162;
    public static int ic_mic_on = 2131231163;
    public static int ic_mic_settings = 2131231164;
    public static int ic_mic_speaking = 2131231165;
    public static int ic_microphone = 2131231166;
    public static int ic_microphone_bold = 2131231167;
    public static int ic_more = 2131231168;
    public static int ic_more_h = 2131231169;
    /**
     * Jump of five, from 2131231169 on ic_more_h to 2131231174.
     */
    public static int ic_my_fragment_qrcode = 2131231174;
    public static int ic_notification = 2131231175;
    public static int ic_pause = 2131231176;
    public static int ic_pen = 2131231177;
    public static int ic_phone = 2131231178;
    public static int ic_photo = 2131231179;
    public static int ic_pin = 2131231180;
    public static int ic_pin_to_top = 2131231181;
    public static int ic_pip = 2131231182;
    public static int ic_play = 2131231183;
    public static int ic_play_black = 2131231184;
    public static int ic_polygon_1 = 2131231185;
    public static int ic_profile_2user = 2131231186;
    public static int ic_profile_add = 2131231187;
    public static int ic_profile_remove = 2131231188;
    public static int ic_qrcode = 2131231189;
    public static int ic_quick_reply = 2131231190;
    public static int ic_quick_reply_attachment_add = 2131231191;
    public static int ic_quick_reply_attachment_remove = 2131231192;
    public static int ic_quick_reply_drag = 2131231193;
    public static int ic_quick_reply_empty = 2131231194;
    public static int ic_readed = 2131231195;
    public static int ic_red_ellipse = 2131231196;
    public static int ic_red_heart = 2131231197;
    public static int ic_red_xx = 2131231198;
    public static int ic_resend = 2131231199;
    public static int ic_resend_black = 2131231200;
    public static int ic_save_black = 2131231201;
    public static int ic_save_white = 2131231202;
    public static int ic_scan = 2131231203;
    public static int ic_send = 2131231205;
    public static int ic_send_black = 2131231206;
    public static int ic_send_white = 2131231207;
    public static int ic_setting_2 = 2131231208;
    public static int ic_share_externally = 2131231209;
    public static int ic_share_externally_white = 2131231210;
    public static int ic_shield_tick = 2131231211;
    public static int ic_slash = 2131231212;
    public static int ic_speaker_off = 2131231213;
    public static int ic_speaker_on = 2131231214;
    public static int ic_star = 2131231215;
    public static int ic_sticker = 2131231216;
    public static int ic_switch_blue = 2131231217;
    public static int ic_switch_gray = 2131231218;
    public static int ic_tag_all_circle = 2131231219;
    public static int ic_tag_bold = 2131231220;
    public static int ic_tags = 2131231221;
    public static int ic_trash = 2131231222;
    public static int ic_trash_black = 2131231223;
    public static int ic_trash_message_session = 2131231224;
    public static int ic_trash_white = 2131231225;
    public static int ic_unpin = 2131231226;
    public static int ic_unread = 2131231227;
    public static int ic_user_square = 2131231228;
    public static int ic_video = 2131231229;
    public static int ic_video_vertical = 2131231230;
    public static int ic_volume_high = 2131231231;
    public static int ic_volume_slash = 2131231232;
    public static int ic_volume_slash_fill = 2131231233;
    public static int ic_yellow_exclamation = 2131231234;
    /**
     * icon_download sorts after every ic_ name because an underscore comes before the letter o in
     * character order, and its value, 2131231235, is exactly one more than
     * ic_yellow_exclamation's.
     */
    public static int icon_download = 2131231235;
    public static int icon_share = 2131231236;
    /**
     * Gap of eleven, from 2131231236 to 2131231247.
     */
    public static int login_input = 2131231247;
    public static int member_header_row_gap = 2131231269;
    public static int message_notif = 2131231270;
    /**
     * Two gaps sit close together here: 2131231247 to 2131231269, then 2131231270 on message_notif
     * to 2131231322 on online_oval, a jump of 52.
     */
    public static int online_oval = 2131231322;
    public static int page_indicator_focused = 2131231323;
    public static int page_indicator_unfocused = 2131231324;
    public static int pb_chat = 2131231325;
    public static int pb_chat_color_style = 2131231326;
    public static int pb_chat_color_style_big = 2131231327;
    public static int record_microphone_bj = 2131231328;
    public static int rectangle_blue_send = 2131231329;
    public static int rectangle_eeeef3 = 2131231330;
    public static int rectangle_id_card = 2131231331;
    public static int rectangle_red_unread_number = 2131231332;
    public static int rectangle_search = 2131231333;
    public static int rectangle_tran_tip = 2131231334;
    public static int rectangle_ver_code = 2131231335;
    public static int red = 2131231336;
    public static int red_chat = 2131231337;
    public static int red_reject = 2131231338;
    public static int red_reject_press = 2131231339;
    public static int round_finish = 2131231340;
    public static int round_loading = 2131231341;
    public static int search_ededed = 2131231342;
    public static int search_normal = 2131231343;
    public static int selector_button_primary = 2131231344;
    public static int selector_group_invitation_accept = 2131231345;
    public static int send_speech_btn_normal_style = 2131231346;
    public static int send_speech_btn_pres_style = 2131231347;
    public static int shape_switch_thumb_white = 2131231352;
    public static int slow_mode_radio = 2131231353;
    public static int slow_mode_radio_off = 2131231354;
    public static int slow_mode_radio_on = 2131231355;
    public static int spot_e7e7e7 = 2131231356;
    public static int spot_green = 2131231357;
    public static int spot_group = 2131231358;
    public static int spot_news_friend = 2131231359;
    public static int spot_red = 2131231360;
    public static int spot_tran_border_gray = 2131231361;
    public static int talk_item_my_blue = 2131231362;
    public static int talk_item_my_file = 2131231363;
    public static int talk_item_my_id_card = 2131231364;
    public static int talk_item_my_invite = 2131231365;
    public static int talk_item_my_yellow = 2131231366;
    public static int talk_item_other_file = 2131231367;
    public static int talk_item_other_id_card = 2131231368;
    public static int talk_item_other_invite = 2131231369;
    public static int talk_item_other_white = 2131231370;
    public static int talk_item_other_yellow = 2131231371;
    public static int talk_item_tran = 2131231372;
    public static int talk_long_press_back = 2131231373;
    public static int toast_background = 2131231375;
    public static int transpant_chat = 2131231378;
    public static int transprant = 2131231379;
    /**
     * Gap of twenty, from 2131231379 on transprant to 2131231399.
     */
    public static int vchat_toast_background = 2131231399;
    public static int white_3 = 2131231400;
    public static int white_5 = 2131231401;
    public static int white_input = 2131231402;
    /**
     * This is the largest value in the table. A number between 2131230839 and 2131231403 may still
     * match no field because of the gaps, so a value counts as part of this table only if it
     * equals one of the named fields.
     */
    public static int white_unread = 2131231403;
}
