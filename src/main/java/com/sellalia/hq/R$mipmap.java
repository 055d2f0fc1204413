/*
 * Holds one public static final int for each mipmap resource name, and Android resource calls such
 * as Resources.getDrawable or ImageView.setImageResource take these numbers in place of the names.
 * The class has no methods and no state beyond these constants: other code reads a field such as
 * appicon and passes its number to a resource lookup. The 283 values run from 2131558400 to
 * 2131558682, one apart, in ascending character order of the field names, so a name's place in
 * that order fixes its number. Each field is a constant variable set from a literal, so Java
 * inlines the number into every class that reads it at build time, and the values can also serve
 * as switch case labels.
 */
package com.sellalia.hq;

/**
 * Being final, the class cannot be subclassed, and every member is static, so no instance is
 * needed to read any value.
 */
public final class R$mipmap {
  /**
   * Lowest value in the class; account_add_select on the next field is one higher at 2131558401,
   * and that step of one holds for every field down to up at the end.
   */
  public static final int account_add_normal = 2131558400;
  
  public static final int account_add_select = 2131558401;
  
  public static final int account_clear_normal = 2131558402;
  
  public static final int account_clear_select = 2131558403;
  
  public static final int account_normal = 2131558404;
  
  public static final int account_select = 2131558405;
  
  public static final int appicon = 2131558406;
  
  public static final int arrow_black_right = 2131558407;
  
  public static final int arrow_gray_bottom = 2131558408;
  
  public static final int arrow_gray_left = 2131558409;
  
  public static final int arrow_gray_right = 2131558410;
  
  public static final int arrow_gray_top = 2131558411;
  
  public static final int arrow_spinner = 2131558412;
  
  public static final int arrow_spinner_gray = 2131558413;
  
  public static final int arrow_ss = 2131558414;
  
  /**
   * back_normal (2131558415) comes before backspace (2131558416) because the underscore sorts
   * below the letter s in character order.
   */
  public static final int back_normal = 2131558415;
  
  public static final int backspace = 2131558416;
  
  public static final int bg_water_mark = 2131558417;
  
  /**
   * btg_icon_priority_0_normal and its _selected partner (2131558418, 2131558419) sort ahead of
   * every btm_ name because g precedes m.
   */
  public static final int btg_icon_priority_0_normal = 2131558418;
  
  public static final int btg_icon_priority_0_selected = 2131558419;
  
  /**
   * This group mixes suffixes: banky, exercise, lock and order pair _normal with _selected, while
   * hq, more, policy, setting, sy, trade and zx pair _normal with _select, so any code that builds
   * these names as strings must use the exact suffix.
   */
  public static final int btm_banky_normal = 2131558420;
  
  public static final int btm_banky_selected = 2131558421;
  
  public static final int btm_exercise_normal = 2131558422;
  
  public static final int btm_exercise_selected = 2131558423;
  
  public static final int btm_hq_normal = 2131558424;
  
  public static final int btm_hq_select = 2131558425;
  
  /**
   * Ten fields carry a _donghai ending: five among the btm_ names here (hq, setting, sy, trade,
   * zx) and five among the btmsub_ names (detail, dish, kline, order, tshare). Each one sorts
   * directly after its plain _select sibling, so here btm_hq_select is 2131558425 and
   * btm_hq_select_donghai is 2131558426.
   */
  public static final int btm_hq_select_donghai = 2131558426;
  
  public static final int btm_lock_normal = 2131558427;
  
  public static final int btm_lock_selected = 2131558428;
  
  public static final int btm_more_normal = 2131558429;
  
  public static final int btm_more_select = 2131558430;
  
  public static final int btm_order_normal = 2131558431;
  
  public static final int btm_order_selected = 2131558432;
  
  public static final int btm_policy_normal = 2131558433;
  
  public static final int btm_policy_select = 2131558434;
  
  public static final int btm_setting_normal = 2131558435;
  
  public static final int btm_setting_select = 2131558436;
  
  public static final int btm_setting_select_donghai = 2131558437;
  
  public static final int btm_sy_normal = 2131558438;
  
  public static final int btm_sy_select = 2131558439;
  
