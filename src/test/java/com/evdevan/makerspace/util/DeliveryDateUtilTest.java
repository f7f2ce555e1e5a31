/*
 * Feeds DeliveryDateUtil a list of delivery slots and a reference day, then checks which slots it
 * keeps and which month, day and weekday it reports. For invoke, a day still ahead keeps its
 * slots, and once none is left it rolls to tomorrow with every slot. invoke1 has no such fallback:
 * it stays on today and comes out empty. getWeekByCal's names are checked on two fixed dates.
 */
package com.evdevan.makerspace.util;

import com.evdevan.makerspace.vo.CommonSelectBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeliveryDateUtilTest {

    /**
     * Each slot starts and ends at the same given time, so "09:00" gives 今天送达时段09:00-09:00.
     */
    private static ArrayList<CommonSelectBean> slots(String... times) {
        ArrayList<CommonSelectBean> list = new ArrayList<>();
        for (String t : times) {
            CommonSelectBean bean = new CommonSelectBean();
            bean.setDmnr("今天送达时段" + t + "-" + t); // hour at 6-7, minute at 9-10
            list.add(bean);
        }
        return list;
    }

    /**
     * Shifts the current date by whole days and keeps the current time of day; a negative count
     * goes back.
     */
    private static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    @Test
    public void invokeKeepsLaterSlotsOfTheGivenDay() {
        ArrayList<CommonSelectBean> all = slots("09:00", "18:30");
        // A reference day a week ahead leaves both slots ahead, so both are kept, while the
        // reported month and day are still today's.
        DeliveryDateUtil util = new DeliveryDateUtil(all, daysFromNow(7)).invoke();
        assertEquals(2, util.getTemps().size());
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.MONTH), util.getTodayM());
        assertEquals(today.get(Calendar.DAY_OF_MONTH), util.getTodayD());
    }

    @Test
    public void invokeFallsBackToEverySlotTomorrowWhenNoneIsLeft() {
        ArrayList<CommonSelectBean> all = slots("09:00", "18:30");
        // Yesterday leaves no slot ahead, so the test expects the fallback: a list equal to all,
        // with the day and weekday moved to tomorrow.
        DeliveryDateUtil util = new DeliveryDateUtil(all, daysFromNow(-1)).invoke();
        assertEquals(all, util.getTemps());
        Calendar tomorrow = daysFromNow(1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), util.getTodayD());
        assertEquals(DeliveryDateUtil.getWeekByCal(tomorrow), util.getWeek());
    }

    @Test
    public void invoke1HasNoFallback() {
        // This is the same past day as in the fallback test, but invoke1 is expected to give an
        // empty result and keep today's day.
        DeliveryDateUtil util = new DeliveryDateUtil(slots("09:00"), daysFromNow(-1)).invoke1();
        assertTrue(util.isEmpty());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), util.getTodayD());
    }

    @Test
    public void weekNamesStartOnSunday() {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, 7); // a Sunday
        assertEquals("周日", DeliveryDateUtil.getWeekByCal(c));
        // This date is six days after the Sunday, so the pair checks both ends of a week that
        // starts on Sunday.
        c.set(2024, Calendar.JANUARY, 13);
        assertEquals("周六", DeliveryDateUtil.getWeekByCal(c));
    }
}
