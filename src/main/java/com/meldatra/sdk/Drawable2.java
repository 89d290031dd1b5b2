/*
 * Maps 63 names to int values, held as public static fields of an abstract class that declares no
 * constructor or methods, so it cannot be instantiated directly and works only as a lookup by
 * field name. The fields are not final, so they are not compile-time constants: readers fetch them
 * at run time, they cannot serve as switch case labels or annotation values, and any code may
 * reassign one, which every later reader then sees.
 */
package com.meldatra.sdk;

// Image resource ids.
public abstract class Drawable2 {
  /**
   * Names run in ASCII order, and values rise by one per field from 2131755008 except where a
   * value is skipped, so no two fields share a value.
   */
  public static int add_image_plus = 2131755008;
  public static int button_cancel = 2131755009;
  public static int cancel_choose_image = 2131755010;
  public static int cancel_d2 = 2131755011;
  public static int cancel_quote = 2131755012;
  public static int cancel_round = 2131755013;
  public static int chat_send_error = 2131755014;
  public static int chat_type_file = 2131755015;
  public static int chat_type_id = 2131755016;
  public static int chat_type_image = 2131755017;
  public static int chat_type_take_photo = 2131755018;
  public static int chat_type_take_video = 2131755019;
  public static int chat_voice_answer = 2131755020;
  public static int chat_voice_cancel = 2131755021;
  public static int chat_voice_gray = 2131755022;
  public static int chat_voice_hang_up = 2131755023;
  public static int client = 2131755024;
  public static int client_no = 2131755025;
  public static int def = 2131755026;
  public static int default_group_head = 2131755027;
  public static int do_not_disturb = 2131755028;
  public static int download_white = 2131755029;
  public static int e01 = 2131755030;
  public static int error_tip = 2131755031;
  public static int file = 2131755032;
  public static int file_other = 2131755033;
  public static int friend = 2131755034;
  public static int gray_arrow = 2131755035;
  public static int group_addresslist = 2131755036;
  public static int group_all_ban = 2131755037;
  public static int hands_free = 2131755038;
  public static int hands_free_no = 2131755039;
  public static int headimg = 2131755040;
  public static int ic_launcher = 2131755041;
  /**
   * 2131755042 is skipped here: ic_launcher holds 2131755041 and this field holds 2131755043, so
   * the values are not a dense index.
   */
  public static int ic_launcher_round = 2131755043;
  public static int icon_maikefeng = 2131755044;
  public static int icon_rubbish = 2131755045;
  public static int icon_shengbo = 2131755046;
  public static int icon_shengbo1 = 2131755047;
  public static int icon_shengbo2 = 2131755048;
  public static int icon_tanhao = 2131755049;
  public static int icon_voice_1 = 2131755050;
  public static int icon_voice_2 = 2131755051;
  public static int icon_voice_3 = 2131755052;
  public static int icon_voice_4 = 2131755053;
  public static int icon_voice_5 = 2131755054;
  public static int icon_voice_6 = 2131755055;
  public static int iv_back_colorstyle = 2131755056;
  public static int iv_back_colorstyle_more = 2131755057;
  public static int iv_logoff = 2131755058;
  public static int more = 2131755059;
  public static int more_color_style = 2131755060;
  public static int read_delete = 2131755061;
  public static int search_bf = 2131755062;
  /**
   * Second skipped value: search_bf holds 2131755062 and this field 2131755064, leaving 2131755063
   * unassigned in this class.
   */
  public static int spot_choose = 2131755064;
  public static int spot_unchoose = 2131755065;
  public static int spotter_koala = 2131755066;
  public static int start_update = 2131755067;
  public static int video_cancel = 2131755068;
  public static int video_pause = 2131755069;
  public static int video_play = 2131755070;
  public static int video_play_big = 2131755071;
  /**
   * Highest value in the class: 2131755072 minus 2131755008 plus one gives 65 slots, and the two
   * skipped values leave 63 fields.
   */
  public static int voice_change = 2131755072;
}