  public static final int btm_sy_select_donghai = 2131558440;
  
  public static final int btm_trade_normal = 2131558441;
  
  public static final int btm_trade_select = 2131558442;
  
  public static final int btm_trade_select_donghai = 2131558443;
  
  public static final int btm_zx_normal = 2131558444;
  
  public static final int btm_zx_select = 2131558445;
  
  public static final int btm_zx_select_donghai = 2131558446;
  
  /**
   * All btmsub_ names follow every btm_ name, because the underscore in "btm_" sorts below the
   * letter s in "btms". btm_zx_select_donghai ends that group at 2131558446, and
   * btmsub_detail_normal takes 2131558447.
   */
  public static final int btmsub_detail_normal = 2131558447;
  
  public static final int btmsub_detail_select = 2131558448;
  
  public static final int btmsub_detail_select_donghai = 2131558449;
  
  public static final int btmsub_dish_normal = 2131558450;
  
  public static final int btmsub_dish_select = 2131558451;
  
  public static final int btmsub_dish_select_donghai = 2131558452;
  
  public static final int btmsub_kline_normal = 2131558453;
  
  public static final int btmsub_kline_select = 2131558454;
  
  public static final int btmsub_kline_select_donghai = 2131558455;
  
  public static final int btmsub_order_normal = 2131558456;
  
  public static final int btmsub_order_select = 2131558457;
  
  public static final int btmsub_order_select_donghai = 2131558458;
  
  /**
   * This name is spelled noraml, and code that refers to it must use that exact spelling. The
   * _select partner on the next field is 2131558460.
   */
  public static final int btmsub_tshare_noraml = 2131558459;
  
  public static final int btmsub_tshare_select = 2131558460;
  
  public static final int btmsub_tshare_select_donghai = 2131558461;
  
  public static final int btn_add_zx = 2131558462;
  
  public static final int btn_backhand_click = 2131558463;
  
  public static final int btn_backhand_normal = 2131558464;
  
  public static final int btn_bottom_redline = 2131558465;
  
  public static final int btn_cancleorder_click = 2131558466;
  
  public static final int btn_cancleorder_normal = 2131558467;
  
  /**
   * btn_del (2131558468) sorts before btn_del_click and btn_del_normal because it is a prefix of
   * both, and a shorter prefix always comes first in character order.
   */
  public static final int btn_del = 2131558468;
  
  public static final int btn_del_click = 2131558469;
  
  public static final int btn_del_normal = 2131558470;
  
  public static final int btn_del_zx = 2131558471;
  
  public static final int btn_filter_normal = 2131558472;
  
  public static final int btn_filter_select = 2131558473;
  
  public static final int btn_focus = 2131558474;
  
  public static final int btn_no_bottom = 2131558475;
  
  public static final int btn_redbar = 2131558476;
  
  public static final int btn_whitebar = 2131558477;
  
  public static final int cb_checked = 2131558478;
  
  public static final int cb_disable = 2131558479;
  
  public static final int cb_normal = 2131558480;
  
  public static final int clear = 2131558481;
  
  public static final int close_eye = 2131558482;
  
  public static final int default_ptr_flip = 2131558483;
  
  public static final int default_ptr_rotate = 2131558484;
  
  public static final int down = 2131558485;
  
  public static final int filed_handle = 2131558486;
  
  public static final int filed_handle_white = 2131558487;
  
  public static final int filed_top = 2131558488;
  
  public static final int filed_top_white = 2131558489;
  
  public static final int font_bigger = 2131558490;
  
  public static final int font_standard = 2131558491;
  
  /**
   * The holding_ names alternate a plain form and an _r form for b, s and t, giving six values
   * from 2131558492 to 2131558497.
   */
  public static final int holding_b = 2131558492;
  
  public static final int holding_b_r = 2131558493;
  
  public static final int holding_s = 2131558494;
  
  public static final int holding_s_r = 2131558495;
  
  public static final int holding_t = 2131558496;
  
  public static final int holding_t_r = 2131558497;
  
  public static final int horizon_left_normal = 2131558498;
  
  public static final int horizon_right_normal = 2131558499;
  
