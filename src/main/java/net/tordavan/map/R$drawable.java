package net.tordavan.map;

/**
 * Drawable resource IDs. Each value is 0x7F020000 plus the entry's index, and entries are numbered
 * in alphabetical order of name, so bg_bottom_mapbar_left is 2130837504 (0x7F020000) and every
 * following name is one higher.
 */
public final class R$drawable {
    public static final int bg_bottom_mapbar_left = 2130837504;
    public static final int bg_bottom_mapbar_right = 2130837505;
    public static final int bg_search_form_shadow = 2130837506;
    public static final int bg_title = 2130837507;
    public static final int bg_top_mapbar = 2130837508;
    public static final int bg_welcome = 2130837509;
    public static final int btn_bg_disabled = 2130837510;
    public static final int btn_bg_normal = 2130837511;
    public static final int btn_bg_pressed = 2130837512;
    public static final int btn_detail_map = 2130837513;
    public static final int btn_detail_nav = 2130837514;
    public static final int btn_detail_surround = 2130837515;
    public static final int btn_direct_city = 2130837516;
    public static final int btn_direct_city_normal = 2130837517;
    public static final int btn_direct_city_pressed = 2130837518;
    public static final int btn_direct_clear = 2130837519;
    public static final int btn_direct_clear_normal = 2130837520;
    public static final int btn_direct_clear_pressed = 2130837521;
    public static final int btn_direct_mapsearch = 2130837522;
    public static final int btn_direct_mapsearch_nav = 2130837523;
    public static final int btn_direct_mapsearch_nav_normal = 2130837524;
    public static final int btn_direct_mapsearch_nav_pressed = 2130837525;
    public static final int btn_direct_mapsearch_normal = 2130837526;
    public static final int btn_direct_mapsearch_pressed = 2130837527;
    public static final int btn_direct_myloc = 2130837528;
    public static final int btn_direct_myloc_normal = 2130837529;
    public static final int btn_direct_myloc_pressed = 2130837530;
    public static final int btn_direct_surround = 2130837531;
    public static final int btn_direct_surround_normal = 2130837532;
    public static final int btn_direct_surround_pressed = 2130837533;
    public static final int btn_download = 2130837534;
    public static final int btn_download_continue = 2130837535;
    public static final int btn_download_pause = 2130837536;
    public static final int btn_download_update = 2130837537;
    public static final int btn_list = 2130837538;
    public static final int btn_list_normal = 2130837539;
    public static final int btn_list_pressed = 2130837540;
    public static final int btn_popup_route = 2130837541;
    public static final int btn_popup_route_normal = 2130837542;
    public static final int btn_popup_route_pressed = 2130837543;
    public static final int btn_popup_search = 2130837544;
    public static final int btn_popup_search_normal = 2130837545;
    public static final int btn_popup_search_pressed = 2130837546;
    public static final int btn_search_line_book = 2130837547;
    public static final int btn_search_submit = 2130837548;
    public static final int btn_search_submit_normal = 2130837549;
    public static final int btn_search_submit_pressed = 2130837550;
    public static final int btn_swap_address = 2130837551;
    public static final int btn_title_back = 2130837552;
    public static final int btn_title_back_normal = 2130837553;
    public static final int btn_title_back_pressed = 2130837554;
    /**
     * The color_ entries are drawable-type resources despite the prefix, so they have to be looked
     * up as drawables, not as colors.
     */
    public static final int color_btn_bg = 2130837555;
    public static final int color_btn_text = 2130837556;
    public static final int color_radio_bg = 2130837557;
    public static final int color_radio_text = 2130837558;
    public static final int details_around_normal = 2130837559;
    public static final int details_around_pressed = 2130837560;
    public static final int details_line_normal = 2130837561;
    public static final int details_line_pressed = 2130837562;
    public static final int details_map_normal = 2130837563;
    public static final int details_map_pressed = 2130837564;
    public static final int divider_horizontal = 2130837565;
    public static final int divider_vertical = 2130837566;
    public static final int et_bg = 2130837567;
    public static final int et_normal = 2130837568;
    public static final int et_pressed = 2130837569;
    public static final int ic_around_atm = 2130837570;
    public static final int ic_around_bank = 2130837571;
    public static final int ic_around_bus = 2130837572;
    public static final int ic_around_cafe = 2130837573;
    public static final int ic_around_food = 2130837574;
    public static final int ic_around_food_q = 2130837575;
    public static final int ic_around_gas = 2130837576;
    public static final int ic_around_hospital = 2130837577;
    public static final int ic_around_hotel = 2130837578;
    public static final int ic_around_ktv = 2130837579;
    public static final int ic_around_mail = 2130837580;
    public static final int ic_around_move = 2130837581;
    public static final int ic_around_net = 2130837582;
    public static final int ic_around_parking = 2130837583;
    public static final int ic_around_shop = 2130837584;
    public static final int ic_around_ticket = 2130837585;
    public static final int ic_arrow_down = 2130837586;
    public static final int ic_arrow_right = 2130837587;
    public static final int ic_citydownload_normal = 2130837588;
    public static final int ic_citydownload_pressed = 2130837589;
    public static final int ic_cityswitch_normal = 2130837590;
    public static final int ic_cityswitch_pressed = 2130837591;
    public static final int ic_distance = 2130837592;
    public static final int ic_download_continue_normal = 2130837593;
    public static final int ic_download_continue_pressed = 2130837594;
    public static final int ic_download_normal = 2130837595;
    public static final int ic_download_pause_normal = 2130837596;
    public static final int ic_download_pause_pressed = 2130837597;
    public static final int ic_download_pressed = 2130837598;
    public static final int ic_download_update_normal = 2130837599;
    public static final int ic_et_search = 2130837600;
    public static final int ic_history = 2130837601;
    public static final int ic_launcher = 2130837602;
    public static final int ic_list_group_collapse = 2130837603;
    public static final int ic_list_group_expand = 2130837604;
    public static final int ic_logo = 2130837605;
    public static final int ic_menu_about = 2130837606;
    public static final int ic_menu_update = 2130837607;
    public static final int icon_list_top_left = 2130837608;
    public static final int icon_mapsl_nomorl = 2130837609;
    public static final int icon_me_nomorl = 2130837610;
    public static final int map_ballon = 2130837611;
    public static final int mapkit_direction_arrow = 2130837612;
    /**
     * blue_default sorts between blue_d and blue_e, so the letters are not contiguous: blue_e is
     * blue_a + 5 (2130837618 - 2130837613), not blue_a + 4.
     */
    public static final int mapkit_marker_blue_a = 2130837613;
    public static final int mapkit_marker_blue_b = 2130837614;
    public static final int mapkit_marker_blue_c = 2130837615;
    public static final int mapkit_marker_blue_d = 2130837616;
    public static final int mapkit_marker_blue_default = 2130837617;
    public static final int mapkit_marker_blue_e = 2130837618;
    public static final int mapkit_marker_blue_f = 2130837619;
    public static final int mapkit_marker_blue_g = 2130837620;
    public static final int mapkit_marker_blue_h = 2130837621;
    public static final int mapkit_marker_blue_i = 2130837622;
    public static final int mapkit_marker_blue_j = 2130837623;
    /**
     * mapkit_marker_default is a separate ID from mapkit_marker_blue_default.
     */
    public static final int mapkit_marker_default = 2130837624;
    public static final int mapkit_nav_end = 2130837625;
    public static final int mapkit_nav_start = 2130837626;
    /**
     * Name order puts step_10 and step_11 right after step_1, so step_2 is step_0 + 4 (2130837631)
     * and step_9 is step_0 + 11. Map a step number to its constant by name, not as step_0 + n.
     */
    public static final int mapkit_nav_step_0 = 2130837627;
    public static final int mapkit_nav_step_1 = 2130837628;
    public static final int mapkit_nav_step_10 = 2130837629;
    public static final int mapkit_nav_step_11 = 2130837630;
    public static final int mapkit_nav_step_2 = 2130837631;
    public static final int mapkit_nav_step_3 = 2130837632;
    public static final int mapkit_nav_step_4 = 2130837633;
    public static final int mapkit_nav_step_5 = 2130837634;
    public static final int mapkit_nav_step_6 = 2130837635;
    public static final int mapkit_nav_step_7 = 2130837636;
    public static final int mapkit_nav_step_8 = 2130837637;
    public static final int mapkit_nav_step_9 = 2130837638;
    /**
     * step_default sorts after step_9, so it is the highest of the nav step IDs.
     */
    public static final int mapkit_nav_step_default = 2130837639;
    public static final int mapkit_person = 2130837640;
    public static final int progress_horizontal = 2130837641;
    public static final int search_arrowhead_normal = 2130837642;
    public static final int search_arrowhead_pressed = 2130837643;
    public static final int search_line_normal = 2130837644;
    public static final int search_line_pressed = 2130837645;
    /**
     * selector and its state variants are separate IDs. Only their names group them.
     */
    public static final int selector = 2130837646;
    public static final int selector_disabled = 2130837647;
    public static final int selector_focused = 2130837648;
    public static final int selector_group = 2130837649;
    public static final int selector_longpressed = 2130837650;
    public static final int selector_pressed = 2130837651;
    public static final int selector_transition = 2130837652;
    /**
     * The last entry is 2130837653 (0x7F020095, index 149), so this table holds 150 drawables.
     */
    public static final int tip_ballon_bg = 2130837653;
}
