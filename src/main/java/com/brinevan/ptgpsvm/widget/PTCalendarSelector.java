/*
 * Date picker shown in a dialog, with optional hour and minute wheels. The constructor keeps the
 * given Calendar, builds a six-by-seven grid of its month through updateDatePacker, and prepares
 * the time wheels when isHour is true. The month buttons move mCalendar and rebuild the grid.
 * Tapping a cell marks it selected, and in time mode it also slides the calendar away. The confirm
 * button dismisses the dialog when the context is a BaseActivity, then hands the listener a
 * yyyy-MM-dd string, with HH:mm appended in time mode. selectKind decides which days can be
 * picked.
 */
package com.brinevan.ptgpsvm.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.adapter.NumericWheelAdapter;
import com.brinevan.ptgpsvm.widget.wheel.OnWheelChangedListener;
import com.brinevan.ptgpsvm.widget.wheel.WheelCalendar;
import com.brinevan.ptgpsvm.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PTCalendarSelector extends LinearLayout {
    protected View rootView;
    @ViewInject(R.id.calendar_root)
    private View calendarRoot;
    @ViewInject(R.id.btn_previous_month)
    private ImageButton preMonthIBtn;
    @ViewInject(R.id.btn_next_month)
    private ImageButton nextMonthIBtn;
    @ViewInject(R.id.btn_confir)
    private LinearLayout confirBtn;
    @ViewInject(R.id.tv_year_month)
    private TextView yearMonthTv;
    @ViewInject(R.id.gv_date_layout)
    private LinearLayout gridLinearLayout;
    @ViewInject(R.id.bottom_layout)
    private LinearLayout bottomLayout;
    @ViewInject(R.id.hour)
    private WheelView hourView;
    @ViewInject(R.id.minute)
    private WheelView minuteView;
    @ViewInject(R.id.layout_calendar)
    private View layoutCalendar;
    @ViewInject(R.id.layout_time)
    private View layoutTimePicker;
    /**
     * The cell currently marked as selected. Its DateBean tag is what confirm reports, and it is
     * null after each grid rebuild until a cell is selected again.
     */
    private View lastSelectView;
    /**
     * Holds the caller's Calendar object itself, not a copy. The month buttons therefore also move
     * the caller's Calendar.
     */
    private Calendar mCalendar;
    private Calendar mSelectedCalendar;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Captured once in the constructor. Only a cell with this exact year, month and date is
     * preselected, even after the user navigates away and back.
     */
    private int defaultYear;
    private int defaultMonth;
    private int defaultDate;
    private boolean isSupportEnableTime;
    private int selectKind;

    /**
     * Because both ranges start at 0, a wheel position equals the hour or minute it shows.
     * setValueToListener relies on this when it formats getCurrentItem directly.
     */
    public final int MIN_HOUR = 0;
    public final int MAX_HOUR = 23;
    public final int MIN_MINUTE = 0;
    public final int MAX_MINUTE = 59;
    public final String TIMEFORMAT = "%02d";
    public final String UNIT_HOUR = "时";
    public final String UNIT_MINUTE = "分";

    private NumericWheelAdapter mHourAdapter;
    private NumericWheelAdapter mMinuteAdapter;

    private PTCalenderShower.TimeSelectListener onSelectListener;

    private int animDuring = 300;

    /**
     * init must run first, since it inflates and injects the views that updateDatePacker and
     * initHourPacker use. The defaults are read from period before any month navigation can change
     * it.
     */
    public PTCalendarSelector(Context context, Calendar period, int dataSelectedKind, boolean isHour) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCalendar = period;
        defaultYear = period.get(Calendar.YEAR);
        defaultMonth = period.get(Calendar.MONTH);
        defaultDate = period.get(Calendar.DATE);
        mSelectedCalendar = (Calendar) mCalendar.clone();
        isSupportEnableTime = isHour;
        selectKind = dataSelectedKind;
        init(context);
        updateDatePacker();
        initHourPacker(false);
    }

    /**
     * With false, both the calendar and the time picker are shown at once. With true, the calendar
     * slides out and bottomLayout is revealed instead. Each call rebuilds both adapters and resets
     * the wheels to mCalendar's hour and minute, so picking another date discards a time already
     * chosen on the wheels.
     */
    private void initHourPacker(boolean switchByAnim){
        if (isSupportEnableTime) {

            if(switchByAnim){
                bottomLayout.setVisibility(View.GONE);
                switchByAnim(layoutCalendar, bottomLayout);
            } else {
                layoutTimePicker.setVisibility(View.VISIBLE);
                layoutCalendar.setVisibility(View.VISIBLE);
                confirBtn.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
            }


            // add listeners
            hourView.addChangingListener(minuteListener);

            // create hour wheel
            updateHours();
            PTLog.i(" hour " + new WheelCalendar(mCalendar).hour+" "+new WheelCalendar(mCalendar).minute);
            // The hour is used directly as the wheel position, which lines up because the hour
            // adapter starts at MIN_HOUR 0.
            hourView.setCurrentItem(new WheelCalendar(mCalendar).hour);
            hourView.setCyclic(true);

            // create minutes wheel
            updateMinutes();
            minuteView.setCurrentItem(new WheelCalendar(mCalendar).minute);
            minuteView.setCyclic(true);
        }else{
            layoutCalendar.setVisibility(View.VISIBLE);
            layoutTimePicker.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            confirBtn.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Updates hours
     */
    void updateHours() {
        int minItem =  MIN_HOUR;
        int maxItem = MAX_HOUR;
        // Builds entries for every hour from 0 through 23, formatted with TIMEFORMAT and the hour
        // unit, and sets the item layout and text view the adapter inflates for each entry.
        mHourAdapter = new NumericWheelAdapter(mContext,
                minItem, maxItem, TIMEFORMAT, UNIT_HOUR);
        mHourAdapter
                .setItemResource(R.layout.wheel_item_layout);
        mHourAdapter
                .setItemTextResource(R.id.wheel_item_tv);
        hourView.setViewAdapter(mHourAdapter);
    }

    /**
     * Updates minutes
     */
    void updateMinutes() {
        int minItem = MIN_MINUTE;
        int maxItem = MAX_MINUTE;

        mMinuteAdapter = new NumericWheelAdapter(mContext,
                minItem, maxItem, TIMEFORMAT, UNIT_MINUTE);
        mMinuteAdapter
                .setItemResource(R.layout.wheel_item_layout);
        mMinuteAdapter
                .setItemTextResource(R.id.wheel_item_tv);
        minuteView.setViewAdapter(mMinuteAdapter);

    }

    // 先把v向下移出，结束后隐藏v并把layout从下方移入
    private void switchByAnim(final View v,final View layout) {

        // Both animations move by v's current height. For example, with a 400-pixel calendar, v
        // moves from 0 to 400 and then the layout moves from 400 to 0. If v has not been laid out
        // yet, its height is 0 and nothing visibly moves.
        int fromY = v.getHeight();

        final ObjectAnimator slideInAnimator = ObjectAnimator
                .ofFloat(layout, "translationY",  fromY,  0);

        slideInAnimator.setDuration(animDuring);

        ObjectAnimator slideOutAnimator = ObjectAnimator
                .ofFloat(v, "translationY",  0, fromY);
        slideOutAnimator.setDuration(animDuring);
        slideOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swapping visibility only after the slide-out ends keeps v on screen while it
                // moves. The slide-in starts only once the layout is visible.
                v.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
                slideInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideOutAnimator.start();
    }

    // 小时滚轮变化时刷新分钟滚轮
    private OnWheelChangedListener minuteListener = new OnWheelChangedListener() {
        // Reattaches a fresh minute adapter whenever the hour wheel changes. The minute range is
        // fixed, so the range itself stays the same.
        public void onChanged(WheelView wheel, int newValue) {
            updateMinutes();
        }
    };

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The dialog is dismissed before the listener is called. If no listener was set,
                // confirming only closes the dialog.
                case R.id.btn_confir: {

                    // 确定按钮
                    if (getContext() instanceof BaseActivity) {
                        ((BaseActivity) getContext()).dismissAlertDialog();
                    }
                    // 向外部提供已选中字符串
                    if (onSelectListener != null) {
                        setValueToListener();
                    }
                    break;
                }
                // Calendar.add carries into the year, so month 0 minus one becomes month 11 of the
                // previous year. Rebuilding the grid also clears the selection, because
                // lastSelectView is reset.
                case R.id.btn_previous_month: {
                    // 上一个月
                    mCalendar.add(Calendar.MONTH, -1);
                    updateDatePacker();

                    break;
                }
                case R.id.btn_next_month: {
                    // 下一个月
                    mCalendar.add(Calendar.MONTH, 1);
                    updateDatePacker();
                    break;
                }

                default:
                    break;
            }
        }
    };

    private void updateHourPacker() {

    }

    /**
     * Injection must come before the click listeners are attached, because the button fields are
     * null until inject fills them.
     */
    private void init(Context context) {

        rootView = LayoutInflater.from(context).inflate(
                R.layout.dialog_bottom_calendar, this, true);
        x.view().inject(rootView);
        nextMonthIBtn.setOnClickListener(listener);
        preMonthIBtn.setOnClickListener(listener);
        confirBtn.setOnClickListener(listener);
    }

    // 确定后，把值设给listener,分为只有年月日和年月日加时间
    private void setValueToListener() {
        // Reports nothing when no enabled cell is selected, for example when the default date is
        // not selectable and the user has not tapped a day. In time mode the result is the date, a
        // space, then the two wheel positions formatted with %02d, so hour 7 and minute 5 give
        // 07:05.
        if (lastSelectView != null) {
            DateBean dataBean = (DateBean) lastSelectView.getTag();
            if (dataBean != null) {
                String timeStr = dataBean.getDateFormatStr();
                if (isSupportEnableTime) {
                    String time = String.format(TIMEFORMAT, hourView.getCurrentItem())+ ":"
                            + String.format(TIMEFORMAT, minuteView.getCurrentItem());
                    timeStr = timeStr + " " + time;
                    onSelectListener.selectDateAndTime(timeStr);
                } else {
                    onSelectListener.selectDate(timeStr);
                }
            }
        }
    }

    private void updateDatePacker() {
        // 日历弹出框初始化
        updateYearMonth();
        setGridLayoutData();
    }
    /**
     * Sets day 1 and then rolls the day back by one. roll wraps within the same month without
     * changing the month, landing on the last day, so a 30-day month returns 30.
     */
    private static int getDateCount(int y, int m) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.DATE, 1);
        cal.roll(Calendar.DATE, -1);
        int dateCount = cal.get(Calendar.DATE);
        return dateCount;
    }
    private static int getFirstDateOfWeek(int y, int m) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.DATE, 1);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this returns 0 for Sunday
        // through 6 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }
    private void setGridLayoutData() {
        gridLinearLayout.removeAllViews();
        // The old cells have just been removed, so the reference to the previously selected cell
        // must not outlive them.
        lastSelectView = null;
        // 日期的数量
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int dateCount = getDateCount(year, month);

        // 头一天是星期几
        int weekStart = getFirstDateOfWeek(year, month);
        // Shifts the count to a Monday-first week. Sunday's 0 becomes -1 and wraps to 6, Monday
        // becomes 0, and a month starting on Wednesday gets 2 leading cells.
        weekStart = weekStart - 1;
        if (weekStart == -1) {
            weekStart = 6;
        }
        // 数据列表
        ArrayList<DateBean> dataList = initShowDataList(weekStart, dateCount,
                year, month);
        // 星期为行
        LinearLayout.LayoutParams llpp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams llpc = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        llpc.weight = 1;

        // The grid is 6 rows of 7, which is 42 cells and matches the 42 entries initShowDataList
        // builds. At most 6 leading days plus 31 days is 37, so every month fits.
        for (int i = 0; i < 6; i++) {

            LinearLayout rowLinearLayout = new LinearLayout(getContext());
            for (int j = 0; j < 7; j++) {

                int locInt = i * 7 + j;

                View element = mInflater.inflate(
                        R.layout.widget_calendar_grid_element, null);

                DateBean datebean = dataList.get(locInt);
                TextView textView = (TextView) element
                        .findViewById(R.id.tv_text);
                textView.setText("" + datebean.date);

                // Cells outside the shown month are greyed. Both checks disable the View, and a
                // disabled View does not run its click listener, so those cells cannot be tapped.
                if (!datebean.isEnable) {
                    textView.setTextColor(getContext().getResources().getColor(R.color.calendar_disable_color));
                    element.setEnabled(false);
                }
                // 如果是不可选的日期，则不让其选择并置灰。
                if (isNotSupportDate(datebean)) {

                    textView.setTextColor(getContext().getResources().getColor(R.color.calendar_disable_color));
                    datebean.isEnable = false;
                    element.setEnabled(false);

                }

                element.setTag(datebean);

                // Requiring isEnable stops a greyed cell from another month that happens to have
                // the default date from being selected. If the default day is not allowed by
                // selectKind, nothing is preselected.
                if (datebean.isEnable && defaultYear == datebean.year
                        && defaultMonth == datebean.month
                        && defaultDate == datebean.date) {
                    setSelected(element);
                }

                element.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // In time mode a date tap switches to the wheels with the sliding
                        // animation. Each tap repeats that switch and resets both wheels.
                        DateBean dateBean = setSelected(view);

                        if (isSupportEnableTime && dateBean != null) {
                            initHourPacker(true);
                        }
                    }
                });
                rowLinearLayout.addView(element, llpc);
            }
            gridLinearLayout.addView(rowLinearLayout, llpp);
        }
    }

    /**
     * 根据selectKind判断日期是否不可选：为2时早于当前时间的日期不可选，为1时晚于当前时间的日期不可选，其它值时全部不可选。
     *
     * @param datebean
     * @return 不可选时返回真
     */
    private boolean isNotSupportDate(DateBean datebean) {
        // selectCal is a copy of now with only the year, month and day changed, so both carry the
        // same time of day. For today the two are equal, neither after nor before is true, and
        // today stays selectable whether selectKind is 1 or 2.
        boolean notSupport = true;
        if (2 == selectKind || 1 == selectKind) {
            Calendar currentCal = Calendar.getInstance();
            // 选择的日期转换为日期格式
            Calendar selectCal = (Calendar) currentCal.clone();
            selectCal.set(Calendar.YEAR, datebean.year);
            selectCal.set(Calendar.MONTH, datebean.month);
            selectCal.set(Calendar.DAY_OF_MONTH, datebean.date);
            if (2 == selectKind) {
                notSupport = currentCal.after(selectCal);
            } else {
                notSupport = currentCal.before(selectCal);
            }
        }

        return notSupport;
    }

    /**
     * 设置日期为选中状态
     *
     * @param view
     * @return
     */
    private DateBean setSelected(View view) {
        // 清除上一个
        if (lastSelectView != null) {
            // The previous cell's marker is hidden and its text color reset before the new one is
            // marked, so at most one cell appears selected.
            lastSelectView.findViewById(R.id.iv_round_bg).setVisibility(
                    INVISIBLE);
            TextView tv = (TextView) lastSelectView.findViewById(R.id.tv_text);
            tv.setTextColor(getContext().getResources().getColor(
                    R.color.calendar_nomal_color));
            lastSelectView = null;
        }

        // 设置本次选择
        view.findViewById(R.id.iv_round_bg).setVisibility(VISIBLE);
        TextView tv = (TextView) view.findViewById(R.id.tv_text);
        tv.setTextColor(getContext().getResources().getColor(
                R.color.calendar_selected_color));
        lastSelectView = view;
        // The tapped cell's date is also copied into mSelectedCalendar. The returned tag lets the
        // caller tell whether a real date was hit.
        DateBean dataBean = (DateBean) view.getTag();
        if (dataBean != null) {
            mSelectedCalendar.set(Calendar.YEAR, dataBean.year);
            mSelectedCalendar.set(Calendar.MONTH, dataBean.month);
            mSelectedCalendar.set(Calendar.DATE, dataBean.date);
        }
        return dataBean;

    }

    /**
     * 根据年月计算出界面上要显示的数据，和当月的一样，头部余下的日和尾部余下的日
     *
     * @param weekStart
     *            星期几开始的
     * @param monthDateCount
     *            月份真正的天数
     * @param year
     *            当前显示的年份
     * @param month
     *            当前显示的月份
     * @return 当前页要显示的数据
     */
    private ArrayList<DateBean> initShowDataList(int weekStart,
                                                 int monthDateCount, int year, int month) {
        // Starts weekStart days before the 1st and walks 42 days forward. Indexes weekStart
        // through weekStart plus the day count minus one are the shown month. For example, with
        // weekStart 2 and 30 days, indexes 2 to 31 are enabled, while 0 and 1 belong to the
        // previous month and 32 to 41 to the next.
        ArrayList<DateBean> resultList = new ArrayList<DateBean>();

        Calendar tempC = Calendar.getInstance();
        tempC.set(Calendar.YEAR, year);
        tempC.set(Calendar.MONTH, month);
        tempC.set(Calendar.DATE, 1);
        tempC.add(Calendar.DATE, -weekStart);
        int len = 42;
        for (int i = 0; i < len; i++) {
            int tempYear = tempC.get(Calendar.YEAR);
            int tempMonth = tempC.get(Calendar.MONTH);
            int tempDate = tempC.get(Calendar.DATE);
            DateBean tempBean = null;
            if (i >= weekStart && i <= weekStart + monthDateCount - 1) {
                tempBean = new DateBean(tempYear, tempMonth, tempDate, true);
            } else {
                tempBean = new DateBean(tempYear, tempMonth, tempDate, false);
            }
            resultList.add(tempBean);
            tempC.add(Calendar.DATE, 1);
        }
        return resultList;
    }

    /**
     * Holds a single grid cell. month is zero-based like Calendar.MONTH, and isEnable can be
     * cleared later by setGridLayoutData when selectKind forbids the day.
     */
    public class DateBean {
        public DateBean(int year, int month, int date, boolean isEnable) {
            this.year = year;
            this.month = month;
            this.date = date;
            this.isEnable = isEnable;
        }

        public int year;
        public int month;
        public int date;
        public boolean isEnable;

        /**
         * SimpleDateFormat prints the month one-based, so month 2 with date 5 comes out as the
         * 03-05 part of yyyy-MM-dd.
         */
        public String getDateFormatStr() {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, this.date);
            Date date = c.getTime();
            String targetTime = "yyyy-MM-dd";
            SimpleDateFormat sdfs = new SimpleDateFormat(targetTime);
            String timeStr = sdfs.format(date);
            return timeStr;
        }

    }

    // 更新标题栏年月时间
    private void updateYearMonth() {
        // The title shows the year and month of mCalendar as yyyy-MM. This is the month the grid
        // displays, not the selected date.
        Date date = mCalendar.getTime();
        String targetTime = "yyyy-MM";
        SimpleDateFormat sdfs = new SimpleDateFormat(targetTime);
        String timeStr = sdfs.format(date);
        yearMonthTv.setText(timeStr);
    }

    public void setOnSelectListener(PTCalenderShower.TimeSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

}
