package com.evdevan.makerspace.util;

/**
 * Order state codes as text. The codes are the ones the order lists filter by (seller tabs in
 * NewOrdersFragment): 1 待付款, 2 待发货, 3 待取货, 5 已取消, 6 已完成, 7 已发货.
 */
public class OrderStateTypeUtils {

    /**
     * The text of a state code; "" for an unknown code.
     */
    public static String getOrderState(int state) {
        switch (state) {
            case 1:
                return "待付款";
            case 2:
                return "待发货";
            case 3:
                return "待取货";
            case 5:
                return "已取消";
            case 6:
                return "已完成";
            case 7:
                return "已发货";
            default:
                return "";
        }
    }
}
