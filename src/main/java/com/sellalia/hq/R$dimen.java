/*
 * Holds integer identifiers for dimension entries, one public static final int per name, and no
 * code that turns them into measurements. Every value in the class, including the ones assigned
 * later in the static initializer, has the same upper half, 0x7f07. Only the lower half varies,
 * from 0x0000 up to 0x0134. Most fields get their value in the declaration itself. Sixteen are
 * declared blank and filled in by the static block at the end, and that changes how the Java
 * compiler treats them.
 */
package com.sellalia.hq;

/**
 * Final, with only static fields, so nothing here is meant to be instantiated or extended. Callers
 * read the ints directly. The '$' is an ordinary identifier character here, so Java source must
 * refer to this top-level class as R$dimen.
 */
public final class R$dimen {
    /**
     * A field whose initializer is a constant expression is a compile-time constant. Classes that
     * read it get the number copied into their own bytecode, so a changed value here only takes
     * effect after they are recompiled too. Such fields can also serve as switch case labels.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f070012;
    public static final int abc_action_bar_content_inset_with_nav = 0x7f070013;
    public static final int abc_action_bar_default_height_material = 0x7f070014;
    public static final int abc_action_bar_default_padding_end_material = 0x7f070015;
    public static final int abc_action_bar_default_padding_start_material = 0x7f070016;
    public static final int abc_action_bar_elevation_material = 0x7f070017;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f070018;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f070019;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f07001a;
    public static final int abc_action_bar_stacked_max_height = 0x7f07001b;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f07001c;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f07001d;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f07001e;
    public static final int abc_action_button_min_height_material = 0x7f07001f;
    public static final int abc_action_button_min_width_material = 0x7f070020;
    public static final int abc_action_button_min_width_overflow_material = 0x7f070021;
    public static final int abc_alert_dialog_button_bar_height = 0x7f070022;
    public static final int abc_alert_dialog_button_dimen = 0x7f070023;
    public static final int abc_button_inset_horizontal_material = 0x7f070024;
    public static final int abc_button_inset_vertical_material = 0x7f070025;
    public static final int abc_button_padding_horizontal_material = 0x7f070026;
    public static final int abc_button_padding_vertical_material = 0x7f070027;
    public static final int abc_cascading_menus_min_smallest_width = 0x7f070028;
    public static final int abc_config_prefDialogWidth = 0x7f070029;
    public static final int abc_control_corner_material = 0x7f07002a;
    public static final int abc_control_inset_material = 0x7f07002b;
    public static final int abc_control_padding_material = 0x7f07002c;
    public static final int abc_dialog_corner_radius_material = 0x7f07002d;
    public static final int abc_dialog_fixed_height_major = 0x7f07002e;
    public static final int abc_dialog_fixed_height_minor = 0x7f07002f;
    public static final int abc_dialog_fixed_width_major = 0x7f070030;
    public static final int abc_dialog_fixed_width_minor = 0x7f070031;
    public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070032;
    public static final int abc_dialog_list_padding_top_no_title = 0x7f070033;
    public static final int abc_dialog_min_width_major = 0x7f070034;
    public static final int abc_dialog_min_width_minor = 0x7f070035;
    public static final int abc_dialog_padding_material = 0x7f070036;
    public static final int abc_dialog_padding_top_material = 0x7f070037;
    public static final int abc_dialog_title_divider_material = 0x7f070038;
    public static final int abc_disabled_alpha_material_dark = 0x7f070039;
    public static final int abc_disabled_alpha_material_light = 0x7f07003a;
    public static final int abc_dropdownitem_icon_width = 0x7f07003b;
    public static final int abc_dropdownitem_text_padding_left = 0x7f07003c;
    public static final int abc_dropdownitem_text_padding_right = 0x7f07003d;
    public static final int abc_edit_text_inset_bottom_material = 0x7f07003e;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f07003f;
    public static final int abc_edit_text_inset_top_material = 0x7f070040;
    public static final int abc_floating_window_z = 0x7f070041;
    public static final int abc_list_item_height_large_material = 0x7f070042;
    public static final int abc_list_item_height_material = 0x7f070043;
    public static final int abc_list_item_height_small_material = 0x7f070044;
    public static final int abc_list_item_padding_horizontal_material = 0x7f070045;
    public static final int abc_panel_menu_list_width = 0x7f070046;
    public static final int abc_progress_bar_height_material = 0x7f070047;
    public static final int abc_search_view_preferred_height = 0x7f070048;
    public static final int abc_search_view_preferred_width = 0x7f070049;
    public static final int abc_seekbar_track_background_height_material = 0x7f07004a;
    public static final int abc_seekbar_track_progress_height_material = 0x7f07004b;
    public static final int abc_select_dialog_padding_start_material = 0x7f07004c;
    public static final int abc_switch_padding = 0x7f07004d;
    public static final int abc_text_size_body_1_material = 0x7f07004e;
    public static final int abc_text_size_body_2_material = 0x7f07004f;
    public static final int abc_text_size_button_material = 0x7f070050;
    public static final int abc_text_size_caption_material = 0x7f070051;
    public static final int abc_text_size_display_1_material = 0x7f070052;
    public static final int abc_text_size_display_2_material = 0x7f070053;
    public static final int abc_text_size_display_3_material = 0x7f070054;
    public static final int abc_text_size_display_4_material = 0x7f070055;
    public static final int abc_text_size_headline_material = 0x7f070056;
    public static final int abc_text_size_large_material = 0x7f070057;
    public static final int abc_text_size_medium_material = 0x7f070058;
    public static final int abc_text_size_menu_header_material = 0x7f070059;
    public static final int abc_text_size_menu_material = 0x7f07005a;
    public static final int abc_text_size_small_material = 0x7f07005b;
    public static final int abc_text_size_subhead_material = 0x7f07005c;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f07005d;
    public static final int abc_text_size_title_material = 0x7f07005e;
    public static final int abc_text_size_title_material_toolbar = 0x7f07005f;

    // ==================== 字体相关 ====================
    public static final int XXS_Font = 0x7f070011;
    /**
     * S_Font and XS_Font have no initializer and are assigned in the static block. They are
     * therefore not constant variables: readers fetch them at run time, and they cannot be switch
     * case labels. Their values, 0x7f07000f and 0x7f070010, sit just below XXS_Font's 0x7f070011,
     * matching the order of the names S_, XS_, XXS_.
     */
    public static final int S_Font;
    public static final int XS_Font;
    /**
     * These are the lowest values in the class: L_Font gets 0x0000, M_Font 0x0001 and Min_Font
     * 0x0002. M_Font sorts before Min_Font because '_' (0x5f) has a lower character code than 'i'.
     */
    public static final int L_Font = 0x7f070000;
    public static final int M_Font = 0x7f070001;
    public static final int Min_Font = 0x7f070002;
    /**
     * Declaration order does not track the values. btn_char has 0x66, btn_margin has 0x67 and
     * btn_number has 0x68, following the order of their names. Moving these lines around changes
     * no value.
     */
    public static final int btn_number = 0x7f070068;
    public static final int btn_char = 0x7f070066;

