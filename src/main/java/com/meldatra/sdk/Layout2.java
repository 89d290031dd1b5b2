/*
 * Maps 214 names to int values from 2131558428 to 2131558755, held as public static, non-final
 * fields of an abstract class with no methods. Names run in ASCII order, so fields that share a
 * prefix such as dialog_, fragment_, item_ or view_ sit in one contiguous block, and values rise
 * strictly down the list, which keeps every value distinct. The range has 328 slots for 214
 * fields, and the other 114 are skipped across nine gaps, so a value cannot be turned into a list
 * position by subtraction. Being non-final, the fields are read at run time and cannot be switch
 * case labels.
 */
package com.meldatra.sdk;

// Layout resource ids.
public abstract class Layout2 {
  /**
   * Lowest value. black_list_item holds 2131558430, so 2131558429 is the first skipped value.
   */
  public static int activity_call = 2131558428;
  public static int black_list_item = 2131558430;
  /**
   * The six bottom_sheet_ fields take 2131558431 through 2131558436 in a row, one value per field.
   */
  public static int bottom_sheet_burn_after_reading_time = 2131558431;
  public static int bottom_sheet_choose_ios_ui_style = 2131558432;
  public static int bottom_sheet_edit_member_role = 2131558433;
  public static int bottom_sheet_fragment_my_qr_code = 2131558434;
  public static int bottom_sheet_recipient_list = 2131558435;
  public static int bottom_sheet_tag_name = 2131558436;
  /**
   * country_selector_dialog holds 2131558439 after two skipped values, and the dialog_ block
   * starts only at 2131558456, sixteen values further on.
   */
  public static int country_selector_dialog = 2131558439;
  /**
   * The eight dialog_ fields take 2131558456 to 2131558463 consecutively, and dialog_common sorts
   * before dialog_confirm_delete because m precedes n.
   */
  public static int dialog_add_friend_request = 2131558456;
  public static int dialog_common = 2131558457;
  public static int dialog_confirm_delete = 2131558458;
  public static int dialog_editext = 2131558459;
  public static int dialog_member_selection = 2131558460;
  public static int dialog_message_options = 2131558461;
  public static int dialog_quick_reply_send_confirm = 2131558462;
  public static int dialog_update_version = 2131558463;
  /**
   * The fragment_ block starts at 2131558474, ten values past dialog_update_version, and then runs
   * with no gap: 81 fields through fragment_web_view at 2131558554. Inside it a field's value is
   * 2131558474 plus its index, so fragment_base_chat, at index 3, is 2131558477.
   */
  public static int fragment_add_friend = 2131558474;
  public static int fragment_add_friend_result = 2131558475;
  public static int fragment_add_group_admin = 2131558476;
  public static int fragment_base_chat = 2131558477;
  public static int fragment_base_other_user_info = 2131558478;
  public static int fragment_batch_message = 2131558479;
  public static int fragment_broadcast_assistant = 2131558480;
  public static int fragment_broadcast_message = 2131558481;
  public static int fragment_collect_detail = 2131558482;
  public static int fragment_collect_detail_page = 2131558483;
  public static int fragment_contact_tags = 2131558484;
  public static int fragment_contact_tags_detail = 2131558485;
  /**
   * fragment_contacts comes after both fragment_contact_tags names because an underscore sorts
   * before the letter s.
   */
  public static int fragment_contacts = 2131558486;
  public static int fragment_create_group = 2131558487;
  public static int fragment_create_id_card = 2131558488;
  public static int fragment_debug_info = 2131558489;
  public static int fragment_edit_group_member = 2131558490;
  public static int fragment_emo_detail = 2131558491;
  public static int fragment_forgot_password = 2131558492;
  public static int fragment_friend_common_group_list = 2131558493;
  public static int fragment_friend_detail = 2131558494;
  public static int fragment_friend_remark = 2131558495;
  public static int fragment_group_admin_management = 2131558496;
  public static int fragment_group_application_list = 2131558497;
  public static int fragment_group_call = 2131558498;
  public static int fragment_group_call_member_list = 2131558499;
  public static int fragment_group_code = 2131558500;
  public static int fragment_group_cooldown_duration = 2131558501;
  public static int fragment_group_cooldown_exempt = 2131558502;
  public static int fragment_group_detail = 2131558503;
  public static int fragment_group_invitation_list = 2131558504;
  public static int fragment_group_management = 2131558505;
  public static int fragment_group_remark_user_name = 2131558506;
  public static int fragment_group_spotter = 2131558507;
  public static int fragment_group_spotter_detail = 2131558508;
  /**
   * fragment_groups follows every fragment_group_ name for the same reason: an underscore sorts
   * before s.
   */
  public static int fragment_groups = 2131558509;
  public static int fragment_incoming_call = 2131558510;
  public static int fragment_login = 2131558511;
  public static int fragment_member_selection = 2131558512;
  public static int fragment_message_detail = 2131558513;
  public static int fragment_modify_name = 2131558514;
  public static int fragment_multimedia_file = 2131558515;
  public static int fragment_multimedia_file_detail = 2131558516;
  public static int fragment_multimedia_file_detail_pager = 2131558517;
  public static int fragment_multimedia_file_list = 2131558518;
  /**
   * fragment_my sorts after fragment_multimedia_file_list because u precedes y, and it sorts
   * before fragment_my_black_list because a name comes ahead of any longer name that begins with
   * it.
   */
  public static int fragment_my = 2131558519;
  public static int fragment_my_black_list = 2131558520;
  public static int fragment_my_collect = 2131558521;
  public static int fragment_my_qrcode = 2131558522;
  public static int fragment_news = 2131558523;
  public static int fragment_nick_name = 2131558524;
  public static int fragment_outgoing_call = 2131558525;
  public static int fragment_personal_info = 2131558526;
  public static int fragment_quick_reply_category_actions = 2131558527;
  public static int fragment_quick_reply_category_name = 2131558528;
  public static int fragment_quick_reply_edit = 2131558529;
  public static int fragment_quick_reply_list_page = 2131558530;
  public static int fragment_quick_reply_manage = 2131558531;
  public static int fragment_quick_reply_picker = 2131558532;
  public static int fragment_register = 2131558533;
  public static int fragment_register_upload_nick_name_and_avatar = 2131558534;
  public static int fragment_scan_qr_code = 2131558535;
  public static int fragment_search_all = 2131558536;
  public static int fragment_search_chat_history = 2131558537;
  public static int fragment_search_chat_messages_result = 2131558538;
  public static int fragment_setting_chat = 2131558539;
  public static int fragment_setting_common = 2131558540;
  public static int fragment_setting_feedback = 2131558541;
  public static int fragment_setting_my_privacy = 2131558542;
  public static int fragment_setting_notification = 2131558543;
  public static int fragment_setting_safe = 2131558544;
  public static int fragment_setting_version = 2131558545;
  public static int fragment_signature = 2131558546;
  public static int fragment_sticker = 2131558547;
  public static int fragment_tag = 2131558548;
  public static int fragment_token_expired_hint = 2131558549;
  public static int fragment_unified_share = 2131558550;
  public static int fragment_update_group_sign = 2131558551;
  public static int fragment_user_application_list = 2131558552;
  public static int fragment_vchat_main = 2131558553;
  /**
   * Last field of the fragment_ block, at 2131558554. The next two values are skipped before the
   * include_ fields begin.
   */
  public static int fragment_web_view = 2131558554;
  /**
   * The five include_ fields take 2131558557 through 2131558561, after 2131558555 and 2131558556
   * are skipped.
   */
  public static int include_ban_status_bar = 2131558557;
  public static int include_bar_audio = 2131558558;
  public static int include_invite_code_field = 2131558559;
  public static int include_multi_select_bar = 2131558560;
  public static int include_text_view_and_switch = 2131558561;
  /**
   * The item_ block continues straight on from include_text_view_and_switch and is the second
   * dense run: 79 fields from 2131558562 to 2131558640 with no gap.
   */
  public static int item_add_group_admin = 2131558562;
  /**
   * A received field and its sent partner sit side by side because received sorts before sent, so
   * each received field is exactly one below its sent partner, as with 2131558563 and 2131558564
   * here.
   */
  public static int item_announce_received = 2131558563;
  public static int item_announce_sent = 2131558564;
  public static int item_audio_received = 2131558565;
  public static int item_audio_sent = 2131558566;
  public static int item_batch_message_failure = 2131558567;
  public static int item_batch_message_target = 2131558568;
  public static int item_broadcast_list = 2131558569;
  public static int item_broadcast_time_header = 2131558570;
  public static int item_call_received = 2131558571;
  public static int item_call_sent = 2131558572;
  public static int item_card_received = 2131558573;
  public static int item_card_sent = 2131558574;
  public static int item_chat_message = 2131558575;
  public static int item_chat_quote = 2131558576;
  public static int item_chat_status = 2131558577;
  public static int item_collect_group = 2131558578;
  public static int item_collect_refine = 2131558579;
  public static int item_common_group = 2131558580;
  public static int item_contact_groups = 2131558581;
  public static int item_contact_header = 2131558582;
  public static int item_contact_tag = 2131558583;
  public static int item_cooldown_exempt_member = 2131558584;
  public static int item_country = 2131558585;
  public static int item_create_id_card = 2131558586;
  public static int item_custom_emoji_panel = 2131558587;
  public static int item_date_separator = 2131558588;
  public static int item_domain_failover_test = 2131558589;
  public static int item_emoji_received = 2131558590;
  public static int item_emoji_sent = 2131558591;
  public static int item_file_received = 2131558592;
  public static int item_file_sent = 2131558593;
  public static int item_friend = 2131558594;
  public static int item_friend_application = 2131558595;
  public static int item_function_button = 2131558596;
  public static int item_group = 2131558597;
  public static int item_group_admin = 2131558598;
  public static int item_group_application = 2131558599;
  public static int item_group_call_participant = 2131558600;
  public static int item_group_invitation = 2131558601;
  public static int item_group_member = 2131558602;
  public static int item_group_member_info = 2131558603;
  public static int item_group_type_choose = 2131558604;
  public static int item_header = 2131558605;
  public static int item_image_received = 2131558606;
  public static int item_image_sent = 2131558607;
  public static int item_invite_received = 2131558608;
  public static int item_invite_sent = 2131558609;
  public static int item_member = 2131558610;
  public static int item_message_base = 2131558611;
  public static int item_message_option = 2131558612;
  public static int item_multimedia_file = 2131558613;
  public static int item_new_emoji = 2131558614;
  public static int item_news_chat_new = 2131558615;
  public static int item_notice = 2131558616;
  /**
   * item_quick_reply, item_quick_reply_category and item_quick_reply_sort hold 2131558617 to
   * 2131558619, with the shortest name first.
   */
  public static int item_quick_reply = 2131558617;
  public static int item_quick_reply_category = 2131558618;
  public static int item_quick_reply_sort = 2131558619;
  public static int item_recipient = 2131558620;
  public static int item_reply = 2131558621;
  public static int item_report_image = 2131558622;
  public static int item_report_image_add = 2131558623;
  public static int item_search_chat_message = 2131558624;
  public static int item_search_header = 2131558625;
  public static int item_search_history = 2131558626;
  public static int item_selected_target = 2131558627;
  public static int item_service_latency = 2131558628;
  public static int item_share_tag = 2131558629;
  public static int item_share_target = 2131558630;
  public static int item_spinner_drapdown_new = 2131558631;
  public static int item_spotter_reason = 2131558632;
  public static int item_sticker = 2131558633;
  public static int item_tag_list = 2131558634;
  public static int item_tag_management = 2131558635;
  public static int item_tag_member = 2131558636;
  public static int item_text_received = 2131558637;
  public static int item_text_sent = 2131558638;
  public static int item_video_received = 2131558639;
  /**
   * Highest item_ value, 2131558640. The next five values, 2131558641 to 2131558645, are skipped.
   */
  public static int item_video_sent = 2131558640;
  /**
   * The nine layout_ fields run from 2131558646 to 2131558654 with no gap.
   */
  public static int layout_call_floating_window = 2131558646;
  public static int layout_common_edittext = 2131558647;
  public static int layout_common_function_bar = 2131558648;
  public static int layout_common_title_bar = 2131558649;
  public static int layout_custom_snackbar = 2131558650;
  public static int layout_popup_add_menu = 2131558651;
  public static int layout_popup_all_read = 2131558652;
  public static int layout_popup_messagesession_filter = 2131558653;
  public static int layout_popup_sort_menu = 2131558654;
  /**
   * The largest gap in the class comes before this field: 66 values, from 2131558655 to
   * 2131558720, are skipped. The popup_ fields then take 2131558721 to 2131558724.
   */
  public static int popup_camera_options = 2131558721;
  public static int popup_collect_more = 2131558722;
  public static int popup_friend_more = 2131558723;
  public static int popup_tag_more = 2131558724;
  /**
   * This field stands alone between two gaps, with four values skipped before it and eight after,
   * up to vchat_custom_toast at 2131558738.
   */
  public static int spinner_selected_item = 2131558729;
  public static int vchat_custom_toast = 2131558738;
  /**
   * The closing view_ block is dense again: 17 fields from 2131558739 to 2131558755.
   */
  public static int view_base_group_member = 2131558739;
  public static int view_chat_video = 2131558740;
  public static int view_common_primary_button = 2131558741;
  public static int view_contact_tag_item = 2131558742;
  public static int view_custom_switch = 2131558743;
  public static int view_friend_row = 2131558744;
  public static int view_group_member_search_status = 2131558745;
  public static int view_group_row = 2131558746;
  public static int view_icon_button = 2131558747;
  public static int view_icon_text = 2131558748;
  public static int view_image_text = 2131558749;
  public static int view_loading_button = 2131558750;
  public static int view_mic_status = 2131558751;
  public static int view_password_input = 2131558752;
  public static int view_search_bar = 2131558753;
  public static int view_speaker_status = 2131558754;
  /**
   * Highest value in the class: 2131558755 is 2131558739 plus 16, for the seventeenth view_ field.
   */
  public static int view_verification_input = 2131558755;
}
