/*
 * Maps each string resource name to the int ID that the Android resource system uses to find that
 * text. Callers pass these IDs to calls such as Resources.getString or Context.getString, and the
 * platform returns the text for the current configuration. The class holds only static final int
 * constants, with no instances and no mutable state. Every value shares the same upper 16 bits, so
 * the low 16 bits alone tell one entry from another. Because each field is a compile-time
 * constant, javac copies its value into every class that reads it. A changed value here reaches
 * only classes compiled against the new one.
 */
package com.sellalia.hq;

/**
 * Final, with only static fields, so it is read through its constants and never subclassed or used
 * for per-object data.
 */
public final class R$string {
   /**
    * Worked split of an ID: 2131623936 is 0x7F0E0000. The top byte 0x7F is the package byte, the
    * next byte 0x0E is the type byte shared by every field in this class, and the low 16 bits hold
    * entry index 0.
    */
   public static final int abc_action_bar_home_description = 2131623936;
   public static final int abc_action_bar_up_description = 2131623937;
   /**
    * The abc_ entries take consecutive values from 2131623936 through 2131623962, with one step
    * per field and no gaps.
    */
   public static final int abc_action_menu_overflow_description = 2131623938;
   public static final int abc_action_mode_done = 2131623939;
   public static final int abc_activity_chooser_view_see_all = 2131623940;
   public static final int abc_activitychooserview_choose_application = 2131623941;
   public static final int abc_capital_off = 2131623942;
   public static final int abc_capital_on = 2131623943;
   public static final int abc_menu_alt_shortcut_label = 2131623944;
   public static final int abc_menu_ctrl_shortcut_label = 2131623945;
   public static final int abc_menu_delete_shortcut_label = 2131623946;
   public static final int abc_menu_enter_shortcut_label = 2131623947;
   public static final int abc_menu_function_shortcut_label = 2131623948;
   public static final int abc_menu_meta_shortcut_label = 2131623949;
   public static final int abc_menu_shift_shortcut_label = 2131623950;
   public static final int abc_menu_space_shortcut_label = 2131623951;
   /**
    * Neighbouring shortcut-label IDs differ by exactly one. For example,
    * abc_menu_sym_shortcut_label is 2131623952, which is 2131623951 + 1. Resources are still best
    * looked up by field, not by arithmetic on these numbers.
    */
   public static final int abc_menu_sym_shortcut_label = 2131623952;
   public static final int abc_prepend_shortcut_label = 2131623953;
   public static final int abc_search_hint = 2131623954;
   public static final int abc_searchview_description_clear = 2131623955;
   public static final int abc_searchview_description_query = 2131623956;
   public static final int abc_searchview_description_search = 2131623957;
   public static final int abc_searchview_description_submit = 2131623958;
   public static final int abc_searchview_description_voice = 2131623959;
   public static final int abc_shareactionprovider_share_with = 2131623960;
   public static final int abc_shareactionprovider_share_with_application = 2131623961;
   /**
    * Entry index 26, from 2131623962 − 2131623936, is the last of the abc_ run.
    */
   public static final int abc_toolbar_collapse_description = 2131623962;
   /**
    * Continues the sequence at entry 27. Values rise in alphabetical order of the names, and
    * "abc_" sorts before "activity" because 'b' comes before 'c'.
    */
   public static final int activity_safe_warning = 2131623963;
   public static final int agree = 2131623964;
   public static final int all_price_hy = 2131623965;
   public static final int alter_price = 2131623966;
   public static final int always_login = 2131623967;
   public static final int app_name = 2131623968;
   public static final int appbar_scrolling_view_behavior = 2131623969;
   public static final int background_tips = 2131623970;
   public static final int bbwy_fbdmc_xz = 2131623971;
   public static final int bbwy_fbdmc_ys = 2131623972;
   public static final int bbwy_fbdmc_zy = 2131623973;
   public static final int bbwy_fbhmr_ys_0 = 2131623974;
   public static final int bbwy_fbhmr_zy_0 = 2131623975;
   public static final int bbwy_fmrrg_xz = 2131623976;
   public static final int bbwy_fmrrg_ys = 2131623977;
   public static final int bbwy_fmrrg_zy = 2131623978;
   public static final int bbwy_fmrrgs_xz = 2131623979;
   public static final int bbwy_fmrrgs_ys = 2131623980;
   public static final int bbwy_fmrrgs_zy = 2131623981;
   public static final int bbwy_four_bhmr_0 = 2131623982;
   public static final int bottom_sheet_behavior = 2131623983;
   public static final int btn_place_order = 2131623984;
   public static final int button_obtain_code = 2131623985;
   public static final int calendar = 2131623986;
   public static final int cancel = 2131623987;
   public static final int cancel_price = 2131623988;
   public static final int ce_dan = 2131623989;
   public static final int cha_xun = 2131623990;
   public static final int character_counter_content_description = 2131623991;
   public static final int character_counter_pattern = 2131623992;
   public static final int chi_cang = 2131623993;
   public static final int cljy_zhbyz_tip = 2131623994;
   public static final int don_not_show = 2131623995;
   public static final int done = 2131623996;
   public static final int dongwu_authority_dialog_btnyes_content = 2131623997;
   public static final int dongwu_authority_dialog_msg = 2131623998;
   public static final int dongwu_authority_dialog_title = 2131623999;
   public static final int down_price = 2131624000;
   public static final int fab_transformation_scrim_behavior = 2131624001;
   public static final int fab_transformation_sheet_behavior = 2131624002;
   public static final int feng_xian_url = 2131624003;
   public static final int fifteen_minute_exit = 2131624004;
   public static final int force_updata = 2131624005;
   public static final int hide_bottom_view_on_scroll_behavior = 2131624006;
   public static final int hint_query_success = 2131624007;
   public static final int home_age_hint = 2131624008;
   public static final int important_notices = 2131624009;
   public static final int keep_one_day = 2131624010;
   public static final int keyboard_key1 = 2131624011;
   public static final int keyboard_key2 = 2131624012;
   public static final int keyboard_key3 = 2131624013;
   public static final int keyboard_key4 = 2131624014;
   public static final int keyboard_key5 = 2131624015;
   public static final int keyboard_name = 2131624016;
   public static final int lianxun_txt_confirm_title = 2131624017;
   public static final int lianxun_txt_policy_one = 2131624018;
   public static final int lianxun_txt_policy_two = 2131624019;
   public static final int lianxun_txt_test_confirm = 2131624020;
   public static final int loading = 2131624021;
   public static final int loading_query = 2131624022;
   public static final int login_pwd_error = 2131624023;
   /**
    * In this group the declaration order does not match the value order. The values follow the
    * names alphabetically: buy 2131624024, buy_registration 2131624025, close 2131624026, intraday
    * 2131624027, open_sh 2131624028, open_sz 2131624029, sell 2131624030, sell_registration
    * 2131624031. Code must not assume that fields declared later carry larger IDs. Moving lines
    * within this class changes no value.
    */
   public static final int longzi_buy = 2131624024;
   public static final int longzi_buy_registration = 2131624025;
   public static final int longzi_sell = 2131624030;
   public static final int longzi_sell_registration = 2131624031;
   public static final int longzi_open_sh = 2131624028;
   public static final int longzi_open_sz = 2131624029;
   public static final int longzi_close = 2131624026;
   public static final int longzi_intraday = 2131624027;
   /**
    * Declared here but numbered after the pull_to_refresh_ entries. pull_to_refresh_release_label
    * is 2131624068, and ql_about_name follows at 2131624069. This block runs to ql_prompt at
    * 2131624084. Together with ql_qqbd through ql_zq_name further down, it forms one unbroken run
    * from 2131624069 to 2131624103.
    */
   public static final int ql_about_name = 2131624069;
   public static final int ql_about_name_fz = 2131624070;
   public static final int ql_app_name = 2131624071;
   public static final int ql_appid = 2131624072;
   public static final int ql_back = 2131624073;
   public static final int ql_bank_money = 2131624074;
   public static final int ql_cancel = 2131624075;
   public static final int ql_company = 2131624076;
   public static final int ql_confirm = 2131624077;
   public static final int ql_depository_bank = 2131624078;
   public static final int ql_gp_trade_login = 2131624079;
   public static final int ql_hk_delay = 2131624080;
   public static final int ql_ok = 2131624081;
   public static final int ql_option_trade_login = 2131624082;
   public static final int ql_phone = 2131624083;
   public static final int ql_prompt = 2131624084;
   /**
    * Resumes the alphabetical sequence at 2131624032, one past longzi_sell_registration
    * (2131624031). The ql_ fields declared just above sit well after it by value.
    */
   public static final int modify_yuliu_info = 2131624032;
   public static final int mred_buying_applicable_limit = 2131624033;
   public static final int mred_buying_applicable_limit1 = 2131624034;
   public static final int mred_maximum_applicable_limit = 2131624035;
   public static final int mred_maximum_applicable_limit1 = 2131624036;
   public static final int mtrl_chip_close_icon_content_description = 2131624037;
   public static final int next = 2131624038;
   public static final int order_risk_dq = 2131624039;
   public static final int order_risk_tip = 2131624040;
   public static final int order_risk_today_dq = 2131624041;
   public static final int order_risk_tz = 2131624042;
   public static final int order_risk_xs = 2131624043;
   public static final int password_toggle_content_description = 2131624044;
   public static final int path_password_eye = 2131624045;
   public static final int path_password_eye_mask_strike_through = 2131624046;
   public static final int path_password_eye_mask_visible = 2131624047;
   public static final int path_password_strike_through = 2131624048;
   public static final int permission_external_storage_msg = 2131624049;
   public static final int previous = 2131624050;
   public static final int privacy_text = 2131624051;
   /**
    * The five down IDs are consecutive, so protect_price_down_3 is protect_price_down_1 + 2 =
    * 2131624054. protect_price_up_1 is not protect_price_down_5 + 1, though, because
    * protect_price_tips takes 2131624057 between the two groups. Any index-based lookup across
    * both groups would land on the tips string.
    */
   public static final int protect_price_down_1 = 2131624052;
   public static final int protect_price_down_2 = 2131624053;
   public static final int protect_price_down_3 = 2131624054;
   public static final int protect_price_down_4 = 2131624055;
   public static final int protect_price_down_5 = 2131624056;
   public static final int protect_price_tips = 2131624057;
   /**
    * The up group mirrors the down group: 2131624058 through 2131624062, one step per suffix from
    * _1 to _5.
    */
   public static final int protect_price_up_1 = 2131624058;
   public static final int protect_price_up_2 = 2131624059;
   public static final int protect_price_up_3 = 2131624060;
   public static final int protect_price_up_4 = 2131624061;
   public static final int protect_price_up_5 = 2131624062;
   public static final int pull_to_refresh_from_bottom_pull_label = 2131624063;
   public static final int pull_to_refresh_from_bottom_refreshing_label = 2131624064;
   public static final int pull_to_refresh_from_bottom_release_label = 2131624065;
   public static final int pull_to_refresh_pull_label = 2131624066;
   public static final int pull_to_refresh_refreshing_label = 2131624067;
   public static final int pull_to_refresh_release_label = 2131624068;
   public static final int ql_qqbd = 2131624085;
   public static final int ql_qqbdlb = 2131624086;
   public static final int ql_sjwt_fxd = 2131624087;
   public static final int ql_sjwt_keyboard_tip = 2131624088;
   public static final int ql_sjwt_kyzj = 2131624089;
   public static final int ql_sjwt_order_tip = 2131624090;
   public static final int ql_sjwt_price_down = 2131624091;
   public static final int ql_sjwt_price_up = 2131624092;
   public static final int ql_sjwt_zzc = 2131624093;
   public static final int ql_statusbar_text_is_white = 2131624094;
   public static final int ql_title_hq = 2131624095;
   public static final int ql_title_manage_zx = 2131624096;
   public static final int ql_title_sxtj = 2131624097;
   public static final int ql_title_sy = 2131624098;
   public static final int ql_title_sy_fz = 2131624099;
   public static final int ql_title_zdl = 2131624100;
   public static final int ql_title_zx = 2131624101;
   public static final int ql_transfer_tip = 2131624102;
   public static final int ql_zq_name = 2131624103;
   public static final int query_maxday_tip = 2131624104;
   public static final int quick_orde_hand = 2131624105;
   public static final int quick_orde_price = 2131624106;
   /**
    * The three rdck_price_item_ IDs are consecutive, 2131624107 to 2131624109, in the order of
    * their numeric suffix.
    */
   public static final int rdck_price_item_1 = 2131624107;
   public static final int rdck_price_item_2 = 2131624108;
   public static final int rdck_price_item_3 = 2131624109;
   public static final int risk_check_submit = 2131624110;
   public static final int risk_warning_info = 2131624111;
   public static final int search_menu_title = 2131624112;
   public static final int splash_app_name = 2131624113;
   public static final int splash_company_name = 2131624114;
   public static final int sqlite_all_cq = 2131624115;
   public static final int sqlite_all_dq = 2131624116;
   public static final int sqlite_all_tp = 2131624117;
   public static final int sqlite_all_xg = 2131624118;
   public static final int sqlite_my_bdbz = 2131624119;
   public static final int sqlite_my_cqbd = 2131624120;
   public static final int sqlite_my_cqbd_shenzhen = 2131624121;
   public static final int sqlite_my_cqtz = 2131624122;
   public static final int sqlite_my_hbxq = 2131624123;
   public static final int sqlite_my_hbxq1 = 2131624124;
   /**
    * sqlite_my_szqc_1 through _5 take 2131624125 to 2131624129, so suffix n maps to 2131624124 +
    * n.
    */
   public static final int sqlite_my_szqc_1 = 2131624125;
   public static final int sqlite_my_szqc_2 = 2131624126;
   public static final int sqlite_my_szqc_3 = 2131624127;
   public static final int sqlite_my_szqc_4 = 2131624128;
   public static final int sqlite_my_szqc_5 = 2131624129;
   public static final int sqlite_my_tp = 2131624130;
   public static final int sqlite_my_xq = 2131624131;
   public static final int stantrd_price_hy = 2131624132;
   /**
    * The last value before a gap in this class's numbering.
    */
   public static final int status_bar_notification_info_overflow = 2131624133;
   /**
    * The sequence jumps here from 2131624133 to 2131624147, so no field in this class holds any of
    * the thirteen values 2131624134 through 2131624146. A loop that steps through the IDs one by
    * one would reach numbers with no matching field.
    */
   public static final int text_continue_use = 2131624147;
   public static final int text_shijia_defaultnum = 2131624148;
   public static final int text_shijia_quantity = 2131624149;
   public static final int text_withdraw_exit = 2131624150;
   public static final int text_withdraw_exit_1 = 2131624151;
   public static final int text_xianjia_defaultnum = 2131624152;
   /**
    * The three text_xianjia_defaultnum variants sit side by side from 2131624152 to 2131624154.
    * The plain name sorts ahead of the suffixed ones, so it gets the lowest value.
    */
   public static final int text_xianjia_defaultnum_hushi = 2131624153;
   public static final int text_xianjia_defaultnum_shengshi = 2131624154;
   public static final int text_xianjia_quantity = 2131624155;
   public static final int thirty_minute_exit = 2131624156;
   public static final int txt_amount = 2131624157;
   public static final int txt_debug_address = 2131624158;
   public static final int txt_debug_ip_tip = 2131624159;
   public static final int txt_debug_port = 2131624160;
   public static final int txt_debug_port_tip = 2131624161;
   public static final int txt_debug_thanks = 2131624162;
   public static final int txt_debug_tip_name = 2131624163;
   public static final int txt_debug_trade_tip = 2131624164;
   public static final int txt_default_add_kc_number = 2131624165;
   public static final int txt_default_kc_number = 2131624166;
   public static final int txt_entry_zdb = 2131624167;
   public static final int txt_expert_option = 2131624168;
   public static final int txt_input_wt_num = 2131624169;
   public static final int txt_max_wt_num = 2131624170;
   public static final int txt_rise_check = 2131624171;
   public static final int txt_rise_fall = 2131624172;
   public static final int txt_rise_fall_ylgl = 2131624173;
   public static final int txt_rise_fall_zdks = 2131624174;
   public static final int txt_rise_fall_zdsy = 2131624175;
   public static final int txt_rise_fall_zjtr = 2131624176;
   public static final int txt_sdx_dbsx = 2131624177;
   public static final int txt_sdx_manage = 2131624178;
   public static final int txt_sms_code = 2131624179;
   public static final int txt_sms_tip = 2131624180;
   public static final int txt_split_interval_time = 2131624181;
   public static final int txt_split_number = 2131624182;
   public static final int txt_tip = 2131624183;
   public static final int up_priec = 2131624184;
   public static final int xing_quan = 2131624185;
   /**
    * Holds the highest value in the class, 2131624186, which is entry index 250 (2131624186 −
    * 2131623936). Together with the thirteen-value gap, that gives index range 0 to 250 for this
    * class's entries.
    */
   public static final int zhdc_xianjia_hint = 2131624186;
}