    // ==================== 间距相关 ====================
    public static final int SPACE_1;
    /**
     * SPACE_5 gets 0x7f07000c while SPACE_10 gets 0x7f070004. Names are compared character by
     * character, so "SPACE_1..." sorts before "SPACE_5" even though 10 is greater than 5.
     */
    public static final int SPACE_5;
    public static final int SPACE_10;
    public static final int SPACE_23;
    /**
     * The number in a SPACE_ name is part of the name only. SPACE_80 holds the identifier
     * 0x7f07000e, not a size of eighty units. Any real measurement lives wherever these
     * identifiers are resolved.
     */
    public static final int SPACE_80 = 0x7f07000e;
    public static final int SPACE_45 = 0x7f07000b;
    public static final int SPACE_40 = 0x7f07000a;
    public static final int SPACE_35 = 0x7f070009;
    public static final int SPACE_30 = 0x7f070008;
    public static final int SPACE_25 = 0x7f070007;
    /**
     * SPACE_20 (0x05) and SPACE_25 (0x07) are constants, while SPACE_23 (0x06), between them, is
     * one of the statically assigned fields. The two kinds share a single value sequence.
     */
    public static final int SPACE_20 = 0x7f070005;
    public static final int SPACE_60 = 0x7f07000d;

    // ==================== 布局相关 ====================
    public static final int text_coordinate;
    /**
     * text_coordinate1 has 0x7f07012a, one above text_coordinate's 0x7f070129 from the static
     * block, because a name sorts before the same name with a character appended.
     */
    public static final int text_coordinate1 = 0x7f07012a;
    /**
     * Both index_popup_height fields are blank finals, set in the static block to 0x7f0700c4 and
     * 0x7f0700c5. Reading either one at run time triggers initialization of this class.
     */
    public static final int index_popup_height;
    public static final int index_popup_height_small;
    /**
     * The _width field is declared first but holds 0x120, above the _height field's 0x11f.
     * "height" sorts before "width".
     */
    public static final int rise_fall_width = 0x7f070120;
    public static final int rise_fall_height = 0x7f07011f;
    public static final int btn_margin = 0x7f070067;
    /**
     * kline_popupinfo_width, magnify_shrink and popupinfo_width are the three blank finals in this
     * stretch. Their values, 0x0d0, 0x0d2 and 0x11e, are set only in the static block.
     */
    public static final int kline_popupinfo_width;
    public static final int magnify_shrink;
    public static final int popupinfo_width;
    public static final int line_h = 0x7f0700d1;
    public static final int keyboard_num_item_h = 0x7f0700cf;
    public static final int keyboard_item_h = 0x7f0700ce;
    public static final int order_mid_h = 0x7f070115;
    public static final int popup_width = 0x7f07011d;
    public static final int hy_name_weight = 0x7f0700c3;
    public static final int five_h = 0x7f0700b2;
    /**
     * As with the SPACE_ fields, the trailing number is only part of the name. dimen_5 (0xa8) and
     * dimen_8 (0xa9) rank above dimen_30 (0xa7) because '5' and '8' sort after '3'.
     */
    public static final int dimen_18 = 0x7f0700a3;
    public static final int dimen_13 = 0x7f0700a1;
    public static final int dimen_11 = 0x7f0700a0;
    public static final int dimen_10 = 0x7f07009f;
    public static final int dimen_8 = 0x7f0700a9;
    public static final int dimen_5 = 0x7f0700a8;
    public static final int dimen_15 = 0x7f0700a2;
    public static final int key_height = 0x7f0700cd;
    public static final int page_top_content_size = 0x7f07011b;
    public static final int page_top_title_size = 0x7f07011c;
    public static final int divider = 0x7f0700ae;
    public static final int page_center_second_size = 0x7f07011a;
    /**
     * The three page_center_ blank finals get 0x117 to 0x119 in the static block. They fall
     * between page_bottom_tab_text_size (0x116) and page_center_second_size (0x11a).
     */
    public static final int page_center_caption_size;
    public static final int page_center_default_size;
    public static final int page_center_list_control_size;
    public static final int page_bottom_tab_text_size = 0x7f070116;
    /**
     * sub_text_12 is a blank final set to 0x123, one below the constant sub_text_14 (0x124) that
     * follows it.
     */
    public static final int sub_text_12;
    public static final int sub_text_14 = 0x7f070124;
    public static final int title_height = 0x7f07012b;
    public static final int gp_title_height = 0x7f0700b9;
    public static final int stock_head_h = 0x7f070121;
    public static final int stock_header_item_h = 0x7f070122;
    /**
     * bbwy_12 has 0x7f070060, the next value after the last abc_ field,
     * abc_text_size_title_material_toolbar at 0x7f07005f.
     */
    public static final int bbwy_12 = 0x7f070060;
    public static final int bbwy_three_mgbtn = 0x7f070061;
    public static final int bbwy_three_mgtop = 0x7f070062;
    public static final int bbwy_three_mgtop2 = 0x7f070063;
    public static final int bg_corner = 0x7f070064;
    public static final int breach_move_micro_up = 0x7f070065;
    public static final int mcv_arrow_margin = 0x7f0700d3;
    public static final int mcv_arrow_padding = 0x7f0700d4;

