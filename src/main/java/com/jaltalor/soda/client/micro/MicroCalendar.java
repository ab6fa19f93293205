/*
 * Wraps a java.util.Calendar and adds a day-of-year pseudo field. The count is derived from month
 * lengths reported by MicroUtils, kept in its own variable and refreshed by the constructor,
 * setTime and ordinary set calls. Setting that pseudo field moves the wrapped calendar forward by
 * the difference in days instead of asking Calendar to do it.
 */
package com.jaltalor.soda.client.micro;

import java.util.Calendar;
import java.util.Date;

/**
 * MicroCalendar is a fake Java Calendar class with limited functionality used for MIDP apps.
 */
public class MicroCalendar {
    /**
     * A field number above Calendar's own small field constants, used to route get and set to the
     * tracked day count.
     */
    public static final int DAY_OF_YEAR = 2500;

    private Calendar mCalendar;
    private int      mDayOfYear = 0;

    /**
     * The day of year is computed here and then tracked separately; set and setTime update
     * it.
     */
    public MicroCalendar(Calendar c) {
        mCalendar  = c;
        mDayOfYear = getDayOfYear();        
    }

    public void set(int field, int date) {
        if (field != DAY_OF_YEAR) {
            mCalendar.set(field, date);
            mDayOfYear = getDayOfYear();
        } else {
            // The difference between the requested and current day counts becomes the number of
            // days to move the wrapped calendar.
            int tempDayOfMonth = date - mDayOfYear;
            mDayOfYear = date;
            // When the move runs past the end of the month, the remainder becomes the next month's
            // day. E.g. from 30 January (day 30), setting 33 gives a difference of 3; since 31 <
            // 33, the day becomes 3 - (31 - 30) = 2 and the month February. This branch moves at
            // most one month forward.
            if (MicroUtils.getNumberOfDaysInMonth(mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.YEAR))<(tempDayOfMonth+mCalendar.get(Calendar.DAY_OF_MONTH))){
                mCalendar.set(Calendar.DAY_OF_MONTH, (tempDayOfMonth-(MicroUtils.getNumberOfDaysInMonth(mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.YEAR))-mCalendar.get(Calendar.DAY_OF_MONTH))));
                // December rolls over to January of the next year, since month numbers run 0 to
                // 11.
                if (mCalendar.get(Calendar.MONTH)==11){
                    mCalendar.set(Calendar.MONTH, 0);
                    mCalendar.set(Calendar.YEAR, (mCalendar.get(Calendar.YEAR)+1));
                }
                else{
                    mCalendar.set(Calendar.MONTH, (mCalendar.get(Calendar.MONTH)+1));
                }
            }
            else{
                mCalendar.set(Calendar.DAY_OF_MONTH, (mCalendar.get(Calendar.DAY_OF_MONTH)+tempDayOfMonth));
            }
        }
    }
    
    public int get(int field) {
        return (field != DAY_OF_YEAR) ?
                mCalendar.get(field) : mDayOfYear;
    }
    
    /**
     * Adds the lengths of all months before the current one to the day of the month. E.g. 5 March,
     * with MicroUtils giving 31 and 28 for January and February, yields 31 + 28 + 5 = 64.
     */
    public int getDayOfYear(){
        int dayCount = 0;
        for (int i=0;i<mCalendar.get(Calendar.MONTH);i++){
            dayCount += MicroUtils.getNumberOfDaysInMonth(i,mCalendar.get(Calendar.YEAR));
        }
        dayCount += mCalendar.get(Calendar.DAY_OF_MONTH);
        return dayCount;
    }

    public Date getTime() {
        return mCalendar.getTime();
    }
    
    public void setTime(Date time) {
        mCalendar.setTime(time);
        mDayOfYear = getDayOfYear();
    }
}
