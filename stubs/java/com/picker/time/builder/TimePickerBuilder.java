// Stand-in for a time picker library (renamed): collects the picker's settings.
// setVisibleFields takes six flags: year, month, day, hour, minute, second.
package com.picker.time.builder;

import android.content.Context;

import com.picker.time.listener.OnTimeSelectListener;
import com.picker.time.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] visibleFields = {true, true, true, false, false, false};
    private Calendar startDate;
    private Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setVisibleFields(boolean[] visibleFields) {
        if (visibleFields == null || visibleFields.length != 6) {
            throw new IllegalArgumentException("six visible-field flags are needed");
        }
        this.visibleFields = visibleFields.clone();
        return this;
    }

    /** Either end may be null for no limit. */
    public TimePickerBuilder setDateRange(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, listener, visibleFields, startDate, endDate);
    }
}
