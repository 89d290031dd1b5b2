/*
 * Maps 75 names to int values as public static, non-final fields of an abstract class with no
 * methods. Uppercase names come first and lowercase ones after, which is plain ASCII order, and
 * values rise strictly down the whole list, so no two fields share a value. Because the fields are
 * not final, they are read at run time, cannot act as switch case labels or annotation values, and
 * may be reassigned by any code. The range 2132082976 to 2132083928 does not overlap the ranges of
 * the other four classes here.
 */
package com.meldatra.sdk;

// Style and theme resource ids.
public abstract class Id {
  /**
   * This field and BottomSheetDialogCircle hold the consecutive values 2132082976 and 2132082977,
   * and the next field jumps to 2132082981, leaving three values unassigned here.
   */
  public static int BottomSheetDialog                 = 2132082976;
  public static int BottomSheetDialogCircle           = 2132082977;
  public static int CustomDialogBackgroundStyle       = 2132082981;
  public static int CustomDialogStyle                 = 2132082982;
  /**
   * Values in the uppercase block are sparse, for example 2132082982, then 2132083015, then
   * 2132083038, so neighbouring fields do not hold adjacent numbers.
   */
  public static int FullScreenDialog                  = 2132083015;
  public static int MyAlertDialogStyle                = 2132083038;
  public static int QuickReplyFieldCounter            = 2132083053;
  public static int QuickReplyFieldError              = 2132083054;
  public static int QuickReplySecondaryButton         = 2132083055;
  public static int QuickReplyTabText                 = 2132083056;
  public static int TabTextAppearance                 = 2132083136;
  public static int TabTextStyle                      = 2132083137;
  /**
   * TopDialog and Translucent_NoTitle hold 2132083482 and 2132083483, the last pair before a jump
   * of 385 into the lowercase block.
   */
  public static int TopDialog                         = 2132083482;
  public static int Translucent_NoTitle               = 2132083483;
  /**
   * From here through tv_voice_chat_bottom the values are dense: 61 fields take 2132083868 through
   * 2132083928 with no gap. Each value equals 2132083868 plus the field's position in the block,
   * so bt_login, at position 4, is 2132083872.
   */
  public static int accessNegativeBtnStyle            = 2132083868;
  public static int accessPositiveBtnStyle            = 2132083869;
  public static int bottomSheetStyle                  = 2132083870;
  public static int bottomSheetStyleWrapper           = 2132083871;
  public static int bt_login                          = 2132083872;
  public static int bt_other_user_info                = 2132083873;
  public static int bt_take_photo                     = 2132083874;
  public static int circle                            = 2132083875;
  public static int et_create_group_setting           = 2132083876;
  public static int et_login_input                    = 2132083877;
  public static int iv_chat_bottom_type               = 2132083878;
  public static int iv_feedback_choose_image          = 2132083879;
  public static int iv_feedback_choose_image_cancel   = 2132083880;
  public static int iv_feedback_item_top              = 2132083881;
  public static int iv_group_user_more                = 2132083882;
  public static int iv_item_emoji                     = 2132083883;
  public static int iv_item_emote                     = 2132083884;
  public static int iv_language_choose                = 2132083885;
  public static int iv_language_line                  = 2132083886;
  public static int iv_message_line                   = 2132083887;
  public static int iv_my_item_arrow                  = 2132083888;
  public static int iv_news_top                       = 2132083889;
  public static int iv_news_top_search                = 2132083890;
  public static int iv_personal_info_item_more        = 2132083891;
  public static int iv_personal_info_line             = 2132083892;
  public static int iv_upload_image                   = 2132083893;
  public static int iv_upload_image_cancel            = 2132083894;
  public static int iv_voice_chat_bottom              = 2132083895;
  public static int ll_chat_bottom_type               = 2132083896;
  public static int ll_feedback_item_top              = 2132083897;
  public static int ll_group_info                     = 2132083898;
  public static int ll_item_emoji                     = 2132083899;
  public static int ll_news_top                       = 2132083900;
  public static int ll_news_top_search                = 2132083901;
  public static int ll_personal_info_item_right       = 2132083902;
  public static int ll_voice_chat_bottom              = 2132083903;
  public static int rl_chat_bottom_type               = 2132083904;
  public static int rl_chat_bottom_type_2             = 2132083905;
  public static int rl_feedback_choose_image          = 2132083906;
  public static int rl_item_emoji                     = 2132083907;
  public static int rl_item_emote                     = 2132083908;
  public static int rl_language                       = 2132083909;
  public static int rl_news_top                       = 2132083910;
  public static int rl_news_top_search                = 2132083911;
  public static int rl_personal_info_item             = 2132083912;
  public static int rl_setting_item                   = 2132083913;
  /**
   * roundedCorner_left_right_16_dp sorts after rl_setting_item because o follows l, and
   * testDialogTheme after it because t follows r. The order goes by character code, not by prefix
   * group.
   */
  public static int roundedCorner_left_right_16_dp    = 2132083914;
  public static int testDialogTheme                   = 2132083915;
  public static int tv_chat_bottom_type               = 2132083916;
  public static int tv_chat_long_press_item           = 2132083917;
  public static int tv_create_group_setting           = 2132083918;
  public static int tv_feedback_item_top              = 2132083919;
  public static int tv_group_user                     = 2132083920;
  public static int tv_item_chat_history_bottom       = 2132083921;
  public static int tv_item_chat_history_top          = 2132083922;
  public static int tv_language                       = 2132083923;
  public static int tv_person_info_gender             = 2132083924;
  public static int tv_personal_info_item_left        = 2132083925;
  public static int tv_personal_info_item_right       = 2132083926;
  public static int tv_spotter_reason                 = 2132083927;
  /**
   * Highest value in the class: 2132083928 is 2132083868 plus 60, for the 61st field of the dense
   * block.
   */
  public static int tv_voice_chat_bottom              = 2132083928;
}
