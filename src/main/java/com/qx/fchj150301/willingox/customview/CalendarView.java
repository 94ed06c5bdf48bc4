/*
 * Draws a one-month calendar: a title row with previous and next arrows, a weekday row starting on
 * Monday, and a 6 by 7 grid of day numbers. Marked dates and the pressed cell are shown as filled
 * circles. calculateDate maps the current month onto a 42-slot array. DateSurface.updateLayout,
 * run from onLayout when the size changes, turns the measured size into row heights, paints and
 * paths for onDraw. A tap picks a day, a tap on the title or its arrows acts on the month, and a
 * horizontal swipe changes the month, either in the view itself or through a CalendarEvent
 * listener. All methods share one Calendar, and each resets it with setTime before reading it.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarView extends View implements View.OnTouchListener {
    private static final String TAG = "HDCalendarView";
    private SimpleDateFormat sdf;//传入日期格式
    private Calendar calendar;
    private Date today;
    private Date curDate;//需要显示的日期
    /**
     * Six weeks of seven days; only the slots from curStartIndex up to curEndIndex belong to the
     * shown month, and other slots may keep numbers from an earlier month.
     */
    private int[] date = new int[42];//一个gridview中的日期存入此数组中

    private boolean isSelected = false;//判断是否选中某个日期
    /**
     * Grid slot under the last ACTION_DOWN; it is used only while isSelected is true.
     */
    private int downIndex;//选中的日期的索引

    private String yearMonth = ""; //格式为   2013年10月

    private float oldx = 0;
    private float oldy = 0;

    /**
     * Set by moveMonth during a drag: 0 means no swipe, 1 a rightward swipe (previous month), 2 a
     * leftward swipe (next month). It is read and cleared on ACTION_UP.
     */
    private int moveflag = 0;

    private int curStartIndex;//当前月的起始位置下标
    /**
     * Exclusive bound: one past the slot of the month's last day.
     */
    private int curEndIndex;//当前月的结束位置下标

    private CalendarEvent hdcEvent;

    private DateSurface dsf;
    
    /**
     * Dates as yyyy-MM-dd strings to circle in the grid; call refresh after changing them.
     */
    public ArrayList<String> markDateList;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 300dp square when the parent gives no exact size.
        dsf.width = (int) (300 * dsf.density);
        dsf.height = (int) (300 * dsf.density);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            dsf.width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // The 30 is added to dsf.height, which updateLayout later divides among the rows.
            dsf.height = MeasureSpec.getSize(heightMeasureSpec) + 30;
        }

        int measureWidth = MeasureSpec.makeMeasureSpec(dsf.width, MeasureSpec.EXACTLY);
        // Adding 80 to the spec int raises only its size field, so super.onMeasure resolves the
        // view to dsf.width wide and dsf.height + 80 tall.
        int measureHeight = MeasureSpec.makeMeasureSpec(dsf.height, MeasureSpec.EXACTLY) + 80;

        setMeasuredDimension(measureWidth, measureHeight);

        super.onMeasure(measureWidth, measureHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Sizes, paints and paths are rebuilt only when the bounds change; the title width is
        // measured again here because monthPaint did not exist yet when init first built the
        // title.
        if (changed) {
            dsf.updateLayout();
            getYearMonthStr();
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    private void init() {
    	markDateList = new ArrayList<String>();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        curDate = today = new Date();
        calendar = Calendar.getInstance();
        dsf = new DateSurface();
        dsf.density = getResources().getDisplayMetrics().density;
        setBackgroundColor(dsf.bgColor);
        setOnTouchListener(this);
        calculateDate();
    }

    /**
     * 日历左右滑动 触发事件
     *
     * @param hdce
     */
    public void setHDCalendarEvent(CalendarEvent hdce) {
        hdcEvent = hdce;
    }

    /**
     * 设置月
     *
     * @param dmonth
     */
    public void setMonth(Date dmonth) {
        curDate = dmonth;
        calculateDate();
        invalidate();
    }

    public void refresh() {
        calculateDate();
        invalidate();
    }

    /**
     * 计算year month 显示的字符串
     * <p/>
     * 计算date 日历上显示的数字
     * <p/>
     * 计算curStartIndex 当前月的起始位置
     * <p/>
     * 计算curEndIndex 当前月的结束位置
     */
    private void calculateDate() {

        getYearMonthStr();

        calendar.setTime(curDate);

        calendar.set(Calendar.DAY_OF_MONTH, 1); //设置日期 如2013-10-1

        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK); //获取当前日期是周几
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, while the grid starts on Monday.
        // Sunday is therefore moved to 8, and subtracting 2 gives Monday 0 through Sunday 6. For
        // October 2013, the 1st is a Tuesday (3), so day 1 goes in slot 1, the 31st in slot 31,
        // and curEndIndex is 32.
        curStartIndex = dayInWeek;
        Log.d(TAG, "day in week:" + dayInWeek + "  day:" + calendar.get(Calendar.DAY_OF_MONTH));
        if (dayInWeek == 1) {
            curStartIndex = 8;
        }
        curStartIndex -= 2;
        date[curStartIndex] = 1;
        int maxday = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//获取当月总天数

        for (int i = 0; i < maxday; i++) {
            date[curStartIndex + i] = i + 1;
        }
        curEndIndex = curStartIndex + maxday;
    }

    private void getYearMonthStr() {
        calendar.setTime(curDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        yearMonth = year + "年" + month + "月";
        if (dsf.monthPaint != null) {
            dsf.monthTextWidth = dsf.monthPaint.measureText(yearMonth);
        }
    }

    /**
     * Compares only the yyyy-MM-dd text, so two times on the same calendar day count as the same
     * day.
     */
    public boolean isSameDay(Date day1, Date day2) {
        String ds1 = sdf.format(day1);
        String ds2 = sdf.format(day2);
        if (ds1.equals(ds2)) {
            return true;
        }
        return false;
    }

    /**
     * Order matters: the circles for marked and pressed cells are drawn before the numbers, so the
     * digits stay on top.
     */
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(dsf.boxPath, dsf.borderPaint);
        canvas.drawText(yearMonth,
                (dsf.width - dsf.monthTextWidth) / 2,
                dsf.monthHeight * 3 / 4, dsf.monthPaint);

        canvas.drawPath(dsf.preMonthBtnPath, dsf.monthChangeBtnPaint);
        canvas.drawPath(dsf.nextMonthBtnPath, dsf.monthChangeBtnPaint);

        drawWeek(canvas);

        //应该遍历日期表，将其在本月的日期数字改变颜色
        drawMarkDateCellBkg(canvas);

        drawSelectCell(canvas);

        drawDate(canvas);
        super.onDraw(canvas);
    }

    /**
     * 绘制星期几
     *
     * @param canvas
     */
    private void drawWeek(Canvas canvas) {
        // Baseline sits three quarters down the weekday row; each label is centred in its column
        // by its measured width.
        float y = dsf.monthHeight + dsf.weekHeight * 3 / 4;
        for (int i = 0; i < dsf.weekText.length; i++) {
            float x = dsf.cellWidth * i + (dsf.cellWidth - dsf.weekPaint.measureText(dsf.weekText[i])) / 2;
            canvas.drawText(dsf.weekText[i], x, y, dsf.weekPaint);
        }
    }

    /**
     * 绘制日历的表格
     *
     * @param canvas
     */
    private void drawDate(Canvas canvas) {
        int color = dsf.textColor;
        calendar.setTime(curDate);
        int flagDay = -1;
        // Today is shown in red only while curDate is the same day as today, which holds at
        // start-up. After the month is changed, no cell is highlighted as today.
        if (isSameDay(today, curDate)) {//判断今天是否是选中的日期，如果是，将今天的日期特殊绘制出来
            flagDay = calendar.get(Calendar.DAY_OF_MONTH);
        }
        for (int i = curStartIndex; i < curEndIndex; i++) {
            color = dsf.textColor;
            if (date[i] == flagDay) {
                color = dsf.todayNumberColor;
            }
            drawCellText(canvas, i, date[i] + "", color);
        }
    }

    /**
     * 在日历gridview上指定格子中绘制数字
     *
     * @param canvas 画布
     * @param index  当前索引
     * @param text   数字   要绘制的字符
     * @param color  数字颜色
     */
    private void drawCellText(Canvas canvas, int index, String text, int color) {
        int x = getXByIndex(index);
        int y = getYByIndex(index);
        dsf.datePaint.setColor(color);
        // getXByIndex and getYByIndex are 1-based, hence the minus one. For slot 9, the column is
        // 9 % 7 + 1 = 3 and the row is 9 / 7 + 1 = 2. The baseline falls three quarters down that
        // cell.
        float drawy = dsf.monthHeight + dsf.weekHeight + (y - 1) * dsf.cellHeight + dsf.cellHeight * 3 / 4;
        float drawx = dsf.cellWidth * (x - 1) + (dsf.cellWidth - dsf.datePaint.measureText(text)) / 2;
        canvas.drawText(text, drawx, drawy, dsf.datePaint);
    }

    /**
     * 来填充格子的颜色
     *
     * @param canvas
     * @param index
     * @param color
     */
    private void drawCell(Canvas canvas, int index, int color) {
        int x = getXByIndex(index);
        int y = getYByIndex(index);
        dsf.cellBgPaint.setColor(color);
        float left = dsf.cellWidth * (x - 1) + dsf.borderWidth;
        float top = dsf.monthHeight + dsf.weekHeight + (y - 1) * dsf.cellHeight + dsf.borderWidth;
        // The circle's radius is half the cell height, centred in the cell; borderWidth is 0 here,
        // so it adds no offset.
        canvas.drawCircle(left + dsf.cellWidth / 2, top + dsf.cellHeight / 2, dsf.cellHeight / 2, dsf.cellBgPaint);
    }
    /**
     * 标记日历上任务有事项的日期
     * @param canvas
     */
    private void drawMarkDateCellBkg(Canvas canvas){
    	int size = markDateList.size();
    	for (int i = 0; i < size; i++) {
			try {
    			String datestr = markDateList.get(i);
				Date dates = sdf.parse(datestr);
				// This reuses the shared calendar; drawDate calls setTime(curDate) again before
				// reading it.
				calendar.setTime(dates);// 切换
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				datestr = year + "年" + month + "月";
				// The title string is used as the month key, so an entry matches only when its
				// year and month equal the shown month.
				if (datestr.equals(yearMonth)) {
					for (int j = curStartIndex; j < curEndIndex; j++) {
						if (day==date[j]) {
							drawCell(canvas, j, dsf.cellSelectedColor);
							break;
						}
					}
				}else{
					// The scan stops at the first entry from another month, so entries after it
					// are not drawn.
					break;
				}
			} catch (ParseException e) {
				// An entry that does not parse as yyyy-MM-dd is skipped after its stack is
				// printed.
				e.printStackTrace();
			}
		}
    }

    /**
     * 画选择的格子
     *
     * @param canvas
     */
    private void drawSelectCell(Canvas canvas) {
        // isSelected is set on ACTION_DOWN and cleared on ACTION_UP, so the highlight shows only
        // while the finger is down.
        if (isSelected) {
            drawCell(canvas, downIndex, dsf.cellDownColor);
        }
    }

    private int getXByIndex(int i) {
        return i % 7 + 1;
    }

    private int getYByIndex(int i) {
        return i / 7 + 1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveflag = 0;
                oldx = event.getX();
                oldy = event.getY();
                selectDateEvent(oldx, oldy); //选择日期处理
                break;
            case MotionEvent.ACTION_UP:
                // A swipe is acted on only when the finger lifts, after the down event has already
                // run selectDateEvent.
                if (isSelected) {
                    isSelected = false;
                }
                if (1 == moveflag) {      //上个月
                    // A listener replaces the built-in change, so curDate stays the same unless
                    // the listener calls setMonth, preMonth or nextMonth.
                    if (hdcEvent != null) {
                        hdcEvent.preMonthEvent();
                    } else {
                        preMonth();
                    }
                }
                if (2 == moveflag) {          //下个月
                    if (hdcEvent != null) {
                        hdcEvent.nextMonthEvent();
                    } else {
                        nextMonth();
                    }
                }
                moveflag = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                moveMonth(event.getX(), event.getY());
                break;
        }
        // Consuming every event keeps the later MOVE and UP events of the gesture coming to this
        // view.
        return true;
    }

    /**
     * 选择日期处理函数
     *
     * @param x
     * @param y
     */
    private void selectDateEvent(float x, float y) {
        /*
        * 处理点击年月进入选择日期事件
        * */
        if (y < dsf.monthHeight) {
            // The title row has three zones: monthChangeWidth at each edge for the arrows, and the
            // middle for the title, which is reported only when a listener is set.
            if (x < dsf.monthChangeWidth) {//上个月
                if (hdcEvent != null) {
                    hdcEvent.preMonthEvent();
                } else {
                    preMonth();
                }
            } else if (x > dsf.width - dsf.monthChangeWidth) {//下个月
                if (hdcEvent != null) {
                    hdcEvent.nextMonthEvent();
                } else {
                    nextMonth();
                }
            } else {
                if (hdcEvent != null) {
                    hdcEvent.TitleMonthClickEvent();
                }
            }

        }

        //点击某个日期的处理
        if (y > (dsf.monthHeight + dsf.weekHeight)) {
            // m is the 1-based column and n the 1-based grid row. For example, with cellWidth 100,
            // cellHeight 100, monthHeight 120 and weekHeight 112, a touch at (250, 400) gives m =
            // 3, n = 2 and downIndex 9. That slot is the 9th in October 2013.
            int m = (int) (Math.floor(x / (dsf.cellWidth)) + 1);
            int n = (int) (Math.floor((y - (dsf.monthHeight + dsf.weekHeight)) / (new Float(dsf.cellHeight))) + 1);
            downIndex = (n - 1) * 7 + m - 1;
            // Blank leading or trailing slots, and touches below the six rows (any index of 37 or
            // more is past curEndIndex), are rejected here, before date[] is read.
            if (downIndex < curStartIndex || downIndex >= curEndIndex) {
                isSelected = false;
            } else {
                calendar.setTime(curDate);
                // The picked date keeps curDate's time of day; only the day of the month is
                // replaced.
                calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
                isSelected = true;
                if (hdcEvent != null) {
                    hdcEvent.MonthClickEvent(calendar.getTime());
                }
            }
        }
        invalidate();
    }

    /**
     * 实现左右滑动效果
     *
     * @param x
     * @param y
     */
    private void moveMonth(float x, float y) {
        // Counts as a swipe only when the finger has moved more than 50px across from the down
        // point and more across than up or down.
        if (x > oldx && Math.abs(oldy - y) < Math.abs(oldx - x) && Math.abs(oldx - x) > 50) {
            moveflag = 1;
        } else if (x < oldx && Math.abs(oldy - y) < Math.abs(oldx - x)
                && Math.abs(oldx - x) > 50) {
            moveflag = 2;
        }
    }

    /**
     * 上个月 curDate为上个月
     *
     * @return
     */
    public Date preMonth() {
        calendar.setTime(curDate);
        // Calendar.add clamps the day, so March 31 goes back to the last day of February. The view
        // is not redrawn here; the touch paths call invalidate afterwards.
        calendar.add(Calendar.MONTH, -1);
        curDate = calendar.getTime();
        calculateDate();
        return curDate;
    }

    /**
     * 下个月 curDate为下个月
     *
     * @return
     */
    public Date nextMonth() {
        calendar.setTime(curDate);
        // The day is clamped the same way, so January 31 moves to the last day of February.
        calendar.add(Calendar.MONTH, 1);
        curDate = calendar.getTime();
        calculateDate();
        return curDate;
    }


    private class DateSurface {
        public float density;

        public int bgColor = Color.parseColor("#FFFFFF");
        private int textColor = Color.BLACK;
        private int textColorUnimportant = Color.parseColor("#666666");
        private int btnColor = Color.parseColor("#666666");
        private int borderColor = Color.parseColor("#FFFFFF");
        public int todayNumberColor = Color.RED;
        public int cellDownColor = Color.parseColor("#FFAA25");
        public int cellsegmentColor = Color.parseColor("#99CCFF");
        private int othermothColor = Color.parseColor("#A6A6A6");
        public int cellSelectedColor = Color.parseColor("#3d8cc8");

        public int width;
        public int height;

        public float borderWidth;
        public float monthHeight;
        public float monthTextWidth;
        public float weekHeight;
        public float monthChangeWidth;
        public float cellHeight;
        public float cellWidth;

        public Paint borderPaint;
        public Paint monthPaint;
        public Paint weekPaint;
        public Paint datePaint;

        public Paint monthChangeBtnPaint; //btn
        public Paint cellBgPaint;

        public Path boxPath;
        public Path preMonthBtnPath;
        public Path nextMonthBtnPath;

        public String[] weekText = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

        public void updateLayout() {
            // For example, with height 832: w = 100, monthHeight = 120, weekHeight = 112,
            // cellHeight = 100, and the arrow zones are 240 wide.
            final float w = height / ((1.5f * 0.8f) + (1.4f * 0.8f) + 6);
            // monthHeight is 1.2w, weekHeight is 1.12w, and six cell rows take 6w. Their sum is
            // 8.32w, so the rows fill height exactly.
            monthHeight = (float) ((0.5f * w + w) * 0.8);
            // Each arrow's touch zone is twice the title row's height wide.
            monthChangeWidth = 2 * monthHeight;
            weekHeight = (float) ((0.4f * w + w) * 0.8);
            cellHeight = w;
            cellWidth = width / 7f;

            borderPaint = new Paint();
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            // A stroke width of 0 makes Paint draw a one-pixel hairline whatever the density.
            borderWidth = 0 * density;
            borderPaint.setStrokeWidth(borderWidth);

            monthPaint = new Paint();
            monthPaint.setColor(textColor);
            monthPaint.setAntiAlias(true);
            float textSize = cellHeight * 0.8f;
            monthPaint.setTextSize(textSize);
            monthPaint.setTypeface(Typeface.DEFAULT_BOLD);

            weekPaint = new Paint();
            weekPaint.setColor(textColorUnimportant);
            weekPaint.setAntiAlias(true);
            float wTextSize = weekHeight * 0.4f;
            weekPaint.setTextSize(wTextSize);
            weekPaint.setTypeface(Typeface.DEFAULT_BOLD);

            datePaint = new Paint();
            datePaint.setColor(textColor);
            datePaint.setAntiAlias(true);
            float dTextSize = cellHeight * 0.55f;
            datePaint.setTextSize(dTextSize);

            boxPath = new Path();
            boxPath.addRect(0, 0, width, height, Path.Direction.CW);
            boxPath.moveTo(0, monthHeight);
            boxPath.rLineTo(width, 0);

            boxPath.moveTo(0, monthHeight + weekHeight);
            boxPath.rLineTo(width, 0);
            // Draws the five lines between the six cell rows and the first five column dividers;
            // the sixth divider follows the loop.
            for (int i = 1; i < 6; i++) {
                boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
                boxPath.rLineTo(width, 0);

                boxPath.moveTo(i * cellWidth, monthHeight);
                boxPath.rLineTo(0, height - monthHeight);
            }
            boxPath.moveTo(6 * cellWidth, monthHeight);
            boxPath.rLineTo(0, height - monthHeight);

            preMonthBtnPath = new Path();
            // The arrow is an isosceles triangle aW tall; with monthHeight 120, aW is 72 and the
            // left arrow's tip sits at (120, 60).
            int aW = (int) (0.6f * monthHeight);

            preMonthBtnPath.moveTo(monthChangeWidth / 2, monthHeight / 2);
            // Going right and then down from the tip makes the left arrow point left;
            // nextMonthBtnPath mirrors it to point right.
            preMonthBtnPath.rLineTo(aW / 2f, -aW / 2f);
            preMonthBtnPath.rLineTo(0, aW);
            preMonthBtnPath.close();

            nextMonthBtnPath = new Path();
            nextMonthBtnPath.moveTo(width - monthChangeWidth / 2, monthHeight / 2);
            nextMonthBtnPath.rLineTo(-aW / 2f, -aW / 2f);
            nextMonthBtnPath.rLineTo(0, aW);
            nextMonthBtnPath.close();

            monthChangeBtnPaint = new Paint();
            monthChangeBtnPaint.setAntiAlias(true);
            monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            monthChangeBtnPaint.setColor(btnColor);


            cellBgPaint = new Paint();
            cellBgPaint.setAntiAlias(true);
            cellBgPaint.setStyle(Paint.Style.FILL);
            cellBgPaint.setColor(cellsegmentColor);
        }
    }

    /**
     * Without a listener, the view changes month by itself. With one, swipes and arrow taps only
     * call preMonthEvent or nextMonthEvent, and a tapped day is passed to MonthClickEvent.
     */
    public interface CalendarEvent {
        void preMonthEvent(); //上个月 切换额捏

        void nextMonthEvent(); //下个月

        /**
         * @param date the select date
         */
        void MonthClickEvent(Date date); //选中某个单元格时候的事件处理

        /**
         * 当点击年月时候处理的事件
         */
        void TitleMonthClickEvent();
    }

}