  public static final int hu = 2131558500;
  
  /**
   * The ic_ names (2131558501 to 2131558506) come before every icon_ name because the underscore
   * after "ic" sorts below the letter o.
   */
  public static final int ic_cunchu = 2131558501;
  
  public static final int ic_phone = 2131558502;
  
  public static final int ic_tag_q = 2131558503;
  
  public static final int ic_tag_qi = 2131558504;
  
  public static final int ic_video_default = 2131558505;
  
  public static final int ic_video_play_num = 2131558506;
  
  public static final int icon_add = 2131558507;
  
  public static final int icon_close_black = 2131558508;
  
  public static final int icon_nodata = 2131558509;
  
  public static final int icon_qq_cc = 2131558510;
  
  public static final int icon_qq_cd = 2131558511;
  
  public static final int icon_qq_cx = 2131558512;
  
  public static final int icon_qq_hq = 2131558513;
  
  public static final int icon_qq_sd = 2131558514;
  
  public static final int icon_qq_xd = 2131558515;
  
  public static final int icon_qq_xq = 2131558516;
  
  public static final int icon_qq_zz = 2131558517;
  
  public static final int icon_right_bottom_arrow = 2131558518;
  
  public static final int icon_seting = 2131558519;
  
  public static final int icon_sub = 2131558520;
  
  public static final int icon_tj_date = 2131558521;
  
  public static final int icon_tj_setting = 2131558522;
  
  public static final int image_add = 2131558523;
  
  public static final int image_arrow_down_mini = 2131558524;
  
  public static final int image_arrow_up_mini = 2131558525;
  
  public static final int image_breach = 2131558526;
  
  public static final int image_fall = 2131558527;
  
  public static final int image_keybord = 2131558528;
  
  public static final int image_rise = 2131558529;
  
  public static final int image_sub = 2131558530;
  
  public static final int image_trade = 2131558531;
  
  public static final int image_trade_background = 2131558532;
  
  public static final int image_view_add = 2131558533;
  
  public static final int image_view_allpage = 2131558534;
  
  public static final int image_view_close = 2131558535;
  
  public static final int image_view_open = 2131558536;
  
  public static final int image_view_sub = 2131558537;
  
  public static final int indicator_arrow = 2131558538;
  
  public static final int jin = 2131558539;
  
  /**
   * key_hide_keyboard (2131558540) precedes all keyboard_ names, since the underscore after "key"
   * sorts below the letter b in "keyb".
   */
  public static final int key_hide_keyboard = 2131558540;
  
  public static final int keyboard_cb_checked = 2131558541;
  
  public static final int keyboard_cb_normal = 2131558542;
  
  /**
   * Most keyboard_ names here come in a plain form and a _black form, and the plain one always
   * sorts first as the shorter prefix: keyboard_del is 2131558543 and keyboard_del_black is
   * 2131558544.
   */
  public static final int keyboard_del = 2131558543;
  
  public static final int keyboard_del_black = 2131558544;
  
  public static final int keyboard_minus = 2131558545;
  
  public static final int keyboard_minus_black = 2131558546;
  
  public static final int keyboard_plus = 2131558547;
  
  public static final int keyboard_plus_black = 2131558548;
  
  public static final int keyboard_point = 2131558549;
  
  public static final int keyboard_point_black = 2131558550;
  
  public static final int keyboard_spinner = 2131558551;
  
  public static final int keyboard_spinner_black = 2131558552;
  
  public static final int label_circle_normal = 2131558553;
  
  public static final int label_circle_select = 2131558554;
  
  public static final int login_icon = 2131558555;
  
  public static final int login_keep_online = 2131558556;
  
  public static final int login_key = 2131558557;
  
  public static final int login_pwd = 2131558558;
  
  public static final int login_tx_pwd = 2131558559;
  
  public static final int login_user = 2131558560;
  
  /**
   * The logo names sort by character, not by number, so logo10 through logo14 follow logo1
   * directly.
   */
  public static final int logo1 = 2131558561;
  
  /**
   * logo10 takes 2131558562, one above logo1, and logo2 only appears after logo14, at 2131558567.
   * Any code that expects logoN to equal logo1 plus N minus one gets the wrong image for every N
   * from 2 upward.
   */
  public static final int logo10 = 2131558562;
  
