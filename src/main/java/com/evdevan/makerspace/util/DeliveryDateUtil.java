/*
 * Filters a list of time slots against the current clock and records the month, day and weekday of
 * the day they fall on. The caller passes the slot list and a Calendar carrying the day, then
 * calls invoke() or invoke1() before reading the getters. Until one of those runs, temps is null,
 * so isEmpty() throws NullPointerException. Both methods overwrite the hour and minute of the
 * shared strDay for each slot, and rebuild temps from scratch on each call.
 */
package com.evdevan.makerspace.util;

import com.evdevan.makerspace.vo.CommonSelectBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class DeliveryDateUtil {
    private ArrayList<CommonSelectBean> timedatas;
    private ArrayList<CommonSelectBean> temps;
    /**
     * This is the caller's own Calendar, and only its hour and minute are set per slot, so its
     * date decides which day the slots are compared on.
     */
    private Calendar strDay;
    /**
     * todayM comes from Calendar.MONTH, so it is zero-based: January is 0.
     */
    private int todayM, todayD;
    private String week;

    public DeliveryDateUtil(ArrayList<CommonSelectBean> timedatas, Calendar strDay) {
        this.timedatas = timedatas;
        this.strDay = strDay;
    }

    public ArrayList<CommonSelectBean> getTemps() {
        return temps;
    }

    public boolean isEmpty() {
        return getTemps().isEmpty();
    }

    public int getTodayM() {
        return todayM;
    }

    public int getTodayD() {
        return todayD;
    }

    public String getWeek() {
        return week;
    }


    //只保留两小时以后的时段，没有则改为次日全部时段
    public DeliveryDateUtil invoke() {
        // A slot is kept only if it starts more than 7,200,000 ms after now, not at exactly that
        // gap; at 10:00 a 12:00 slot is dropped and a 12:01 slot is kept.
        Calendar today = Calendar.getInstance();
        temps = new ArrayList<>();
        for (Iterator<CommonSelectBean> iterator = timedatas.iterator(); iterator.hasNext(); ) {
            CommonSelectBean bean = iterator.next();
            // Characters 6-7 of getDmnr() give the hour and 9-10 the minute, so a value shorter
            // than 11 characters throws StringIndexOutOfBoundsException and non-digits throw
            // NumberFormatException.
            strDay.set(Calendar.HOUR_OF_DAY, Integer.parseInt(bean.getDmnr().substring(6, 8)));
            strDay.set(Calendar.MINUTE, Integer.parseInt(bean.getDmnr().substring(9, 11)));

            if (strDay.after(today) && strDay.getTimeInMillis() - today.getTimeInMillis() > 120 * 60 * 1000) {
                temps.add(bean);
            }
        }

        if (temps.size() == 0) {
            temps.addAll(timedatas);
            // Moving today forward one day makes the month, day and weekday below describe
            // tomorrow; Calendar handles the roll into the next month or year.
            today.add(Calendar.DAY_OF_MONTH, 1);
        }

        todayM = today.get(Calendar.MONTH);
        todayD = today.get(Calendar.DAY_OF_MONTH);
        week = getWeekByCal(today);


        return this;
    }


    /**
     * Works like invoke() but with a one-hour threshold and no fallback: if no slot is more than
     * 60 minutes away, temps stays empty and the date stays today.
     */
    public DeliveryDateUtil invoke1() {
        Calendar today = Calendar.getInstance();
        temps = new ArrayList<>();
        for (Iterator<CommonSelectBean> iterator = timedatas.iterator(); iterator.hasNext(); ) {
            CommonSelectBean bean = iterator.next();
            strDay.set(Calendar.HOUR_OF_DAY, Integer.parseInt(bean.getDmnr().substring(6, 8)));
            strDay.set(Calendar.MINUTE, Integer.parseInt(bean.getDmnr().substring(9, 11)));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm");
            LogUtil.e("+++++", dateFormat.format(strDay.getTime()));
            LogUtil.e("-----", dateFormat.format(today.getTime()));
            if (strDay.after(today)) {
                LogUtil.e("!!!!!", String.valueOf(strDay.getTimeInMillis() - today.getTimeInMillis()));
                if (strDay.getTimeInMillis() - today.getTimeInMillis() > 60 * 60 * 1000) {
                    temps.add(bean);
                }
            }
        }

        todayM = today.get(Calendar.MONTH);
        todayD = today.get(Calendar.DAY_OF_MONTH);
        week = getWeekByCal(today);


        return this;
    }


    /**
     * 取得星期几
     */
    public static String getWeekByCal(Calendar cal) {
        String[] weeks = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the array
        // with Sunday at 0.
        int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (week_index < 0) {
            week_index = 0;
        }
        return weeks[week_index];
    }

}
