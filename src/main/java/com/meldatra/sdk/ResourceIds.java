/*
 * Maps each field name to a distinct int id through a flat table of mutable static fields, with no
 * methods, no instances and no state beyond the fields themselves. A caller reads a field by its
 * qualified name and passes or compares the int, so values only flow out of the table unless some
 * code assigns to a field. The JVM runs every initializer once, top to bottom, on the first read
 * or write of any field, and it serializes class initialization so a thread that later reads a
 * field sees at least the initial value. No initializer reads another field, so moving a
 * declaration changes no value, only its place in the byte order the fields follow.
 */
package com.meldatra.sdk;

/**
 * Holds 1128 int ids as public static fields, read only through the class name: being abstract, it
 * cannot be created with new. No two fields share a value, and every value is positive and
 * nonzero. Values rise strictly in the byte order of the field names, with uppercase before
 * underscore before lowercase. The fields are not final, so they are not compile-time constants.
 * They cannot be used as case labels in a switch, so compare them with == in if/else chains
 * instead. Each read is resolved when it runs, not copied into the calling class when it is
 * compiled. Any code can assign to them, and because they are static such a write changes the id
 * for every reader in the process. They are not volatile, so a write on one thread is not
 * guaranteed to be seen on another without synchronization.
 */
public abstract class ResourceIds {
    /**
     * Only field whose name starts with an uppercase letter, which is why it comes first and holds
     * the lowest value. The next value is 2131361849, 37 higher, so the 36 numbers 2131361813
     * through 2131361848 belong to no field, and a search of these fields for any of them finds no
     * match. action_baseChatFragment_to_URLBottomSheetFragment, further down, contains this name
     * but holds 2131361885, a separate id, so passing one where the other is expected never
     * compares equal.
     */
    public static int URLBottomSheetFragment = 2131361812;
    /**
     * Starts a run of 18 fields named "action" followed by an uppercase letter, holding 2131361849
     * through 2131361868. Every id here is above 127, so an id boxed into an Integer, for example
     * as a List element or a Map key, falls outside the range that Integer.valueOf is required to
     * cache. Two boxes holding the same id may be different objects, so compare boxed ids with
     * equals or after unboxing, because == on the boxes compares references.
     */
    public static int actionAddGroupAdminFragmentToEditMemberRoleBottomSheet = 2131361849;
    public static int actionCollectDetailFragmentToUnifiedShareFragment = 2131361850;
    /**
     * Holds 2131361851, while countrySelectorDialog holds 2131362305, 454 higher. The two names
     * differ only by the action prefix and the case of one letter, yet as ids they never compare
     * equal. The same split holds for actionMyQRCodeBottomSheetFragment (2131361867) against
     * myQRCodeBottomSheetFragment (2131362884), and for actionUnifiedShareFragment (2131361868)
     * against unifiedShareFragment (2131363535).
     */
    public static int actionCountrySelectorDialog = 2131361851;
    /**
     * Jumps from 2131361851 to 2131361854, leaving 2131361852 and 2131361853 to no field. From
     * here through actionUnifiedShareFragment the values are consecutive, so within that stretch
     * each field is exactly one above the field declared before it.
     */
    public static int actionEditGroupMemberFragmentToAddFriendResultFragment = 2131361854;
    public static int actionEditGroupMemberFragmentToBaseOtherUserInfoFragment = 2131361855;
    public static int actionEditGroupMemberFragmentToEditMemberRoleBottomSheet = 2131361856;
    public static int actionGroupAdminManagementFragmentToAddFriendResultFragment = 2131361857;
    public static int actionGroupAdminManagementFragmentToAddGroupAdminFragment = 2131361858;
    public static int actionGroupAdminManagementFragmentToBaseOtherUserInfoFragment = 2131361859;
    public static int actionGroupAdminManagementFragmentToEditMemberRoleBottomSheet = 2131361860;
    public static int actionGroupApplicationListFragmentToAddFriendResultFragment = 2131361861;
    public static int actionGroupApplicationListFragmentToBaseOtherUserInfoFragment = 2131361862;
    public static int actionGroupManagementFragmentToGroupAdminManagementFragment = 2131361863;
    public static int actionGroupManagementFragmentToGroupCooldownDurationFragment = 2131361864;
    public static int actionGroupManagementFragmentToGroupCooldownExemptFragment = 2131361865;
    public static int actionMyCollectFragmentToCollectDetailFragment = 2131361866;
    public static int actionMyQRCodeBottomSheetFragment = 2131361867;
    public static int actionUnifiedShareFragment = 2131361868;
    /**
     * Opens the run of 125 fields with the prefix action_, holding 2131361870 through 2131362011.
     * That span covers 142 numbers, so 17 of them fall in gaps inside the run, and 2131361869,
     * just below it, is unassigned too. The four ScanQRCode names come first because an uppercase
     * S (83) sorts below every lowercase letter, such as a (97).
     */
    public static int action_ScanQRCodeFragment_to_BaseChatFragment = 2131361870;
    public static int action_ScanQRCodeFragment_to_addFriendResultFragment = 2131361871;
    public static int action_ScanQRCodeFragment_to_baseOtherUserInfoFragment = 2131361872;
    public static int action_ScanQRCodeFragment_to_personalInfoFragment = 2131361873;
    public static int action_addFriendFragment_to_addFriendResultFragment = 2131361874;
    public static int action_addFriendFragment_to_baseOtherUserInfoFragment = 2131361875;
    public static int action_addFriendFragment_to_personalInfoFragment = 2131361876;
    public static int action_addFriendFragment_to_scanQRCodeFragment = 2131361877;
    /**
     * Preceded by a gap of seven unassigned numbers, 2131361878 through 2131361884, after
     * action_addFriendFragment_to_scanQRCodeFragment at 2131361877. The 16
     * action_baseChatFragment_ fields that start here run without a break from 2131361885 to
     * 2131361900.
     */
    public static int action_baseChatFragment_to_URLBottomSheetFragment = 2131361885;
    public static int action_baseChatFragment_to_addFriendResultFragment = 2131361886;
    public static int action_baseChatFragment_to_baseOtherUserInfoFragment = 2131361887;
    public static int action_baseChatFragment_to_createIDCardFragment = 2131361888;
    public static int action_baseChatFragment_to_emoDetailFragment = 2131361889;
    public static int action_baseChatFragment_to_friendDetailFragment = 2131361890;
    public static int action_baseChatFragment_to_groupDetailFragment = 2131361891;
    public static int action_baseChatFragment_to_groupSpotterFragment = 2131361892;
    public static int action_baseChatFragment_to_memberSelectionFragment = 2131361893;
    public static int action_baseChatFragment_to_messageDetailFragment = 2131361894;
    public static int action_baseChatFragment_to_multimediaFileDetailFragment = 2131361895;
    public static int action_baseChatFragment_to_myCollectFragment = 2131361896;
    public static int action_baseChatFragment_to_personalInfoFragment = 2131361897;
    /**
     * This field (2131361898) and action_settingChatFragment_to_quickReplyNav (2131362001) both
     * end in quickReplyNav, while quick_reply_nav holds 2131362981. The three are separate ids,
     * 103 and 1083 above this one, and no field's value can be worked out from the spelling of
     * another field's name.
     */
    public static int action_baseChatFragment_to_quickReplyNav = 2131361898;
    public static int action_baseChatFragment_to_stickerFragment = 2131361899;
    public static int action_baseChatFragment_to_updateGroupSignFragment = 2131361900;
    public static int action_baseOtherUserInfoFragment_to_addFriendResultFragment = 2131361901;
    public static int action_baseOtherUserInfoFragment_to_baseChatFragment = 2131361902;
    public static int action_baseOtherUserInfoFragment_to_friendCommonGroupListFragment = 2131361903;
    public static int action_baseOtherUserInfoFragment_to_friendRemarkFragment = 2131361904;
    public static int action_baseOtherUserInfoFragment_to_tagFragment = 2131361905;
    public static int action_broadcastAssistantFragment_to_broadcastMessageFragment = 2131361906;
    public static int action_broadcastAssistantFragment_to_messageDetailFragment = 2131361907;
    public static int action_broadcastAssistantFragment_to_unifiedShareFragment = 2131361908;
    public static int action_broadcastMessageFragment_to_myCollectFragment = 2131361909;
    public static int action_broadcastMessageFragment_to_stickerFragment = 2131361910;
    /**
     * Spells its words with underscores, where chooseCameraPhotosBottomSheet (2131362186) and
     * chooseCameraPhotosBottomSheets (2131362187) use camel case. Its value, 2131361911, is 275
     * below the first of those, so code that takes one of these ids cannot reach the others by any
     * offset that the names suggest.
     */
    public static int action_choose_camera_photos_bottom_sheet = 2131361911;
    public static int action_contactTagsFragment_to_contactTagsDetailFragment = 2131361912;
    public static int action_contactsFragment_to_addFriendFragment = 2131361913;
    public static int action_contactsFragment_to_baseChatFragment = 2131361914;
    public static int action_contactsFragment_to_baseOtherUserInfoFragment = 2131361915;
    public static int action_contactsFragment_to_contactTagsFragment = 2131361916;
    public static int action_contactsFragment_to_groupInvitationListFragment = 2131361917;
    public static int action_contactsFragment_to_groupsFragment = 2131361918;
    public static int action_contactsFragment_to_memberSelectionFragment = 2131361919;
    public static int action_contactsFragment_to_scanQRCodeFragment = 2131361920;
    public static int action_contactsFragment_to_searchAllFragment = 2131361921;
    public static int action_contactsFragment_to_userApplicationListFragment = 2131361922;
    /**
     * Follows three unassigned numbers, 2131361923 through 2131361925, after
     * action_contactsFragment_to_userApplicationListFragment at 2131361922. This field and
     * action_login_to_forgot_password (2131361954) swap the two words of their names and hold
     * values 28 apart, so each direction is its own id and neither can stand in for the other.
     */
    public static int action_forgot_password_to_login = 2131361926;
    public static int action_forgot_password_to_register = 2131361927;
    public static int action_friendCommonGroupListFragment_to_baseChatFragment = 2131361928;
    public static int action_friendDetailFragment_to_baseOtherUserInfoFragment = 2131361929;
    public static int action_friendDetailFragment_to_groupSpotterFragment = 2131361930;
    public static int action_friendDetailFragment_to_multimediaFileFragment = 2131361931;
    public static int action_friendDetailFragment_to_searchChatHistoryFragment = 2131361932;
    /**
     * Five action fields name memberSelectionFragment as their last word:
     * action_baseChatFragment_to_memberSelectionFragment (2131361893),
     * action_contactsFragment_to_memberSelectionFragment (2131361919), this one (2131361933),
     * action_groupsFragment_to_memberSelectionFragment (2131361950) and
     * action_newsFragment_to_memberSelectionFragment (2131361975). All five differ from each other
     * and from memberSelectionFragment itself at 2131362833.
     */
    public static int action_global_memberSelectionFragment = 2131361933;
    public static int action_groupCall_to_memberList = 2131361934;
    public static int action_groupDetailFragment_to_addFriendResultFragment = 2131361935;
    public static int action_groupDetailFragment_to_baseOtherUserInfoFragment = 2131361936;
    public static int action_groupDetailFragment_to_editGroupMemberFragment = 2131361937;
    public static int action_groupDetailFragment_to_groupApplicationListFragment = 2131361938;
    public static int action_groupDetailFragment_to_groupCodeFragment = 2131361939;
    public static int action_groupDetailFragment_to_groupManagementFragment = 2131361940;
    public static int action_groupDetailFragment_to_groupRemarkUserNameFragment = 2131361941;
    public static int action_groupDetailFragment_to_groupSpotterFragment = 2131361942;
    public static int action_groupDetailFragment_to_modifyNameFragment = 2131361943;
    public static int action_groupDetailFragment_to_multimediaFileFragment = 2131361944;
    public static int action_groupDetailFragment_to_searchChatHistoryFragment = 2131361945;
    public static int action_groupDetailFragment_to_updateGroupSignFragment = 2131361946;
    public static int action_groupInvitationListFragment_to_baseChatFragment = 2131361947;
    public static int action_groupSpotterFragment_to_groupSpotterDetailFragment = 2131361948;
    public static int action_groupsFragment_to_baseChatFragment = 2131361949;
    public static int action_groupsFragment_to_memberSelectionFragment = 2131361950;
    /**
     * One unassigned number, 2131361951, sits just below this value. This field and
     * action_incoming_to_outgoing are consecutive, 2131361952 and 2131361953, but
     * groupCallFragment holds 2131362512 and outgoingCallFragment 2131362931, so the end screen in
     * a name and its own field share no numeric relation.
     */
    public static int action_incoming_to_group = 2131361952;
    public static int action_incoming_to_outgoing = 2131361953;
    public static int action_login_to_forgot_password = 2131361954;
    public static int action_login_to_register = 2131361955;
    public static int action_memberSelectionFragment_to_createGroupFragment = 2131361956;
    /**
     * Preceded by five unassigned numbers, 2131361957 through 2131361961, left after
     * action_memberSelectionFragment_to_createGroupFragment at 2131361956. From here the action_
     * values run without a break up to 2131362009, 48 fields in a row.
     */
    public static int action_multimediaFileDetailFragment_to_multimediaFileFragment = 2131361962;
    public static int action_multimedia_to_detail = 2131361963;
    public static int action_myFragment_to_myCollectFragment = 2131361964;
    public static int action_myFragment_to_myQRCodeFragment = 2131361965;
    public static int action_myFragment_to_personalInfoFragment = 2131361966;
    public static int action_myFragment_to_settingChatFragment = 2131361967;
    public static int action_myFragment_to_settingCommonFragment = 2131361968;
    public static int action_myFragment_to_settingMyPrivacyFragment = 2131361969;
    public static int action_myFragment_to_settingNotificationFragment = 2131361970;
    public static int action_myFragment_to_settingSafeFragment = 2131361971;
    public static int action_myQRCodeFragment_to_scanQRCodeFragment = 2131361972;
    public static int action_newsFragment_to_addFriendFragment = 2131361973;
    public static int action_newsFragment_to_baseChatFragment = 2131361974;
    public static int action_newsFragment_to_memberSelectionFragment = 2131361975;
    public static int action_newsFragment_to_scanQRCodeFragment = 2131361976;
    public static int action_newsFragment_to_searchAllFragment = 2131361977;
    /**
     * action_news_to_chat and action_news_to_search sit after the action_newsFragment_ names
     * because the underscore after news (95) sorts above the uppercase F (70) of newsFragment.
     * Their values, 2131361978 and 2131361979, are distinct from
     * action_newsFragment_to_baseChatFragment at 2131361974 and
     * action_newsFragment_to_searchAllFragment at 2131361977.
     */
    public static int action_news_to_chat = 2131361978;
    public static int action_news_to_search = 2131361979;
    public static int action_personalInfoFragment_to_myQRCodeFragment = 2131361980;
    public static int action_personalInfoFragment_to_nickNameFragment = 2131361981;
    public static int action_personalInfoFragment_to_signatureFragment = 2131361982;
    /**
     * Starts nine quickReply actions, 2131361983 through 2131361991, consecutive with no gap.
     * Their names follow the pattern source_to_target, but the source and target words are
     * shortened forms rather than the names of the quickReply fragment fields, which hold
     * 2131362974 through 2131362980.
     */
    public static int action_quickReplyCategories_to_actions = 2131361983;
    public static int action_quickReplyCategories_to_name = 2131361984;
    public static int action_quickReplyCategories_to_sort = 2131361985;
    public static int action_quickReplyCategoryActions_to_name = 2131361986;
    public static int action_quickReplyEdit_to_categoryPicker = 2131361987;
    public static int action_quickReplyManage_to_categories = 2131361988;
    public static int action_quickReplyManage_to_edit = 2131361989;
    public static int action_quickReplyManage_to_newFromChat = 2131361990;
    public static int action_quickReplyManage_to_sort = 2131361991;
    public static int action_register_to_login = 2131361992;
    public static int action_register_to_privacy = 2131361993;
    public static int action_register_to_upload_avatar = 2131361994;
    public static int action_register_to_user_agreement = 2131361995;
    public static int action_searchAllFragment_to_baseChatFragment = 2131361996;
    public static int action_searchAllFragment_to_searchChatMessagesResultFragment = 2131361997;
    public static int action_searchChatHistoryFragment_to_baseChatFragment = 2131361998;
    public static int action_searchChatMessagesResultFragment_to_baseChatFragment = 2131361999;
    public static int action_settingChatFragment_to_broadcastAssistantFragment = 2131362000;
    public static int action_settingChatFragment_to_quickReplyNav = 2131362001;
    public static int action_settingChatFragment_to_stickerFragment = 2131362002;
    public static int action_settingCommonFragment_to_batchMessageFragment = 2131362003;
    public static int action_settingCommonFragment_to_debugInfoFragment = 2131362004;
    public static int action_settingCommonFragment_to_settingFeedbackFragment = 2131362005;
    public static int action_settingCommonFragment_to_settingVersionFragment = 2131362006;
    public static int action_settingMyPrivacyFragment_to_myBlackListFragment = 2131362007;
    public static int action_tagFragment_to_contactTagsFragment = 2131362008;
    /**
     * Holds 2131362009, while tagNameBottomSheet holds 2131363177, 1168 higher. The lowercase t
     * right after the underscore is what places this name after action_settingMyPrivacyFragment_
     * and action_tagFragment_, since t (116) sorts above s (115) and, within tagF and tagN, F (70)
     * sorts below N (78).
     */
    public static int action_tagNameBottomSheet = 2131362009;
    /**
     * Last action field: 2131362010 just below it and 2131362012 through 2131362015 just above it
     * belong to no field, so the action ids, counting the camel case run, lie within 2131361849 to
     * 2131362011.
     */
    public static int action_unifiedShareFragment_to_broadcastMessageFragment = 2131362011;
    /**
     * First name after the action prefixes. Every value in the class is more than half of
     * Integer.MAX_VALUE, so adding any two ids, or doubling one, overflows. For example 2131362016
     * + 2131362016 = 4262724032, which wraps to -32243264 as an int. Subtracting one id from
     * another is exact because all the values lie inside the small span given at the end.
     */
    public static int addFriendFragment = 2131362016;
    public static int addFriendResultFragment = 2131362017;
    public static int addGroupAdminFragment = 2131362018;
    /**
     * The three authorization_ fields hold 2131362034 through 2131362036 with no gap, but 15
     * numbers, 2131362019 through 2131362033, are unassigned between addGroupAdminFragment at
     * 2131362018 and this field.
     */
    public static int authorization_area = 2131362034;
    public static int authorization_loading = 2131362035;
    public static int authorization_retry = 2131362036;
    /**
     * The five barrier_ fields are consecutive, 2131362046 through 2131362050, after nine
     * unassigned numbers that start at 2131362037. barrier_content, barrier_content_end and
     * barrier_content_start get rising values because a shorter name that is a prefix of a longer
     * one sorts first, and e (101) sorts below s (115).
     */
    public static int barrier_buttons = 2131362046;
    public static int barrier_content = 2131362047;
    public static int barrier_content_end = 2131362048;
    public static int barrier_content_start = 2131362049;
    public static int barrier_profile_header_bottom = 2131362050;
    public static int baseChatFragment = 2131362051;
    public static int baseLayout = 2131362052;
    public static int baseOtherUserInfoFragment = 2131362053;
    /**
     * A value read from any field here and stored in a local or in another field is a copy of the
     * int. If some code later assigns a new value to this field, that copy keeps the old number,
     * and an == test between the two then fails.
     */
    public static int batchMessageFragment = 2131362055;
    public static int bottomRail = 2131362064;
    public static int bottom_navigation = 2131362066;
    public static int broadcastAssistantFragment = 2131362071;
    public static int broadcastMessageFragment = 2131362072;
    /**
     * The eight bt_ fields, 2131362073 through 2131362080, are separate from the btn_ fields that
     * follow. bt_reject (2131362076), bt_send (2131362077) and bt_submit (2131362078) look like
     * btn_reject (2131362106), btn_send (2131362114) and btn_submit (2131362115), but each pair
     * differs by 30 to 37.
     */
    public static int bt_agree = 2131362073;
    public static int bt_check = 2131362074;
    public static int bt_jump = 2131362075;
    public static int bt_reject = 2131362076;
    public static int bt_send = 2131362077;
    public static int bt_submit = 2131362078;
    public static int bt_version_update_late = 2131362079;
    public static int bt_version_update_now = 2131362080;
    /**
     * btnCancel (2131362081) comes before btn_cancel (2131362088) because an uppercase C (67)
     * sorts below the underscore (95). Other cancel names hold their own ids: cl_cancel
     * 2131362208, cv_cancel 2131362316, iv_cancel 2131362620, tvCancel 2131363244 and tv_cancel
     * 2131363306.
     */
    public static int btnCancel = 2131362081;
    public static int btnRun = 2131362082;
    public static int btn_accept = 2131362083;
    public static int btn_action = 2131362084;
    public static int btn_add = 2131362085;
    public static int btn_answer = 2131362086;
    public static int btn_blacklist = 2131362087;
    public static int btn_cancel = 2131362088;
    public static int btn_cancel_exempt = 2131362089;
    /**
     * btn_choose_item_one and btn_choose_item_two are consecutive, 2131362090 and 2131362091,
     * because one sorts before two in byte order (o 111 below t 116). The next field, btn_create,
     * jumps to 2131362093 and leaves 2131362092 to no field.
     */
    public static int btn_choose_item_one = 2131362090;
    public static int btn_choose_item_two = 2131362091;
    public static int btn_create = 2131362093;
    public static int btn_delete = 2131362094;
    public static int btn_forward = 2131362095;
    public static int btn_mute = 2131362096;
    /**
     * Two numbers, 2131362097 and 2131362098, are unassigned between btn_mute at 2131362096 and
     * this value. iv_btn_pin at 2131362615 and iv_pin at 2131362681 are separate ids even though
     * they share the pin word.
     */
    public static int btn_pin = 2131362099;
    public static int btn_primary = 2131362100;
    public static int btn_private = 2131362101;
    public static int btn_public = 2131362102;
    public static int btn_quick_reply_send = 2131362103;
    public static int btn_radio = 2131362104;
    public static int btn_read = 2131362105;
    public static int btn_reject = 2131362106;
    public static int btn_remove = 2131362107;
    public static int btn_reset_invite = 2131362108;
    public static int btn_retry = 2131362109;
    public static int btn_retry_qr = 2131362110;
    public static int btn_revoke = 2131362111;
    public static int btn_save = 2131362112;
    public static int btn_search = 2131362113;
    public static int btn_send = 2131362114;
    public static int btn_submit = 2131362115;
    public static int btn_tag_name = 2131362116;
    public static int business_badge_inline_listener = 2131362118;
    public static int business_badge_inline_state = 2131362119;
    public static int business_badge_original_end = 2131362120;
    public static int button = 2131362121;
    public static int call_navigation = 2131362125;
    public static int card_tag = 2131362128;
    public static int cb_not_today = 2131362130;
    public static int cb_select = 2131362131;
    public static int cb_target = 2131362132;
    /**
     * Opens 42 cfb_ fields that fill 2131362138 through 2131362179 with no gap. While no field in
     * that run is reassigned, cfb_broadcast_assistant + k equals the k-th cfb_ field counted from
     * zero, for k from 0 to 41; such arithmetic breaks as soon as one field is written, since the
     * others do not move with it.
     */
    public static int cfb_broadcast_assistant = 2131362138;
    public static int cfb_burn_after_reading = 2131362139;
    public static int cfb_burn_after_reading_setting = 2131362140;
    public static int cfb_category = 2131362141;
    public static int cfb_clear_cache = 2131362142;
    public static int cfb_cooldown = 2131362143;
    public static int cfb_cooldown_duration = 2131362144;
    public static int cfb_cooldown_exempt = 2131362145;
    public static int cfb_delete = 2131362146;
    public static int cfb_forbid_add_friend = 2131362147;
    public static int cfb_friend_disturb = 2131362148;
    public static int cfb_friend_top = 2131362149;
    public static int cfb_group_admin = 2131362150;
    public static int cfb_group_announce = 2131362151;
    public static int cfb_group_avatar = 2131362152;
    public static int cfb_group_clear = 2131362153;
    public static int cfb_group_close = 2131362154;
    public static int cfb_group_disturb = 2131362155;
    public static int cfb_group_id = 2131362156;
    public static int cfb_group_invitations = 2131362157;
    public static int cfb_group_join = 2131362158;
    public static int cfb_group_leave = 2131362159;
    public static int cfb_group_manage = 2131362160;
    public static int cfb_group_member = 2131362161;
    public static int cfb_group_name = 2131362162;
    public static int cfb_group_nickname = 2131362163;
    public static int cfb_group_qrcode = 2131362164;
    public static int cfb_group_search = 2131362165;
    public static int cfb_group_spotter = 2131362166;
    public static int cfb_group_top = 2131362167;
    public static int cfb_group_type = 2131362168;
    public static int cfb_groups = 2131362169;
    public static int cfb_media = 2131362170;
    public static int cfb_media_file = 2131362171;
    public static int cfb_mute_all = 2131362172;
    public static int cfb_my_sticker = 2131362173;
    public static int cfb_new_friends = 2131362174;
    public static int cfb_quick_reply = 2131362175;
    public static int cfb_rename = 2131362176;
    public static int cfb_setting_send_message_by_enter = 2131362177;
    public static int cfb_slow_mode = 2131362178;
    public static int cfb_tags = 2131362179;
    /**
     * Sits between cfb_tags (2131362179) and checkbox (2131362184); the three numbers 2131362180
     * through 2131362182 belong to no field.
     */
    public static int chat_image_bound_msg_id = 2131362183;
    /**
     * Listing these fields by reflection, for example through Class.getFields, returns them in no
     * guaranteed order, so code that needs the ascending order must sort the result by value or by
     * name itself. Reading or writing them that way also triggers the same one-time class
     * initialization as a direct read.
     */
    public static int checkbox = 2131362184;
    /**
     * This field (2131362186) and chooseCameraPhotosBottomSheets (2131362187) differ only by a
     * trailing s, and the shorter name gets the lower value because a name that is a prefix of
     * another sorts first. The two numbers above, 2131362188 and 2131362189, are unassigned.
     */
    public static int chooseCameraPhotosBottomSheet = 2131362186;
    public static int chooseCameraPhotosBottomSheets = 2131362187;
    /**
     * Begins 81 cl_ fields that fill 2131362190 through 2131362270 with no gap. Within the run,
     * the cl_my_ names hold 2131362232 through 2131362237 and the cl_other_ names 2131362239
     * through 2131362243, split by cl_online at 2131362238 because n (110) sorts between m (109)
     * and o (111).
     */
    public static int cl_add = 2131362190;
    public static int cl_add_friend = 2131362191;
    public static int cl_add_group = 2131362192;
    public static int cl_album = 2131362193;
    public static int cl_all = 2131362194;
    public static int cl_all_read = 2131362195;
    public static int cl_all_select = 2131362196;
    public static int cl_announcement = 2131362197;
    public static int cl_audio_content = 2131362198;
    public static int cl_audio_view = 2131362199;
    public static int cl_avatar = 2131362200;
    public static int cl_back = 2131362201;
    public static int cl_bottom = 2131362202;
    public static int cl_bottom_bar = 2131362203;
    public static int cl_bottom_bar_audio = 2131362204;
    public static int cl_bottom_bar_right = 2131362205;
    public static int cl_bottom_function_bar = 2131362206;
    public static int cl_business_badge_setting = 2131362207;
    public static int cl_cancel = 2131362208;
    public static int cl_chat_content = 2131362209;
    public static int cl_contact = 2131362210;
    public static int cl_contact_title = 2131362211;
    public static int cl_content = 2131362212;
    public static int cl_create_group = 2131362213;
    public static int cl_custom_emoji = 2131362214;
    public static int cl_delete = 2131362215;
    public static int cl_edit = 2131362216;
    public static int cl_emoji = 2131362217;
    public static int cl_filter = 2131362218;
    public static int cl_friend_info = 2131362219;
    public static int cl_group = 2131362220;
    public static int cl_group_content = 2131362221;
    public static int cl_group_info = 2131362222;
    public static int cl_group_members_header = 2131362223;
    public static int cl_header = 2131362224;
    public static int cl_hint = 2131362225;
    public static int cl_history_header = 2131362226;
    public static int cl_invite_code = 2131362227;
    public static int cl_invite_input = 2131362228;
    public static int cl_load_fail = 2131362229;
    public static int cl_member_control = 2131362230;
    public static int cl_mic = 2131362231;
    public static int cl_my = 2131362232;
    public static int cl_my_card_content = 2131362233;
    public static int cl_my_content = 2131362234;
    /**
     * cl_my_content_with_quote (2131362235), cv_my_content_with_quote (2131362319) and
     * iv_my_content_with_quote (2131362665) share everything after the two-letter prefix, yet they
     * are three unrelated ids; the prefix alone selects which one a comparison matches.
     */
    public static int cl_my_content_with_quote = 2131362235;
    public static int cl_my_file_content = 2131362236;
    public static int cl_my_qr_code = 2131362237;
    public static int cl_online = 2131362238;
    public static int cl_other = 2131362239;
    public static int cl_other_card_content = 2131362240;
    public static int cl_other_content = 2131362241;
    public static int cl_other_content_with_quote = 2131362242;
    public static int cl_other_file_content = 2131362243;
    public static int cl_overlay = 2131362244;
    public static int cl_page_root = 2131362245;
    public static int cl_pwd = 2131362246;
    public static int cl_qr_code = 2131362247;
    public static int cl_qr_code_info = 2131362248;
    public static int cl_received_message = 2131362249;
    public static int cl_recent = 2131362250;
    public static int cl_recent_content = 2131362251;
    public static int cl_recipients = 2131362252;
    public static int cl_right = 2131362253;
    public static int cl_search = 2131362254;
    public static int cl_search_container = 2131362255;
    public static int cl_search_history = 2131362256;
    public static int cl_see_more = 2131362257;
    public static int cl_select = 2131362258;
    public static int cl_selected_members = 2131362259;
    public static int cl_sent_message = 2131362260;
    public static int cl_show_more_recent = 2131362261;
    public static int cl_speaker = 2131362262;
    public static int cl_tag = 2131362263;
    public static int cl_tag_content = 2131362264;
    public static int cl_time = 2131362265;
    public static int cl_title = 2131362266;
    public static int cl_title_bar = 2131362267;
    public static int cl_title_function = 2131362268;
    public static int cl_top_bar = 2131362269;
    public static int cl_unicode_emoji = 2131362270;
    /**
     * Preceded by seven unassigned numbers, 2131362271 through 2131362277, after cl_unicode_emoji.
     * The actions actionCollectDetailFragmentToUnifiedShareFragment (2131361850) and
     * actionMyCollectFragmentToCollectDetailFragment (2131361866) mention this name but hold their
     * own values.
     */
    public static int collectDetailFragment = 2131362278;
    public static int contactTagsDetailFragment = 2131362284;
    public static int contactTagsFragment = 2131362285;
    public static int contactsFragment = 2131362286;
    public static int container_participant = 2131362288;
    public static int content_layout = 2131362291;
    /**
     * cooldown_loading, cooldown_options and cooldown_section hold 2131362297 through 2131362299.
     * They differ from cfb_cooldown (2131362143), cfb_cooldown_duration (2131362144) and
     * cfb_cooldown_exempt (2131362145), and from groupCooldownDurationFragment at 2131362515.
     */
    public static int cooldown_loading = 2131362297;
    public static int cooldown_options = 2131362298;
    public static int cooldown_section = 2131362299;
    public static int copy_divider = 2131362301;
    public static int countrySelectorDialog = 2131362305;
    /**
     * cl_my_content at 2131362234, this field at 2131362306, iv_my_content at 2131362663 and
     * tv_my_content at 2131363415 share the my_content suffix. cr_other_content, next, is one
     * above this field at 2131362307.
     */
    public static int cr_my_content = 2131362306;
    public static int cr_other_content = 2131362307;
    public static int createGroupFragment = 2131362309;
    public static int createIDCardFragment = 2131362310;
    public static int csv_status = 2131362311;
    public static int cv_cancel = 2131362316;
    public static int cv_content = 2131362317;
    public static int cv_hint = 2131362318;
    public static int cv_my_content_with_quote = 2131362319;
    public static int cv_options = 2131362320;
    public static int cv_other_content_with_quote = 2131362321;
    public static int cv_recent_group = 2131362322;
    public static int cv_result = 2131362323;
    public static int cv_search = 2131362324;
    public static int debugInfoFragment = 2131362328;
    public static int deeplink_chat = 2131362332;
    public static int delete_divider = 2131362334;
    /**
     * The bare name divider holds 2131362351, while copy_divider (2131362301), delete_divider
     * (2131362334), forward_divider (2131362484) and save_divider (2131363050) are scattered,
     * because byte order sorts on the first word, not the shared suffix.
     */
    public static int divider = 2131362351;
    /**
     * The next value after this one is 2131362367, so 14 numbers, 2131362353 through 2131362366,
     * belong to no field. rvDomainFailover (2131363016) and tvDomainFailoverStatus (2131363253)
     * share its middle words but not its value.
     */
    public static int domainFailoverSection = 2131362352;
    public static int editGroupMemberFragment = 2131362367;
    public static int editMemberRoleBottomSheet = 2131362368;
    /**
     * Holds 2131362370, while et_text holds 2131362403 and text_view_edit 2131363207. The three
     * names combine the same two ideas in different orders, but each is a separate id.
     */
    public static int edit_text = 2131362370;
    public static int emoDetailFragment = 2131362375;
    /**
     * Starts 22 et_ fields that fill 2131362383 through 2131362404 without a gap. et_message
     * (2131362393) and et_message_per_iteration (2131362394) are adjacent because the shorter name
     * is a prefix of the longer one.
     */
    public static int et_category_name = 2131362383;
    public static int et_contact_type = 2131362384;
    public static int et_container = 2131362385;
    public static int et_content = 2131362386;
    public static int et_feedback = 2131362387;
    public static int et_group_name = 2131362388;
    public static int et_group_sign = 2131362389;
    public static int et_interval = 2131362390;
    public static int et_invite_code = 2131362391;
    public static int et_iteration = 2131362392;
    public static int et_message = 2131362393;
    public static int et_message_per_iteration = 2131362394;
    public static int et_name = 2131362395;
    public static int et_nick_name = 2131362396;
    public static int et_phone = 2131362397;
    public static int et_pwd = 2131362398;
    public static int et_remark_name = 2131362399;
    public static int et_search = 2131362400;
    public static int et_search_keyword = 2131362401;
    public static int et_signature = 2131362402;
    public static int et_text = 2131362403;
    public static int et_verify = 2131362404;
    /**
     * Follows the gap of 52 unassigned numbers, 2131362405 through 2131362456, that lies between
     * et_verify and this field. fabUnread follows at 2131362458, one above this value.
     */
    public static int fabScrollToBottom = 2131362457;
    public static int fabUnread = 2131362458;
    public static int fillPersonalInfoFragment = 2131362459;
    public static int fl_attachment_box = 2131362473;
    public static int fl_attachment_file = 2131362474;
    public static int fl_quick_reply_panel = 2131362475;
    public static int fl_title_right_container = 2131362476;
    public static int fl_title_right_two_container = 2131362477;
    public static int forgotPasswordFragment = 2131362483;
    public static int forward_divider = 2131362484;
    public static int friendCommonGroupListFragment = 2131362488;
    public static int friendDetailFragment = 2131362489;
    public static int friendRemarkFragment = 2131362490;
    /**
     * The 11 gl_ fields fill 2131362495 through 2131362505 without a gap. gl_end (2131362500)
     * precedes gl_end_44 (2131362501), and gl_start (2131362502) precedes gl_start_44
     * (2131362503), since in each pair the shorter name is a prefix of the longer one.
     */
    public static int gl_bottom_audio = 2131362495;
    public static int gl_bottom_bar = 2131362496;
    public static int gl_bottom_btn = 2131362497;
    public static int gl_bottom_proportion = 2131362498;
    public static int gl_center_proportion = 2131362499;
    public static int gl_end = 2131362500;
    public static int gl_end_44 = 2131362501;
    public static int gl_start = 2131362502;
    public static int gl_start_44 = 2131362503;
    public static int gl_title_bar = 2131362504;
    public static int gl_top_proportion = 2131362505;
    /**
     * Starts 13 fields named group followed by an uppercase letter, holding 2131362510 through
     * 2131362522 with no gap. They sort before group_attachment (2131362523) because every
     * uppercase letter is below the underscore.
     */
    public static int groupAdminManagementFragment = 2131362510;
    public static int groupApplicationListFragment = 2131362511;
    public static int groupCallFragment = 2131362512;
    public static int groupCallMemberListFragment = 2131362513;
    public static int groupCodeFragment = 2131362514;
    public static int groupCooldownDurationFragment = 2131362515;
    public static int groupCooldownExemptFragment = 2131362516;
    public static int groupDetailFragment = 2131362517;
    public static int groupInvitationListFragment = 2131362518;
    public static int groupManagementFragment = 2131362519;
    public static int groupRemarkUserNameFragment = 2131362520;
    public static int groupSpotterDetailFragment = 2131362521;
    public static int groupSpotterFragment = 2131362522;
    /**
     * The four group_ names hold 2131362523, 2131362525, 2131362526 and 2131362527, leaving
     * 2131362524 to no field. groupsFragment follows at 2131362530, since the lowercase s (115)
     * sorts above the underscore (95).
     */
    public static int group_attachment = 2131362523;
    public static int group_member_view = 2131362525;
    public static int group_text = 2131362526;
    public static int group_ui = 2131362527;
    public static int groupsFragment = 2131362530;
    /**
     * grv_recent_group_1 through grv_recent_group_3 hold 2131362531, 2131362532 and 2131362533, so
     * as long as none is reassigned, the k-th one for k from 1 to 3 equals 2131362530 + k.
     * cv_recent_group, a different field, holds 2131362322.
     */
    public static int grv_recent_group_1 = 2131362531;
    public static int grv_recent_group_2 = 2131362532;
    public static int grv_recent_group_3 = 2131362533;
    /**
     * This field and guideline_horizontal are adjacent, 2131362534 and 2131362535, and neither
     * matches any of the gl_ fields above, which use other names for their own guideline ids.
     */
    public static int guideline = 2131362534;
    public static int guideline_horizontal = 2131362535;
    public static int headerLayout = 2131362537;
    public static int ic_arrow_down = 2131362546;
    public static int ic_pip = 2131362547;
    /**
     * Holds 2131362555, while iv_image holds 2131362651 and iv_img 2131362652. After this value 13
     * numbers, 2131362556 through 2131362568, are unassigned before the include_ fields begin.
     */
    public static int imageView = 2131362555;
    public static int include_audio_bar = 2131362569;
    public static int include_ban_status_bar = 2131362570;
    public static int include_disturb_the_message = 2131362571;
    public static int include_multi_select_bar = 2131362572;
    public static int include_new_message = 2131362573;
    public static int include_shock = 2131362574;
    public static int include_ver_friend = 2131362575;
    public static int include_ver_group = 2131362576;
    public static int include_voice = 2131362577;
    public static int include_voice_invitation = 2131362578;
    public static int incomingCallFragment = 2131362580;
    public static int invite_code_field = 2131362584;
    public static int isScreenshotGroup = 2131362586;
    /**
     * itv_function_button (2131362590) sorts before ivStatus because t (116) is below v (118), and
     * ivStatus (2131362591) sorts before iv_add because S (83) is below the underscore.
     * rv_function_buttons at 2131363032 is a separate id.
     */
    public static int itv_function_button = 2131362590;
    public static int ivStatus = 2131362591;
    /**
     * Opens 138 iv_ fields that fill 2131362592 through 2131362729 with no gap, the longest
     * unbroken run before the tv_ fields. Names that are prefixes of others come first: iv_avatar
     * (2131362604) sits before iv_avatar_and_photo_and_video (2131362605) and iv_avatar_right
     * (2131362606).
     */
    public static int iv_add = 2131362592;
    public static int iv_add_friend = 2131362593;
    public static int iv_add_group = 2131362594;
    public static int iv_album = 2131362595;
    public static int iv_announcement = 2131362596;
    public static int iv_app_icon = 2131362597;
    public static int iv_arrow = 2131362598;
    public static int iv_arrow_right = 2131362599;
    public static int iv_attachment_add = 2131362600;
    public static int iv_attachment_remove = 2131362601;
    public static int iv_attachment_thumbnail = 2131362602;
    public static int iv_audio_status = 2131362603;
    public static int iv_avatar = 2131362604;
    public static int iv_avatar_and_photo_and_video = 2131362605;
    public static int iv_avatar_right = 2131362606;
    public static int iv_back = 2131362607;
    public static int iv_background = 2131362608;
    public static int iv_ban = 2131362609;
    public static int iv_bg = 2131362610;
    public static int iv_bg_avatar = 2131362611;
    public static int iv_bg_mask = 2131362612;
    public static int iv_bg_title_profile = 2131362613;
    public static int iv_btn_mute = 2131362614;
    public static int iv_btn_pin = 2131362615;
    public static int iv_btn_read = 2131362616;
    public static int iv_burn_timer = 2131362617;
    public static int iv_call_icon = 2131362618;
    public static int iv_caller_avatar = 2131362619;
    public static int iv_cancel = 2131362620;
    public static int iv_category_end = 2131362621;
    public static int iv_chat_type = 2131362622;
    public static int iv_check = 2131362623;
    public static int iv_choose_image = 2131362624;
    public static int iv_clear = 2131362625;
    public static int iv_close = 2131362626;
    public static int iv_close_circle = 2131362627;
    public static int iv_content = 2131362628;
    public static int iv_create_group = 2131362629;
    public static int iv_default_avatar = 2131362630;
    public static int iv_delete = 2131362631;
    public static int iv_delete_emote = 2131362632;
    public static int iv_do_not_disturb = 2131362633;
    public static int iv_download = 2131362634;
    public static int iv_edit = 2131362635;
    public static int iv_emo = 2131362636;
    public static int iv_fake = 2131362637;
    public static int iv_file = 2131362638;
    public static int iv_file_type = 2131362639;
    public static int iv_force_end = 2131362640;
    public static int iv_friend = 2131362641;
    public static int iv_friend_avatar = 2131362642;
    public static int iv_gallery = 2131362643;
    public static int iv_group_avatar = 2131362644;
    public static int iv_group_details = 2131362645;
    public static int iv_head = 2131362646;
    public static int iv_head_image = 2131362647;
    public static int iv_hint = 2131362648;
    public static int iv_ic_setting = 2131362649;
    public static int iv_icon = 2131362650;
    public static int iv_image = 2131362651;
    public static int iv_img = 2131362652;
    public static int iv_keyboard = 2131362653;
    public static int iv_logo = 2131362654;
    public static int iv_member = 2131362655;
    public static int iv_message_status = 2131362656;
    public static int iv_mic_status = 2131362657;
    public static int iv_microphone = 2131362658;
    public static int iv_more = 2131362659;
    public static int iv_multimedia = 2131362660;
    public static int iv_muted_count = 2131362661;
    public static int iv_my_call = 2131362662;
    public static int iv_my_content = 2131362663;
    public static int iv_my_content_head = 2131362664;
    public static int iv_my_content_with_quote = 2131362665;
    public static int iv_my_file = 2131362666;
    public static int iv_my_play = 2131362667;
    public static int iv_my_qr_code = 2131362668;
    public static int iv_my_status = 2131362669;
    public static int iv_news_top_search = 2131362670;
    public static int iv_online = 2131362671;
    public static int iv_other_call = 2131362672;
    public static int iv_other_content = 2131362673;
    public static int iv_other_content_head = 2131362674;
    public static int iv_other_content_with_quote = 2131362675;
    public static int iv_other_file = 2131362676;
    public static int iv_other_img = 2131362677;
    public static int iv_other_status = 2131362678;
    public static int iv_panel_emoji = 2131362679;
    public static int iv_participant_avatar = 2131362680;
    public static int iv_pin = 2131362681;
    /**
     * Holds 2131362682, while ic_pip, with the same suffix and a c in place of the v, holds
     * 2131362547; the two differ by 135.
     */
    public static int iv_pip = 2131362682;
    public static int iv_play = 2131362683;
    public static int iv_polygon = 2131362684;
    public static int iv_pwd_visible = 2131362685;
    public static int iv_qr_code = 2131362686;
    public static int iv_qr_code_arrow_right = 2131362687;
    public static int iv_quick_reply_arrow = 2131362688;
    public static int iv_quick_reply_close = 2131362689;
    public static int iv_quick_reply_preview = 2131362690;
    public static int iv_quick_reply_thumb = 2131362691;
    public static int iv_quite_type = 2131362692;
    public static int iv_read_status = 2131362693;
    public static int iv_red_ellipse = 2131362694;
    public static int iv_remove = 2131362695;
    public static int iv_right_arrow = 2131362696;
    public static int iv_right_placeholder = 2131362697;
    public static int iv_room_img = 2131362698;
    public static int iv_save = 2131362699;
    public static int iv_search = 2131362700;
    public static int iv_see_more = 2131362701;
    public static int iv_select_all = 2131362702;
    public static int iv_selected = 2131362703;
    /**
     * iv_selected_contacts_all through iv_selected_tag_all are consecutive, 2131362704 through
     * 2131362707. The matching tv_ names are not: tv_contacts_all is 2131363324, tv_groups_all
     * 2131363387, tv_recent_all 2131363467 and tv_tag_all 2131363509.
     */
    public static int iv_selected_contacts_all = 2131362704;
    public static int iv_selected_groups_all = 2131362705;
    public static int iv_selected_recent_all = 2131362706;
    public static int iv_selected_tag_all = 2131362707;
    public static int iv_send_audio = 2131362708;
    public static int iv_setting = 2131362709;
    public static int iv_share_externally = 2131362710;
    public static int iv_share_to_friend = 2131362711;
    public static int iv_show_more = 2131362712;
    public static int iv_sort_handle = 2131362713;
    public static int iv_speaking = 2131362714;
    public static int iv_sticker = 2131362715;
    public static int iv_tab_custom = 2131362716;
    public static int iv_tab_unicode = 2131362717;
    public static int iv_tag_close = 2131362718;
    public static int iv_thumbnail = 2131362719;
    public static int iv_title_back = 2131362720;
    public static int iv_title_right_icon = 2131362721;
    public static int iv_title_right_two_icon = 2131362722;
    public static int iv_trash = 2131362723;
    public static int iv_type_emo = 2131362724;
    public static int iv_type_pic = 2131362725;
    public static int iv_up_support = 2131362726;
    public static int iv_user_avatar = 2131362727;
    public static int iv_value = 2131362728;
    public static int iv_video = 2131362729;
    /**
     * The bare name layout holds 2131362733. layout_add_image is 2131362734, then 2131362735 is
     * unassigned before layout_back at 2131362736, and 2131362746 and 2131362747 are unassigned
     * between layout_root and layout_select.
     */
    public static int layout = 2131362733;
    public static int layout_add_image = 2131362734;
    public static int layout_back = 2131362736;
    public static int layout_contact_type = 2131362737;
    public static int layout_container = 2131362738;
    public static int layout_feedback = 2131362739;
    public static int layout_group_chats = 2131362740;
    public static int layout_language = 2131362741;
    public static int layout_notification_system_setting = 2131362742;
    public static int layout_phone = 2131362743;
    public static int layout_reply = 2131362744;
    public static int layout_root = 2131362745;
    public static int layout_select = 2131362748;
    public static int layout_system_setting = 2131362749;
    /**
     * lbv_complete, lbv_login and lbv_next hold 2131362750 through 2131362752 with no gap; the two
     * numbers after them, 2131362753 and 2131362754, belong to no field.
     */
    public static int lbv_complete = 2131362750;
    public static int lbv_login = 2131362751;
    public static int lbv_next = 2131362752;
    public static int left_menu = 2131362755;
    /**
     * llButtons (2131362763) sorts before the 25 ll_ fields, which fill 2131362764 through
     * 2131362788 with no gap. ll_empty (2131362775) and ll_empty_state (2131362776) are adjacent
     * because the shorter name is a prefix of the longer one.
     */
    public static int llButtons = 2131362763;
    public static int ll_actions = 2131362764;
    public static int ll_all_tags = 2131362765;
    public static int ll_business_term = 2131362766;
    public static int ll_call_actions = 2131362767;
    public static int ll_call_controls = 2131362768;
    public static int ll_content_audio = 2131362769;
    public static int ll_content_emo = 2131362770;
    public static int ll_content_file = 2131362771;
    public static int ll_content_pic = 2131362772;
    public static int ll_content_video = 2131362773;
    public static int ll_emoji_tabs = 2131362774;
    public static int ll_empty = 2131362775;
    public static int ll_empty_state = 2131362776;
    public static int ll_existing_tags = 2131362777;
    public static int ll_function_container = 2131362778;
    public static int ll_msg = 2131362779;
    public static int ll_nick_name = 2131362780;
    public static int ll_photo_option = 2131362781;
    public static int ll_quick_reply_actions = 2131362782;
    public static int ll_quick_reply_empty = 2131362783;
    public static int ll_select_all = 2131362784;
    public static int ll_tab = 2131362785;
    public static int ll_tag_content = 2131362786;
    public static int ll_user_info = 2131362787;
    public static int ll_video_option = 2131362788;
    public static int loginFragment = 2131362796;
    public static int lottieView = 2131362797;
    public static int material_switch = 2131362819;
    public static int media_error_panel = 2131362830;
    public static int media_error_text = 2131362831;
    public static int media_retry = 2131362832;
    public static int memberSelectionFragment = 2131362833;
    public static int member_search_status = 2131362834;
    public static int messageDetailFragment = 2131362838;
    public static int mic_container = 2131362839;
    public static int mic_icon = 2131362840;
    public static int mic_icon_background = 2131362841;
    public static int mic_status_view = 2131362842;
    public static int mic_text = 2131362843;
    public static int modifyNameFragment = 2131362847;
    /**
     * Follows 30 unassigned numbers, 2131362848 through 2131362877, after modifyNameFragment.
     * multimediaFileFragment is next at 2131362879, and 2131362880 belongs to no field.
     */
    public static int multimediaFileDetailFragment = 2131362878;
    public static int multimediaFileFragment = 2131362879;
    public static int myBlackListFragment = 2131362881;
    public static int myCollectFragment = 2131362882;
    public static int myFragment = 2131362883;
    public static int myQRCodeBottomSheetFragment = 2131362884;
    public static int myQRCodeFragment = 2131362885;
    /**
     * Holds 2131362887, while vchat_nav_host_fragment holds 2131363544. Code that looks up the nav
     * host by one of these ids gets a different id from the other, 657 apart.
     */
    public static int nav_host_fragment = 2131362887;
    public static int nested_scroll_view = 2131362896;
    public static int newsFragment = 2131362900;
    public static int nickNameFragment = 2131362901;
    public static int not_app_line = 2131362907;
    public static int outgoingCallFragment = 2131362931;
    public static int partnership_inquiry_presenter = 2131362941;
    /**
     * pbLoading (2131362945) and pb_loading (2131362948) differ only in case and an underscore,
     * and pb_custom and pb_init sit between them. Java names are case sensitive, so these are two
     * distinct fields with distinct values.
     */
    public static int pbLoading = 2131362945;
    public static int pb_custom = 2131362946;
    public static int pb_init = 2131362947;
    public static int pb_loading = 2131362948;
    public static int pb_quick_reply = 2131362949;
    public static int pb_sticker = 2131362950;
    public static int personalInfoFragment = 2131362953;
    /**
     * The six piv_ fields hold 2131362956 through 2131362961 without a gap; piv_pwd (2131362959)
     * precedes piv_pwd_again (2131362960) because the shorter name is a prefix of the longer one.
     */
    public static int piv_confirm_pwd = 2131362956;
    public static int piv_new_pwd = 2131362957;
    public static int piv_old_pwd = 2131362958;
    public static int piv_pwd = 2131362959;
    public static int piv_pwd_again = 2131362960;
    public static int piv_pwd_step2 = 2131362961;
    public static int player_view = 2131362962;
    /**
     * progressBar (2131362968), progressSaving (2131362969) and progress_bar (2131362970) are
     * consecutive; the camel case names come first since B (66) and S (83) are below the
     * underscore.
     */
    public static int progressBar = 2131362968;
    public static int progressSaving = 2131362969;
    public static int progress_bar = 2131362970;
    /**
     * The seven quickReply fragment names hold 2131362974 through 2131362980 without a gap, and
     * quick_reply_nav and quick_reply_picker_root follow at 2131362981 and 2131362982, since the
     * uppercase R (82) of quickReply sorts below the underscore of quick_reply.
     */
    public static int quickReplyCategoriesFragment = 2131362974;
    public static int quickReplyCategoryActionsFragment = 2131362975;
    public static int quickReplyCategoryNameFragment = 2131362976;
    public static int quickReplyCategoryPickerFragment = 2131362977;
    public static int quickReplyEditFragment = 2131362978;
    public static int quickReplyManageFragment = 2131362979;
    public static int quickReplySortFragment = 2131362980;
    public static int quick_reply_nav = 2131362981;
    public static int quick_reply_picker_root = 2131362982;
    public static int quote_progress = 2131362983;
    public static int rb_category = 2131362986;
    public static int rb_select = 2131362987;
    /**
     * recyclerView (2131362989) and recycler_view (2131362992) are separate ids, three apart.
     * rvMessages (2131363018), recyclerViewMessages (2131362990) and rv_chat_messages (2131363025)
     * are three more fields for message lists, each with its own value.
     */
    public static int recyclerView = 2131362989;
    public static int recyclerViewMessages = 2131362990;
    public static int recycler_tag = 2131362991;
    public static int recycler_view = 2131362992;
    public static int recycler_view_message_preview = 2131362993;
    public static int recycler_view_options = 2131362994;
    public static int refresh_layout = 2131362995;
    public static int registerFragment = 2131362996;
    public static int registerUploadNicknameAndAvatarFragment = 2131362997;
    public static int right_menu = 2131363006;
    public static int rl_search = 2131363009;
    /**
     * The four rv names with an uppercase letter after rv hold 2131363016 through 2131363019, and
     * the 30 rv_ fields that follow fill 2131363020 through 2131363049 with no gap.
     */
    public static int rvDomainFailover = 2131363016;
    public static int rvExternalSiteLatency = 2131363017;
    public static int rvMessages = 2131363018;
    public static int rvServiceLatency = 2131363019;
    public static int rv_admin_list = 2131363020;
    public static int rv_all_results = 2131363021;
    public static int rv_all_tags = 2131363022;
    public static int rv_applications = 2131363023;
    public static int rv_broadcast_list = 2131363024;
    public static int rv_chat_messages = 2131363025;
    public static int rv_collects = 2131363026;
    public static int rv_contacts = 2131363027;
    public static int rv_custom_emojis = 2131363028;
    public static int rv_emotes = 2131363029;
    public static int rv_existing_tags = 2131363030;
    public static int rv_failures = 2131363031;
    public static int rv_function_buttons = 2131363032;
    public static int rv_group_members = 2131363033;
    public static int rv_groups = 2131363034;
    public static int rv_images = 2131363035;
    public static int rv_list = 2131363036;
    public static int rv_member = 2131363037;
    public static int rv_members = 2131363038;
    public static int rv_news_fragment_list = 2131363039;
    public static int rv_quick_reply = 2131363040;
    public static int rv_recent_chats = 2131363041;
    public static int rv_recipients = 2131363042;
    public static int rv_search_history = 2131363043;
    public static int rv_search_results = 2131363044;
    public static int rv_selected_targets = 2131363045;
    public static int rv_stickers = 2131363046;
    /**
     * rv_tag (2131363047), rv_tags (2131363048) and recycler_tag (2131362991) are three ids; the
     * first two differ only by a final s.
     */
    public static int rv_tag = 2131363047;
    public static int rv_tags = 2131363048;
    public static int rv_targets = 2131363049;
    public static int save_divider = 2131363050;
    public static int scanQRCodeFragment = 2131363056;
    public static int scanner = 2131363057;
    public static int scroll_content = 2131363063;
    public static int scroll_view = 2131363064;
    public static int searchChatHistoryFragment = 2131363066;
    public static int searchChatMessagesResultFragment = 2131363067;
    public static int searchFragment = 2131363068;
    public static int search_bar = 2131363070;
    /**
     * The seven setting fragment names hold 2131363094 through 2131363100 without a gap, after 23
     * unassigned numbers, 2131363071 through 2131363093, that follow search_bar.
     */
    public static int settingChatFragment = 2131363094;
    public static int settingCommonFragment = 2131363095;
    public static int settingFeedbackFragment = 2131363096;
    public static int settingMyPrivacyFragment = 2131363097;
    public static int settingNotificationFragment = 2131363098;
    public static int settingSafeFragment = 2131363099;
    public static int settingVersionFragment = 2131363100;
    public static int signatureFragment = 2131363107;
    /**
     * The seven slow_mode_ fields fill 2131363114 through 2131363120 without a gap, and differ
     * from cfb_slow_mode at 2131362178.
     */
    public static int slow_mode_expanded = 2131363114;
    public static int slow_mode_hint = 2131363115;
    public static int slow_mode_loading = 2131363116;
    public static int slow_mode_options = 2131363117;
    public static int slow_mode_section = 2131363118;
    public static int slow_mode_status = 2131363119;
    public static int slow_mode_subtitle = 2131363120;
    public static int sp_country = 2131363127;
    public static int space = 2131363128;
    public static int space_profile_header_bottom = 2131363132;
    public static int speaker_icon = 2131363134;
    public static int speaker_icon_background = 2131363135;
    public static int speaker_status_view = 2131363136;
    public static int speaker_text = 2131363137;
    public static int spinner_status_filter = 2131363140;
    public static int stickerFragment = 2131363161;
    public static int sv_text_content = 2131363168;
    public static int sw_business_badge = 2131363169;
    public static int swipe_menu_layout = 2131363170;
    /**
     * Holds 2131363171, while tab_layout holds 2131363173, with 2131363172 unassigned between
     * them. The two names differ only by case and an underscore.
     */
    public static int tabLayout = 2131363171;
    public static int tab_layout = 2131363173;
    public static int tab_quick_reply = 2131363174;
    public static int tab_type = 2131363175;
    public static int tagFragment = 2131363176;
    public static int tagNameBottomSheet = 2131363177;
    /**
     * Holds 2131363199, while text_view holds 2131363205 and text_view_edit 2131363207, with
     * 2131363206 unassigned between the last two.
     */
    public static int textView = 2131363199;
    public static int text_view = 2131363205;
    public static int text_view_edit = 2131363207;
    /**
     * titleBar (2131363219), title_bar (2131363221), viewTitleBar (2131363555) and view_title_bar
     * (2131363583) are four spellings of similar words with four different ids.
     */
    public static int titleBar = 2131363219;
    public static int title_bar = 2131363221;
    public static int tokenExpiredHintFragment = 2131363224;
    /**
     * Opens 27 tv names with an uppercase letter after tv, holding 2131363243 through 2131363270.
     * Only 2131363258, between tvNetworkStatus and tvSearchInfo, is unassigned inside that span.
     */
    public static int tvActual = 2131363243;
    public static int tvCancel = 2131363244;
    public static int tvConfirm = 2131363245;
    public static int tvConnectionStatus = 2131363246;
    public static int tvContent = 2131363247;
    public static int tvDeleteLocal = 2131363248;
    public static int tvDeleteRemote = 2131363249;
    public static int tvDeviceInfo = 2131363250;
    public static int tvDomainA = 2131363251;
    public static int tvDomainB = 2131363252;
    public static int tvDomainFailoverStatus = 2131363253;
    public static int tvLatency = 2131363254;
    public static int tvMechanism = 2131363255;
    public static int tvMessage = 2131363256;
    public static int tvNetworkStatus = 2131363257;
    public static int tvSearchInfo = 2131363259;
    public static int tvServiceName = 2131363260;
    public static int tvServiceUrl = 2131363261;
    public static int tvState = 2131363262;
    public static int tvSwitchHint = 2131363263;
    public static int tvTechnical = 2131363264;
    public static int tvTechnicalToggle = 2131363265;
    public static int tvTimestamp = 2131363266;
    public static int tvTitle = 2131363267;
    public static int tvType = 2131363268;
    public static int tvUserId = 2131363269;
    public static int tvVersion = 2131363270;
    /**
     * tv_Title (2131363271), tvTitle (2131363267) and tv_title (2131363517) differ only by case
     * and an underscore. From this field the 260 tv_ fields fill 2131363271 through 2131363530
     * with no gap.
     */
    public static int tv_Title = 2131363271;
    public static int tv_about_us = 2131363272;
    public static int tv_add = 2131363273;
    public static int tv_add_friend = 2131363274;
    public static int tv_add_group = 2131363275;
    public static int tv_add_image = 2131363276;
    public static int tv_adjust_order = 2131363277;
    public static int tv_album = 2131363278;
    public static int tv_all = 2131363279;
    public static int tv_all_group_count = 2131363280;
    public static int tv_all_read = 2131363281;
    public static int tv_all_tags_title = 2131363282;
    public static int tv_already_banned = 2131363283;
    public static int tv_and = 2131363284;
    public static int tv_announce_title = 2131363285;
    public static int tv_announcement = 2131363286;
    public static int tv_announcement_dismiss = 2131363287;
    public static int tv_app_open_title = 2131363288;
    public static int tv_at = 2131363289;
    public static int tv_attachment_label = 2131363290;
    public static int tv_attachment_name = 2131363291;
    public static int tv_attachment_size = 2131363292;
    public static int tv_audio_seconds = 2131363293;
    public static int tv_audio_send = 2131363294;
    public static int tv_badge = 2131363295;
    public static int tv_batch_message = 2131363296;
    public static int tv_black = 2131363297;
    public static int tv_bottom_sheets_title = 2131363298;
    public static int tv_business_badge_setting_desc = 2131363299;
    public static int tv_business_badge_setting_title = 2131363300;
    public static int tv_business_expiry = 2131363301;
    public static int tv_business_tier = 2131363302;
    public static int tv_button_text = 2131363303;
    public static int tv_call_status = 2131363304;
    public static int tv_caller_name = 2131363305;
    public static int tv_cancel = 2131363306;
    public static int tv_category_counter = 2131363307;
    public static int tv_category_error = 2131363308;
    public static int tv_category_manage = 2131363309;
    public static int tv_category_name = 2131363310;
    public static int tv_category_value = 2131363311;
    public static int tv_change_name = 2131363312;
    public static int tv_char = 2131363313;
    public static int tv_char_count = 2131363314;
    public static int tv_chat_name = 2131363315;
    public static int tv_chat_setting_tip = 2131363316;
    public static int tv_chat_settings = 2131363317;
    public static int tv_check_status = 2131363318;
    public static int tv_clear_all = 2131363319;
    public static int tv_confirm = 2131363320;
    public static int tv_contact = 2131363321;
    public static int tv_contact_person = 2131363322;
    public static int tv_contact_type = 2131363323;
    public static int tv_contacts_all = 2131363324;
    public static int tv_contacts_title = 2131363325;
    public static int tv_content = 2131363326;
    public static int tv_content_counter = 2131363327;
    public static int tv_content_txt = 2131363328;
    public static int tv_copy = 2131363329;
    public static int tv_copy_id = 2131363330;
    public static int tv_count = 2131363331;
    public static int tv_counter = 2131363332;
    public static int tv_country_name = 2131363333;
    public static int tv_create_group = 2131363334;
    public static int tv_custom_empty = 2131363335;
    public static int tv_date = 2131363336;
    public static int tv_debug_info = 2131363337;
    public static int tv_delete = 2131363338;
    public static int tv_delete_account = 2131363339;
    public static int tv_delete_chat_history = 2131363340;
    public static int tv_delete_tag = 2131363341;
    /**
     * The 13 tv_destroy_time_ fields hold 2131363342 through 2131363354, ordered by the characters
     * of their suffix, not by its numeric value: _120 gets 2131363342, _1800 2131363343 and _30
     * 2131363344. Code that walks these ids in ascending order therefore visits the suffixes in
     * byte order.
     */
    public static int tv_destroy_time_120 = 2131363342;
    public static int tv_destroy_time_1800 = 2131363343;
    public static int tv_destroy_time_30 = 2131363344;
    public static int tv_destroy_time_3600 = 2131363345;
    public static int tv_destroy_time_3600_12 = 2131363346;
    public static int tv_destroy_time_3600_24 = 2131363347;
    public static int tv_destroy_time_3600_24_3 = 2131363348;
    public static int tv_destroy_time_3600_24_7 = 2131363349;
    public static int tv_destroy_time_3600_6 = 2131363350;
    public static int tv_destroy_time_60 = 2131363351;
    public static int tv_destroy_time_600 = 2131363352;
    public static int tv_destroy_time_90 = 2131363353;
    public static int tv_destroy_time_cancel = 2131363354;
    public static int tv_draft = 2131363355;
    public static int tv_duration = 2131363356;
    public static int tv_empty = 2131363357;
    public static int tv_empty_applications = 2131363358;
    public static int tv_empty_desc = 2131363359;
    public static int tv_empty_hint = 2131363360;
    public static int tv_empty_message = 2131363361;
    public static int tv_empty_title = 2131363362;
    public static int tv_enter_profile_to_finish = 2131363363;
    public static int tv_error = 2131363364;
    public static int tv_existing_tags_title = 2131363365;
    public static int tv_failure = 2131363366;
    public static int tv_failures_omitted = 2131363367;
    public static int tv_failures_title = 2131363368;
    public static int tv_feedback = 2131363369;
    public static int tv_feedback_count = 2131363370;
    public static int tv_feedback_title = 2131363371;
    public static int tv_file = 2131363372;
    public static int tv_file_name = 2131363373;
    public static int tv_filter = 2131363374;
    public static int tv_forbid_add_friend_locked_hint = 2131363375;
    public static int tv_forget_pwd = 2131363376;
    public static int tv_forward = 2131363377;
    public static int tv_friend_name = 2131363378;
    public static int tv_general = 2131363379;
    public static int tv_get_ver_code = 2131363380;
    public static int tv_group = 2131363381;
    public static int tv_group_chats_together_title = 2131363382;
    public static int tv_group_count = 2131363383;
    public static int tv_group_members_title = 2131363384;
    public static int tv_group_name = 2131363385;
    public static int tv_group_sign_readonly = 2131363386;
    public static int tv_groups_all = 2131363387;
    public static int tv_header = 2131363388;
    public static int tv_header_title = 2131363389;
    public static int tv_hint = 2131363390;
    public static int tv_history_title = 2131363391;
    public static int tv_id = 2131363392;
    public static int tv_id_title = 2131363393;
    public static int tv_incoming_call_text = 2131363394;
    public static int tv_invite_time = 2131363395;
    public static int tv_keyword = 2131363396;
    public static int tv_label = 2131363397;
    public static int tv_language = 2131363398;
    public static int tv_language_title = 2131363399;
    public static int tv_limit_hint = 2131363400;
    public static int tv_login = 2131363401;
    public static int tv_logout = 2131363402;
    public static int tv_manage = 2131363403;
    public static int tv_matched_name = 2131363404;
    public static int tv_members = 2131363405;
    public static int tv_message = 2131363406;
    public static int tv_message_content = 2131363407;
    public static int tv_message_time = 2131363408;
    public static int tv_modify_password_title = 2131363409;
    public static int tv_more = 2131363410;
    public static int tv_msg = 2131363411;
    public static int tv_msg_time = 2131363412;
    public static int tv_my_call = 2131363413;
    public static int tv_my_collect = 2131363414;
    public static int tv_my_content = 2131363415;
    public static int tv_my_content_name = 2131363416;
    public static int tv_my_file = 2131363417;
    public static int tv_my_hint = 2131363418;
    public static int tv_my_left_seconds = 2131363419;
    public static int tv_my_qr_code = 2131363420;
    public static int tv_name = 2131363421;
    public static int tv_name_counter = 2131363422;
    public static int tv_name_error = 2131363423;
    public static int tv_nick_name = 2131363424;
    public static int tv_nickname_title = 2131363425;
    public static int tv_no_match = 2131363426;
    public static int tv_not_app_title = 2131363427;
    public static int tv_notice = 2131363428;
    public static int tv_notification_settings = 2131363429;
    public static int tv_notification_system_setting_tip = 2131363430;
    public static int tv_one_more_step = 2131363431;
    public static int tv_online = 2131363432;
    public static int tv_open_scan_join_group = 2131363433;
    public static int tv_other_call = 2131363434;
    public static int tv_other_content = 2131363435;
    public static int tv_other_content_name = 2131363436;
    public static int tv_other_file = 2131363437;
    public static int tv_other_hint = 2131363438;
    public static int tv_other_left_seconds = 2131363439;
    public static int tv_other_name = 2131363440;
    public static int tv_other_user = 2131363441;
    public static int tv_other_user_role = 2131363442;
    public static int tv_participant_name = 2131363443;
    public static int tv_partnership_inquiry = 2131363444;
    public static int tv_password_error = 2131363445;
    public static int tv_phone = 2131363446;
    public static int tv_phone_error = 2131363447;
    public static int tv_phone_title = 2131363448;
    public static int tv_privacy = 2131363449;
    public static int tv_progress = 2131363450;
    public static int tv_pwd_error = 2131363451;
    public static int tv_pwd_login = 2131363452;
    public static int tv_qr_code_title = 2131363453;
    public static int tv_quick_reply_cancel = 2131363454;
    public static int tv_quick_reply_empty_add = 2131363455;
    public static int tv_quick_reply_file_name = 2131363456;
    public static int tv_quick_reply_file_size = 2131363457;
    public static int tv_quick_reply_message = 2131363458;
    public static int tv_quick_reply_target = 2131363459;
    public static int tv_quick_reply_title = 2131363460;
    public static int tv_quote_content = 2131363461;
    public static int tv_realtime_unread_badge = 2131363462;
    public static int tv_reason = 2131363463;
    public static int tv_reason_title = 2131363464;
    public static int tv_received_message = 2131363465;
    public static int tv_received_time = 2131363466;
    public static int tv_recent_all = 2131363467;
    public static int tv_recent_chat_title = 2131363468;
    public static int tv_recipients_content = 2131363469;
    public static int tv_recipients_info = 2131363470;
    public static int tv_register = 2131363471;
    public static int tv_remark = 2131363472;
    public static int tv_remark_name = 2131363473;
    public static int tv_remark_title = 2131363474;
    public static int tv_role = 2131363475;
    public static int tv_room_name = 2131363476;
    public static int tv_safe = 2131363477;
    public static int tv_save = 2131363478;
    public static int tv_search = 2131363479;
    public static int tv_secondary_action = 2131363480;
    public static int tv_seconds = 2131363481;
    public static int tv_see_all = 2131363482;
    public static int tv_see_more = 2131363483;
    public static int tv_select_all = 2131363484;
    public static int tv_select_count = 2131363485;
    public static int tv_selected_count = 2131363486;
    public static int tv_send = 2131363487;
    public static int tv_send_already = 2131363488;
    public static int tv_send_target = 2131363489;
    public static int tv_sender_name = 2131363490;
    public static int tv_sent_message = 2131363491;
    public static int tv_sent_time = 2131363492;
    public static int tv_seq_id = 2131363493;
    public static int tv_set_admin = 2131363494;
    public static int tv_set_avatar_later = 2131363495;
    public static int tv_set_later = 2131363496;
    public static int tv_set_member = 2131363497;
    public static int tv_set_owner = 2131363498;
    public static int tv_show_more_recent = 2131363499;
    public static int tv_sign = 2131363500;
    public static int tv_sign_name = 2131363501;
    public static int tv_sign_title = 2131363502;
    public static int tv_sort = 2131363503;
    public static int tv_sort_name = 2131363504;
    public static int tv_sort_recent_add = 2131363505;
    public static int tv_sort_recent_chat = 2131363506;
    public static int tv_sort_title = 2131363507;
    public static int tv_status = 2131363508;
    public static int tv_tag_all = 2131363509;
    public static int tv_tag_empty = 2131363510;
    public static int tv_tag_name = 2131363511;
    public static int tv_tag_title = 2131363512;
    public static int tv_text = 2131363513;
    public static int tv_text_counter = 2131363514;
    public static int tv_text_error = 2131363515;
    public static int tv_time = 2131363516;
    public static int tv_title = 2131363517;
    public static int tv_title_right_text = 2131363518;
    public static int tv_title_text = 2131363519;
    public static int tv_type_label = 2131363520;
    /**
     * tv_unread (2131363521) and tv_unread_count (2131363522) are adjacent.
     * tv_realtime_unread_badge (2131363462) and fabUnread (2131362458) are two more fields whose
     * names contain unread, each with its own value.
     */
    public static int tv_unread = 2131363521;
    public static int tv_unread_count = 2131363522;
    public static int tv_used_count = 2131363523;
    public static int tv_user_agree = 2131363524;
    public static int tv_user_name = 2131363525;
    public static int tv_value = 2131363526;
    public static int tv_verify_login = 2131363527;
    public static int tv_version = 2131363528;
    public static int tv_version_name = 2131363529;
    /**
     * Last tv_ field. The four numbers 2131363531 through 2131363534 are unassigned before
     * unifiedShareFragment at 2131363535.
     */
    public static int tv_video_seconds = 2131363530;
    public static int unifiedShareFragment = 2131363535;
    public static int updateGroupSignFragment = 2131363539;
    public static int userApplicationListFragment = 2131363541;
    /**
     * vchat_auth_nav, vchat_main_nav, vchat_nav_host_fragment and vchat_toast_message hold
     * 2131363542 through 2131363545 without a gap, sorted by the word after vchat_.
     */
    public static int vchat_auth_nav = 2131363542;
    public static int vchat_main_nav = 2131363543;
    public static int vchat_nav_host_fragment = 2131363544;
    public static int vchat_toast_message = 2131363545;
    public static int video_view = 2131363549;
    public static int video_view_quote = 2131363550;
    /**
     * viewGroupLine (2131363551), viewGroupLine2 (2131363552) and viewGroupLine3 (2131363553) are
     * consecutive because the unnumbered name is a prefix of the numbered ones. view_line,
     * view_line_1 and view_line_2 are a separate run at 2131363566 through 2131363568.
     */
    public static int viewGroupLine = 2131363551;
    public static int viewGroupLine2 = 2131363552;
    public static int viewGroupLine3 = 2131363553;
    /**
     * Holds 2131363554, while view_pager holds 2131363576 and view_page 2131363575. The camel case
     * names come first because every uppercase letter is below the underscore.
     */
    public static int viewPager = 2131363554;
    public static int viewTitleBar = 2131363555;
    /**
     * view_Mask (2131363556) and view_mask (2131363570) differ only in the case of one letter. The
     * uppercase M (77) sorts below every lowercase letter, so view_Mask comes first.
     */
    public static int view_Mask = 2131363556;
    public static int view_audio_wave = 2131363557;
    public static int view_avatar_line = 2131363558;
    public static int view_base_line = 2131363559;
    public static int view_chat_status = 2131363560;
    public static int view_content_area = 2131363561;
    public static int view_green_dot = 2131363562;
    public static int view_hint_left = 2131363563;
    public static int view_hint_right = 2131363564;
    public static int view_indicator = 2131363565;
    public static int view_line = 2131363566;
    public static int view_line_1 = 2131363567;
    public static int view_line_2 = 2131363568;
    public static int view_login_bg = 2131363569;
    public static int view_mask = 2131363570;
    /**
     * view_my_wave holds 2131363571 and view_other_wave 2131363573. 2131363572 between them and
     * 2131363574 just above belong to no field.
     */
    public static int view_my_wave = 2131363571;
    public static int view_other_wave = 2131363573;
    public static int view_page = 2131363575;
    public static int view_pager = 2131363576;
    public static int view_pwd_bg = 2131363577;
    public static int view_qr_code_line = 2131363578;
    public static int view_quote = 2131363579;
    public static int view_setting_send_message_line = 2131363580;
    public static int view_square_helper = 2131363581;
    public static int view_thumb = 2131363582;
    public static int view_title_bar = 2131363583;
    public static int view_title_divider = 2131363584;
    public static int view_track = 2131363585;
    /**
     * Follows five unassigned numbers, 2131363586 through 2131363590, after view_track. viv_verify
     * is next at 2131363594, leaving 2131363592 and 2131363593 to no field.
     */
    public static int view_verify_bg = 2131363591;
    public static int viv_verify = 2131363594;
    /**
     * Holds 2131363595, one below web_view. The uppercase V (86) sorts below the underscore (95),
     * so this name comes before web_view. The two ids are adjacent but not interchangeable.
     */
    public static int webViewFragment = 2131363595;
    /**
     * Last field, holding the largest value, 2131363596. The smallest is 2131361812, a span of
     * 1784, so 1785 numbers cover 1128 fields and 657 of them belong to no field. The headroom to
     * Integer.MAX_VALUE (2147483647) is 16120051; adding more than that to an id wraps it to a
     * negative int.
     */
    public static int web_view = 2131363596;
}
