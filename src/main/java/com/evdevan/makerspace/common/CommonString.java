package com.evdevan.makerspace.common;

/**
 * Shared intent keys and server markers.
 * <p>
 * The pay-order id prefixes (QD() … OLS()) are put in front of an order id before it is handed
 * to WXPayEntryActivity under "orderid". They tell the server which order table the payment
 * belongs to. The server contract holds these values; every prefix ends with "_", so no prefix
 * is the start of another:
 * <pre>
 *   QD()       "QD_"        B-side quote payment        (TYPE "order")
 *   TG()       "TG_"        group buy                   (TYPE "group")
 *   LS()       "LS_"        school retail               (TYPE "goods")
 *   DPLS()     "DPLS_"      DaPeng retail               (TYPE "dpgoods")
 *   WRCSJS()   "WRCSJS_"    school free-cart market     (TYPE "market")
 *   DPWRCSJS() "DPWRCSJS_"  DaPeng free-cart market     (TYPE "dpmarket")
 *   OLS()      "OLS_"       third-party shop retail     (TYPE "thirdgoods")
 * </pre>
 */
public class CommonString {
    /**
     * Intent key of the order kind or search kind ("group", "goods", "shop", "1", …).
     */
    public static final String TYPE = "TYPE";
    /**
     * Intent key of the current text handed to the editor screens (CommonFillActivity reads
     * "content").
     */
    public static final String CONTENT = "content";
    /**
     * Part of the path of every file stored on the server (the upload answer). An image path
     * that contains it is already on the server; any other path is a local file.
     */
    public static final String JYBSOFT = "/data/upload/";

    /** 报价 (quote) payment. */
    public static String QD() {
        return "QD_";
    }

    /** 团购 (group buy) payment. */
    public static String TG() {
        return "TG_";
    }

    /** 零售 (school retail) payment. */
    public static String LS() {
        return "LS_";
    }

    /** 大鹏零售 (DaPeng retail) payment. */
    public static String DPLS() {
        return "DPLS_";
    }

    /** 无人超市结算 (school free-cart market) payment. */
    public static String WRCSJS() {
        return "WRCSJS_";
    }

    /** 大鹏无人超市结算 (DaPeng free-cart market) payment. */
    public static String DPWRCSJS() {
        return "DPWRCSJS_";
    }

    /** 第三方零售 (third-party shop retail) payment. */
    public static String OLS() {
        return "OLS_";
    }
}
