/*
 * Draws one month as a six-row, seven-column grid of day numbers, highlights the selected day with
 * a filled circle, colours today differently and puts a small dot under listed days. selYear,
 * selMonth (zero-based) and selDay hold the state; onDraw rebuilds the day-to-cell table dayGrid
 * from them each time, and a tap reads that table back to pick a day. previousMonth and nextMonth
 * move the selection by a month and redraw. Taps and month paging are skipped while the loading
 * flag is set.
 */
package com.neusoft.snap.pingan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

public class MonthDateView extends View {
    private int daySize = 18;
    private int cellSizeHint = 40;

    private int circleRadius = 8;//标记的圆点半径


    //选中的时间
    private int selYear;//选中的年
    private int selMonth;//选中的月
    private int selDay;//选中的日
    /**
     * 1-based row of the selected day, refreshed in onDraw and shown as the week label.
     */
    private int selectedWeekRow;//第几周


    private int cellWidth;//宽度平均分成7份
    private int cellHeight;//高度平均分成6份，表示有些月份有六行
    /**
     * Day number in each [row][column] cell from the last draw, 0 for empty cells; handleTap
     * relies on it.
     */
    private int[][] dayGrid;

    private TextView monthTitleView;//标题栏
    private TextView weekTitleView;

    private OnDateClickListener dateClickListener;


    private int dayTextColor = Color.parseColor("#2D2D2D");//日子的颜色
    private int selectDayTextColor = Color.parseColor("#ffffff");//选中日子的颜色
    private int todayTextColor = Color.parseColor("#2ecc71");//今天日子的颜色
    private int selectBgColor = Color.parseColor("#2ecc71");//点击了那天背景色
    private int mCurrentColor =  Color.parseColor("#2ecc71");//当天日期先行绘制的颜色
    private int lineColor = Color.parseColor("#878787");//均匀分割线的颜色
    private int circleColor = Color.parseColor("#2ecc71");//标记圆点的颜色


    private static final String TAG = "DateView";
    private Paint mPaint;

    private DisplayMetrics displayMetrics;//屏幕信息

    /**
     * Day numbers of the shown month that get a marker dot.
     */
    private List<Integer> daysWithThings;

    /**
     * Touch-down position, compared with the lift position to tell a tap from a drag.
     */
    private int downX=0;
    private int downY=0;
    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = getResources().getDisplayMetrics();
        Calendar calendar = Calendar.getInstance();//当前的日期对象
        mPaint = new Paint();
        selYear = todayYear = calendar.get(Calendar.YEAR);
        selMonth = todayMonth = calendar.get(Calendar.MONTH);
        selDay = todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Today starts out selected; the today fields keep today's date for colouring.
        setSelectedDate(selYear, selMonth, selDay);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        measureCells();
        // Rebuilt on every draw so cells that held days of a longer month go back to 0.
        dayGrid = new int[6][7];
        mPaint.setTextSize(daySize * displayMetrics.scaledDensity);
        int daynum = CalendarUtils.getMonthDays(selYear, selMonth);//当前月总天数
        int offset = CalendarUtils.getFirstDayWeek(selYear, selMonth);

