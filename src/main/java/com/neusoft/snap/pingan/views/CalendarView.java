/*
 * Draws a month calendar as a 7-column by 6-row grid under a weekday header, with trailing days of
 * the previous month and leading days of the next, and turns gestures into date selection and
 * month paging. currentDate picks the month shown; each onDraw recomputes the cell day numbers and
 * the grid's first and last dates from it, then paints the pressed cell, the selected range and
 * the numbers. One Calendar instance is shared, so each method that reads it calls setTime first.
 * Touches go through a GestureDetector: single taps update the selection and notify the date
 * listener, and horizontal flings page months and notify the month listener.
 */
package com.neusoft.snap.pingan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends View implements GestureDetector.OnGestureListener{
	/**
	 * Day-of-month number for each of the 42 cells, row-major from the top-left; filled by
	 * computeDays and read when drawing and when hit-testing taps.
	 */
	private int[] dayNumbers = new int[7 * 6];
	private Calendar calendar;
	/**
	 * Cell index of the shown month's 1st; computeDays keeps it in 1..7, so the first row always
	 * holds at least one day of the previous month.
	 */
	private int firstDayOffset;
	/**
	 * Index just past the shown month's last day; cells from here to 41 belong to the next month.
	 */
	private int monthEndIndex;
	private DrawStyle style;
	/**
	 * Any date in the month being shown; its time of day carries into every cell date derived from
	 * it.
	 */
	private Date currentDate;
	private Date selectedStartDate;
	private Date selectedEndDate;
	/**
	 * Grid index of the last tapped cell, set together with pressedDate.
	 */
	private int pressedIndex;
	private Date pressedDate;
	private Date gridStartDate;
	private Date gridEndDate;
	private Date today;
	/**
	 * In range mode, false while a range still waits for its closing tap and true once a range is
	 * closed.
	 */
	private boolean completed=false;

	private boolean selectMore=false;

	private GestureDetector gestureDetector;
	private boolean isLoading=false;

	/**
	 * Sizes, paints and the grid path, all derived from width, height and density in init.
	 */
	private class DrawStyle {
		public float cellWidth;//单个格子的宽度
		public float cellHeight;
		public float strokeWidth;
		public Paint borderPaint;
		public Paint numberPaint;

		public Paint dayPaint;
		public Paint weekPaint;
		public Paint fillPaint;
		public Paint cellPaint;
		public Path gridPath;

		public float density;


		public int bgColor = Color.parseColor("#FFFFFF");
		private int textColor = Color.BLACK;

		private int fillColor = Color.parseColor("#666666");

		private int borderColor = Color.parseColor("#CCCCCC");

		public int selectColor = Color.RED;
		public int pressColor = Color.parseColor("#CCFFFF");
		public int selectBgColor = Color.parseColor("#99CCFF");


		public String[] weekLabels = new String[]{"日","一","二","三","四","五","六"};
		private float headerHeight;
		private float headerTop;
		public int width;

		public int height;

		public void init() {
			// The header takes 0.91 of a seventh of the height and six rows share the rest; for
			// height 700 the header is 91 and each cell (700 - 91) / 6 = 101.5.
			float unitHeight = height / 7f;
			headerTop = 0;
			headerHeight = (float) ((unitHeight + (unitHeight * 0.3f)) * 0.7);
			cellHeight = (height - headerTop - headerHeight) / 6f;
			cellWidth = this.width / 7f;
			borderPaint = new Paint();
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			// Half a density-independent pixel, but never thinner than one physical pixel, so
			// density 1.5 gives 0.75, raised to 1.
			strokeWidth = (float) (0.5 * density);
			strokeWidth=(strokeWidth<1?1:strokeWidth);

			borderPaint.setStrokeWidth(strokeWidth);

			numberPaint = new Paint();
			numberPaint.setColor(textColor);
			numberPaint.setAntiAlias(true);
			float textSize = cellHeight * 0.4f;
			Log.d("anCalendar", "text size:" + textSize);
			numberPaint.setTextSize(textSize);
			numberPaint.setTypeface(Typeface.DEFAULT_BOLD);

			weekPaint = new Paint();
			weekPaint.setColor(textColor);
			weekPaint.setAntiAlias(true);
			textSize = headerHeight * 0.6f;
			weekPaint.setTextSize(textSize);
			weekPaint.setTypeface(Typeface.DEFAULT_BOLD);

			dayPaint = new Paint();
			dayPaint.setColor(textColor);
			dayPaint.setAntiAlias(true);
			textSize = cellHeight * 0.5f;
			dayPaint.setTextSize(textSize);
			dayPaint.setTypeface(Typeface.DEFAULT_BOLD);


			gridPath = new Path();
			// The path starts at the origin, so this first segment is the top border.
			gridPath.rLineTo(width, 0);

			//画表头下缘线
			gridPath.moveTo(0, headerTop + headerHeight);
			gridPath.rLineTo(width, 0);

			//画横线和竖线：各5条
			for (int h = 1; h < 6; h++) {
				// Five horizontal lines separate six rows, and the same loop draws the first five
				// column dividers down through the header.
				gridPath.moveTo(0, headerTop + headerHeight + cellHeight * h);
				gridPath.rLineTo(width, 0);
				gridPath.moveTo(cellWidth * h, headerTop);
				gridPath.rLineTo(0, height - headerTop);
			}
			//画竖线：第6条
			gridPath.moveTo(cellWidth * 6, headerTop);
			gridPath.rLineTo(0, height - headerTop);

			fillPaint = new Paint();

			fillPaint.setAntiAlias(true);
			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			fillPaint.setColor(fillColor);

			//选择的背景颜色
			cellPaint = new Paint();
			cellPaint.setAntiAlias(true);
			cellPaint.setStyle(Paint.Style.FILL);
			cellPaint.setColor(selectBgColor);
		}
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarView(Context context) {
		super(context);
		init();
	}

	/**
	 * Starts with today as both the shown month and a one-day selection, so drawSelection has
	 * non-null bounds before any tap.
	 */
	private void init() {
		Log.e("calendar","init");
		gestureDetector=new GestureDetector(getContext(),this);

		Date date = new Date();
		currentDate = today = selectedEndDate = selectedStartDate = date;
		calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		style = new DrawStyle();

		style.density = getResources().getDisplayMetrics().density;

		//设置背景颜色
		setBackgroundColor(style.bgColor);
	}

	/**
	 * 宽度为屏幕宽度，高度为屏幕高度的2/5
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		// The incoming measure specs are ignored: the view is always full display width and two
		// fifths of display height, in pixels.
		style.width = getResources().getDisplayMetrics().widthPixels;

		style.height = getResources().getDisplayMetrics().heightPixels * 2 / 5;

		int widthSize = View.MeasureSpec.makeMeasureSpec(style.width, View.MeasureSpec.EXACTLY);

		int heightSize = View.MeasureSpec.makeMeasureSpec(style.height, View.MeasureSpec.EXACTLY);
		setMeasuredDimension(widthSize, heightSize);
		super.onMeasure(widthSize, heightSize);
	}

	/**
	 * 当视图大小改变时重新初始化绘制样式
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		Log.d("anCalendar", "[onLayout] changed:" + (changed ? "new size" : "not change") + " left:" + left + " top:"
				+ top + " right:" + right + " bottom:" + bottom);
		// Sizes, paints and path are rebuilt only when the bounds change; onDraw needs style.init
		// to have run at least once.
		if (changed) {
			style.init();
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("anCalendar", "onDraw");
		canvas.drawPath(style.gridPath, style.borderPaint);


		//画表头星期栏
		float baseline = style.headerTop + style.headerHeight * 3f / 4f;
		for (int i = 0; i < style.weekLabels.length; i++) {
			float stringWidth = style.weekPaint.measureText(style.weekLabels[i]);
			float startX = i * style.cellWidth + (style.cellWidth - stringWidth) / 2f;
			canvas.drawText(style.weekLabels[i], startX, baseline, style.weekPaint);
		}
		//计算每个格子日期
		computeDays();
		//画已选择背景
		drawSelection(canvas);
		//比较当前日期如果同月同年，则设置选中今天
		calendar.setTime(currentDate);
		// Year and zero-based month are joined as text to test whether today falls in the shown
		// month; only then does today get a cell index, offset plus day minus one.
		String yearAndMonth = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		calendar.setTime(today);
		String stringToday = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH);
		int todayIndex = -1;
		if (yearAndMonth.equals(stringToday)) {
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			todayIndex = firstDayOffset + day - 1;
		}
		// Days outside the shown month are greyed with the border colour; today's cell overrides
		// that with selectColor.
		for (int i = 0; i < 6 * 7; i++) {
			int color = style.textColor;
			if (isPrevMonthCell(i)) {
				color = style.borderColor;
			} else if (isNextMonthCell(i)) {
				color = style.borderColor;
			}
			if (todayIndex != -1 && i == todayIndex) {
				color = style.selectColor;
			}
			drawDayText(canvas, i, "" + dayNumbers[i], color);
		}
		super.onDraw(canvas);
	}

	/**
	 * 计算日期
	 */
	private void computeDays() {
		calendar.setTime(currentDate);
		//设置为当月1号
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		//获取当月1号的周索引
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
		Log.d("anCalendar", "day in week:" + dayInWeek);
		// Sunday as the 1st maps to offset 7 rather than 0, giving a full leading row of the
		// previous month; a 1st on Wednesday (DAY_OF_WEEK 4) gives offset 3.
		int firstDayVisibleIndex = dayInWeek == 1 ? 8 : dayInWeek;
		firstDayOffset = firstDayVisibleIndex - 1;
		//填充当月数据
		int day = 1;
		dayNumbers[firstDayOffset] = day;
		//填充当月1号之前的月末数据
		if (firstDayOffset > 0) {
			// Day 0 rolls back to the previous month's last day, so its day-of-month is that
			// month's length; with 30 days and offset 3 the leading cells read 28, 29, 30.
			calendar.set(Calendar.DAY_OF_MONTH, 0);
			//得到上个月的天数
			int dayCount = calendar.get(Calendar.DAY_OF_MONTH);
			int firstDayNumber = dayCount - firstDayOffset + 1;
			int index = 0;
			while (index < firstDayOffset) {
				dayNumbers[index] = firstDayNumber;
				index++;
				firstDayNumber++;
			}
			//设置日历时间到第一个格子的日期
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[0]);
		}

		// First cell's date, keeping currentDate's time of day.
		gridStartDate = calendar.getTime();
		//设置当前月
		calendar.setTime(currentDate);

		//第二个月
		calendar.add(Calendar.MONTH, 1);
		//设置第二个月为第0天===第一个月最后一天
		calendar.set(Calendar.DAY_OF_MONTH, 0);
		//得到第一个月最后一天的日期
		int dayCount = calendar.get(Calendar.DAY_OF_MONTH);

		//填充当月数据
		while (day <= dayCount - 1) {
			dayNumbers[firstDayOffset + day] = day + 1;
			day++;
		}
		monthEndIndex = firstDayOffset + dayCount;
		int nextDayNumber = 1;
		//填充下一个月的数据
		while (nextDayNumber <= 6 * 7 - monthEndIndex) {
			dayNumbers[nextDayNumber - 1 + monthEndIndex] = nextDayNumber;
			nextDayNumber++;
		}
		// monthEndIndex is at most 7 + 31 = 38, so this step always runs, moving into the next
		// month before the last cell's day is applied.
		if (monthEndIndex < 6 * 7) {
			calendar.add(Calendar.DATE, 1);
		}
		calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[6 * 7 - 1]);
		gridEndDate = calendar.getTime();
	}

	/**
	 * Column and row are 1-based, hence the minus one; the baseline sits three quarters down the
	 * cell and the text is centred horizontally.
	 */
	private void drawDayText(Canvas canvas, int index, String text, int color) {
		int col = getColumn(index);
		int row = getRow(index);
		style.dayPaint.setColor(color);
		float baseline = style.headerTop + style.headerHeight + (row - 1) * style.cellHeight + style.cellHeight * 3 / 4f;
		float stringWidth = style.dayPaint.measureText(text);
		canvas.drawText(text, style.cellWidth * (col - 1) + (style.cellWidth - stringWidth) / 2f, baseline, style.dayPaint);
	}

	private void drawCellBackground(Canvas canvas, int index, int bgColor) {
		int col = getColumn(index);
		int row = getRow(index);
		style.cellPaint.setColor(bgColor);
		// Inset by the stroke width so the fill leaves the grid lines visible.
		float startX = style.cellWidth * (col - 1) + style.strokeWidth;
		float startY = style.headerTop + style.headerHeight + (row - 1) * style.cellHeight + style.strokeWidth;
		canvas.drawRect(startX, startY, startX + style.cellWidth - style.strokeWidth, startY + style.cellHeight - style.strokeWidth, style.cellPaint);
	}

	/**
	 * The pressed cell is painted first, so a selected range covering it paints over the press
	 * colour.
	 */
	private void drawSelection(Canvas canvas) {
		if (pressedDate != null) {
			drawCellBackground(canvas, pressedIndex, style.pressColor);
		}
		//注意必须结束日期大于月开始日期而且开始日期小于月结束日期，即日期范围必须包括当前月
		if (selectedEndDate.before(gridStartDate) || selectedStartDate.after(gridEndDate)) {
			// A selection lying wholly before or after the 42 visible days fills nothing.
			return;
		}
		// First and last cell indices of the range; -1 means not found among the visible cells.
		int[] startEndIndex = new int[]{-1, -1};
		//计算上个月的日期数组的开始结束索引
		calendar.setTime(currentDate);
		// Each block of cells is matched with the calendar set to its own month (previous, shown,
		// then next); later blocks are searched only while the end is still missing.
		calendar.add(Calendar.MONTH, -1);
		findSelectedIndices(0, firstDayOffset, calendar, startEndIndex);
		//计算当前月的日期数据的开始结束索引
		if (startEndIndex[1] == -1) {
			calendar.setTime(currentDate);
			findSelectedIndices(firstDayOffset, monthEndIndex, calendar, startEndIndex);
		}
		//计算下个月的日期数组的开始结束索引
		if (startEndIndex[1] == -1) {
			calendar.setTime(currentDate);
			calendar.add(Calendar.MONTH, 1);
			findSelectedIndices(monthEndIndex, 6 * 7, calendar, startEndIndex);
		}
		// A start before the grid or an end after it clamps to cell 0 or 41, so a range spilling
		// past either edge still fills the visible part.
		if (startEndIndex[0] == -1) {
			startEndIndex[0] = 0;
		}
		if (startEndIndex[1] == -1) {
			startEndIndex[1] = 41;
		}
		//用背景画笔画出范围
		for (int i = startEndIndex[0]; i <= startEndIndex[1]; i++) {
			drawCellBackground(canvas, i, style.selectBgColor);
		}
	}

	/**
	 * Sets the calendar to each cell's day and compares whole Dates, time included, so a selected
	 * date matches only if its time of day equals the one carried from currentDate; it stops at
	 * the end date and keeps a start found in an earlier block.
	 */
	private void findSelectedIndices(int startIndex, int endIndex, Calendar calendar, int[] startEndIndex) {

		for (int i = startIndex; i < endIndex; i++) {
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[i]);
			Date cellDate = calendar.getTime();
			if (cellDate.compareTo(selectedStartDate) == 0) {
				startEndIndex[0] = i;
			}
			if (cellDate.compareTo(selectedEndDate) == 0) {
				startEndIndex[1] = i;
				break;
			}
		}
	}

	public Date getSelectedStartDate() {
		return selectedStartDate;
	}

	public Date getSelectedEndDate() {
		return selectedEndDate;
	}

	private boolean isPrevMonthCell(int index) {
		return index < firstDayOffset;
	}

	private boolean isNextMonthCell(int index) {
		return index >= monthEndIndex;

	}

	private int getColumn(int index) {
		return index % 7 + 1;
	}

	private int getRow(int index) {
		return index / 7 + 1;
	}


	/**
	 * Month is one-based and zero-padded, so March 2024 gives 2024-03; onFling splits this on the
	 * dash.
	 */
	public String getYearAndmonth() {
		calendar.setTime(currentDate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10) {
			return year + "-" + "0" + month;
		} else {
			return year + "-" + month;
		}
	}

	/**
	 * Month and day are not padded here: 2024-3-5.
	 */
	public String getYearAndmonthDay() {
		calendar.setTime(currentDate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;

		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return year + "-" + month + "-" + day;
	}


	/**
	 * 上一月
	 */
	public String prevMonth() {
		calendar.setTime(currentDate);
		// Calendar.add clamps the day to the new month's length, so 31 March steps back to 28 or
		// 29 February.
		calendar.add(Calendar.MONTH, -1);
		currentDate = calendar.getTime();
		invalidate();

		return getYearAndmonth();
	}

	/**
	 * 下一月
	 */
	public String nextMonth() {
		calendar.setTime(currentDate);
		calendar.add(Calendar.MONTH, +1);
		currentDate = calendar.getTime();
		invalidate();

		return getYearAndmonth();
	}

	public interface OnDateSelectListener {
		void onDateSelected(Date selectedStartDate, Date selectedEndDate, Date pressedDate, String yearAndMonth);
	}

	public void setCalendarData(Date date) {

		// Only the shown month changes; the selection and pressed cell stay as they are.
		calendar.setTime(date);
		currentDate = date;
		invalidate();
	}

	public void getCalendatData() {
		calendar.getTime();
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	public void setSelectMore(boolean selectIndex) {
		selectMore = selectIndex;
	}

	private void handleCellTap(float x, float y) {

		// Taps in the header leave pressedIndex and pressedDate unchanged but still trigger a
		// redraw.
		if (y > style.headerTop + style.headerHeight) {
			// x at 2.5 cell widths gives column 3, and y 1.2 cell heights below the header gives
			// row 2, so the index is (2 - 1) * 7 + 3 - 1 = 9.
			int column = (int) (Math.floor(x / style.cellWidth) + 1);
			int row = (int) (Math.floor((y - (style.headerTop + style.headerHeight)) / style.cellHeight) + 1);
			pressedIndex = (row - 1) * 7 + column - 1;
			Log.d("anCalendar", "downIndex:" + pressedIndex);
			calendar.setTime(currentDate);
			// Greyed cells belong to the neighbouring months, so the month is shifted before the
			// cell's day number is applied.
			if (isPrevMonthCell(pressedIndex)) {
				calendar.add(Calendar.MONTH, -1);
			} else if (isNextMonthCell(pressedIndex)) {
				calendar.add(Calendar.MONTH, 1);
			}
			calendar.set(Calendar.DAY_OF_MONTH, dayNumbers[pressedIndex]);
			pressedDate = calendar.getTime();
		}
		invalidate();
	 }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		Log.e("calender","onFling");
		// A drag of more than 60 pixels leftward pages forward and rightward pages back; the
		// YYYY-MM text becomes the 年/月 label passed to the month listener, which must already be
		// set.
		if ((e1.getX() - e2.getX()) > 60) {
			String[] ymNext=nextMonth().split("-");
			String yearTo=ymNext[0]+"年"+ymNext[1]+"月";
			Log.e("下一个月",yearTo+" 回调");

			monthChangeListener.onNextMonth(yearTo);




		} else if ((e1.getX() - e2.getX()) < -60) {
			String[] ymPrev=prevMonth().split("-");
			String yearTo=ymPrev[0]+"年"+ymPrev[1]+"月";
			Log.e("上一个月",yearTo+" 回调");
			monthChangeListener.onPrevMonth(yearTo);


		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		Log.e("Calender","onDown");
		// Returning true for the down event makes onTouchEvent accept the gesture, so the later
		// events that onFling and onSingleTapUp need keep arriving.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Log.e("Calender","onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// While data is loading, taps are ignored; flings still page months.
		if(!isLoading){
			handleCellTap(e.getX(),e.getY());
			if (pressedDate != null) {
				// Range mode alternates: a tap while completed is false closes a range from the
				// current start, ordering the two dates and notifying; the next tap restarts with
				// a one-day selection without notifying.
				if (selectMore) {
					if (!completed) {//还没选区间
						if(pressedDate.before(selectedStartDate)){//点击日期比上一个选中日期小
							selectedEndDate = selectedStartDate ;
							selectedStartDate = pressedDate;
						}else {
							selectedEndDate = pressedDate;
						}
						completed = true;
						itemClickListener.onDateSelected(selectedStartDate, selectedEndDate, pressedDate,getYearAndmonth());
					} else {//已开始选，重新选
						selectedStartDate = selectedEndDate = pressedDate;
						completed = false;
					}
				} else {
					// Single mode: each tap selects just that day and notifies the date listener,
					// which must be registered.
					selectedStartDate= selectedEndDate = pressedDate;
					itemClickListener.onDateSelected(selectedStartDate, selectedEndDate, pressedDate,getYearAndmonth());
				}

				invalidate();
			}


		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.e("Calender","onLongPress");
	}

	//月切换监听
	public  interface  OnMonthChangeListener{

		/**
		 * 下一个月
		 */
		void  onNextMonth(String date);

		/**
		 * 上一个月
		 */
		void  onPrevMonth(String date);
	}


	/**
	 * 上下月监听事件
	 */
	private  OnMonthChangeListener monthChangeListener;
	/**
	 * 日期选择监听事件
	 */
	private OnDateSelectListener itemClickListener;


	/**
	 * 设置上下月监听事件
	 */
	public void setChangeMonthListener(OnMonthChangeListener  monthChangeListener) {
		Log.e("calendar","给左右滑动设置监听事件");
		this.monthChangeListener = monthChangeListener;
	}

	public void setOnItemClickListener(OnDateSelectListener listener){
		this.itemClickListener=listener;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void setIsLoadingData(boolean v){
		this.isLoading=v;
	}
}
