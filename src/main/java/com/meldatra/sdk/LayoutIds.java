/*
 * Holds layout resource ids as mutable static ints that inflation code passes to the inflater;
 * each field carries one layout's number and nothing is computed here.
 */
package com.meldatra.sdk;

// Layout resource ids (same numbers as Layout2 and R.layout for the same names).
public abstract class LayoutIds {
  /**
   * The numbers here are not consecutive, so an id can't be found from its neighbour by adding
   * one. For example, fragment_add_group_admin is 2131558476 but the next field,
   * fragment_base_other_user_info, is 2131558478.
   */
  public static int fragment_add_friend_result = 2131558475;
  public static int fragment_add_group_admin = 2131558476;
  public static int fragment_base_other_user_info = 2131558478;
  public static int fragment_batch_message = 2131558479;
  public static int fragment_broadcast_assistant = 2131558480;
  public static int fragment_group_management = 2131558505;
  public static int fragment_group_remark_user_name = 2131558506;
  public static int fragment_group_spotter = 2131558507;
  public static int fragment_group_spotter_detail = 2131558508;
  public static int fragment_groups = 2131558509;
  public static int fragment_quick_reply_list_page = 2131558530;
  public static int fragment_quick_reply_manage = 2131558531;
  public static int fragment_quick_reply_picker = 2131558532;
  public static int fragment_register = 2131558533;
  public static int fragment_search_chat_messages_result = 2131558538;
  public static int fragment_setting_chat = 2131558539;
  public static int fragment_setting_common = 2131558540;
  public static int fragment_setting_feedback = 2131558541;
  public static int fragment_setting_my_privacy = 2131558542;
  public static int view_common_primary_button = 2131558741;
}