        Log.e(TAG, "DateView:" + (selMonth) + "月1号周" + offset);
        for (int i = 0; i < daynum; i++) {
            int day = i + 1;
            String day_String = String.valueOf(day);

            // Day 1 lands in zero-based cell offset - 1; with offset 4, day 1 is row 0, column 3,
            // and day 5 starts row 1.
            int index = i + offset;
            int row = (index - 1) / 7;
            int col = (index - 1) % 7;


            dayGrid[row][col] = day;

            int startX = (int) ((col) * cellWidth + (cellWidth - mPaint.measureText(day_String)) / 2);//如果文本居中

            // Subtracting half of ascent plus descent from the cell's middle centres the text
            // vertically.
            int startY = (int)(row * this.cellHeight + this.cellHeight / 2 - (mPaint.ascent() + mPaint.descent()) / 2);//如果文本居中


            //日历日期背景颜色

            if (day_String.equals(String.valueOf(selDay))) {
                // The selected day gets a filled circle of radius cellWidth / 3.5 under its
                // number, and its row becomes the week number.
                int left=col*(this.cellWidth);
                int top=(row)*(this.cellHeight);


                mPaint.setColor(selectBgColor);
                canvas.drawCircle(left+cellWidth/2,top+cellHeight/2, (float) (cellWidth / 3.5),mPaint);

                selectedWeekRow=row+1;
            }
            Log.e(TAG,  "号数:" + i + "周几:" + offset + " startX:" + startX + "  startY:" + startY);
            // index % 7 == 0 marks the last column, so a rule is drawn half a cell below the
            // baseline after each full week.
            if (index % 7 == 0) {//每行最后一天时画分割线
                mPaint.setColor(lineColor);
                canvas.drawLine(0, startY + this.cellHeight / 2, cellWidth * 7, startY + cellHeight / 2, mPaint);
                Log.e(TAG, "可以整除7:" + i + "  " + offset + "起点：" + (startX - cellWidth * 6 - mPaint.measureText(day_String) / 2) + "+" + startY + this.cellHeight / 2 + "  终点:" + cellWidth * 7 + " +" + startY + this.cellHeight / 2);
            }

            // Today is coloured here only when it lies in the shown month and year and is not the
            // selected day.
            if (day_String.equals(String.valueOf(todayDay)) && todayDay != selDay && todayMonth == selMonth && todayYear == selYear) {//当天日期
                Log.e("当天","");


                 mPaint.setColor(mCurrentColor);

                canvas.drawText(day_String, startX, startY, mPaint);
            }

            drawMarker(row,col,day,canvas);

            // Selection wins over today; the colour picked here is the one the number is finally
            // drawn in.
            if (day_String.equals(String.valueOf(selDay))) {
                mPaint.setColor(selectDayTextColor);
            } else if (day_String.equals(String.valueOf(todayDay)) && todayDay != selDay && todayMonth == selMonth) {
                if (todayYear == selYear) {
                    mPaint.setColor(todayTextColor);
                }else{
                   mPaint.setColor(dayTextColor);
                }

            } else {
                mPaint.setColor(dayTextColor);
            }

            canvas.drawText(day_String, startX, startY, mPaint);

            // Set on each loop pass, always to the selected year and one-based month.
            if (monthTitleView!=null){
                monthTitleView.setText(selYear+"年"+(selMonth+1)+"月");
            }

            if (weekTitleView!=null){
                weekTitleView.setText("第"+selectedWeekRow+"周");
            }

        }

    }

    /**
     * 画圆标记
     */
    private void drawMarker(int row,int col,int day, Canvas canvas){
        if (daysWithThings!=null&&daysWithThings.size()>0){
            if (daysWithThings.contains(day)){

                mPaint.setColor(circleColor);
                // The dot sits centred at 90% of the cell height, radius cellWidth / 15.
                canvas.drawCircle((float) (col*cellWidth+cellWidth*0.5),(float)(row*cellHeight+cellHeight*0.9),cellWidth/15,mPaint);
            }
        }
    }
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    //移动后没记录，需要减少触摸误操作
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();

                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                //相隔10范围内才调用点击 ，否则防止用户滑动误操作日历
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    performClick();
                    handleTap((upX + downX) / 2, (upY + downY) / 2);
                }
                break;
        }
        // Returning true keeps the up event coming after the down.
        return true;
    }

    /**
     * 测量格子宽和高
     */
    private void measureCells() {
        Log.d(TAG, "view宽度 = " + getWidth());
        Log.d(TAG, "view高度 = " + getHeight());
        // Integer division, so up to six pixels of width and five of height lie outside the cells.
        this.cellWidth = getWidth() / 7;
        this.cellHeight = getHeight() / 6;
	}

    /**
     * 设置选中的时间
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void setSelectedDate(int year, int month, int day) {
        this.selYear = year;
        this.selMonth = month;
        this.selDay = day;
    }

    /**
     * 点击日期获取触摸的位置
     */
    private void handleTap(int x, int y) {
        if(!isLoading){//是否在更新数据=false
            // Clamping keeps a touch in those leftover pixels at the right or bottom edge inside
            // the 6 by 7 table.
            int row = Math.min(y / this.cellHeight, 5);
            int col = Math.min(x / this.cellWidth, 6);
            // Empty cells before day 1 or after the last day are ignored.
            if (dayGrid[row][col] == 0) {
                return;
            }
            setSelectedDate(this.selYear, this.selMonth, dayGrid[row][col]);

            invalidate();
            if (dateClickListener != null) {
                dateClickListener.onDateClick();
            }
        }

    }

    /**
     * 上一个月
     */
    public void previousMonth() {

        if (!isLoading){
            int year = this.selYear, month = this.selMonth, day = this.selDay;

            // January wraps to December of the previous year; otherwise a day equal to the month's
            // getMonthDays count snaps to the previous month's count, and other days are clamped
            // to it. With getMonthDays as the month length, 30 April goes to 31 March and 30 March
            // to 28 or 29 February.
            if (month == 0) {
                year = this.selYear - 1;
                month = 11;
            } else if (CalendarUtils.getMonthDays(year, month) == day) {
                month = month - 1;
                day = CalendarUtils.getMonthDays(year, month); //上个月最后一天
            } else {
                month = month - 1;
            }

            day = Math.min(day, CalendarUtils.getMonthDays(year, month));
            setSelectedDate(year, month, day);

            invalidate();

        }
    }

    /**
     * 下一个月
     */
    public void nextMonth() {
        if (!isLoading){
            int year = this.selYear, month = this.selMonth, day = this.selDay;
            // December wraps to January of the next year; a month-end day moves to the next
            // month's end, so 28 February in a common year goes to 31 March, and other days are
            // clamped, so 30 January goes to the end of February.
            if (month == 11) {
                year = this.selYear + 1;
                month = 0;
            } else if (CalendarUtils.getMonthDays(year, month) == day) {
                month = month + 1;
                day = CalendarUtils.getMonthDays(year, month);
            } else {
                month = month + 1;
            }

            day = Math.min(day, CalendarUtils.getMonthDays(year, month));
            setSelectedDate(year, month, day);

            invalidate();
        }

        }


    /**
     * Today's date as taken in the constructor; month is zero-based.
     */
    private int todayYear, todayMonth, todayDay;

    //--------------get、set------------
    //选中日子获取
    public int getmSelYear() {
        return selYear;
    }

    public int getmSelMonth() {
        return selMonth;
    }

    public int getmSelDay() {
        return selDay;
    }

    public void setmDayColor(int dayColor){
        this.dayTextColor = dayColor;
    }
    public void setmSelectDayColor(int dayColor){
        this.selectDayTextColor = dayColor;
    }
    public void setmSelectBGColor(int dayColor){
        this.selectBgColor = dayColor;
    }
    public void setmCurrentColor(int dayColor){
        this.mCurrentColor = dayColor;
    }
    public void setmDaySize(int textSize){
        this.daySize = textSize;
    }
    public void setTextView(TextView monthTitleView) {
        this.monthTitleView = monthTitleView;
        // Redraws so the title shows the current month at once.
        invalidate();
    }

    /**
     * 设置需要标志的天
     */
    public void setDaysHasThingList(List<Integer> days){
        // Takes effect on the next redraw; this setter does not call invalidate.
        this.daysWithThings = days;
    }
    public void setmCircleRadius(int radius){
        this.circleRadius = radius;
    }
    public void setmCircleColor(int color){
        this.circleColor = color;
    }

    private boolean isLoading=false;
    public void setIsLoadingData(boolean b){
        isLoading = b;
    }
    public boolean getIsLoadingData(){
        return isLoading;
    }
    //获取天  接口回调
    public void setDateClick( OnDateClickListener dateClckListener) {
        this.dateClickListener = dateClckListener;
    }
    //点击接口
    public interface OnDateClickListener {
        void onDateClick();
    }

}