  public static final int logo11 = 2131558563;
  
  public static final int logo12 = 2131558564;
  
  public static final int logo13 = 2131558565;
  
  public static final int logo14 = 2131558566;
  
  public static final int logo2 = 2131558567;
  
  public static final int logo3 = 2131558568;
  
  public static final int logo4 = 2131558569;
  
  public static final int logo5 = 2131558570;
  
  public static final int logo6 = 2131558571;
  
  public static final int logo7 = 2131558572;
  
  public static final int logo8 = 2131558573;
  
  public static final int logo9 = 2131558574;
  
  public static final int main_qq_options_bg = 2131558575;
  
  /**
   * The menu_ names fill 2131558576 through 2131558612. Several of them have a _new partner that
   * sorts right after them, as with menu_bdzs_new, menu_cl_trade_new and menu_zytg_new.
   */
  public static final int menu_bbwy = 2131558576;
  
  public static final int menu_bdzs = 2131558577;
  
  /**
   * menu_bdzs1 (2131558578) sits between menu_bdzs and menu_bdzs_new because the digit 1 sorts
   * below the underscore.
   */
  public static final int menu_bdzs1 = 2131558578;
  
  public static final int menu_bdzs_new = 2131558579;
  
  public static final int menu_cl_trade = 2131558580;
  
  public static final int menu_cl_trade_new = 2131558581;
  
  public static final int menu_cljy = 2131558582;
  
  public static final int menu_futures_trade = 2131558583;
  
  public static final int menu_gp_hq = 2131558584;
  
  public static final int menu_gp_trade = 2131558585;
  
  public static final int menu_gp_trade_new = 2131558586;
  
  public static final int menu_gpjy = 2131558587;
  
  public static final int menu_hqbj = 2131558588;
  
  public static final int menu_hqbj_new = 2131558589;
  
  public static final int menu_hysx = 2131558590;
  
  public static final int menu_hysx_new = 2131558591;
  
  public static final int menu_lhb = 2131558592;
  
  public static final int menu_lshq = 2131558593;
  
  public static final int menu_lshq_new = 2131558594;
  
  public static final int menu_qh_trade = 2131558595;
  
  public static final int menu_qq_trade = 2131558596;
  
  public static final int menu_qq_trade_new = 2131558597;
  
  public static final int menu_qqjy = 2131558598;
  
  public static final int menu_sctj = 2131558599;
  
  public static final int menu_sctj_new = 2131558600;
  
  public static final int menu_tzxt = 2131558601;
  
  public static final int menu_wykh = 2131558602;
  
  public static final int menu_wzqq = 2131558603;
  
  public static final int menu_zdb = 2131558604;
  
  public static final int menu_zdb_new = 2131558605;
  
  public static final int menu_zhdc = 2131558606;
  
  public static final int menu_zhdc_new = 2131558607;
  
  public static final int menu_zxsp = 2131558608;
  
  public static final int menu_zxsp_new = 2131558609;
  
  public static final int menu_zytg = 2131558610;
  
  public static final int menu_zytg_new = 2131558611;
  
  public static final int menu_zytz = 2131558612;
  
  public static final int new_button_gray_2 = 2131558613;
  
  public static final int no_stock_pic = 2131558614;
  
  public static final int open_eye = 2131558615;
  
  public static final int order_cancel = 2131558616;
  
  /**
   * The policy_cb_ names put buy and sell each with a _normal partner, and they sort as buy,
   * buy_normal, normal, sell, sell_normal, giving 2131558617 through 2131558621.
   */
  public static final int policy_cb_buy = 2131558617;
  
  public static final int policy_cb_buy_normal = 2131558618;
  
  public static final int policy_cb_normal = 2131558619;
  
  public static final int policy_cb_sell = 2131558620;
  
  public static final int policy_cb_sell_normal = 2131558621;
  
  public static final int pop_search_text = 2131558622;
  
  public static final int position_sort_down = 2131558623;
  
  public static final int position_sort_up = 2131558624;
  