    // ==================== 边距相关 ====================
    public static final int dimen_right = 0x7f0700ab;
    public static final int dimen_left = 0x7f0700aa;
    public static final int dimen_30 = 0x7f0700a7;
    public static final int dimen_28 = 0x7f0700a6;
    public static final int dimen_24 = 0x7f0700a5;
    public static final int dimen_20 = 0x7f0700a4;
    /**
     * transfer_margin_left holds 0x7f070134, the highest value in the class.
     */
    public static final int transfer_margin_left = 0x7f070134;

    // ==================== 其他 ====================
    public static final int notification_top_pad_large_text = 0x7f070114;
    public static final int notification_top_pad = 0x7f070113;
    public static final int notification_subtext_size = 0x7f070112;
    public static final int notification_small_icon_size_as_large = 0x7f070111;
    public static final int notification_small_icon_background_padding = 0x7f070110;
    public static final int notification_right_side_padding_top = 0x7f07010f;
    public static final int notification_right_icon_size = 0x7f07010e;
    public static final int notification_main_column_padding_top = 0x7f07010c;
    public static final int notification_media_narrow_margin = 0x7f07010d;
    public static final int notification_large_icon_width = 0x7f07010b;
    public static final int notification_large_icon_height = 0x7f07010a;
    public static final int notification_big_circle_margin = 0x7f070108;
    public static final int notification_content_margin_start = 0x7f070109;
    public static final int notification_action_text_size = 0x7f070107;
    public static final int notification_action_icon_size = 0x7f070106;
    /**
     * money_flows_item (0xd5) fills the slot between mcv_arrow_padding (0xd4) and the first mtrl_
     * field (0xd6). It is filed under the last comment heading even though its value sits inside
     * that run.
     */
    public static final int money_flows_item = 0x7f0700d5;
    public static final int mtrl_toolbar_default_height = 0x7f070105;
    public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f070104;
    public static final int mtrl_textinput_box_stroke_width_focused = 0x7f070103;
    public static final int mtrl_textinput_box_stroke_width_default = 0x7f070102;
    public static final int mtrl_textinput_box_padding_end = 0x7f070101;
    public static final int mtrl_textinput_box_label_cutout_padding = 0x7f070100;
    public static final int mtrl_textinput_box_corner_radius_small = 0x7f0700ff;
    public static final int mtrl_textinput_box_corner_radius_medium = 0x7f0700fe;
    public static final int mtrl_textinput_box_bottom_offset = 0x7f0700fd;
    public static final int mtrl_snackbar_margin = 0x7f0700fc;
    public static final int mtrl_snackbar_background_corner_radius = 0x7f0700fb;
    public static final int mtrl_navigation_item_icon_padding = 0x7f0700fa;
    public static final int mtrl_navigation_item_horizontal_padding = 0x7f0700f9;
    public static final int mtrl_navigation_elevation = 0x7f0700f8;
    public static final int mtrl_fab_translation_z_pressed = 0x7f0700f7;
    public static final int mtrl_fab_translation_z_hovered_focused = 0x7f0700f6;
    public static final int mtrl_fab_elevation = 0x7f0700f5;
    public static final int mtrl_chip_text_size = 0x7f0700f4;
    public static final int mtrl_chip_pressed_translation_z = 0x7f0700f3;
    public static final int mtrl_card_spacing = 0x7f0700f2;
    public static final int mtrl_card_elevation = 0x7f0700f1;
    public static final int mtrl_btn_z = 0x7f0700f0;
    public static final int mtrl_btn_text_size = 0x7f0700ef;
    public static final int mtrl_btn_text_btn_padding_right = 0x7f0700ee;
    public static final int mtrl_btn_text_btn_padding_left = 0x7f0700ed;
    public static final int mtrl_btn_text_btn_icon_padding = 0x7f0700ec;
    public static final int mtrl_btn_stroke_size = 0x7f0700eb;
    public static final int mtrl_btn_pressed_z = 0x7f0700ea;
    public static final int mtrl_btn_padding_top = 0x7f0700e9;
    public static final int mtrl_btn_padding_right = 0x7f0700e8;
    public static final int mtrl_btn_padding_left = 0x7f0700e7;
    public static final int mtrl_btn_padding_bottom = 0x7f0700e6;
    public static final int mtrl_btn_letter_spacing = 0x7f0700e5;
    public static final int mtrl_btn_inset = 0x7f0700e4;
    public static final int mtrl_btn_icon_padding = 0x7f0700e3;
    public static final int mtrl_btn_icon_btn_padding_left = 0x7f0700e2;
    public static final int mtrl_btn_hovered_z = 0x7f0700e1;
    public static final int mtrl_btn_focused_z = 0x7f0700e0;
    public static final int mtrl_btn_elevation = 0x7f0700df;
    public static final int mtrl_btn_disabled_z = 0x7f0700de;
    public static final int mtrl_btn_disabled_elevation = 0x7f0700dd;
    public static final int mtrl_btn_dialog_btn_min_width = 0x7f0700dc;
    public static final int mtrl_btn_corner_radius = 0x7f0700db;
    public static final int mtrl_bottomappbar_height = 0x7f0700da;
    public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f0700d9;
    public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0700d8;
    public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f0700d7;
    /**
     * fabOffsetEndMode gets 0xd6, below fab_cradle_margin at 0xd7. The comparison is
     * case-sensitive by character code: 'O' is 0x4f and '_' is 0x5f, so the capital letter wins.
     */
    public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f0700d6;
    public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700cc;
    public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700cb;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700ca;
    public static final int information_title_size = 0x7f0700c9;
    public static final int indicator_right_padding = 0x7f0700c8;
    public static final int indicator_internal_padding = 0x7f0700c7;
    public static final int indicator_corner_radius = 0x7f0700c6;
    public static final int hint_pressed_alpha_material_light = 0x7f0700c2;
    public static final int hint_pressed_alpha_material_dark = 0x7f0700c1;
    public static final int hint_alpha_material_light = 0x7f0700c0;
    public static final int hint_alpha_material_dark = 0x7f0700bf;
    public static final int highlight_alpha_material_light = 0x7f0700be;
    public static final int highlight_alpha_material_dark = 0x7f0700bd;
    public static final int highlight_alpha_material_colored = 0x7f0700bc;
    public static final int header_footer_top_bottom_padding = 0x7f0700bb;
    public static final int header_footer_left_right_padding = 0x7f0700ba;
    public static final int font_normal = 0x7f0700b7;
    public static final int font_money_flow = 0x7f0700b6;
    public static final int font_mid15 = 0x7f0700b5;
    public static final int font_mid12 = 0x7f0700b4;
    public static final int font_sm6 = 0x7f0700b8;
    public static final int font_big18 = 0x7f0700b3;
    public static final int fastscroll_minimum_range = 0x7f0700b1;
    public static final int fastscroll_margin = 0x7f0700b0;
    public static final int fastscroll_default_thickness = 0x7f0700af;
    public static final int disabled_alpha_material_dark = 0x7f0700ac;
    public static final int disabled_alpha_material_light = 0x7f0700ad;
    public static final int design_textinput_caption_translate_y = 0x7f07009e;
    public static final int design_tab_text_size_2line = 0x7f07009d;
    public static final int design_tab_text_size = 0x7f07009c;
    public static final int design_tab_scrollable_min_width = 0x7f07009b;
    public static final int design_tab_max_width = 0x7f07009a;
    public static final int design_snackbar_text_size = 0x7f070099;
    public static final int design_snackbar_padding_vertical_2lines = 0x7f070098;
    public static final int design_snackbar_padding_vertical = 0x7f070097;
    public static final int design_snackbar_padding_horizontal = 0x7f070096;
    public static final int design_snackbar_min_width = 0x7f070095;
    public static final int design_snackbar_max_width = 0x7f070094;
    public static final int design_snackbar_extra_spacing_horizontal = 0x7f070093;
    public static final int design_snackbar_elevation = 0x7f070092;
    public static final int design_snackbar_background_corner_radius = 0x7f070091;
    public static final int design_snackbar_action_inline_max_width = 0x7f070090;
    public static final int design_navigation_separator_vertical_padding = 0x7f07008f;
    public static final int design_navigation_padding_bottom = 0x7f07008e;
    public static final int design_navigation_max_width = 0x7f07008d;
    public static final int design_navigation_item_icon_padding = 0x7f07008c;
    public static final int design_navigation_item_horizontal_padding = 0x7f07008b;
    public static final int design_navigation_icon_size = 0x7f07008a;
    public static final int design_navigation_icon_padding = 0x7f070089;
    public static final int design_navigation_elevation = 0x7f070088;
    public static final int design_fab_translation_z_pressed = 0x7f070087;
    public static final int design_fab_translation_z_hovered_focused = 0x7f070086;
    public static final int design_fab_size_normal = 0x7f070085;
    public static final int design_fab_size_mini = 0x7f070084;
    public static final int design_fab_image_size = 0x7f070083;
    public static final int design_fab_elevation = 0x7f070082;
    public static final int design_fab_border_width = 0x7f070081;
    public static final int design_bottom_navigation_text_size = 0x7f07007e;
    public static final int design_bottom_navigation_shadow_height = 0x7f07007d;
    public static final int design_bottom_navigation_margin = 0x7f07007c;
    public static final int design_bottom_navigation_item_min_width = 0x7f07007b;
    public static final int design_bottom_navigation_item_max_width = 0x7f07007a;
    public static final int design_bottom_navigation_icon_size = 0x7f070079;
    public static final int design_bottom_navigation_height = 0x7f070078;
    public static final int design_bottom_navigation_elevation = 0x7f070077;
    public static final int design_bottom_navigation_active_text_size = 0x7f070076;
    public static final int design_bottom_navigation_active_item_min_width = 0x7f070075;
    public static final int design_bottom_navigation_active_item_max_width = 0x7f070074;
    /**
     * The bottom_sheet pair (0x7f, 0x80) is declared after the bottom_navigation fields. It still
     * ranks above them (0x74 to 0x7e) because "sheet" sorts after "navigation".
     */
    public static final int design_bottom_sheet_peek_height_min = 0x7f070080;
    public static final int design_bottom_sheet_modal_elevation = 0x7f07007f;
    public static final int design_appbar_elevation = 0x7f070073;
    public static final int compat_notification_large_icon_max_width = 0x7f070072;
    public static final int compat_notification_large_icon_max_height = 0x7f070071;
    public static final int compat_control_corner_material = 0x7f070070;
    public static final int compat_button_padding_vertical_material = 0x7f07006f;
    public static final int compat_button_padding_horizontal_material = 0x7f07006e;
    public static final int compat_button_inset_vertical_material = 0x7f07006d;
    public static final int compat_button_inset_horizontal_material = 0x7f07006c;
    public static final int cardview_default_radius = 0x7f07006b;
    public static final int cardview_default_elevation = 0x7f07006a;
    public static final int cardview_compat_inset_shadow = 0x7f070069;
    /**
     * subtitle_corner_radius starts at 0x125, directly after sub_text_14 (0x124), since "sub_"
     * sorts before "subt".
     */
    public static final int subtitle_corner_radius = 0x7f070125;
    public static final int subtitle_outline_width = 0x7f070126;
    public static final int subtitle_shadow_offset = 0x7f070127;
    public static final int subtitle_shadow_radius = 0x7f070128;
    /**
     * The tooltip_ run covers 0x12c through 0x133, leaving only transfer_margin_left's 0x134 above
     * it.
     */
    public static final int tooltip_corner_radius = 0x7f07012c;
    public static final int tooltip_horizontal_padding = 0x7f07012d;
    public static final int tooltip_margin = 0x7f07012e;
    public static final int tooltip_precise_anchor_extra_offset = 0x7f07012f;
    public static final int tooltip_precise_anchor_threshold = 0x7f070130;
    public static final int tooltip_vertical_padding = 0x7f070131;
    public static final int tooltip_y_offset_non_touch = 0x7f070132;
    public static final int tooltip_y_offset_touch = 0x7f070133;

    static {
        // Runs once, when the class is initialized, and assigns each of the sixteen blank finals
        // exactly once. Dropping an assignment, or adding a second, makes compilation fail.
        // Nothing in the block reads these fields, so the order of the assignments is free.
        SPACE_1 = 0x7f070003;
        SPACE_10 = 0x7f070004;
        SPACE_23 = 0x7f070006;
        SPACE_5 = 0x7f07000c;
        S_Font = 0x7f07000f;
        XS_Font = 0x7f070010;
        // index_popup_height and index_popup_height_small get adjacent values, 0xc4 and 0xc5.
        // indicator_corner_radius follows at 0xc6.
        index_popup_height = 0x7f0700c4;
        index_popup_height_small = 0x7f0700c5;
        kline_popupinfo_width = 0x7f0700d0;
        magnify_shrink = 0x7f0700d2;
        page_center_caption_size = 0x7f070117;
        page_center_default_size = 0x7f070118;
        page_center_list_control_size = 0x7f070119;
        popupinfo_width = 0x7f07011e;
        sub_text_12 = 0x7f070123;
        // text_coordinate gets 0x129, the last assignment here. Its constant neighbour
        // text_coordinate1 holds the next value, 0x12a.
        text_coordinate = 0x7f070129;
    }
}
