// Stand-in for a time picker library (renamed): called with the picked date and time.
package com.picker.time.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
