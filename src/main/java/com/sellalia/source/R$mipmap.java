/*
 * Maps each mipmap image name to a fixed int identifier, so code can name an image by a symbolic
 * constant instead of a literal number. The class holds only public static final int fields with
 * constant initializers and declares no methods, so nothing is computed or shared at run time and
 * no call order applies. Every value shares the upper half 0x7f0d. Only the low 16 bits differ,
 * and they run from 0x0000 to 0x011a, rising by one per field in the sorted order of the field
 * names.
 */
package com.sellalia.source;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * default one, but every member is static and is read through the class name, as in
 * R$mipmap.appicon, with no instance needed.
 */
public final class R$mipmap {
	/**
	 * Each field is a compile-time constant, so javac copies its value into every class that reads
	 * it, and a changed number reaches those callers only after they are recompiled. The same
	 * property lets these fields serve as case labels in a switch. This first field takes the low
	 * half 0x0000, and each later field adds one.
	 */
	public static final int account_add_normal=0x7f0d0000;
	public static final int account_add_select=0x7f0d0001;
	public static final int account_clear_normal=0x7f0d0002;
	public static final int account_clear_select=0x7f0d0003;
	public static final int account_normal=0x7f0d0004;
	public static final int account_select=0x7f0d0005;
	/**
	 * Values follow position, not meaning: appicon is the seventh field counting from zero at
	 * account_add_normal, so its low half is 6 (0x0006).
	 */
	public static final int appicon=0x7f0d0006;
	public static final int arrow_black_right=0x7f0d0007;
	public static final int arrow_gray_bottom=0x7f0d0008;
	public static final int arrow_gray_left=0x7f0d0009;
	public static final int arrow_gray_right=0x7f0d000a;
	public static final int arrow_gray_top=0x7f0d000b;
	public static final int arrow_spinner=0x7f0d000c;
	public static final int arrow_spinner_gray=0x7f0d000d;
	public static final int arrow_ss=0x7f0d000e;
	public static final int back_normal=0x7f0d000f;
	public static final int backspace=0x7f0d0010;
	public static final int bg_water_mark=0x7f0d0011;
	public static final int btg_icon_priority_0_normal=0x7f0d0012;
	public static final int btg_icon_priority_0_selected=0x7f0d0013;
	public static final int btm_banky_normal=0x7f0d0014;
	public static final int btm_banky_selected=0x7f0d0015;
	public static final int btm_exercise_normal=0x7f0d0016;
	public static final int btm_exercise_selected=0x7f0d0017;
	public static final int btm_hq_normal=0x7f0d0018;
	public static final int btm_hq_select=0x7f0d0019;
	/**
	 * A name that only extends the one before it sorts right after it, because a string sorts
	 * ahead of any longer string it prefixes. So btm_hq_select (0x0019) is followed by
	 * btm_hq_select_donghai (0x001a) and then btm_lock_normal (0x001b).
	 */
	public static final int btm_hq_select_donghai=0x7f0d001a;
	public static final int btm_lock_normal=0x7f0d001b;
	public static final int btm_lock_selected=0x7f0d001c;
	public static final int btm_more_normal=0x7f0d001d;
	public static final int btm_more_select=0x7f0d001e;
	public static final int btm_order_normal=0x7f0d001f;
	public static final int btm_order_selected=0x7f0d0020;
	public static final int btm_policy_normal=0x7f0d0021;
	public static final int btm_policy_select=0x7f0d0022;
	public static final int btm_setting_normal=0x7f0d0023;
	public static final int btm_setting_select=0x7f0d0024;
	public static final int btm_setting_select_donghai=0x7f0d0025;
	public static final int btm_sy_normal=0x7f0d0026;
	public static final int btm_sy_select=0x7f0d0027;
	public static final int btm_sy_select_donghai=0x7f0d0028;
	public static final int btm_trade_normal=0x7f0d0029;
	public static final int btm_trade_select=0x7f0d002a;
	public static final int btm_trade_select_donghai=0x7f0d002b;
	public static final int btm_zx_normal=0x7f0d002c;
	public static final int btm_zx_select=0x7f0d002d;
	public static final int btm_zx_select_donghai=0x7f0d002e;
	/**
	 * Names are compared character by character, so btmsub_ names come only after every btm_ name.
	 * At the fourth character, 's' (0x73) sorts after '_' (0x5F), which puts btmsub_detail_normal
	 * at 0x002f, right after btm_zx_select_donghai at 0x002e.
	 */
	public static final int btmsub_detail_normal=0x7f0d002f;
	public static final int btmsub_detail_select=0x7f0d0030;
	public static final int btmsub_detail_select_donghai=0x7f0d0031;
	public static final int btmsub_dish_normal=0x7f0d0032;
	public static final int btmsub_dish_select=0x7f0d0033;
	public static final int btmsub_dish_select_donghai=0x7f0d0034;
	public static final int btmsub_kline_normal=0x7f0d0035;
	public static final int btmsub_kline_select=0x7f0d0036;
	public static final int btmsub_kline_select_donghai=0x7f0d0037;
	public static final int btmsub_order_normal=0x7f0d0038;
	public static final int btmsub_order_select=0x7f0d0039;
	public static final int btmsub_order_select_donghai=0x7f0d003a;
	public static final int btmsub_tshare_noraml=0x7f0d003b;
	public static final int btmsub_tshare_select=0x7f0d003c;
	public static final int btmsub_tshare_select_donghai=0x7f0d003d;
	public static final int btn_add_zx=0x7f0d003e;
	public static final int btn_backhand_click=0x7f0d003f;
	public static final int btn_backhand_normal=0x7f0d0040;
	public static final int btn_bottom_redline=0x7f0d0041;
	public static final int btn_cancleorder_click=0x7f0d0042;
	public static final int btn_cancleorder_normal=0x7f0d0043;
	public static final int btn_del=0x7f0d0044;
	public static final int btn_del_click=0x7f0d0045;
	public static final int btn_del_normal=0x7f0d0046;
	public static final int btn_del_zx=0x7f0d0047;
	public static final int btn_filter_normal=0x7f0d0048;
	public static final int btn_filter_select=0x7f0d0049;
	public static final int btn_focus=0x7f0d004a;
	public static final int btn_no_bottom=0x7f0d004b;
	public static final int btn_redbar=0x7f0d004c;
	public static final int btn_whitebar=0x7f0d004d;
	public static final int cb_checked=0x7f0d004e;
	public static final int cb_disable=0x7f0d004f;
	public static final int cb_normal=0x7f0d0050;
	public static final int clear=0x7f0d0051;
	public static final int close_eye=0x7f0d0052;
	public static final int default_ptr_flip=0x7f0d0053;
	public static final int default_ptr_rotate=0x7f0d0054;
	public static final int down=0x7f0d0055;
	public static final int filed_handle=0x7f0d0056;
	public static final int filed_handle_white=0x7f0d0057;
	public static final int filed_top=0x7f0d0058;
	public static final int filed_top_white=0x7f0d0059;
	public static final int font_bigger=0x7f0d005a;
	public static final int font_standard=0x7f0d005b;
	/**
	 * Single-letter suffixes follow the same prefix rule: holding_b (0x005c) sorts ahead of
	 * holding_b_r (0x005d), and both come before holding_s.
	 */
	public static final int holding_b=0x7f0d005c;
	public static final int holding_b_r=0x7f0d005d;
	public static final int holding_s=0x7f0d005e;
	public static final int holding_s_r=0x7f0d005f;
	public static final int holding_t=0x7f0d0060;
	public static final int holding_t_r=0x7f0d0061;
	public static final int horizon_left_normal=0x7f0d0062;
	public static final int horizon_right_normal=0x7f0d0063;
	/**
	 * hu comes after every horizon_ name because 'u' follows 'o' at the second character, which
	 * gives it 0x0064.
	 */
	public static final int hu=0x7f0d0064;
	/**
	 * ic_ names come before every icon_ name because at the third character '_' (0x5F) sorts
	 * before 'o' (0x6F). That is why ic_cunchu takes 0x0065 while icon_add waits until 0x006b.
	 */
	public static final int ic_cunchu=0x7f0d0065;
	public static final int ic_phone=0x7f0d0066;
	public static final int ic_tag_q=0x7f0d0067;
	public static final int ic_tag_qi=0x7f0d0068;
	public static final int ic_video_default=0x7f0d0069;
	public static final int ic_video_play_num=0x7f0d006a;
	public static final int icon_add=0x7f0d006b;
	public static final int icon_close_black=0x7f0d006c;
	public static final int icon_nodata=0x7f0d006d;
	public static final int icon_qq_cc=0x7f0d006e;
	public static final int icon_qq_cd=0x7f0d006f;
	public static final int icon_qq_cx=0x7f0d0070;
	public static final int icon_qq_hq=0x7f0d0071;
	public static final int icon_qq_sd=0x7f0d0072;
	public static final int icon_qq_xd=0x7f0d0073;
	public static final int icon_qq_xq=0x7f0d0074;
	public static final int icon_qq_zz=0x7f0d0075;
	public static final int icon_right_bottom_arrow=0x7f0d0076;
	public static final int icon_seting=0x7f0d0077;
	public static final int icon_sub=0x7f0d0078;
	public static final int icon_tj_date=0x7f0d0079;
	public static final int icon_tj_setting=0x7f0d007a;
	public static final int image_add=0x7f0d007b;
	public static final int image_arrow_down_mini=0x7f0d007c;
	public static final int image_arrow_up_mini=0x7f0d007d;
	public static final int image_breach=0x7f0d007e;
	public static final int image_fall=0x7f0d007f;
	public static final int image_keybord=0x7f0d0080;
	public static final int image_rise=0x7f0d0081;
	public static final int image_sub=0x7f0d0082;
	public static final int image_trade=0x7f0d0083;
	public static final int image_trade_background=0x7f0d0084;
	public static final int image_view_add=0x7f0d0085;
	public static final int image_view_allpage=0x7f0d0086;
	public static final int image_view_close=0x7f0d0087;
	public static final int image_view_open=0x7f0d0088;
	public static final int image_view_sub=0x7f0d0089;
	public static final int indicator_arrow=0x7f0d008a;
	public static final int jin=0x7f0d008b;
	public static final int key_hide_keyboard=0x7f0d008c;
	public static final int keyboard_cb_checked=0x7f0d008d;
	public static final int keyboard_cb_normal=0x7f0d008e;
	public static final int keyboard_del=0x7f0d008f;
	public static final int keyboard_del_black=0x7f0d0090;
	public static final int keyboard_minus=0x7f0d0091;
	public static final int keyboard_minus_black=0x7f0d0092;
	public static final int keyboard_plus=0x7f0d0093;
	public static final int keyboard_plus_black=0x7f0d0094;
	public static final int keyboard_point=0x7f0d0095;
	public static final int keyboard_point_black=0x7f0d0096;
	public static final int keyboard_spinner=0x7f0d0097;
	public static final int keyboard_spinner_black=0x7f0d0098;
	public static final int label_circle_normal=0x7f0d0099;
	public static final int label_circle_select=0x7f0d009a;
	public static final int login_icon=0x7f0d009b;
	public static final int login_keep_online=0x7f0d009c;
	public static final int login_key=0x7f0d009d;
	public static final int login_pwd=0x7f0d009e;
	public static final int login_tx_pwd=0x7f0d009f;
	public static final int login_user=0x7f0d00a0;
	public static final int logo1=0x7f0d00a1;
	/**
	 * Digits are compared as characters, not as numbers, so logo10 through logo14 (0x00a2 to
	 * 0x00a6) sit between logo1 (0x00a1) and logo2 (0x00a7). As a result, logo1 + 1 equals logo10,
	 * not logo2.
	 */
	public static final int logo10=0x7f0d00a2;
	public static final int logo11=0x7f0d00a3;
	public static final int logo12=0x7f0d00a4;
	public static final int logo13=0x7f0d00a5;
	public static final int logo14=0x7f0d00a6;
	public static final int logo2=0x7f0d00a7;
	public static final int logo3=0x7f0d00a8;
	public static final int logo4=0x7f0d00a9;
	public static final int logo5=0x7f0d00aa;
	public static final int logo6=0x7f0d00ab;
	public static final int logo7=0x7f0d00ac;
	public static final int logo8=0x7f0d00ad;
	public static final int logo9=0x7f0d00ae;
	public static final int main_qq_options_bg=0x7f0d00af;
	public static final int menu_bbwy=0x7f0d00b0;
	/**
	 * '1' (0x31) sorts before '_' (0x5F), so menu_bdzs1 (0x00b2) comes ahead of menu_bdzs_new
	 * (0x00b3), and both follow the bare prefix menu_bdzs (0x00b1).
	 */
	public static final int menu_bdzs=0x7f0d00b1;
	public static final int menu_bdzs1=0x7f0d00b2;
	public static final int menu_bdzs_new=0x7f0d00b3;
	public static final int menu_cl_trade=0x7f0d00b4;
	public static final int menu_cl_trade_new=0x7f0d00b5;
	public static final int menu_cljy=0x7f0d00b6;
	public static final int menu_futures_trade=0x7f0d00b7;
	public static final int menu_gp_hq=0x7f0d00b8;
	public static final int menu_gp_trade=0x7f0d00b9;
	public static final int menu_gp_trade_new=0x7f0d00ba;
	public static final int menu_gpjy=0x7f0d00bb;
	public static final int menu_hqbj=0x7f0d00bc;
	public static final int menu_hqbj_new=0x7f0d00bd;
	public static final int menu_hysx=0x7f0d00be;
	public static final int menu_hysx_new=0x7f0d00bf;
	public static final int menu_lhb=0x7f0d00c0;
	public static final int menu_lshq=0x7f0d00c1;
	public static final int menu_lshq_new=0x7f0d00c2;
	public static final int menu_qh_trade=0x7f0d00c3;
	public static final int menu_qq_trade=0x7f0d00c4;
	public static final int menu_qq_trade_new=0x7f0d00c5;
	public static final int menu_qqjy=0x7f0d00c6;
	public static final int menu_sctj=0x7f0d00c7;
	public static final int menu_sctj_new=0x7f0d00c8;
	public static final int menu_tzxt=0x7f0d00c9;
	public static final int menu_wykh=0x7f0d00ca;
	public static final int menu_wzqq=0x7f0d00cb;
	public static final int menu_zdb=0x7f0d00cc;
	public static final int menu_zdb_new=0x7f0d00cd;
	public static final int menu_zhdc=0x7f0d00ce;
	public static final int menu_zhdc_new=0x7f0d00cf;
	public static final int menu_zxsp=0x7f0d00d0;
	public static final int menu_zxsp_new=0x7f0d00d1;
	public static final int menu_zytg=0x7f0d00d2;
	public static final int menu_zytg_new=0x7f0d00d3;
	public static final int menu_zytz=0x7f0d00d4;
	public static final int new_button_gray_2=0x7f0d00d5;
	public static final int no_stock_pic=0x7f0d00d6;
	public static final int open_eye=0x7f0d00d7;
	public static final int order_cancel=0x7f0d00d8;
	public static final int policy_cb_buy=0x7f0d00d9;
	public static final int policy_cb_buy_normal=0x7f0d00da;
	public static final int policy_cb_normal=0x7f0d00db;
	public static final int policy_cb_sell=0x7f0d00dc;
	public static final int policy_cb_sell_normal=0x7f0d00dd;
	public static final int pop_search_text=0x7f0d00de;
	public static final int position_sort_down=0x7f0d00df;
	public static final int position_sort_up=0x7f0d00e0;
	/**
	 * Names starting ql_ fall between position_sort_up and qqbd_bottom because 'l' precedes 'q' at
	 * the second character. The ordering is purely textual and ignores any grouping a prefix might
	 * suggest.
	 */
	public static final int ql_btn_radio_off_pressed=0x7f0d00e1;
	public static final int ql_btn_radio_on_pressed=0x7f0d00e2;
	public static final int ql_btn_trend_left=0x7f0d00e3;
	public static final int ql_btn_trend_right=0x7f0d00e4;
	public static final int ql_icon_right_arrow=0x7f0d00e5;
	public static final int ql_information_black=0x7f0d00e6;
	public static final int ql_information_white=0x7f0d00e7;
	public static final int ql_zhongtai_yyb_icon=0x7f0d00e8;
	public static final int qqbd_bottom=0x7f0d00e9;
	public static final int qqbd_left=0x7f0d00ea;
	public static final int qqbd_right=0x7f0d00eb;
	public static final int qqbd_search=0x7f0d00ec;
	public static final int qqbd_top=0x7f0d00ed;
	public static final int qw_banner1=0x7f0d00ee;
	/**
	 * Gaps in the numbers inside names leave no gaps in values: there is no qw_banner2 field, so
	 * qw_banner3 takes 0x00ef directly after qw_banner1 at 0x00ee.
	 */
	public static final int qw_banner3=0x7f0d00ef;
	public static final int rbtn_off=0x7f0d00f0;
	public static final int rbtn_on=0x7f0d00f1;
	public static final int redarrow_down_black=0x7f0d00f2;
	public static final int redarrow_down_white=0x7f0d00f3;
	public static final int redarrow_up_black=0x7f0d00f4;
	public static final int redarrow_up_white=0x7f0d00f5;
	public static final int selected=0x7f0d00f6;
	public static final int self_add=0x7f0d00f7;
	public static final int self_add_black=0x7f0d00f8;
	public static final int self_add_new=0x7f0d00f9;
	public static final int self_set=0x7f0d00fa;
	public static final int self_set_black=0x7f0d00fb;
	public static final int self_sub_new=0x7f0d00fc;
	public static final int set_time=0x7f0d00fd;
	public static final int sh_trade_plus=0x7f0d00fe;
	public static final int sh_trade_sub=0x7f0d00ff;
	public static final int share=0x7f0d0100;
	public static final int sheng=0x7f0d0101;
	/**
	 * sort_down precedes sort_up because 'd' comes before 'u', and position_sort_down likewise
	 * precedes position_sort_up. So in each pair the down value is one less than the up value.
	 */
	public static final int sort_down=0x7f0d0102;
	public static final int sort_up=0x7f0d0103;
	public static final int splash_ipv6=0x7f0d0104;
	public static final int splash_logo=0x7f0d0105;
	public static final int splash_slogan=0x7f0d0106;
	public static final int splash_title=0x7f0d0107;
	/**
	 * The sy_picture_ fields hold four consecutive values, 0x0108 to 0x010b, so for these names
	 * sy_picture_1 + (n − 1) gives sy_picture_n for n from 1 to 4. This holds only while no other
	 * name sorts between them.
	 */
	public static final int sy_picture_1=0x7f0d0108;
	public static final int sy_picture_2=0x7f0d0109;
	public static final int sy_picture_3=0x7f0d010a;
	public static final int sy_picture_4=0x7f0d010b;
	public static final int tbt_more=0x7f0d010c;
	public static final int tbt_refresh=0x7f0d010d;
	public static final int tbt_search=0x7f0d010e;
	public static final int tbt_shaixuan=0x7f0d010f;
	public static final int tip_01=0x7f0d0110;
	public static final int toggle_login=0x7f0d0111;
	public static final int trade_buy=0x7f0d0112;
	public static final int trade_cancleorder=0x7f0d0113;
	public static final int trade_lock=0x7f0d0114;
	public static final int trade_order=0x7f0d0115;
	public static final int trade_position=0x7f0d0116;
	public static final int trade_query=0x7f0d0117;
	public static final int trade_sell=0x7f0d0118;
	public static final int trade_verticalline=0x7f0d0119;
	/**
	 * This last field ends the run. 0x011a is 282, so counting from zero the fields hold 283
	 * distinct values with no gap and no repeat. Because the run is unbroken in name order, a name
	 * added in the middle has no free value to take unless every later field moves up by one. That
	 * shift would change identifiers that compiled callers have already inlined.
	 */
	public static final int up=0x7f0d011a;
}
