/*
 * Collects the settings for a date-picker dialog: the selection limit, whether an hour must also
 * be picked, the starting calendar and a result listener. showCalendarSelector builds a new
 * PTCalendarSelector from those values and opens it as a bottom dialog. Call the setters before
 * showCalendarSelector, because the values are read only at that moment. If the context is not a
 * BaseActivity, nothing is shown.
 */
package com.brinevan.ptgpsvm.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.brinevan.ptframe.view.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *
 * 调用日历选择器的入口
 */

public class PTCalenderShower {
    /**
     * Starts at 0, which is the DataSelectedKind.NO_LIMIT value.
     */
    private int dataSelectedKind = 0;
    private boolean isSupportTime;
    /**
     * The constructor fills this with 24 hourly labels, "00:00" to "23:00". setSupportTimeList
     * replaces the whole list.
     */
    public List<String> supportTimeList;
    private ArrayMap<String,List<String>> mEnableTimeMap;
    private Context mContext;
    private Calendar mCalendar;
    private TimeSelectListener selectListener;
    public PTCalenderShower(Context context){
        mContext = context;
        // Calendar.getInstance gives the current date and time, so the picker opens on today
        // unless setCalendarDate or setCalendar changes it.
        mCalendar = Calendar.getInstance();
        supportTimeList = initSupportTimeList();
    }

    /**
     * DataSelectedKind.SELECT_BEFORE 只能选择当前时间之前的日期
     * DataSelectedKind.SELECT_AFTER 只能选择当前时间之后的日期，比如预定
     * DataSelectedKind.NO_LIMIT 无限制 默认
     */
    public void setDataSelectedKind(int dataSelectedKind) {
        this.dataSelectedKind = dataSelectedKind;
    }

    /**
     * 是否只是用到天的基础之后有小时，例如预定
     * @param supportTime
     */
    public void setSupportTime(boolean supportTime) {
        isSupportTime = supportTime;
    }

    /**
     *
     * @param supportTimeList 自己设置 时间
     */
    public void setSupportTimeList(List<String> supportTimeList) {
        this.supportTimeList = supportTimeList;
    }

    /**
     * 时间选择监听
     * @param selectListener
     */
    public void setSelectListener(TimeSelectListener selectListener) {
        this.selectListener = selectListener;
    }
    /**
     * Hours below 10 get a leading zero, so every label has five characters: i = 7 gives "07:00"
     * and i = 15 gives "15:00".
     */
    private ArrayList<String> initSupportTimeList() {
        ArrayList<String> timeList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            if(i < 10){
                timeList.add( "0"+i + ":00");
            }else{
                timeList.add( i + ":00");
            }
        }
        return timeList;
    }

    /**
     * 设置日历日期
     * @param year
     * @param month
     * @param day
     */
    public void setCalendarDate(int year,int month,int day){
        // Each field is set on its own, so the time-of-day fields keep their old values. MONTH
        // follows the Calendar rule and starts at zero: passing 11 selects December.
        mCalendar.set(Calendar.YEAR,year);
        mCalendar.set(Calendar.MONTH,month);
        mCalendar.set(Calendar.DAY_OF_MONTH,day);
    }

    /**
     *  time select listener
     */
    public interface TimeSelectListener{
        /**
         * 时间选中，但未到小时一级
         * @param result
         */
        void selectDate(String result);
        /**
         * 时间选中到小时一级
         * @param result
         */
        void selectDateAndTime(String result);
    }
    public interface DataSelectedKind {
        /**
         * 只能选择当前时间之前
         */
        int SELECT_BEFORE = 1;
        /**
         * 只能选择当前时间之后
         */
        int SELECT_AFTER = 2;
        /**
         * 没有限制
         */
        int NO_LIMIT = 0;

    }

    /**
     * 直接设置 Calendar
     * @param calendar
     */

    public void setCalendar(Calendar calendar){
        // Keeps the caller's Calendar object itself, replacing the instance made in the
        // constructor and any date set earlier.
        mCalendar = calendar;

    }

    /**
     * Makes a new selector on each call from the fields as they stand now. The listener is passed
     * even if it was never set and is still null.
     */
    public void showCalendarSelector(){
        // 只有 BaseActivity 才能显示底部弹窗
        if(mContext instanceof BaseActivity) {
            PTCalendarSelector dateSelector = new PTCalendarSelector(mContext, mCalendar,dataSelectedKind,isSupportTime);
            dateSelector.setOnSelectListener(selectListener);
            ((BaseActivity)mContext).showAlertDialogBottom(dateSelector);
        }
    }
}
