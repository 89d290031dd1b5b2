/*
 * Maps 1415 identifiers to int values, one public static field each, in a class with no methods,
 * so callers can only read a field by name, or assign one, since none is final. Names are listed
 * in ASCII order (uppercase, then underscore, then lowercase), and values rise in that same order
 * from 2132017152 to 2132018837. That range holds 1686 numbers, so 271 of them belong to no field
 * and no two fields share a value. No field refers to another, so static initialization has no
 * ordering dependency between entries.
 */
package com.meldatra.sdk;

/**
 * Declared abstract with no abstract methods and no constructor, so the implicit constructor
 * exists but the compiler rejects new on this class. A subclass could still be declared, yet every
 * member is static, so an instance would carry no state. All access goes through the class name,
 * and reading a field the first time triggers the class's one-time static initialization, because
 * none of the fields is a compile-time constant.
 */
public abstract class StringResources {
    /**
     * Lowest value in the class. The capital first letter sorts this name ahead of the
     * underscore-led names (Y is 89, underscore is 95), which is why it heads the list. Being
     * non-final, it is not a constant expression, so it cannot be a switch case label and each
     * read fetches the field's current value.
     */
    public static int You_are_no_longer_in_the_group_chat = 2132017152;
    /**
     * The four underscore-led names sort after Y and before any lowercase initial. They take
     * 2132017153 through 2132017156 in listing order, one apart each.
     */
    public static int _66_id = 2132017153;
    /**
     * Follows _66_id one value higher, at 2132017154 against 2132017153. The shorter name sorts
     * first because it is a prefix of this one.
     */
    public static int _66_id_copy_success = 2132017154;
    public static int _burn = 2132017155;
    public static int _private = 2132017156;
    /**
     * Values jump here from 2132017156 straight to 2132017184, leaving the 27 numbers 2132017157
     * through 2132017183 unheld. Adding 1 to _private's value (2132017156 + 1 = 2132017157)
     * therefore lands on a number no field in this class carries. Stepping between entries by
     * arithmetic only works inside a run with no gap.
     */
    public static int about_us = 2132017184;
    public static int accept = 2132017185;
    public static int account_freeze_tip = 2132017186;
    public static int add = 2132017187;
    public static int add_admin = 2132017188;
    public static int add_admin_hint = 2132017189;
    public static int add_emoji = 2132017190;
    public static int add_favorite_confirm = 2132017191;
    public static int add_friend = 2132017192;
    public static int add_friend_no_result = 2132017193;
    public static int add_friend_verify = 2132017194;
    public static int add_friends = 2132017195;
    public static int add_group = 2132017196;
    public static int add_new_friend = 2132017197;
    public static int add_new_tag = 2132017198;
    public static int add_picture = 2132017199;
    public static int add_success = 2132017200;
    public static int add_tag = 2132017201;
    public static int add_to_the_blacklist = 2132017202;
    public static int add_validation = 2132017203;
    public static int address = 2132017204;
    public static int address_symbol = 2132017205;
    public static int admin = 2132017206;
    public static int agree = 2132017207;
    public static int album_photos_too_large = 2132017208;
    public static int album_photos_unreadable = 2132017209;
    public static int all = 2132017210;
    public static int all_chats_marked_read = 2132017211;
    public static int all_not_silence = 2132017212;
    public static int all_people = 2132017213;
    public static int all_read = 2132017214;
    public static int all_silence = 2132017215;
    public static int all_tags = 2132017216;
    public static int already_add = 2132017217;
    public static int already_banned = 2132017218;
    public static int already_black_list = 2132017219;
    public static int already_in_group = 2132017220;
    public static int already_send = 2132017221;
    public static int and = 2132017222;
    /**
     * Skips 2132017223. already_send is 2132017221 and and is 2132017222, so this entry sits two
     * above the previous field rather than one.
     */
    public static int announcement_dismiss = 2132017224;
    public static int answer = 2132017225;
    public static int app_directory = 2132017226;
    public static int app_name = 2132017227;
    public static int app_not_open = 2132017228;
    public static int app_open = 2132017229;
    /**
     * Skips 2132017230. app_open is 2132017229, so this name's value is two above its neighbour
     * even though the names are adjacent in sort order.
     */
    public static int application_sent = 2132017231;
    public static int applications_list = 2132017232;
    public static int apply = 2132017233;
    /**
     * A value in this class gives no reliable way to recover its name by subtracting a base. Here
     * 2132017234 − 2132017152 = 82, yet this is the 54th field listed, because the gaps above
     * absorb the difference.
     */
    public static int are_you_sure_you_want_to_revoke_blacklist = 2132017234;
    public static int at_ta = 2132017235;
    public static int at_tip = 2132017236;
    public static int audio = 2132017237;
    public static int audio_recording_failed = 2132017238;
    public static int audio_too_short = 2132017239;
    public static int auth_existing_account_logged_in = 2132017240;
    public static int auth_otp_send_accepted = 2132017241;
    public static int avatar_updated = 2132017242;
    public static int average_latency = 2132017243;
    public static int average_latency_not_connected = 2132017244;
    public static int average_latency_placeholder = 2132017245;
    public static int basic_info = 2132017246;
    public static int be_add_to_black_list = 2132017247;
    public static int black_list = 2132017248;
    /**
     * The broadcast_ entries run without a gap from 2132017255 to 2132017276, 22 fields for 22
     * values, so any value in that closed range belongs to one of them. The step in from
     * black_list at 2132017248 leaves 2132017249 through 2132017254 unheld.
     */
    public static int broadcast_assistant = 2132017255;
    public static int broadcast_assistant_hint = 2132017256;
    public static int broadcast_collect_send_confirm = 2132017257;
    public static int broadcast_collect_unsupported = 2132017258;
    public static int broadcast_create_new = 2132017259;
    public static int broadcast_delete_confirm_message = 2132017260;
    public static int broadcast_delete_confirm_title = 2132017261;
    public static int broadcast_delete_success = 2132017262;
    public static int broadcast_list_empty_hint = 2132017263;
    public static int broadcast_max_targets_exceeded = 2132017264;
    public static int broadcast_message_title = 2132017265;
    public static int broadcast_no_records_to_select = 2132017266;
    /**
     * Distinct from broadcast_recipients_count, 2132017267 against 2132017268. The names differ by
     * one letter, so code comparing an id against one of them will not match the other.
     */
    public static int broadcast_recipient_count = 2132017267;
    public static int broadcast_recipients_count = 2132017268;
    public static int broadcast_recipients_title = 2132017269;
    public static int broadcast_send_already = 2132017270;
    public static int broadcast_send_message_to = 2132017271;
    public static int broadcast_type_file = 2132017272;
    public static int broadcast_type_picture = 2132017273;
    public static int broadcast_type_sticker = 2132017274;
    public static int broadcast_type_video = 2132017275;
    public static int broadcast_type_voice = 2132017276;
    /**
     * Values jump from 2132017276 to 2132017281, leaving the four numbers 2132017277 through
     * 2132017280 with no field.
     */
    public static int burn_close = 2132017281;
    public static int burn_open = 2132017282;
    public static int business_badge_setting_desc = 2132017283;
    public static int business_badge_setting_failed = 2132017284;
    public static int business_badge_setting_title = 2132017285;
    public static int by_search = 2132017286;
    public static int call = 2132017287;
    /**
     * Compared with call, which is 2132017287, this entry is 2132017288, one higher. A longer name
     * that extends a shorter one always sorts directly after it here, and so takes a higher value.
     */
    public static int call_accepted_on_other_device = 2132017288;
    public static int call_busy = 2132017289;
    public static int call_connecting = 2132017290;
    public static int call_details = 2132017291;
    public static int call_end_current_first = 2132017292;
    public static int call_ended = 2132017293;
    public static int call_force_end = 2132017294;
    public static int call_force_end_message = 2132017295;
    public static int call_force_end_title = 2132017296;
    public static int call_full = 2132017297;
    public static int call_go_to_settings = 2132017298;
    public static int call_group_invite_subtitle = 2132017299;
    public static int call_mic_permission_message = 2132017300;
    public static int call_mic_permission_title = 2132017301;
    public static int call_need_audio_permission = 2132017302;
    public static int call_need_camera_permission = 2132017303;
    /**
     * Jumps from call_need_camera_permission at 2132017303 to 2132017309, leaving the five values
     * 2132017304 through 2132017308 unheld within the call_ names.
     */
    public static int call_remote_busy = 2132017309;
    public static int call_remote_no_answer = 2132017310;
    public static int call_ringing = 2132017311;
    public static int call_setup_failed = 2132017312;
    /**
     * The call_summary_ entries are contiguous from 2132017313 to 2132017324, 12 fields for 12
     * values. Inserting another name inside this alphabetical run would need a value outside the
     * run or a renumbering of the rest.
     */
    public static int call_summary_canceled_self = 2132017313;
    public static int call_summary_cancelled = 2132017314;
    public static int call_summary_connected = 2132017315;
    public static int call_summary_ended = 2132017316;
    public static int call_summary_force_ended = 2132017317;
    public static int call_summary_hungup = 2132017318;
    public static int call_summary_missed = 2132017319;
    public static int call_summary_rejected = 2132017320;
    public static int call_summary_rejected_by_peer = 2132017321;
    public static int call_summary_rejected_self = 2132017322;
    public static int call_summary_timeout = 2132017323;
    public static int call_summary_with_duration = 2132017324;
    public static int call_time_remaining_1min = 2132017325;
    public static int call_time_remaining_5min = 2132017326;
    public static int camera = 2132017327;
    public static int can_not_add_mine = 2132017328;
    /**
     * Distinct from label_cancel at 2132018104 and quick_reply_cancel at 2132018461. Three
     * different numbers carry names ending in cancel, so a check against one value does not cover
     * the others.
     */
    public static int cancel = 2132017329;
    public static int cancel_account = 2132017330;
    public static int cancel_account_notice_title = 2132017331;
    public static int cancel_account_tip = 2132017332;
    public static int cancel_admin = 2132017333;
    public static int cancel_call_tip = 2132017334;
    public static int cancel_collect_symbol = 2132017335;
    public static int cancel_login = 2132017336;
    public static int cancel_pin = 2132017337;
    public static int cancel_send = 2132017338;
    public static int cancel_silence = 2132017339;
    public static int cancel_video_upload_please_wait = 2132017340;
    public static int canceled = 2132017341;
    public static int canceled_symbol = 2132017342;
    public static int cant_repeat_at = 2132017343;
    public static int card_send_to_disabled = 2132017344;
    public static int card_send_unavailable = 2132017345;
    public static int card_state_load_failed = 2132017346;
    public static int card_state_loading = 2132017347;
    public static int card_verify_failed = 2132017348;
    public static int change_name = 2132017349;
    /**
     * Jumps from change_name at 2132017349 to 2132017353, leaving 2132017350 through 2132017352
     * unheld.
     */
    public static int chat = 2132017353;
    public static int chat_conversation_deleted_remotely = 2132017354;
    public static int chat_group_dismissed = 2132017355;
    public static int chat_history = 2132017356;
    public static int chat_id = 2132017357;
    public static int chat_list_empty_message = 2132017358;
    public static int chat_list_empty_message_unread = 2132017359;
    public static int chat_list_initial_syncing = 2132017360;
    public static int chat_list_sender_message_format = 2132017361;
    public static int chat_message = 2132017362;
    public static int chat_not_disturb = 2132017363;
    public static int chat_notice = 2132017364;
    public static int chat_quoted_message_deleted = 2132017365;
    public static int chat_quoted_message_not_in_range = 2132017366;
    public static int chat_quoted_message_unavailable = 2132017367;
    public static int chat_removed_from_group = 2132017368;
    public static int chat_setting_tip = 2132017369;
    public static int chat_settings = 2132017370;
    public static int chat_unread_jump_failed = 2132017371;
    public static int check = 2132017372;
    public static int check_ban_status = 2132017373;
    public static int check_new_version = 2132017374;
    public static int chinese_simplified = 2132017375;
    public static int chinese_traditional = 2132017376;
    public static int choose = 2132017377;
    public static int choose_forward = 2132017378;
    public static int choose_friend_to_remind = 2132017379;
    public static int choose_id_card = 2132017380;
    public static int choose_national_code = 2132017381;
    public static int city = 2132017382;
    public static int clean_all_tip_symbol = 2132017383;
    public static int clean_chat_history = 2132017384;
    public static int clean_finish = 2132017385;
    public static int clean_waiting = 2132017386;
    public static int clear_cache = 2132017387;
    public static int clear_cache_message = 2132017388;
    public static int clear_failed = 2132017389;
    public static int clear_group_announcement_action = 2132017390;
    public static int clear_group_announcement_message = 2132017391;
    public static int clear_group_announcement_title = 2132017392;
    public static int clear_success = 2132017393;
    /**
     * Skips 2132017394. clear_success is 2132017393 and this entry is 2132017395, two apart.
     */
    public static int clear_your_chat_history = 2132017395;
    public static int click_apply_group = 2132017396;
    public static int click_retry = 2132017397;
    public static int click_to_send = 2132017398;
    public static int click_try_to_reconnect = 2132017399;
    public static int close = 2132017400;
    public static int collect = 2132017401;
    /**
     * Jumps from collect at 2132017401 to 2132017417, leaving the 15 values 2132017402 through
     * 2132017416 unheld. That is the widest break among the names starting with c.
     */
    public static int common_group = 2132017417;
    /**
     * Jumps again from 2132017417 to 2132017421, so the three values 2132017418 through 2132017420
     * sit between common_group and this entry.
     */
    public static int complaints_reason = 2132017421;
    public static int complaints_thanks = 2132017422;
    public static int complete = 2132017423;
    /**
     * Distinct from ok at 2132018355 and label_ok at 2132018105. The values are far apart because
     * the names sort far apart, not because of any relation between them.
     */
    public static int confirm = 2132017424;
    public static int confirm_add_blacklist_symbol = 2132017425;
    public static int confirm_block_contact = 2132017426;
    public static int confirm_calling = 2132017427;
    public static int confirm_cancel_account_symbol = 2132017428;
    public static int confirm_change_language = 2132017429;
    public static int confirm_clean_chat = 2132017430;
    public static int confirm_delete = 2132017431;
    public static int confirm_delete_contact = 2132017432;
    public static int confirm_delete_favorite = 2132017433;
    public static int confirm_delete_friend_symbol = 2132017434;
    public static int confirm_delete_group_member_symbol = 2132017435;
    public static int confirm_delete_symbol = 2132017436;
    public static int confirm_dissolution_group_symbol = 2132017437;
    public static int confirm_exit_group_symbol = 2132017438;
    public static int confirm_invite_member = 2132017439;
    public static int confirm_join_group_symbol = 2132017440;
    public static int confirm_kick_out_member = 2132017441;
    public static int confirm_mark_all_as_read = 2132017442;
    public static int confirm_promoted_to_group_leader_symbol = 2132017443;
    public static int confirm_ren = 2132017444;
    public static int confirm_send_message = 2132017445;
    public static int confirm_send_to = 2132017446;
    public static int confirm_send_to_multiple = 2132017447;
    public static int confirm_send_to_single = 2132017448;
    public static int confirm_sign_out_symbol = 2132017449;
    public static int confirm_symbol = 2132017450;
    public static int connecting = 2132017451;
    public static int connection_status = 2132017452;
    public static int connection_success_rate = 2132017453;
    public static int contact = 2132017454;
    public static int contact_added_to_blacklist = 2132017455;
    public static int contact_tags = 2132017456;
    public static int contact_type = 2132017457;
    public static int contacts_counts = 2132017458;
    public static int content_not_empty = 2132017459;
    public static int conversation_unknown_user = 2132017460;
    /**
     * copied (2132017461) and copied_to_Clipboard (2132017462) come before copy (2132017463).
     * Sorting is settled at the fifth character, i (105) before y (121), before the uppercase C in
     * the longer name is reached.
     */
    public static int copied = 2132017461;
    public static int copied_to_Clipboard = 2132017462;
    public static int copy = 2132017463;
    public static int copy_failed = 2132017464;
    /**
     * Distinct from copy_success at 2132017466. The name with short in it sorts first (h before u)
     * and takes 2132017465.
     */
    public static int copy_short_success = 2132017465;
    public static int copy_success = 2132017466;
    public static int copy_text = 2132017467;
    public static int country = 2132017468;
    /**
     * The country_ entries run contiguously from 2132017469 to 2132017474, six fields for six
     * values.
     */
    public static int country_china = 2132017469;
    public static int country_hongkong = 2132017470;
    public static int country_malaysia = 2132017471;
    public static int country_singapore = 2132017472;
    public static int country_taiwan = 2132017473;
    public static int country_vietnam = 2132017474;
    /**
     * Distinct from group_create_success at 2132017950 and group_created_success at 2132017951.
     * Each of the three names holds its own number.
     */
    public static int create = 2132017475;
    public static int create_a_group_chat = 2132017476;
    public static int create_group = 2132017477;
    public static int create_success = 2132017478;
    public static int custom_emoji_empty_desc = 2132017479;
    public static int custom_emoji_empty_title = 2132017480;
    public static int custom_emoji_manage = 2132017481;
    public static int custom_emoji_panel_empty = 2132017482;
    public static int data_initialization_wait = 2132017483;
    public static int date_month_day = 2132017484;
    public static int date_year_month_day = 2132017485;
    public static int day_ago = 2132017486;
    public static int debug_info = 2132017487;
    public static int debug_unconfigured = 2132017488;
    /**
     * Skips 2132017489. debug_unconfigured is 2132017488 and this entry is 2132017490.
     */
    public static int delete = 2132017490;
    public static int delete_a_contact = 2132017491;
    public static int delete_account = 2132017492;
    public static int delete_account_error = 2132017493;
    public static int delete_account_pending_login_tip = 2132017494;
    public static int delete_account_submitted = 2132017495;
    public static int delete_all = 2132017496;
    public static int delete_and_clear_record = 2132017497;
    public static int delete_count = 2132017498;
    public static int delete_failed = 2132017499;
    public static int delete_failed_content = 2132017500;
    public static int delete_favorite_title = 2132017501;
    /**
     * delete_for_all (2132017502) and delete_for_everyone (2132017503) hold different values. So
     * do delete_for_my (2132017504) and delete_for_myself (2132017505). Replacing one name of a
     * pair with the other changes which number reaches the caller.
     */
    public static int delete_for_all = 2132017502;
    public static int delete_for_everyone = 2132017503;
    public static int delete_for_my = 2132017504;
    public static int delete_for_myself = 2132017505;
    public static int delete_friend = 2132017506;
    public static int delete_success = 2132017507;
    public static int delete_tag = 2132017508;
    public static int departed_cleanup_confirm_message = 2132017509;
    public static int departed_cleanup_deleted = 2132017510;
    public static int description_of_the_violation = 2132017511;
    public static int description_of_the_violation_tip = 2132017512;
    /**
     * Skips 2132017513. description_of_the_violation_tip is 2132017512 and this entry is two above
     * it.
     */
    public static int destroy_times = 2132017514;
    public static int details_data = 2132017515;
    /**
     * The dev_batch_message_ entries are contiguous from 2132017516 to 2132017536, 21 fields for
     * 21 values.
     */
    public static int dev_batch_message_content = 2132017516;
    public static int dev_batch_message_content_counter = 2132017517;
    public static int dev_batch_message_done = 2132017518;
    public static int dev_batch_message_err_content_empty = 2132017519;
    public static int dev_batch_message_err_content_too_long = 2132017520;
    public static int dev_batch_message_err_interval = 2132017521;
    public static int dev_batch_message_err_iteration = 2132017522;
    public static int dev_batch_message_err_no_target = 2132017523;
    public static int dev_batch_message_err_per_iteration = 2132017524;
    public static int dev_batch_message_failure_item = 2132017525;
    public static int dev_batch_message_failures = 2132017526;
    public static int dev_batch_message_failures_omitted = 2132017527;
    public static int dev_batch_message_group_prefix = 2132017528;
    public static int dev_batch_message_interval = 2132017529;
    public static int dev_batch_message_iteration = 2132017530;
    public static int dev_batch_message_per_iteration = 2132017531;
    public static int dev_batch_message_progress = 2132017532;
    public static int dev_batch_message_start = 2132017533;
    public static int dev_batch_message_stop = 2132017534;
    public static int dev_batch_message_targets = 2132017535;
    public static int dev_batch_message_title = 2132017536;
    public static int device_info = 2132017537;
    public static int diagnostic_checking = 2132017538;
    public static int diagnostic_failed = 2132017539;
    public static int diagnostic_incomplete = 2132017540;
    public static int dialing = 2132017541;
    public static int dialing_content = 2132017542;
    public static int dialog_delete_session_message = 2132017543;
    public static int dialog_delete_session_title = 2132017544;
    public static int dialog_dismiss_group_message = 2132017545;
    public static int dialog_quit_group_message = 2132017546;
    public static int dialog_remove_member_message = 2132017547;
    public static int dialog_remove_member_title = 2132017548;
    public static int dialog_transfer_owner_message = 2132017549;
    public static int dialog_transfer_owner_title = 2132017550;
    public static int discount_tip = 2132017551;
    public static int dismiss_group = 2132017552;
    public static int dismiss_group_detail = 2132017553;
    /**
     * The domain_failover_ entries form one contiguous run from 2132017554 to 2132017639, 86
     * fields for 86 values with no gap, so any value in that closed range belongs to one of these
     * names. Its length is 2132017639 − 2132017554 + 1 = 86.
     */
    public static int domain_failover_actual_failed = 2132017554;
    public static int domain_failover_actual_login_required = 2132017555;
    public static int domain_failover_actual_not_run = 2132017556;
    public static int domain_failover_actual_passed = 2132017557;
    public static int domain_failover_actual_passed_file_remains = 2132017558;
    public static int domain_failover_actual_running = 2132017559;
    public static int domain_failover_confirm_api = 2132017560;
    public static int domain_failover_confirm_download = 2132017561;
    public static int domain_failover_confirm_run = 2132017562;
    public static int domain_failover_confirm_title = 2132017563;
    public static int domain_failover_confirm_upload = 2132017564;
    public static int domain_failover_confirm_ws = 2132017565;
    public static int domain_failover_detail_failure = 2132017566;
    /**
     * domain_failover_failure_ names and domain_failover_test_failure_ names share suffixes but
     * hold separate values. For example, domain_failover_failure_cleanup is 2132017569 and
     * domain_failover_test_failure_cleanup is 2132017619, 50 apart.
     */
    public static int domain_failover_failure_api = 2132017567;
    public static int domain_failover_failure_checksum = 2132017568;
    public static int domain_failover_failure_cleanup = 2132017569;
    public static int domain_failover_failure_config = 2132017570;
    public static int domain_failover_failure_download = 2132017571;
    public static int domain_failover_failure_login = 2132017572;
    public static int domain_failover_failure_mechanism = 2132017573;
    public static int domain_failover_failure_restore = 2132017574;
    public static int domain_failover_failure_sdk = 2132017575;
    public static int domain_failover_failure_unavailable = 2132017576;
    public static int domain_failover_failure_upload = 2132017577;
    public static int domain_failover_failure_ws = 2132017578;
    public static int domain_failover_from_label = 2132017579;
    public static int domain_failover_hide_details = 2132017580;
    public static int domain_failover_mechanism_failed = 2132017581;
    public static int domain_failover_mechanism_not_run = 2132017582;
    public static int domain_failover_mechanism_passed = 2132017583;
    public static int domain_failover_mechanism_running = 2132017584;
    public static int domain_failover_not_restored = 2132017585;
    public static int domain_failover_rerun_one = 2132017586;
    public static int domain_failover_restored = 2132017587;
    public static int domain_failover_run_one = 2132017588;
    public static int domain_failover_show_details = 2132017589;
    public static int domain_failover_stage_api = 2132017590;
    public static int domain_failover_stage_download = 2132017591;
    public static int domain_failover_stage_prepare_download = 2132017592;
    public static int domain_failover_stage_restore = 2132017593;
    public static int domain_failover_stage_switch = 2132017594;
    public static int domain_failover_stage_upload = 2132017595;
    public static int domain_failover_stage_ws = 2132017596;
    public static int domain_failover_state_complete = 2132017597;
    public static int domain_failover_state_failed = 2132017598;
    public static int domain_failover_state_mechanism_only = 2132017599;
    public static int domain_failover_state_not_run = 2132017600;
    public static int domain_failover_state_running = 2132017601;
    public static int domain_failover_state_unavailable = 2132017602;
    public static int domain_failover_summary = 2132017603;
    public static int domain_failover_switch_hint = 2132017604;
    public static int domain_failover_switch_probe_expected = 2132017605;
    public static int domain_failover_switch_probe_passed = 2132017606;
    public static int domain_failover_switch_transport_expected = 2132017607;
    public static int domain_failover_switch_transport_passed = 2132017608;
    public static int domain_failover_technical_probe = 2132017609;
    public static int domain_failover_technical_transport = 2132017610;
    public static int domain_failover_test_api = 2132017611;
    public static int domain_failover_test_case_failed = 2132017612;
    public static int domain_failover_test_case_running = 2132017613;
    public static int domain_failover_test_case_success = 2132017614;
    public static int domain_failover_test_case_waiting = 2132017615;
    public static int domain_failover_test_cleanup = 2132017616;
    public static int domain_failover_test_download = 2132017617;
    public static int domain_failover_test_failed = 2132017618;
    /**
     * Distinct from domain_failover_failure_cleanup at 2132017569. The extra test_ segment moves
     * this name later in sort order, so it takes the higher value 2132017619.
     */
    public static int domain_failover_test_failure_cleanup = 2132017619;
    public static int domain_failover_test_failure_config = 2132017620;
    public static int domain_failover_test_failure_restore = 2132017621;
    public static int domain_failover_test_failure_sdk = 2132017622;
    public static int domain_failover_test_failure_unavailable = 2132017623;
    public static int domain_failover_test_failure_unknown = 2132017624;
    public static int domain_failover_test_failure_validation = 2132017625;
    public static int domain_failover_test_ok = 2132017626;
    public static int domain_failover_test_pending = 2132017627;
    public static int domain_failover_test_run = 2132017628;
    public static int domain_failover_test_status_error = 2132017629;
    public static int domain_failover_test_status_ready = 2132017630;
    public static int domain_failover_test_status_running = 2132017631;
    public static int domain_failover_test_status_success = 2132017632;
    public static int domain_failover_test_status_unavailable = 2132017633;
    public static int domain_failover_test_title = 2132017634;
    public static int domain_failover_test_unlocked = 2132017635;
    public static int domain_failover_test_upload = 2132017636;
    public static int domain_failover_test_warning = 2132017637;
    public static int domain_failover_test_ws = 2132017638;
    public static int domain_failover_to_label = 2132017639;
    public static int download = 2132017640;
    public static int download_again_symbol = 2132017641;
    public static int download_failed = 2132017642;
    public static int download_failed_click_try_again = 2132017643;
    public static int download_successful = 2132017644;
    public static int download_successful_open_file_tip = 2132017645;
    public static int download_successful_open_file_tip_or_open = 2132017646;
    public static int draft = 2132017647;
    public static int edit = 2132017648;
    public static int edit_group_info = 2132017649;
    public static int edit_group_name = 2132017650;
    public static int edit_group_name_detail = 2132017651;
    public static int edit_group_nickname = 2132017652;
    public static int edit_signature = 2132017653;
    public static int emo = 2132017654;
    public static int empty_favorites_all = 2132017655;
    public static int empty_favorites_filtered = 2132017656;
    public static int english = 2132017657;
    public static int enter_key_to_send_the_message = 2132017658;
    public static int enter_nickname = 2132017659;
    public static int enter_profile_to_finish = 2132017660;
    public static int enter_tag_name = 2132017661;
    /**
     * The error_ names span 2132017663 to 2132017824, 161 fields over 162 values. The one number
     * skipped in that stretch is 2132017732, between error_group_slow_mode_one_minute and
     * error_invalid_credentials. Entry into the run skips 2132017662 after enter_tag_name.
     */
    public static int error_account_already_registered = 2132017663;
    public static int error_account_blocked = 2132017664;
    public static int error_account_deletion_pending = 2132017665;
    public static int error_account_frozen = 2132017666;
    /**
     * Distinct from error_user_not_found at 2132017819 and error_user_not_exist at 2132017818. The
     * three not-found style names hold three separate numbers.
     */
    public static int error_account_not_found = 2132017667;
    public static int error_account_restricted = 2132017668;
    public static int error_add_friend_check_failed = 2132017669;
    public static int error_args_invalid = 2132017670;
    public static int error_auth_fallback = 2132017671;
    public static int error_batch_history_delete_limit = 2132017672;
    public static int error_batch_targets_exceeded = 2132017673;
    public static int error_business_required_group_call = 2132017674;
    public static int error_business_required_voice_call = 2132017675;
    /**
     * The digits in this name and in error_chat_10208 belong to the identifier only. The values
     * are 2132017676 and 2132017677, so a separate number such as 10204 does not equal either
     * field and must be matched to it by name.
     */
    public static int error_chat_10204 = 2132017676;
    public static int error_chat_10208 = 2132017677;
    public static int error_chatroom_invalid = 2132017678;
    public static int error_collect_unsupported_type = 2132017679;
    public static int error_custom_emoji_already_added = 2132017680;
    public static int error_custom_emoji_format = 2132017681;
    /**
     * Distinct from error_custom_emoji_limit_count at 2132017683. The shorter name is a prefix of
     * the longer one and sorts directly before it, taking 2132017682.
     */
    public static int error_custom_emoji_limit = 2132017682;
    public static int error_custom_emoji_limit_count = 2132017683;
    public static int error_custom_emoji_size_limit = 2132017684;
    public static int error_custom_emoji_source_unreadable = 2132017685;
    public static int error_custom_emoji_upload_failed = 2132017686;
    public static int error_deletion_auth_failed = 2132017687;
    public static int error_deletion_ip_rate_limit = 2132017688;
    public static int error_deletion_not_found = 2132017689;
    public static int error_departed_cleanup_rejected = 2132017690;
    public static int error_departed_cleanup_rejoined = 2132017691;
    public static int error_favorite_card_forbidden = 2132017692;
    public static int error_favorite_limit = 2132017693;
    public static int error_favorite_not_found = 2132017694;
    public static int error_favorite_source_invalid = 2132017695;
    public static int error_file_expired = 2132017696;
    public static int error_file_mime_invalid = 2132017697;
    public static int error_file_size_limit = 2132017698;
    public static int error_forward_batch_limit = 2132017699;
    public static int error_forward_batch_too_large = 2132017700;
    public static int error_forward_card_forbidden = 2132017701;
    public static int error_forward_choose_target = 2132017702;
    public static int error_forward_no_content = 2132017703;
    public static int error_forward_no_messages = 2132017704;
    public static int error_forward_source_syncing = 2132017705;
    public static int error_friend_apply_guard = 2132017706;
    public static int error_friend_request_disabled = 2132017707;
    public static int error_friend_request_unavailable = 2132017708;
    public static int error_generic_fallback = 2132017709;
    public static int error_group_forbid_member_add_friend = 2132017710;
    public static int error_group_introduction_sensitive = 2132017711;
    public static int error_group_invitation_inviter_quota_exceeded = 2132017712;
    public static int error_group_invite_admin_sync_failed = 2132017713;
    public static int error_group_invite_all_join_limit_reached = 2132017714;
    public static int error_group_invite_already_handled = 2132017715;
    public static int error_group_invite_expired = 2132017716;
    public static int error_group_invite_group_dismissed = 2132017717;
    public static int error_group_invite_invalid_request = 2132017718;
    public static int error_group_invite_link_expired = 2132017719;
    public static int error_group_invite_not_found = 2132017720;
    public static int error_group_invite_not_member = 2132017721;
    public static int error_group_invite_rate_limited = 2132017722;
    public static int error_group_invite_system_busy = 2132017723;
    public static int error_group_invite_unavailable = 2132017724;
    public static int error_group_invite_verification_required = 2132017725;
    /**
     * Distinct from error_group_join_limit_reached_other at 2132017727. Only the suffix separates
     * the names, and the values differ by one.
     */
    public static int error_group_join_limit_reached = 2132017726;
    public static int error_group_join_limit_reached_other = 2132017727;
    public static int error_group_name_sensitive = 2132017728;
    public static int error_group_notification_sensitive = 2132017729;
    public static int error_group_slow_mode = 2132017730;
    /**
     * Last value before the single gap inside the error_ run. The next field,
     * error_invalid_credentials, is 2132017733, so 2132017732 belongs to no name.
     */
    public static int error_group_slow_mode_one_minute = 2132017731;
    public static int error_invalid_credentials = 2132017733;
    public static int error_invite_code_expired = 2132017734;
    public static int error_invite_code_invalid = 2132017735;
    public static int error_login_incomplete = 2132017736;
    public static int error_member_friend_switch_forbidden = 2132017737;
    public static int error_message_rate_limit = 2132017738;
    public static int error_message_rate_limit_unavailable = 2132017739;
    public static int error_missing_entry_code = 2132017740;
    public static int error_msg_content_type_unsupported = 2132017741;
    public static int error_msg_revoke_timeout = 2132017742;
    public static int error_network_fallback = 2132017743;
    public static int error_network_timeout = 2132017744;
    public static int error_network_unstable = 2132017745;
    public static int error_new_member_cooldown_active = 2132017746;
    public static int error_nickname_invalid = 2132017747;
    public static int error_nickname_sensitive = 2132017748;
    public static int error_nickname_taken = 2132017749;
    public static int error_no_permission = 2132017750;
    public static int error_no_permission_cross_org = 2132017751;
    public static int error_not_friend = 2132017752;
    public static int error_offline_push_blocked = 2132017753;
    public static int error_org_isolation_add_friend = 2132017754;
    public static int error_org_isolation_group_op = 2132017755;
    public static int error_org_isolation_invite = 2132017756;
    public static int error_org_isolation_lookup = 2132017757;
    public static int error_org_limit_blacklist_count = 2132017758;
    public static int error_org_limit_file_size = 2132017759;
    public static int error_org_limit_friend_count = 2132017760;
    public static int error_org_limit_friend_request_rate = 2132017761;
    public static int error_org_limit_group_admin = 2132017762;
    public static int error_org_limit_group_creation = 2132017763;
    public static int error_org_limit_group_member = 2132017764;
    public static int error_organization_disabled = 2132017765;
    public static int error_otp_unavailable = 2132017766;
    public static int error_partial_collect_forward_failed = 2132017767;
    public static int error_partial_message_delete_failed = 2132017768;
    public static int error_partial_message_forward_failed = 2132017769;
    public static int error_partial_message_rate_limit = 2132017770;
    public static int error_password_incorrect = 2132017771;
    public static int error_phone_already_registered = 2132017772;
    public static int error_phone_area_unsupported = 2132017773;
    /**
     * Distinct from error_phone_invalid at 2132017775 and from wrong_phone at 2132018831. Error
     * names holding similar words do not share a number.
     */
    public static int error_phone_format_invalid = 2132017774;
    public static int error_phone_invalid = 2132017775;
    public static int error_pin_conversation_busy = 2132017776;
    public static int error_pin_conversation_limit = 2132017777;
    public static int error_qrcode_expired = 2132017778;
    public static int error_qrcode_group_not_found = 2132017779;
    public static int error_qrcode_invalid = 2132017780;
    public static int error_qrcode_not_group_member = 2132017781;
    public static int error_qrcode_user_not_found = 2132017782;
    public static int error_quick_reply_attachment_unavailable = 2132017783;
    public static int error_quick_reply_file_too_large = 2132017784;
    public static int error_quick_reply_invalid_attachment = 2132017785;
    public static int error_quick_reply_invalid_category_name = 2132017786;
    public static int error_quick_reply_invalid_content = 2132017787;
    public static int error_quick_reply_invalid_name = 2132017788;
    public static int error_quick_reply_invalid_order = 2132017789;
    public static int error_quick_reply_invalid_revision = 2132017790;
    public static int error_quick_reply_invalid_text = 2132017791;
    public static int error_quick_reply_not_found = 2132017792;
    public static int error_rate_limit_exceeded = 2132017793;
    public static int error_recall_failed = 2132017794;
    public static int error_removed_by_friend = 2132017795;
    public static int error_report_daily_limit = 2132017796;
    public static int error_report_duplicate_24h = 2132017797;
    public static int error_report_missing_required = 2132017798;
    public static int error_report_self_target = 2132017799;
    public static int error_report_target_not_found = 2132017800;
    public static int error_report_type_invalid = 2132017801;
    public static int error_rtc_org_resolution_failed = 2132017802;
    public static int error_sdk_args_invalid = 2132017803;
    public static int error_search_rate_limit = 2132017804;
    public static int error_server_internal = 2132017805;
    public static int error_service_unavailable = 2132017806;
    public static int error_signature_invalid = 2132017807;
    public static int error_sound_duration_invalid = 2132017808;
    public static int error_tag_limit = 2132017809;
    /**
     * Distinct from error_tag_member_limit_static at 2132017811. d sorts before s, so the dynamic
     * name takes the lower value, 2132017810.
     */
    public static int error_tag_member_limit_dynamic = 2132017810;
    public static int error_tag_member_limit_static = 2132017811;
    public static int error_tag_name_duplicate = 2132017812;
    public static int error_tag_not_found = 2132017813;
    public static int error_token_expired = 2132017814;
    public static int error_token_kicked = 2132017815;
    public static int error_token_malformed = 2132017816;
    public static int error_user_disabled = 2132017817;
    public static int error_user_not_exist = 2132017818;
    /**
     * Distinct from error_user_not_exist, one below at 2132017818. Checking only one of these two
     * values leaves the other unmatched.
     */
    public static int error_user_not_found = 2132017819;
    public static int error_verify_code_expired = 2132017820;
    public static int error_verify_code_max_count = 2132017821;
    public static int error_verify_code_mismatch = 2132017822;
    public static int error_verify_code_rate_limit = 2132017823;
    public static int error_verify_code_used = 2132017824;
    public static int existing_tags = 2132017825;
    /**
     * Values jump from existing_tags at 2132017825 to 2132017879, leaving 53 numbers unheld
     * (2132017826 through 2132017878). This is the second-widest break in the class.
     */
    public static int expand_all_group_chats = 2132017879;
    /**
     * Jumps from 2132017879 to 2132017883, leaving 2132017880 through 2132017882 unheld. The next
     * break is a single skipped value after faster_search_manage_contacts.
     */
    public static int failed = 2132017883;
    public static int faster_search_manage_contacts = 2132017884;
    public static int feedback = 2132017886;
    public static int feedback_content = 2132017887;
    public static int feedback_content_max_length = 2132017888;
    public static int feedback_content_min_length = 2132017889;
    public static int feedback_image_format_invalid = 2132017890;
    public static int feedback_image_max_count = 2132017891;
    public static int feedback_image_max_size = 2132017892;
    public static int feedback_tip = 2132017893;
    public static int file = 2132017894;
    public static int file_exceeded = 2132017895;
    public static int file_invalid = 2132017896;
    public static int file_max_tip = 2132017897;
    public static int file_processing_failed = 2132017898;
    public static int file_sending = 2132017899;
    public static int file_size_exceeded = 2132017900;
    public static int file_size_limit_exceeded_audio = 2132017901;
    public static int file_size_limit_exceeded_file = 2132017902;
    public static int file_size_limit_exceeded_image = 2132017903;
    public static int file_size_limit_exceeded_video = 2132017904;
    public static int find = 2132017905;
    public static int floating_window_function_tip = 2132017906;
    public static int fold = 2132017907;
    public static int forgot_password = 2132017908;
    public static int format_error = 2132017909;
    public static int forward = 2132017910;
    public static int forward_failed = 2132017911;
    public static int forward_partial_success = 2132017912;
    public static int forward_success = 2132017913;
    public static int forward_to = 2132017914;
    public static int friday = 2132017915;
    public static int friend = 2132017916;
    public static int friend_already_in_group = 2132017917;
    public static int friend_application_list = 2132017918;
    public static int friend_authorization_load_failed = 2132017919;
    public static int friend_authorization_retry = 2132017920;
    public static int friend_details = 2132017921;
    public static int friend_ntf_approved = 2132017922;
    public static int friend_permission_retry = 2132017923;
    public static int friend_request = 2132017924;
    public static int friend_request_default_message = 2132017925;
    public static int friend_request_sent = 2132017926;
    public static int friendships_ = 2132017927;
    public static int from = 2132017928;
    public static int gender = 2132017930;
    public static int general = 2132017931;
    public static int get_verify_code = 2132017932;
    public static int go_upgrade = 2132017933;
    /**
     * Skips 2132017934 through 2132017937, four values, between go_upgrade at 2132017933 and this
     * entry.
     */
    public static int group = 2132017938;
    public static int group_admin = 2132017939;
    public static int group_administrators = 2132017940;
    public static int group_announcement = 2132017941;
    public static int group_announcement_cleared = 2132017942;
    public static int group_application_invited_by = 2132017943;
    public static int group_application_unknown_inviter = 2132017944;
    public static int group_ban_confirm = 2132017945;
    public static int group_change_info = 2132017946;
    public static int group_chat = 2132017947;
    public static int group_chats = 2132017948;
    public static int group_chats_together = 2132017949;
    public static int group_create_success = 2132017950;
    public static int group_created_success = 2132017951;
    public static int group_detail = 2132017952;
    public static int group_disbanded_symbol = 2132017953;
    public static int group_founder = 2132017954;
    public static int group_has_left = 2132017955;
    public static int group_head_image = 2132017956;
    public static int group_id = 2132017957;
    /**
     * Distinct from group_information at 2132017959. The shorter name is a prefix of the longer
     * and sorts first, so it takes the lower value.
     */
    public static int group_info = 2132017958;
    public static int group_information = 2132017959;
    /**
     * The group_invitation entries run contiguously from 2132017960 to 2132017980, 21 fields for
     * 21 values. group_invite follows at 2132017981 without a break.
     */
    public static int group_invitation = 2132017960;
    public static int group_invitation_accepted_sync_pending = 2132017961;
    public static int group_invitation_awaiting_admin_approval = 2132017962;
    public static int group_invitation_btn_accept = 2132017963;
    public static int group_invitation_btn_reject = 2132017964;
    public static int group_invitation_btn_revoke = 2132017965;
    public static int group_invitation_empty = 2132017966;
    public static int group_invitation_filter_all = 2132017967;
    public static int group_invitation_filter_label = 2132017968;
    public static int group_invitation_received_from = 2132017969;
    public static int group_invitation_sent_to_join = 2132017970;
    public static int group_invitation_status_accepted = 2132017971;
    public static int group_invitation_status_admin_rejected = 2132017972;
    public static int group_invitation_status_awaiting_admin = 2132017973;
    public static int group_invitation_status_expired = 2132017974;
    public static int group_invitation_status_group_dismissed = 2132017975;
    public static int group_invitation_status_pending = 2132017976;
    public static int group_invitation_status_rejected = 2132017977;
    public static int group_invitation_status_revoked = 2132017978;
    public static int group_invitation_tab_received = 2132017979;
    public static int group_invitation_tab_sent = 2132017980;
    public static int group_invite = 2132017981;
    public static int group_invite_max = 2132017982;
    public static int group_invite_only = 2132017983;
    public static int group_invite_reset = 2132017984;
    public static int group_invite_reset_action = 2132017985;
    public static int group_invite_reset_confirmation = 2132017986;
    public static int group_invite_result_all_joined = 2132017987;
    public static int group_invite_result_awaiting_admin = 2132017988;
    public static int group_invite_result_awaiting_admin_partial_join_limit = 2132017989;
    public static int group_invite_result_awaiting_invitee = 2132017990;
    public static int group_invite_result_partial_join_limit = 2132017991;
    public static int group_invite_result_separator = 2132017992;
    public static int group_invite_title = 2132017993;
    public static int group_join_request = 2132017994;
    public static int group_join_type = 2132017995;
    public static int group_leader = 2132017996;
    public static int group_list_empty_message = 2132017997;
    public static int group_management = 2132017998;
    public static int group_manager = 2132017999;
    /**
     * group_member is 2132018000 and group_member2 is 2132018001. The digit 2 (50) sorts before
     * underscore (95), so group_member2 comes ahead of group_member_friend_org_locked_hint.
     * group_member_symbol at 2132018009 and group_members at 2132018010 are further separate
     * values.
     */
    public static int group_member = 2132018000;
    public static int group_member2 = 2132018001;
    public static int group_member_friend_org_locked_hint = 2132018002;
    public static int group_member_list_incomplete = 2132018003;
    public static int group_member_names_incomplete = 2132018004;
    public static int group_member_names_loading = 2132018005;
    public static int group_member_names_retry = 2132018006;
    public static int group_member_names_unresolved = 2132018007;
    public static int group_member_not_in_this_group = 2132018008;
    public static int group_member_symbol = 2132018009;
    public static int group_members = 2132018010;
    public static int group_name = 2132018011;
    public static int group_name_detail = 2132018012;
    public static int group_nickname = 2132018013;
    public static int group_notice = 2132018014;
    public static int group_ntf_cooldown_updated = 2132018015;
    public static int group_ntf_created = 2132018016;
    public static int group_ntf_dismissed = 2132018017;
    public static int group_ntf_enter = 2132018018;
    public static int group_ntf_generic = 2132018019;
    public static int group_ntf_group_muted = 2132018020;
    public static int group_ntf_group_unmuted = 2132018021;
    public static int group_ntf_invited = 2132018022;
    public static int group_ntf_kicked = 2132018023;
    public static int group_ntf_muted = 2132018024;
    public static int group_ntf_quit = 2132018025;
    public static int group_ntf_transfer = 2132018026;
    public static int group_ntf_unmuted = 2132018027;
    public static int group_owner_all_silence = 2132018028;
    public static int group_qr_code = 2132018029;
    public static int group_qr_retry = 2132018030;
    public static int group_remark_name = 2132018031;
    public static int group_slow_mode = 2132018032;
    public static int group_slow_mode_disabled = 2132018033;
    public static int group_slow_mode_hint = 2132018034;
    public static int group_slow_mode_option = 2132018035;
    public static int group_slow_mode_policy_changed = 2132018036;
    public static int group_slow_mode_refresh = 2132018037;
    public static int group_slow_mode_subtitle = 2132018038;
    public static int group_tab_my_created = 2132018039;
    public static int group_tab_my_joined = 2132018040;
    public static int group_title = 2132018041;
    public static int group_voice_call = 2132018042;
    public static int group_voice_call_title = 2132018043;
    public static int hands_free = 2132018044;
    public static int hang_up = 2132018045;
    public static int headshot = 2132018046;
    public static int heartbeat_latency = 2132018047;
    /**
     * Skips 2132018048. heartbeat_latency is 2132018047 and this entry is 2132018049. A second
     * single skip, 2132018051, follows hour_time.
     */
    public static int hour_ago = 2132018049;
    public static int hour_time = 2132018050;
    public static int image = 2132018052;
    public static int image_file_size_limit = 2132018053;
    public static int in_call = 2132018054;
    public static int include = 2132018055;
    public static int incoming_call = 2132018056;
    public static int input_hint = 2132018057;
    public static int input_limit_hint_with_type = 2132018058;
    public static int input_limit_hint_without_type = 2132018059;
    public static int input_new_pwd = 2132018060;
    public static int input_new_pwd_again = 2132018061;
    public static int input_password = 2132018062;
    public static int input_password_again = 2132018063;
    public static int input_phone = 2132018064;
    public static int input_pwd = 2132018065;
    public static int input_pwd_again = 2132018066;
    public static int input_spotter_reason = 2132018067;
    public static int input_spotter_reason_tip = 2132018068;
    public static int input_verify_code = 2132018069;
    public static int invalid_media_file = 2132018070;
    public static int invite_friend = 2132018071;
    public static int invite_join_group = 2132018072;
    public static int invite_members = 2132018073;
    public static int invite_people = 2132018074;
    public static int invite_to_the_group = 2132018075;
    public static int invite_to_voice_call = 2132018076;
    public static int invite_you = 2132018077;
    public static int invite_you_to_voice_call = 2132018078;
    /**
     * Jumps from invite_you_to_voice_call at 2132018078 to 2132018084, leaving 2132018079 through
     * 2132018083 unheld.
     */
    public static int join_group = 2132018084;
    public static int join_group_is = 2132018085;
    public static int join_group_verify = 2132018086;
    public static int join_now = 2132018087;
    public static int jump_chat_setting = 2132018088;
    public static int jump_notification_system_setting = 2132018089;
    public static int just = 2132018090;
    public static int just_came_online = 2132018091;
    public static int kick_out_member = 2132018092;
    public static int kick_out_member_and_delete_msg = 2132018093;
    public static int kick_purge_confirm_message = 2132018094;
    public static int kick_purge_confirm_title = 2132018095;
    public static int kick_purge_result_completed = 2132018096;
    public static int kick_purge_result_incomplete = 2132018097;
    public static int kick_purge_result_processing = 2132018098;
    public static int kick_purge_result_rejected = 2132018099;
    public static int kick_purge_result_unknown = 2132018100;
    public static int kick_reason_account_destroyed = 2132018101;
    public static int kick_reason_admin = 2132018102;
    public static int kick_reason_generic = 2132018103;
    public static int label_cancel = 2132018104;
    public static int label_ok = 2132018105;
    public static int language = 2132018106;
    public static int last_day = 2132018107;
    /**
     * Sorts before leave_group because G (71) precedes underscore (95) in ASCII, so it takes
     * 2132018108 against leave_group's 2132018109. quit_group is a third, unrelated value at
     * 2132018538.
     */
    public static int leaveGroupNDeleteMsg = 2132018108;
    public static int leave_group = 2132018109;
    /**
     * Jumps from leave_group at 2132018109 to 2132018119, leaving nine values unheld. This entry
     * is distinct from applications_list at 2132017232, 887 lower.
     */
    public static int list_of_applications = 2132018119;
    public static int list_of_files = 2132018120;
    public static int load_more = 2132018121;
    public static int load_more_common_groups_failed = 2132018122;
    public static int loading = 2132018123;
    public static int logged_in_on_another_device = 2132018124;
    public static int logged_out = 2132018125;
    public static int login = 2132018126;
    public static int login_pc_tip = 2132018127;
    public static int logout_pc_tip_symbol = 2132018128;
    /**
     * Jumps from logout_pc_tip_symbol at 2132018128 to 2132018145, leaving the 16 values
     * 2132018129 through 2132018144 unheld.
     */
    public static int man = 2132018145;
    public static int mark_all_read_partial = 2132018146;
    public static int mark_read_failed = 2132018147;
    /**
     * Jumps from mark_read_failed at 2132018147 to 2132018170, leaving 22 values unheld.
     */
    public static int max_forward_ten_tip = 2132018170;
    public static int max_three_picture = 2132018171;
    public static int max_two_videos = 2132018172;
    public static int media_file = 2132018173;
    public static int media_file_unreadable = 2132018174;
    public static int media_read_retry = 2132018175;
    public static int member = 2132018176;
    public static int member_symbol = 2132018177;
    public static int menu_sort_by_name = 2132018178;
    public static int menu_sort_by_recent_add = 2132018179;
    public static int menu_sort_by_recent_chat = 2132018180;
    public static int message = 2132018181;
    public static int message_loading = 2132018182;
    public static int message_new_session = 2132018183;
    public static int message_too_long_toast = 2132018184;
    public static int messages = 2132018185;
    public static int mic_off = 2132018186;
    public static int mic_on = 2132018187;
    public static int min_length = 2132018188;
    public static int mine = 2132018189;
    public static int minute_ago = 2132018190;
    public static int minute_time = 2132018191;
    public static int modify_address = 2132018192;
    public static int modify_password = 2132018193;
    public static int monday = 2132018194;
    public static int more = 2132018195;
    public static int msg_option_collect = 2132018196;
    public static int msg_option_copy = 2132018197;
    public static int msg_option_delete = 2132018198;
    public static int msg_option_delete_departed_member_messages = 2132018199;
    public static int msg_option_forward = 2132018200;
    public static int msg_option_mention = 2132018201;
    public static int msg_option_mute = 2132018202;
    public static int msg_option_quote = 2132018203;
    public static int msg_option_recall = 2132018204;
    public static int msg_option_remove_member = 2132018205;
    public static int msg_option_remove_member_and_delete = 2132018206;
    public static int msg_option_report = 2132018207;
    public static int msg_option_unmute = 2132018208;
    public static int msg_revoke_notice = 2132018209;
    public static int msg_revoke_notice_generic = 2132018210;
    public static int msg_revoke_self = 2132018211;
    /**
     * Jumps from msg_revoke_self at 2132018211 to 2132018274, leaving the 62 values 2132018212
     * through 2132018273 unheld. This is the widest break in the class.
     */
    public static int multimedia_category_videos = 2132018274;
    public static int multiple_choices = 2132018275;
    public static int mute = 2132018276;
    public static int muted_duration = 2132018277;
    public static int my_collect = 2132018278;
    public static int my_emojis = 2132018279;
    /**
     * Distinct from my_nickname_in_the_group, one above at 2132018281. The two names are
     * neighbours in sort order but separate entries.
     */
    public static int my_group_nickname = 2132018280;
    public static int my_nickname_in_the_group = 2132018281;
    public static int my_profile = 2132018282;
    public static int my_qr_code = 2132018283;
    public static int my_space = 2132018284;
    public static int name_card = 2132018285;
    /**
     * Skips 2132018286 and 2132018287 after name_card at 2132018285.
     */
    public static int need_floating_window_permission = 2132018288;
    /**
     * network_error_reconnect is 2132018289 and network_error_reconnect1 is 2132018290. The digit
     * suffix only makes the second name sort after the first, and each holds its own number.
     */
    public static int network_error_reconnect = 2132018289;
    public static int network_error_reconnect1 = 2132018290;
    public static int network_is_abnormal_click_try = 2132018291;
    public static int network_not_reachable = 2132018292;
    public static int network_not_reachable_retry = 2132018293;
    public static int network_service_latency = 2132018294;
    public static int network_status = 2132018295;
    public static int new_friends = 2132018296;
    public static int new_group_application = 2132018297;
    /**
     * The new_member_cooldown_ entries are contiguous from 2132018298 to 2132018315, 18 fields for
     * 18 values. The numbers inside their names have no arithmetic link to these values.
     */
    public static int new_member_cooldown_1_hour = 2132018298;
    public static int new_member_cooldown_24_hours = 2132018299;
    public static int new_member_cooldown_30_minutes = 2132018300;
    public static int new_member_cooldown_3_days = 2132018301;
    public static int new_member_cooldown_6_hours = 2132018302;
    public static int new_member_cooldown_countdown = 2132018303;
    public static int new_member_cooldown_duration = 2132018304;
    public static int new_member_cooldown_exempt_cancel = 2132018305;
    public static int new_member_cooldown_exempt_cancel_title = 2132018306;
    /**
     * Distinct from new_member_cooldown_exempt_members_count at 2132018311. Both names end in
     * count but differ by four in value.
     */
    public static int new_member_cooldown_exempt_count = 2132018307;
    public static int new_member_cooldown_exempt_empty = 2132018308;
    public static int new_member_cooldown_exempt_keep = 2132018309;
    public static int new_member_cooldown_exempt_members = 2132018310;
    public static int new_member_cooldown_exempt_members_count = 2132018311;
    public static int new_member_cooldown_exempt_partial_failed = 2132018312;
    public static int new_member_cooldown_exempt_select_title = 2132018313;
    public static int new_member_cooldown_set_failed = 2132018314;
    public static int new_member_cooldown_title = 2132018315;
    public static int new_message_notification = 2132018316;
    public static int new_notice = 2132018317;
    public static int new_version = 2132018318;
    public static int new_version_tip = 2132018319;
    public static int newly_added = 2132018320;
    public static int news_chat = 2132018321;
    public static int news_chat_max = 2132018322;
    public static int next = 2132018323;
    public static int nickname = 2132018324;
    public static int nickname_content = 2132018325;
    public static int nickname_empty = 2132018326;
    public static int nickname_limit = 2132018327;
    public static int nickname_symbol = 2132018328;
    public static int nickname_updated = 2132018329;
    public static int ninety_seconds = 2132018330;
    public static int no_add_friend = 2132018331;
    public static int no_answer = 2132018332;
    public static int no_app_open_file = 2132018333;
    public static int no_chat_message = 2132018334;
    public static int no_data = 2132018335;
    public static int no_favorites = 2132018336;
    public static int no_file = 2132018337;
    public static int no_friend_request = 2132018338;
    public static int no_group_join_request = 2132018339;
    public static int no_longer_shown_today = 2132018340;
    public static int no_matching_members = 2132018341;
    public static int no_members_yet = 2132018342;
    public static int no_more_prompts = 2132018343;
    public static int no_shareable_content = 2132018344;
    public static int not_allowed_to_add_friends = 2132018345;
    public static int not_disturb = 2132018346;
    public static int not_friend = 2132018347;
    public static int not_group_member = 2132018348;
    public static int not_set_tag = 2132018349;
    public static int not_write_anything = 2132018350;
    public static int notice = 2132018351;
    public static int notification_settings = 2132018352;
    public static int notification_system_setting_tip = 2132018353;
    public static int num_chat_history = 2132018354;
    /**
     * Distinct from label_ok at 2132018105 and confirm at 2132017424. Code treating these as one
     * id must test each value.
     */
    public static int ok = 2132018355;
    public static int old_password = 2132018356;
    public static int old_password_incorrect = 2132018357;
    public static int on_a_call = 2132018358;
    public static int on_calling = 2132018359;
    public static int one_hour = 2132018360;
    public static int one_hundred_twenty_seconds = 2132018361;
    public static int one_more_step = 2132018362;
    public static int online_now = 2132018363;
    /**
     * The online_status_ entries are contiguous from 2132018364 to 2132018373, ten fields for ten
     * values. online_now just before them is 2132018363, outside the prefix but adjacent in value.
     */
    public static int online_status_just_logged_in = 2132018364;
    public static int online_status_last_login_date = 2132018365;
    public static int online_status_last_login_hour = 2132018366;
    public static int online_status_last_login_minutes = 2132018367;
    public static int online_status_online = 2132018368;
    public static int online_status_over_1_month = 2132018369;
    public static int online_status_recently = 2132018370;
    public static int online_status_within_1_month = 2132018371;
    public static int online_status_within_1_week = 2132018372;
    public static int online_status_within_2_weeks = 2132018373;
    public static int only_text_can_be_copied = 2132018374;
    public static int open_it_in_another_app = 2132018375;
    public static int open_link = 2132018376;
    public static int open_scan_join_group = 2132018377;
    public static int open_silence = 2132018378;
    public static int open_url = 2132018379;
    public static int operation_failed = 2132018380;
    public static int operation_success = 2132018381;
    public static int other_call_busy = 2132018382;
    public static int other_canceled = 2132018383;
    public static int other_domains = 2132018384;
    public static int other_is_busy = 2132018385;
    public static int other_refuse = 2132018386;
    public static int partnership_inquiry = 2132018387;
    public static int partnership_inquiry_limit_message = 2132018388;
    public static int partnership_inquiry_upgrade = 2132018389;
    public static int password = 2132018390;
    public static int password_login = 2132018391;
    public static int password_not_match = 2132018392;
    public static int password_strength_invalid = 2132018393;
    /**
     * Jumps from password_strength_invalid at 2132018393 to 2132018399, leaving 2132018394 through
     * 2132018398 unheld.
     */
    public static int pc_login_tip_top = 2132018399;
    public static int pending_request = 2132018400;
    public static int permission_denied = 2132018401;
    public static int permission_needs_to_be_enabled = 2132018402;
    public static int permission_read_storage_rationale = 2132018403;
    public static int permission_title_rationale = 2132018404;
    public static int permission_write_storage_rationale = 2132018405;
    public static int person = 2132018406;
    public static int personal_info = 2132018407;
    public static int phone = 2132018408;
    public static int phone_min_length_error = 2132018409;
    public static int phone_number = 2132018410;
    public static int phone_number_email_vx_qq = 2132018411;
    public static int phone_number_vx_qq = 2132018412;
    public static int phonebook = 2132018413;
    public static int photo_album = 2132018414;
    public static int photo_file_exceeds_limit = 2132018415;
    public static int picture = 2132018416;
    public static int picture_and_video = 2132018417;
    public static int picture_save_success = 2132018418;
    public static int pin = 2132018419;
    public static int pin_busy_retry = 2132018420;
    public static int pin_chat = 2132018421;
    public static int pin_limit_exceeded = 2132018422;
    public static int pin_update_failed = 2132018423;
    /**
     * The uppercase QR inside the name does not affect ordering here: please_a sorts before
     * please_c at the eighth character, before the capitals are reached.
     */
    public static int please_align_with_the_QR_code = 2132018424;
    public static int please_choose_friend = 2132018425;
    public static int please_enable_camera_permissions = 2132018426;
    public static int please_enable_storage_permissions = 2132018427;
    public static int please_enter_message = 2132018428;
    public static int please_enter_old_password = 2132018429;
    public static int please_enter_search_keyword = 2132018430;
    public static int please_enter_your_feedback = 2132018431;
    public static int please_fill_in_the_feedback = 2132018432;
    public static int please_fill_in_your_contact_details = 2132018433;
    public static int please_input_announcement_content = 2132018434;
    public static int please_input_group_remark_name = 2132018435;
    public static int please_upload_image_file = 2132018436;
    public static int press_say = 2132018437;
    public static int privacy = 2132018438;
    public static int privacy_policy = 2132018439;
    public static int private_group_apply_to_join_the_group = 2132018440;
    public static int profile_business_account = 2132018441;
    public static int profile_business_expires_on = 2132018442;
    public static int profile_business_permanent = 2132018443;
    public static int profile_business_tier = 2132018444;
    /**
     * Skips 2132018445. profile_business_tier is 2132018444 and this entry is 2132018446.
     */
    public static int promoted_to_administrator = 2132018446;
    public static int promoted_to_group_leader = 2132018447;
    public static int province = 2132018448;
    public static int public_group = 2132018449;
    public static int public_group_scan_the_code_to_join_the_group = 2132018450;
    public static int pulling_unread_messages = 2132018451;
    public static int qr_code = 2132018452;
    public static int qr_code_into_the_box = 2132018453;
    public static int qr_code_join = 2132018454;
    public static int qr_invalid_or_expired = 2132018455;
    /**
     * The quick_reply entries are contiguous from 2132018456 to 2132018537, 82 fields for 82
     * values. quit_group follows at 2132018538 with no break.
     */
    public static int quick_reply = 2132018456;
    public static int quick_reply_add = 2132018457;
    public static int quick_reply_add_category = 2132018458;
    public static int quick_reply_adjust_order = 2132018459;
    public static int quick_reply_back = 2132018460;
    public static int quick_reply_cancel = 2132018461;
    public static int quick_reply_categories_title = 2132018462;
    public static int quick_reply_category = 2132018463;
    public static int quick_reply_category_manage = 2132018464;
    public static int quick_reply_category_name = 2132018465;
    public static int quick_reply_category_sort = 2132018466;
    public static int quick_reply_category_sort_title = 2132018467;
    public static int quick_reply_close = 2132018468;
    public static int quick_reply_confirm = 2132018469;
    public static int quick_reply_conflict_message = 2132018470;
    public static int quick_reply_conflict_title = 2132018471;
    public static int quick_reply_counter = 2132018472;
    public static int quick_reply_delete = 2132018473;
    public static int quick_reply_delete_action = 2132018474;
    public static int quick_reply_delete_category = 2132018475;
    public static int quick_reply_delete_category_message = 2132018476;
    public static int quick_reply_delete_category_title = 2132018477;
    public static int quick_reply_delete_title = 2132018478;
    public static int quick_reply_discard = 2132018479;
    public static int quick_reply_discard_message = 2132018480;
    public static int quick_reply_discard_title = 2132018481;
    public static int quick_reply_done = 2132018482;
    public static int quick_reply_drag_handle = 2132018483;
    public static int quick_reply_edit = 2132018484;
    public static int quick_reply_empty = 2132018485;
    public static int quick_reply_empty_category = 2132018486;
    public static int quick_reply_error_blank = 2132018487;
    public static int quick_reply_error_category_too_long = 2132018488;
    public static int quick_reply_error_name_too_long = 2132018489;
    public static int quick_reply_error_text_too_long = 2132018490;
    /**
     * quick_reply_file_label (2132018491), quick_reply_label_file (2132018498) and
     * quick_reply_type_file (2132018530) are three separate values. The image variants likewise
     * hold 2132018493, 2132018499 and 2132018531.
     */
    public static int quick_reply_file_label = 2132018491;
    public static int quick_reply_file_too_large_add = 2132018492;
    public static int quick_reply_image_label = 2132018493;
    public static int quick_reply_image_too_large_add = 2132018494;
    public static int quick_reply_invalid = 2132018495;
    public static int quick_reply_keep_draft = 2132018496;
    public static int quick_reply_keep_editing = 2132018497;
    public static int quick_reply_label_file = 2132018498;
    public static int quick_reply_label_image = 2132018499;
    public static int quick_reply_label_text = 2132018500;
    public static int quick_reply_latest_deleted = 2132018501;
    public static int quick_reply_latest_title = 2132018502;
    public static int quick_reply_limit_dialog_message = 2132018503;
    public static int quick_reply_limit_dialog_title = 2132018504;
    public static int quick_reply_limit_hint = 2132018505;
    public static int quick_reply_limit_reached = 2132018506;
    public static int quick_reply_load_failed_retry = 2132018507;
    public static int quick_reply_load_failed_title = 2132018508;
    public static int quick_reply_name_optional = 2132018509;
    public static int quick_reply_refetch = 2132018510;
    public static int quick_reply_refetch_title = 2132018511;
    public static int quick_reply_remove_attachment = 2132018512;
    public static int quick_reply_rename = 2132018513;
    public static int quick_reply_rename_category = 2132018514;
    public static int quick_reply_retry = 2132018515;
    public static int quick_reply_save = 2132018516;
    public static int quick_reply_save_draft = 2132018517;
    public static int quick_reply_save_failed_message = 2132018518;
    public static int quick_reply_save_failed_title = 2132018519;
    public static int quick_reply_select_category = 2132018520;
    public static int quick_reply_select_file = 2132018521;
    public static int quick_reply_select_image = 2132018522;
    public static int quick_reply_send = 2132018523;
    public static int quick_reply_send_confirm_hint = 2132018524;
    public static int quick_reply_send_confirm_title = 2132018525;
    public static int quick_reply_sort_hint = 2132018526;
    public static int quick_reply_sort_items_title = 2132018527;
    public static int quick_reply_system_category = 2132018528;
    public static int quick_reply_tab_all = 2132018529;
    public static int quick_reply_type_file = 2132018530;
    public static int quick_reply_type_image = 2132018531;
    public static int quick_reply_type_text = 2132018532;
    public static int quick_reply_unavailable = 2132018533;
    public static int quick_reply_uncategorized = 2132018534;
    public static int quick_reply_upload_failed = 2132018535;
    public static int quick_reply_upload_failed_message = 2132018536;
    public static int quick_reply_used_count = 2132018537;
    public static int quit_group = 2132018538;
    public static int quote_media_retry = 2132018539;
    public static int quote_picture = 2132018540;
    public static int quote_retry_action = 2132018541;
    public static int read = 2132018542;
    public static int read_burn = 2132018543;
    public static int reason = 2132018544;
    public static int recent_chats = 2132018545;
    public static int recent_request = 2132018546;
    public static int recent_search = 2132018547;
    public static int reconnect = 2132018548;
    public static int reconnect_success = 2132018549;
    public static int reference = 2132018550;
    public static int refresh = 2132018551;
    public static int refuse = 2132018552;
    public static int refused = 2132018553;
    public static int refused_symbol = 2132018554;
    public static int register = 2132018555;
    public static int register_invite_code_empty = 2132018556;
    public static int register_invite_code_invalid_gate = 2132018557;
    public static int register_invite_code_label = 2132018558;
    public static int register_invite_code_not_found = 2132018559;
    public static int register_invite_code_resolve_failed = 2132018560;
    public static int register_invite_code_verify_required = 2132018561;
    public static int register_now = 2132018562;
    public static int register_password_optional_hint = 2132018563;
    public static int register_password_optional_label = 2132018564;
    public static int register_step2_subtitle = 2132018565;
    public static int register_success = 2132018566;
    public static int register_tip = 2132018567;
    public static int register_title_step1 = 2132018568;
    public static int register_title_step2 = 2132018569;
    public static int reject = 2132018570;
    public static int related_chat_record = 2132018571;
    public static int related_screenshot = 2132018572;
    public static int release_send = 2132018573;
    public static int release_your_finger_to_start_sending = 2132018574;
    public static int remark = 2132018575;
    public static int remark_name = 2132018576;
    public static int remark_symbol = 2132018577;
    public static int remove = 2132018578;
    public static int remove_contact = 2132018579;
    public static int remove_placeholder_from_tag = 2132018580;
    public static int report_description_hint = 2132018581;
    public static int report_image_limit = 2132018582;
    /**
     * The report_reason_ entries run contiguously from 2132018583 to 2132018591. The _v2 names
     * hold their own values one above their counterparts: fraud 2132018584 against fraud_v2
     * 2132018585, other 2132018587 against other_v2 2132018588.
     */
    public static int report_reason_ads = 2132018583;
    public static int report_reason_fraud = 2132018584;
    public static int report_reason_fraud_v2 = 2132018585;
    public static int report_reason_harassment = 2132018586;
    public static int report_reason_other = 2132018587;
    public static int report_reason_other_v2 = 2132018588;
    /**
     * Distinct from report_reason_pornography at 2132018590. The shorter name is a prefix and
     * sorts first.
     */
    public static int report_reason_porn = 2132018589;
    public static int report_reason_pornography = 2132018590;
    public static int report_reason_title = 2132018591;
    public static int report_submitted_success = 2132018592;
    public static int request_send = 2132018593;
    public static int reset_password = 2132018594;
    public static int reset_success = 2132018595;
    public static int revoke = 2132018596;
    public static int revoke_blacklist = 2132018597;
    public static int safe = 2132018598;
    public static int safe_verify = 2132018599;
    public static int saturday = 2132018600;
    public static int save = 2132018601;
    public static int save_failed = 2132018602;
    public static int save_favorite_success = 2132018603;
    public static int save_picture = 2132018604;
    public static int save_success = 2132018605;
    public static int save_success_to_pictures_folder = 2132018606;
    public static int save_tip = 2132018607;
    public static int scan_code = 2132018608;
    public static int scan_code_main = 2132018609;
    public static int scan_code_to_add_friend = 2132018610;
    public static int screenshot_failed = 2132018611;
    public static int screenshot_full_page_saved = 2132018612;
    public static int screenshot_fullscreen_saved = 2132018613;
    public static int screenshot_save_failed = 2132018614;
    public static int screenshot_saved = 2132018615;
    public static int screenshots_of_the_subject = 2132018616;
    public static int search = 2132018617;
    public static int search_chat_history = 2132018618;
    public static int search_chat_history_group = 2132018619;
    public static int search_contact_group_chat = 2132018620;
    public static int search_friend = 2132018621;
    public static int search_group = 2132018622;
    public static int search_history_tip = 2132018623;
    public static int search_history_tip_chat = 2132018624;
    public static int search_keyword = 2132018625;
    public static int search_list = 2132018626;
    /**
     * Skips 2132018627. search_list is 2132018626 and this entry is two above it.
     */
    public static int search_no_result = 2132018628;
    public static int search_not_empty = 2132018629;
    public static int search_phone_66_id = 2132018630;
    public static int search_waiting = 2132018631;
    /**
     * Jumps from search_waiting at 2132018631 to 2132018635, leaving three values unheld.
     */
    public static int seconds_to_resend_it = 2132018635;
    public static int see_all = 2132018636;
    public static int select_all = 2132018637;
    public static int select_all_with_limit = 2132018638;
    public static int select_contact = 2132018639;
    public static int select_contacts = 2132018640;
    public static int select_from_album = 2132018641;
    public static int select_members = 2132018642;
    public static int selected = 2132018643;
    /**
     * send is 2132018644, send2 is 2132018645 and send_out is 2132018648. The digit-suffixed name
     * sorts before the underscore-suffixed ones (50 against 95), so it sits directly after send.
     */
    public static int send = 2132018644;
    public static int send2 = 2132018645;
    public static int send_a_message = 2132018646;
    public static int send_chat_loading = 2132018647;
    public static int send_out = 2132018648;
    public static int send_picture = 2132018649;
    public static int send_success = 2132018650;
    public static int send_to = 2132018651;
    public static int send_to_friend = 2132018652;
    public static int sending_not_exit = 2132018653;
    public static int server_is_disconnected_and_reconnecting = 2132018654;
    public static int set_admin_success = 2132018655;
    public static int set_avatar_later = 2132018656;
    public static int set_later = 2132018657;
    public static int set_member_success = 2132018658;
    public static int set_owner = 2132018659;
    public static int set_owner_success = 2132018660;
    public static int set_password = 2132018661;
    public static int set_read_chat = 2132018662;
    public static int seven_days = 2132018663;
    public static int shake = 2132018664;
    public static int share = 2132018665;
    public static int share_failed = 2132018666;
    public static int share_group_qr_code = 2132018667;
    public static int share_max_count_tip = 2132018668;
    public static int share_max_file_tip = 2132018669;
    public static int share_qr_code = 2132018670;
    public static int share_to = 2132018671;
    /**
     * Skips 2132018672 and 2132018673 after share_to at 2132018671.
     */
    public static int sign_out = 2132018674;
    public static int signature = 2132018675;
    public static int signature_invalid_length = 2132018676;
    public static int signature_invalid_newline = 2132018677;
    public static int signature_of_the_individual = 2132018678;
    public static int signature_of_the_individual_spot = 2132018679;
    public static int signature_placeholder = 2132018680;
    public static int signature_update_success = 2132018681;
    public static int silence = 2132018682;
    public static int silence_all = 2132018683;
    public static int silence_click_to_cancel = 2132018684;
    public static int six_hours = 2132018685;
    public static int sixty_seconds = 2132018686;
    public static int sound = 2132018687;
    public static int speaker_off = 2132018688;
    public static int speaker_on = 2132018689;
    public static int spotter = 2132018690;
    public static int spotter_reason = 2132018691;
    public static int start_chat_friend = 2132018692;
    public static int start_chat_group = 2132018693;
    public static int start_downloading = 2132018694;
    public static int start_downloading_symbol = 2132018695;
    public static int start_uploading = 2132018696;
    /**
     * Skips 2132018697. start_uploading is 2132018696 and this entry is two above it.
     */
    public static int submit = 2132018698;
    public static int submit_success = 2132018699;
    public static int success = 2132018700;
    public static int sunday = 2132018701;
    public static int sweep_it = 2132018702;
    public static int swipe_up_to_cancel_sending = 2132018703;
    public static int switch_language = 2132018704;
    public static int symbol_already_in_group = 2132018705;
    public static int symbol_announcement = 2132018706;
    public static int symbol_audio_symbol = 2132018707;
    public static int symbol_call_symbol = 2132018708;
    public static int symbol_emo_symbol = 2132018709;
    public static int symbol_file_symbol = 2132018710;
    public static int symbol_group_announcement = 2132018711;
    public static int symbol_group_info_symbol = 2132018712;
    public static int symbol_invite_symbol = 2132018713;
    public static int symbol_name_card_symbol = 2132018714;
    public static int symbol_notice_symbol = 2132018715;
    public static int symbol_picture_symbol = 2132018716;
    public static int symbol_private_announcement = 2132018717;
    public static int symbol_put_symbol = 2132018718;
    public static int symbol_quit_group = 2132018719;
    public static int symbol_remove_group = 2132018720;
    public static int symbol_video_symbol = 2132018721;
    public static int system_admin = 2132018722;
    public static int tab_emoji_custom = 2132018723;
    public static int tab_emoji_unicode = 2132018724;
    public static int tag = 2132018725;
    public static int tag_member_limit_reached = 2132018726;
    public static int tag_name = 2132018727;
    public static int tag_out_of_limit = 2132018728;
    public static int tag_removal_note = 2132018729;
    public static int tag_with_colon = 2132018730;
    /**
     * Distinct from take_picture, one above at 2132018732. take_video and take_video_camera
     * likewise hold 2132018733 and 2132018734.
     */
    public static int take_photo = 2132018731;
    public static int take_picture = 2132018732;
    public static int take_video = 2132018733;
    public static int take_video_camera = 2132018734;
    public static int talk_time = 2132018735;
    public static int talk_time_symbol = 2132018736;
    public static int ten_minutes = 2132018737;
    public static int text = 2132018738;
    public static int the_call_failed_to_open_the_small_window = 2132018739;
    public static int the_file_opened_abnormally = 2132018740;
    public static int the_file_was_un_uploaded_successfully = 2132018741;
    public static int the_image_was_un_uploaded_successfully = 2132018742;
    public static int the_qr_code = 2132018743;
    public static int the_time_to_speak_is_too_short = 2132018744;
    public static int the_video_was_un_uploaded_successfully = 2132018745;
    public static int thirty_minutes = 2132018746;
    public static int thirty_seconds = 2132018747;
    public static int three_days = 2132018748;
    public static int thursday = 2132018749;
    public static int time = 2132018750;
    public static int time_format_mmss = 2132018751;
    public static int timeout = 2132018752;
    public static int timeout_no_answer = 2132018753;
    public static int tips = 2132018754;
    public static int to_admin = 2132018755;
    public static int to_member = 2132018756;
    public static int today = 2132018757;
    public static int today_with_time = 2132018758;
    public static int token_failure = 2132018759;
    public static int total = 2132018760;
    public static int total_members = 2132018761;
    public static int tuesday = 2132018762;
    public static int twelve_hours = 2132018763;
    public static int twenty_four_hours = 2132018764;
    public static int two_hundred = 2132018765;
    /**
     * Jumps from two_hundred at 2132018765 to 2132018774, leaving the eight values 2132018766
     * through 2132018773 unheld.
     */
    public static int un_set = 2132018774;
    public static int un_support_type_collect = 2132018775;
    public static int un_support_type_forward = 2132018776;
    public static int un_support_type_reference = 2132018777;
    public static int unknown = 2132018778;
    public static int unmute = 2132018779;
    public static int unread = 2132018780;
    public static int unread_chat = 2132018781;
    public static int unread_chat_max = 2132018782;
    /**
     * Distinct from unread_msg_count, one above at 2132018784. Both names end in count, so a
     * caller must pick the one it means.
     */
    public static int unread_messages_count = 2132018783;
    public static int unread_msg_count = 2132018784;
    public static int unsupported_image_format = 2132018785;
    public static int update_late = 2132018786;
    public static int update_now = 2132018787;
    public static int updating = 2132018788;
    public static int upgrade_account_default_message = 2132018789;
    public static int upgrade_account_title = 2132018790;
    public static int upload_failed = 2132018791;
    public static int upload_image_tip = 2132018792;
    public static int url = 2132018793;
    public static int user_agreement = 2132018794;
    public static int user_id = 2132018795;
    public static int user_joined = 2132018796;
    public static int user_left = 2132018797;
    public static int verification_code_login = 2132018798;
    public static int verify_code = 2132018799;
    public static int verify_success = 2132018800;
    public static int version = 2132018801;
    public static int version_information = 2132018802;
    public static int version_new_tip = 2132018803;
    public static int version_update_link_unavailable = 2132018804;
    public static int video = 2132018805;
    public static int video_call = 2132018806;
    public static int video_error_retry = 2132018807;
    public static int video_file = 2132018808;
    public static int video_file_exceeds_limit = 2132018809;
    public static int vietnamese = 2132018810;
    public static int visit_the_link = 2132018811;
    public static int voice_cache = 2132018812;
    public static int voice_call = 2132018813;
    public static int voice_call_in_progress = 2132018814;
    public static int voice_call_invitation_reminders = 2132018815;
    public static int voice_check_is_black_tip = 2132018816;
    public static int wait_to_answer = 2132018817;
    public static int waiting_answer = 2132018818;
    public static int websocket_connecting = 2132018819;
    public static int wednesday = 2132018820;
    public static int withdraw = 2132018821;
    public static int woman = 2132018822;
    public static int wrong_code = 2132018823;
    public static int wrong_confirm_password = 2132018824;
    public static int wrong_email = 2132018825;
    public static int wrong_file_type = 2132018826;
    public static int wrong_file_type_not_send = 2132018827;
    public static int wrong_group_name = 2132018828;
    public static int wrong_nickname = 2132018829;
    public static int wrong_password = 2132018830;
    public static int wrong_phone = 2132018831;
    public static int wrong_phone_ver = 2132018832;
    public static int yesterday = 2132018833;
    public static int yesterday_with_time = 2132018834;
    public static int you = 2132018835;
    public static int you_are_silence = 2132018836;
    /**
     * Highest value in the class. Since 2147483647 − 2132018837 = 15464810, every literal here
     * fits in int without a long suffix. A next entry at 2132018838 would still be in range.
     */
    public static int you_are_using = 2132018837;
}
