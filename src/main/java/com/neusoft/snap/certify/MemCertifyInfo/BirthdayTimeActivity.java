/*
 * A birthday picker that returns the chosen date as a "yyyy-MM-dd" string under
 * "result_from_edit". The date picker starts at today's date, and its change listener copies each
 * selection into the year, month and day fields. The right title action formats those fields and
 * returns them. The left action returns RESULT_OK with an empty string. The back key finishes
 * without setting any result. The time picker is hidden.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.activities.teleconfrence.BaseActivity;

import java.util.Calendar;

/**
 *出生日期
 *
 */
public class BirthdayTimeActivity extends BaseActivity {
    private SnapTitleBar titleBar;
    private DatePicker datePicker;//选择日期
    private TimePicker timePicker;//选择时间

    /**
     * These start as today's date and track the picker, so if the user makes no change, today's
     * date is returned.
     */
    private int year;
    private int month;
    private int day;
    private String dayText;
    private String monthText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_time);
        initView();
        initListener();
        initData();
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("出生日期" );
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);

        timePicker.setVisibility(View.GONE);

    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                // The caller receives an empty string with RESULT_OK, unlike the back key, which
                // gives RESULT_CANCELED.
                mIntent.putExtra("result_from_edit", "");
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pads single-digit days with a zero, so that 5 becomes "05".
                if(day<10){
                    dayText="0"+day;
                }else{
                    dayText=String.valueOf(day);
                }
                // The month from Calendar and DatePicker counts from zero, hence the +1. For
                // example, picking 5 March 1990 stores month 2 and day 5, which produces
                // "1990-03-05".
                if(month+1<10){
                    monthText="0"+(month+1);
                }else{
                    monthText=String.valueOf((month+1));
                }
                String time =  String.format("%d-%s-%s", year, monthText,dayText);

                Intent mIntent = new Intent();
                mIntent.putExtra("result_from_edit", time);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
    }

    public void initData(){
        Calendar cal=Calendar.getInstance();

        year=cal.get(Calendar.YEAR);
        month=cal.get(Calendar.MONTH);
        day=cal.get(Calendar.DATE);
        // Seeds the picker with today's values and registers the listener that keeps the fields in
        // step with it.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int i, int i1, int i2) {
                year = i;
                month = i1;
                day = i2;

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
