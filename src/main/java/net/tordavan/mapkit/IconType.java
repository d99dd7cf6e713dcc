/*
 * Names the icons an IconProvider can supply: plain markers, the lettered blue markers a to j,
 * route start, end and step icons, and menu icons.
 */
package net.tordavan.mapkit;

public enum IconType {

    /**
     * Constants keep their declared order; inserting one shifts the ordinal of each that follows.
     */
    unknown,
    /** 中心 */
    center,
    /** 方向箭头 */
    direction_arrow,
    marker_default,
    marker_default_focused_base,
    navto_small,
    /** 下一个 */
    next,
    /** 上一个 */
    previous,
    person,
    /** 默认蓝色图标 */
    marker_blue_default,
    /** A图标 */
    marker_blue_a,
    /** B图标 */
    marker_blue_b,
    /** C图标 */
    marker_blue_c,
    /** D图标 */
    marker_blue_d,
    /** E图标 */
    marker_blue_e,
    /** F图标 */
    marker_blue_f,
    /** G图标 */
    marker_blue_g,
    /** H图标 */
    marker_blue_h,
    /** I图标 */
    marker_blue_i,
    /** J图标 */
    marker_blue_j,
    /** 起点图标 */
    nav_start,
    /** 终点图标 */
    nav_end,
    /** 路段图标：默认 */
    nav_step_default,
    /**
     * Numbered step icons run from 0 to 11 after the default one.
     */
    nav_step_0,
    nav_step_1,
    nav_step_2,
    nav_step_3,
    nav_step_4,
    nav_step_5,
    nav_step_6,
    nav_step_7,
    nav_step_8,
    nav_step_9,
    nav_step_10,
    nav_step_11,
    ic_menu_offline,
    ic_menu_mylocation,
    ic_menu_compass,
    ic_menu_mapmode
}