  /**
   * The ql_ prefix sorts before qqbd_ and qw_ because l precedes q and w, so
   * ql_btn_radio_off_pressed opens the q range at 2131558625.
   */
  public static final int ql_btn_radio_off_pressed = 2131558625;
  
  public static final int ql_btn_radio_on_pressed = 2131558626;
  
  public static final int ql_btn_trend_left = 2131558627;
  
  public static final int ql_btn_trend_right = 2131558628;
  
  public static final int ql_icon_right_arrow = 2131558629;
  
  public static final int ql_information_black = 2131558630;
  
  public static final int ql_information_white = 2131558631;
  
  public static final int ql_zhongtai_yyb_icon = 2131558632;
  
  public static final int qqbd_bottom = 2131558633;
  
  public static final int qqbd_left = 2131558634;
  
  public static final int qqbd_right = 2131558635;
  
  public static final int qqbd_search = 2131558636;
  
  public static final int qqbd_top = 2131558637;
  
  public static final int qw_banner1 = 2131558638;
  
  public static final int qw_banner3 = 2131558639;
  
  public static final int rbtn_off = 2131558640;
  
  public static final int rbtn_on = 2131558641;
  
  /**
   * The four redarrow_ fields combine down or up with black or white, and they run from 2131558642
   * to 2131558645 in that order.
   */
  public static final int redarrow_down_black = 2131558642;
  
  public static final int redarrow_down_white = 2131558643;
  
  public static final int redarrow_up_black = 2131558644;
  
  public static final int redarrow_up_white = 2131558645;
  
  /**
   * selected (2131558646) precedes the self_ names because its fourth letter, e, sorts below f.
   */
  public static final int selected = 2131558646;
  
  public static final int self_add = 2131558647;
  
  public static final int self_add_black = 2131558648;
  
  public static final int self_add_new = 2131558649;
  
  public static final int self_set = 2131558650;
  
  public static final int self_set_black = 2131558651;
  
  public static final int self_sub_new = 2131558652;
  
  public static final int set_time = 2131558653;
  
  /**
   * sh_trade_plus (2131558654) and sh_trade_sub come before share and sheng because the underscore
   * after "sh" sorts below the letters a and e.
   */
  public static final int sh_trade_plus = 2131558654;
  
  public static final int sh_trade_sub = 2131558655;
  
  public static final int share = 2131558656;
  
  public static final int sheng = 2131558657;
  
  public static final int sort_down = 2131558658;
  
  public static final int sort_up = 2131558659;
  
  /**
   * The splash_ names take four values in a row, 2131558660 to 2131558663, ordered ipv6, logo,
   * slogan, title.
   */
  public static final int splash_ipv6 = 2131558660;
  
  public static final int splash_logo = 2131558661;
  
  public static final int splash_slogan = 2131558662;
  
  public static final int splash_title = 2131558663;
  
  /**
   * sy_picture_1 to sy_picture_4 use single digits, so unlike the logo names their character order
   * matches their numeric order, giving 2131558664 through 2131558667.
   */
  public static final int sy_picture_1 = 2131558664;
  
  public static final int sy_picture_2 = 2131558665;
  
  public static final int sy_picture_3 = 2131558666;
  
  public static final int sy_picture_4 = 2131558667;
  
  public static final int tbt_more = 2131558668;
  
  public static final int tbt_refresh = 2131558669;
  
  public static final int tbt_search = 2131558670;
  
  public static final int tbt_shaixuan = 2131558671;
  
  public static final int tip_01 = 2131558672;
  
  public static final int toggle_login = 2131558673;
  
  public static final int trade_buy = 2131558674;
  
  public static final int trade_cancleorder = 2131558675;
  
  public static final int trade_lock = 2131558676;
  
  public static final int trade_order = 2131558677;
  
  public static final int trade_position = 2131558678;
  
  public static final int trade_query = 2131558679;
  
  public static final int trade_sell = 2131558680;
  
  public static final int trade_verticalline = 2131558681;
  
  /**
   * Highest value in the class, 2131558682, which is 282 above account_add_normal and matches the
   * 283 fields at one apart.
   */
  public static final int up = 2131558682;
}
