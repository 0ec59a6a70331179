/*
 * Vertical layout that shows a gray title above a row with a date field and a time field, both set
 * to the current date and time. setTimeItem must be called first, because it builds every child
 * view; before that call the visibility setters do nothing and getContent yields null parts.
 * Tapping a field opens a DatePickerDialog or TimePickerDialog preset to the stored values. Their
 * callbacks store the picked values and rewrite the shown text, and getContent joins that text
 * with the default time zone's short name.
 */
package com.syvitia.crm.common.component.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.IGGDisplayUtils;
import com.syvitia.crm.common.utils.IGGLogUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class DateTimePickerView extends LinearLayout implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private static final int TIP_WIDTH = IGGDisplayUtils.dpToPx(50);
    private static final int DATE_VIEW_MARGIN_TIP_VIEW_PX = IGGDisplayUtils.dpToPx(10);
    private static final int TIME_VIEW_MARGIN_DATE_VIEW_PX = IGGDisplayUtils.dpToPx(20);
    private static final int TIP_TEXT_SIZE_PX = IGGDisplayUtils.dpToPx(8);

    private EditText dateView;
    private EditText timeView;
    private TextView titleView;
    /**
     * Formatted strings currently shown in the two fields; getContent reads these instead of the
     * numeric fields.
     */
    private String date, time;
    /**
     * month is zero-based, as Calendar and DatePickerDialog use it; 1 is added only when
     * formatting for display.
     */
    private int year, month, day;
    private int hour, minute;
    private Context context;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 获取当前设置的时间内容
     *
     * @return
     */
    public String getContent() {
        // For example, date text, a space, "09:05", then the default zone's short standard-time
        // name in parentheses; daylight time is never used for the name.
        return date + " " + time + "(" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ")";
    }

    /**
     * 设置日期显示View
     *
     * @param title
     */
    public void setTimeItem(String title) {

        // Seeds the stored values from the current time, so both fields and both pickers start at
        // now.
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);
        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        LinearLayout timeLay = new LinearLayout(context);
        timeLay.setOrientation(LinearLayout.HORIZONTAL);

        // 时间提示信息
        titleView = new TextView(context);
        titleView.setSingleLine(false);
        titleView.setTextColor(Color.GRAY);
        titleView.setText(title);

        //时间View
        dateView = new BottomLineEditText(context);
        dateView.setGravity(Gravity.CENTER);
        dateView.setSingleLine(true);
        // onClick tells the two fields apart by these ids.
        dateView.setId(R.id.et_date);
        // Non-focusable, so a tap opens the picker through onClick instead of the soft keyboard.
        dateView.setFocusable(false);
        date = formatDate(year, month + 1, day);
        dateView.setText(date);
        dateView.setOnClickListener(this);

        timeView = new BottomLineEditText(context);
        timeView.setGravity(Gravity.CENTER);
        timeView.setSingleLine(true);
        timeView.setId(R.id.et_time);
        timeView.setFocusable(false);
        time = formatTime(hour, minute);
        timeView.setText(time);
        timeView.setOnClickListener(this);

        LinearLayout.LayoutParams timeTipLp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(titleView, timeTipLp);

        // Zero width plus weight lets the row split its free width 2:1; for example, 270 px left
        // after the margin gives the date 180 px and the time 90 px.
        LayoutParams dateViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        dateViewLayoutParams.weight = 2.0f;
        timeLay.addView(dateView,dateViewLayoutParams);

        LayoutParams timeLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        timeLayoutParams.weight = 1.0f;
        timeLayoutParams.leftMargin = TIME_VIEW_MARGIN_DATE_VIEW_PX;
        timeLay.addView(timeView,timeLayoutParams);
        addView(timeLay);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setDateVisibility(int visibility) {
        if (dateView != null)
            dateView.setVisibility(visibility);
    }

    public void setTimeVisibility(int visibility) {
        if (timeView != null)
            timeView.setVisibility(visibility);
    }

    /**
     * 格式化日期字串
     */
    private String formatDate(int year, int month, int dayOfMonth) {
        // Concatenates the numbers with localized unit strings and adds no padding; the caller
        // passes a one-based month.
        return year + getContext().getString(R.string.year) + month + getContext().getString(R.string.month) + dayOfMonth + getContext().getString(R.string.day);
    }

    /**
     * 格式化时间字串
     */
    private String formatTime(int hourOfDay, int minute) {
        // Pads hour and minute to two digits: (9, 5) gives "09:05" and (14, 30) gives "14:30".
        StringBuilder sb = new StringBuilder("");
        if (hourOfDay < 10)
            sb.append("0");

        sb.append(hourOfDay);
        sb.append(":");
        if (minute < 10)
            sb.append("0");

        sb.append(minute);
        return sb.toString();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Storing the picked values makes the next time picker open at them.
        hour = hourOfDay;
        this.minute = minute;
        time = formatTime(hourOfDay, minute);
        timeView.setText(time);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        IGGLogUtils.printInfo("============" + (monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
        this.year = year;
        // The zero-based month from the picker is stored unchanged, matching what DatePickerDialog
        // expects when it is reopened.
        this.month = monthOfYear;
        this.day = dayOfMonth;
        date = formatDate(year, monthOfYear + 1, dayOfMonth);
        dateView.setText(date);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.et_date) {
            // The picker reports back through onDateSet on this view.
            DatePickerDialog datePicker = new DatePickerDialog(context, this, year, month, day);
            datePicker.show();
        }
        if (viewId == R.id.et_time) {
            // The final true opens the picker in 24-hour mode, which matches formatTime's 0 to 23
            // hours.
            TimePickerDialog time = new TimePickerDialog(context, this, hour, minute, true);
            time.show();
        }
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        // Zero-based, so January is 0.
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

}
