package net.tordavan.map;

/**
 * Raw resource IDs, counting up from 0x7F040000 in name order. The zero-padded suffixes keep
 * openwater_dat001-007 and zh_cn_ttf001-005 consecutive, e.g. dat007 = dat001 + 6.
 */
public final class R$raw {
    public static final int city_db = 2131034112;
    public static final int custom_cfg = 2131034113;
    public static final int map_cfg = 2131034114;
    public static final int openwater_dat001 = 2131034115;
    public static final int openwater_dat002 = 2131034116;
    public static final int openwater_dat003 = 2131034117;
    public static final int openwater_dat004 = 2131034118;
    public static final int openwater_dat005 = 2131034119;
    public static final int openwater_dat006 = 2131034120;
    public static final int openwater_dat007 = 2131034121;
    public static final int openwater_inx = 2131034122;
    public static final int zh_cn_ttf001 = 2131034123;
    public static final int zh_cn_ttf002 = 2131034124;
    public static final int zh_cn_ttf003 = 2131034125;
    public static final int zh_cn_ttf004 = 2131034126;
    public static final int zh_cn_ttf005 = 2131034127;
}
