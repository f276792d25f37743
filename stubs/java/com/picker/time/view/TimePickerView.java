// Stand-in for a time picker library (renamed): a dialog with a date picker and a 24-hour time
// picker for the visible fields, kept within the date range; OK hands the picked time to the
// listener.
package com.picker.time.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.picker.time.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] visibleFields;
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] visibleFields,
                          Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.visibleFields = visibleFields;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void show() {
        final Calendar now = Calendar.getInstance();
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        final DatePicker datePicker = new DatePicker(context);
        if (startDate != null) {
            datePicker.setMinDate(startDate.getTimeInMillis());
        }
        if (endDate != null) {
            datePicker.setMaxDate(endDate.getTimeInMillis());
        }
        datePicker.setCalendarViewShown(false);
        if (visibleFields[0] || visibleFields[1] || visibleFields[2]) {
            content.addView(datePicker);
        }

        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        if (visibleFields[3] || visibleFields[4]) {
            content.addView(timePicker);
        }

        new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                visibleFields[3] ? timePicker.getCurrentHour() : 0,
                                visibleFields[4] ? timePicker.getCurrentMinute() : 0,
                                visibleFields[5] ? now.get(Calendar.SECOND) : 0);
                        if (startDate != null && picked.before(startDate)) {
                            picked.setTimeInMillis(startDate.getTimeInMillis());
                        }
                        if (endDate != null && picked.after(endDate)) {
                            picked.setTimeInMillis(endDate.getTimeInMillis());
                        }
                        listener.onTimeSelect(picked.getTime(), content);
                    }
                })
                .show();
    }
}
