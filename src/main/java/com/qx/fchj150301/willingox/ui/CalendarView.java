/*
 * Draws a one-month calendar grid with a year–month title, left and right triangle buttons, a
 * Monday-first weekday row and six rows of seven day cells, and turns taps and horizontal swipes
 * into month changes and day selections. calculateDate maps the month in curDate onto a 42-slot
 * array. Drawing and hit-testing both index that array, while DateSurface holds the sizes, paints
 * and paths that onMeasure and onLayout compute. A touch goes down through selectDateEvent, which
 * acts at once on title buttons and day presses, while swipes are recorded on move and applied on
 * release. Month and day events go to the CalendarEvent listener when one is set; without a
 * listener the view steps the month itself.
 */
package com.qx.fchj150301.willingox.ui;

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


    /**
     * Layout values and paints: its width and height are filled by onMeasure, and its paints and
     * paths only exist after updateLayout runs from onLayout.
     */
    private DateSurface dsf;
    /**
     * True while a finger is down on a day of the shown month; it makes drawPressCell highlight
     * downIndex and is cleared on ACTION_UP.
     */
    private boolean isPree = false;

    /**
     * Shared scratch Calendar: calculateDate, getYearMonthStr, drawDate, drawMarkDateCellBkg,
     * selectDateEvent and the month steppers each call setTime before reading it, so no method may
     * rely on the value another left behind.
     */
    private Calendar calendar;

    /**
     * Slots run Monday-first. Only indices from curStartIndex up to but not including curEndIndex
     * hold the current month, and slots outside that range may keep days from an earlier month,
     * which is why every reader bounds its loop by these two indices.
     */
    private int[] date = new int[42];                //42个格子每个格子对应day

    private SimpleDateFormat sdf;

    /**
     * Entries are parsed with sdf, so each must be in yyyy-MM-dd form; an entry that fails to
     * parse is skipped when drawing.
     */
    public ArrayList<String> markDateList;

    /**
     * Replaces every mark with the single given date; nothing is invalidated here, so the new mark
     * appears on the next redraw.
     */
    public void setMarkDateList(String date)
    {
        markDateList.clear();
        markDateList.add(date);
    }
    /**
     * Half-open range of date slots for the shown month: for a 31-day month whose first day is a
     * Wednesday, the start is 2 and the end is 33.
     */
    private int curStartIndex;
    private int curEndIndex;
    /**
     * Title text in the form year 年 month 月, also compared against each mark's own title to decide
     * whether the mark falls in the shown month.
     */
    private String yearMonth = "";

    /**
     * Position of ACTION_DOWN, the origin from which moveMonth measures swipe distance.
     */
    private float oldx = 0;
    private float oldy = 0;
    private int moveflag = 0;                        //0：无效 1：上一个月 2：下一个月


    /**
     * Set once when the view is built, so the red number follows the creation day rather than the
     * current clock.
     */
    private Date today;

    /**
     * Any date inside the month on screen; its day-of-month is also the number drawDate paints red
     * when this date is today.
     */
    private Date curDate;


    /**
     * When a listener is set, the view calls preMonthEvent or nextMonthEvent instead of stepping
     * the month itself, so the listener must move the view, for example through setMonth, for the
     * grid to change.
     */
    public interface CalendarEvent {
        public void preMonthEvent();

        public void nextMonthEvent();

        public void TitleMonthClickEvent();

        /**
         * Receives the pressed day in curDate's month and year, with the time of day taken from
         * curDate.
         */
        public void MonthClickEvent(Date cdate);
    }

    private CalendarEvent hdcEvent;

    public void setHDCalendarEvent(CalendarEvent hdcEvent) {
        this.hdcEvent = hdcEvent;
    }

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

    /**
     * Groups measured sizes, colours, paints and precomputed paths so that onDraw only reads them.
     */
    private class DateSurface {
        public float density;                        //屏幕密度
        public int width;
        public int height;
        public int bgColor = Color.parseColor("#FFFFFF");
        private int textColor = Color.BLACK;
        private int textColorUnimportant = Color.parseColor("#666666");
        private int btnColor = Color.parseColor("#666666");
        private int borderColor = Color.parseColor("#FFFFFF");
        public int todayNumberColor = Color.RED;
        public int cellDownColor = Color.parseColor("#FFAA25");
        public int cellsegmentColor=Color.parseColor("#99CCFF");
        private int othermothColor = Color.parseColor("#A6A6A6");
        public int cellSelectedColor = Color.parseColor("#3d8cc8");


        public float monthHeight;
        public float weekHeight;
        public float cellHeight;
        public float cellWidth;
        public float monthTextWidth;
        public float monthChangeWidth;
        public float borderWidth;
        public Paint borderPaint;
        public Paint monthPaint;
        public Paint monthChangeBtnPaint;
        public Paint weekPaint;            //画星期
        public Paint datePaint;            //画日
        public Paint cellBgPaint;        //单元格背景
        /**
         * Monday-first labels, matching the slot order that calculateDate produces.
         */
        public String[] weekText = {"一", "二", "三", "四", "五", "六", "日"};
        public Path boxPath;
        public Path preMonthBtnPath;
        public Path nextMonthBtnPath;

        /**
         * Must run after width, height and density are set and before the first draw, since every
         * Paint and Path is created here. For height 832, dayHeight is 100, monthHeight is 120
         * (1.5 × 0.8), weekHeight is 112 (1.4 × 0.8) and each cell is 100, so the title, week and
         * six rows fill the height.
         */
        public void updateLayout() {
            float dayHeight = height / ((1.5f * 0.8f) + (1.4f * 0.8f) + 6);//一天的高度
            monthHeight = (float) ((dayHeight + dayHeight * 0.5f )* 0.8);//月份栏目
            monthChangeWidth = 2 * monthHeight;//月份改变的宽度(左右图标的大小)
            weekHeight = (float) ((dayHeight + dayHeight * 0.4f) * 0.8);//星期栏目
            cellHeight = dayHeight;//每个单元格的高度
            cellWidth = width / 7f;//每个单元格的宽度
            borderPaint = new Paint();//背景画笔
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            // Always 0 whatever the density, so drawCell adds no inset; in Android a zero stroke
            // width draws hairlines.
            borderWidth = 0 * density;
            borderPaint.setStrokeWidth(borderWidth);

            monthPaint = new Paint();//月份画笔
            monthPaint.setColor(textColor);
            monthPaint.setAntiAlias(true);
            monthPaint.setTextSize(cellHeight * 0.8f);
            monthPaint.setTypeface(Typeface.DEFAULT_BOLD);

            weekPaint = new Paint();//星期画笔(周一到周日)
            weekPaint.setColor(textColorUnimportant);
            weekPaint.setAntiAlias(true);
            weekPaint.setTextSize(weekHeight * 0.4f);
            weekPaint.setTypeface(Typeface.DEFAULT_BOLD);

            datePaint = new Paint();//日期画笔(若是今天，变红)
            datePaint.setColor(textColor);
            datePaint.setAntiAlias(true);
            datePaint.setTextSize(cellHeight * 0.55f);

            boxPath = new Path();//日历 边框及网格线
            boxPath.addRect(0.0f, 0.0f, width, height, Path.Direction.CW);
            boxPath.moveTo(0, monthHeight);
            boxPath.rLineTo(width, 0);
            boxPath.moveTo(0, monthHeight + weekHeight);
            boxPath.rLineTo(width, 0);
            // Five interior lines each way: row separators below rows 1 to 5, and column
            // separators at columns 1 to 5 running from the title bar to the bottom; the line at
            // column 6 is added after the loop.
            for (int i = 1; i < 6; i++) {
                boxPath.moveTo(0, monthHeight + weekHeight + i * cellHeight);
                boxPath.rLineTo(width, 0);
                boxPath.moveTo(i * cellWidth, monthHeight);
                boxPath.rLineTo(0, height - monthHeight);
            }
            boxPath.moveTo(6 * cellWidth, monthHeight);
            boxPath.rLineTo(0, height - monthHeight);

            preMonthBtnPath = new Path();//日历 左右选择按钮
            // Both buttons are triangles of height btnLen, 60% of the title height, with their
            // tips at half monthChangeWidth from each edge and centred vertically in the title
            // bar; the left one points left and the right one points right.
            int btnLen = (int) (0.6f * monthHeight);
            preMonthBtnPath.moveTo(monthChangeWidth / 2,
                    monthHeight / 2);
            preMonthBtnPath.rLineTo(btnLen / 2f, -btnLen / 2f);
            preMonthBtnPath.rLineTo(0, btnLen);
            preMonthBtnPath.close();

            nextMonthBtnPath = new Path();
            nextMonthBtnPath.moveTo(width - monthChangeWidth / 2,
                    monthHeight / 2);
            nextMonthBtnPath.rLineTo(-btnLen / 2f, -btnLen / 2f);
            nextMonthBtnPath.rLineTo(0, btnLen);
            nextMonthBtnPath.close();

            monthChangeBtnPaint = new Paint();
            monthChangeBtnPaint.setAntiAlias(true);
            monthChangeBtnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            monthChangeBtnPaint.setColor(btnColor);


            cellBgPaint = new Paint();//标记日期时背景颜色
            cellBgPaint.setAntiAlias(true);
            cellBgPaint.setStyle(Paint.Style.FILL);//填充
            cellBgPaint.setColor(cellsegmentColor);

        }
    }


    /**
     * Falls back to 300 dp per side unless the parent gives an exact size; the stored dsf width
     * and height are what updateLayout later divides into cells.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        dsf.width = (int) (300 * dsf.density);//默认300dp
        dsf.height = (int) (300 * dsf.density);

        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            dsf.width = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            dsf.height = MeasureSpec.getSize(heightMeasureSpec) + 90 - 60;
        }
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(dsf.width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(dsf.height, MeasureSpec.EXACTLY) + 90;
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // Paints and paths are rebuilt only when the bounds change. The title width is measured
        // again here because the call from init ran before monthPaint existed.
        if (changed) {
            dsf.updateLayout();
            getYearMonthStr();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Runs from every constructor before any measure or layout, so calculateDate fills the grid
     * while dsf still has no paints.
     */
    private void init() {
        markDateList=new ArrayList<String>();
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        today = new Date();
        curDate = today;
        calendar = Calendar.getInstance();


        dsf = new DateSurface();//日历界面
        dsf.density = getResources().getDisplayMetrics().density;

        setBackgroundColor(dsf.bgColor);
        setOnTouchListener(this);

        calculateDate();
    }

    /**
     * Jumps to the month containing date and redraws; the given day also becomes the day tested
     * against today.
     */
    public void setMonth(Date date)//更新对应月份
    {
        curDate = date;
        calculateDate();
        invalidate();
    }

    public void refresh() {
        calculateDate();
        invalidate();
    }

    private void calculateDate()//对日历的日期进行规划
    {
        getYearMonthStr();
        calendar.setTime(curDate);//当前日期
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK gives 1 for Sunday through 7 for Saturday. Mapping Sunday to 8 and
        // subtracting 2 yields a Monday-first slot, with Monday at 0 and Sunday at 6; a month
        // starting on Wednesday gives 4 − 2 = 2.
        curStartIndex = calendar.get(Calendar.DAY_OF_WEEK);//星期(1-7)
        Log.d(TAG, "day in week:" + curStartIndex + "  day:" + calendar.get(Calendar.DAY_OF_MONTH));
        if (curStartIndex == 1) { // 周日(1)设为第8格
            curStartIndex = 8;
        }
        curStartIndex -= 2;//减去2格(一日开始)
        date[curStartIndex] = 1;//set day


        // getActualMaximum gives the real length of 28 to 31 days, so with a start of at most 6
        // the last slot used is at most 36, inside the 42 slots.
        int monthLen = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);//本月有多少天
        for (int i = 0; i < monthLen; i++)
            date[curStartIndex + i] = i + 1;//set day
        curEndIndex = curStartIndex + monthLen;                //结束位置
    }

    private void getYearMonthStr()//生成年月标题
    {
        calendar.setTime(curDate);
        // Calendar months are zero-based, hence the +1 in the title.
        yearMonth = "" + calendar.get(Calendar.YEAR) + "年"
                + (calendar.get(Calendar.MONTH) + 1) + "月";
        // monthPaint is null until updateLayout has run, so the width is measured only once the
        // first layout has happened.
        if(dsf.monthPaint!=null)
        dsf.monthTextWidth = dsf.monthPaint.measureText(yearMonth);
    }

    /**
     * Compares only the yyyy-MM-dd text of both dates, so the time of day is ignored.
     */
    public boolean isSameDay(Date first, Date second) {
        String day1 = sdf.format(first);
        String day2 = sdf.format(second);
        if (day1.equals(day2))
            return true;
        else
            return false;
    }

    /**
     * Order matters: circles for marks and for the pressed cell are painted before drawDate, so
     * the day numbers sit on top of them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(dsf.boxPath, dsf.borderPaint);
        canvas.drawText(yearMonth, (dsf.width - dsf.monthTextWidth)
                        / 2, dsf.monthHeight * 3 / 4, dsf.monthPaint
        );
        canvas.drawPath(dsf.preMonthBtnPath, dsf.monthChangeBtnPaint);
        canvas.drawPath(dsf.nextMonthBtnPath, dsf.monthChangeBtnPaint);
        drawWeek(canvas);
        drawMarkDateCellBkg(canvas);
        drawPressCell(canvas);
        drawSelectCell(canvas);
        drawDate(canvas);
        super.onDraw(canvas);
    }

    private void drawWeek(Canvas canvas) {
        // Baseline at three quarters of the week row; each label is centred in its column by
        // subtracting its measured width from cellWidth.
        float y = dsf.monthHeight + dsf.weekHeight * 3 / 4;
        for (int i = 0; i < dsf.weekText.length; i++) {
            float x = i * dsf.cellWidth
                    + (dsf.cellWidth - dsf.weekPaint
                    .measureText(dsf.weekText[i])) / 2;
            canvas.drawText(dsf.weekText[i], x, y, dsf.weekPaint);
        }
    }

    private void drawDate(Canvas canvas) {
        calendar.setTime(curDate);//当前日期
        int numberColor = dsf.textColor;
        int curday = -1;
        // Only when curDate is today does any day turn red; otherwise curday stays −1, which no
        // slot value matches.
        if (isSameDay(today, curDate))
            curday = calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = curStartIndex; i < curEndIndex; i++) {
            numberColor = dsf.textColor;
            if (date[i] == curday) {
                numberColor = dsf.todayNumberColor;
            }
            drawCellText(canvas, i, date[i] + "", numberColor);
        }
    }

    //绘制单元格文字
    private void drawCellText(Canvas canvas, int index, String msg, int color) {
        int xpos = getXByIndex(index);
        int ypos = getYByIndex(index);
        dsf.datePaint.setColor(color);

        // Baseline sits three quarters down the cell's row and x centres the text in its column;
        // slot 15 lies in column 2, row 3, so it is drawn one cell width in and two cell heights
        // below the week row.
        float y = dsf.monthHeight + dsf.weekHeight
                + (ypos - 1) * dsf.cellHeight + dsf.cellHeight * 3 / 4;
        canvas.drawText(msg, (xpos - 1) * dsf.cellWidth
                        + (dsf.cellWidth - dsf.datePaint.measureText(msg)) / 2, y,
                dsf.datePaint
        );
    }

    /**
     * 1-based column: slot 15 gives 15 % 7 + 1 = 2.
     */
    private int getXByIndex(int index) {
        return (index % 7) + 1;
    }

    /**
     * 1-based row: slot 15 gives 15 / 7 + 1 = 3.
     */
    private int getYByIndex(int index) {
        return (index / 7) + 1;
    }

    private void drawSelectCell(Canvas canvas) {

    }

    //绘制标记了日期
    private void drawMarkDateCellBkg(Canvas canvas)
    {
        // For each mark, parses it, compares its year–month title with yearMonth and circles the
        // slot whose day matches. The first mark outside the shown month leaves the method, so
        // marks after it are not drawn.
        int curday = -1;
        int len=markDateList.size();
        for (int i=0;i<len;i++)
        {
            String markDate = markDateList.get(i);
            try {
                Date markDay=sdf.parse(markDate);
                calendar.setTime(markDay);//标记日期
                curday = calendar.get(Calendar.DAY_OF_MONTH);
                String tmpmonthstr = "" + calendar.get(Calendar.YEAR) + "年"
                        + (calendar.get(Calendar.MONTH) + 1) + "月";
                if(!tmpmonthstr.equals(yearMonth))
                    return;
                for (int j = curStartIndex; j < curEndIndex; j++) {
                    if (curday == date[j]) {
                        drawCell(canvas, j, dsf.cellSelectedColor);
                        break;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills a circle centred in the cell whose radius follows cellHeight rather than cellWidth.
     */
    private void drawCell(Canvas canvas, int index, int color) {
        int xpos = getXByIndex(index);
        int ypos = getYByIndex(index);
        dsf.cellBgPaint.setColor(color);

        float x = (xpos - 1) * dsf.cellWidth + dsf.borderWidth;
        float y = dsf.monthHeight + dsf.weekHeight
                + (ypos - 1) * dsf.cellHeight + dsf.borderWidth;
        canvas.drawCircle(x+dsf.cellWidth/2, y+dsf.cellHeight/2, dsf.cellHeight/2,
                dsf.cellBgPaint);
    }

    /**
     * Highlights the slot found on ACTION_DOWN only while the press lasts, since ACTION_UP clears
     * isPree.
     */
    private void drawPressCell(Canvas canvas) {
        if (!isPree)
            return;
        drawCell(canvas, downIndex, dsf.cellDownColor);
    }

    /**
     * Always returns true so the view keeps receiving the move and up events of the same gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveMonth(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with no swipe recorded, so a plain tap never changes the
                // month through moveflag.
                moveflag = 0;
                oldx = event.getX();
                oldy = event.getY();
                selectDateEvent(oldx, oldy);

                break;
            case MotionEvent.ACTION_UP:
                if (isPree) {
                    isPree = false;
                }
                // A swipe takes effect only on release, with the listener, if set, replacing the
                // view's own month step; invalidate follows on both paths.
                if (1 == moveflag) {
                    if (hdcEvent != null) {
                        hdcEvent.preMonthEvent();
                    } else {
                        preMonth();
                    }
                }
                if (2 == moveflag) {
                    if (hdcEvent != null) {
                        hdcEvent.nextMonthEvent();
                    } else {
                        nextMonth();
                    }
                }
                moveflag = 0;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Slot under the last ACTION_DOWN inside the day grid, read by drawPressCell.
     */
    private int downIndex;

    private void selectDateEvent(float x, float y) {
        // Title-bar taps act at once on ACTION_DOWN: the left and right monthChangeWidth strips
        // step the month, and the middle reports a title click.
        if (y < dsf.monthHeight)// 月历控制区域
        {
            if (x < dsf.monthChangeWidth)// 上一个月
            {
                if (hdcEvent != null) {
                    hdcEvent.preMonthEvent();
                } else {
                    preMonth();
                }
            } else if (x > dsf.width - dsf.monthChangeWidth)// 下一个月
            {
                if (hdcEvent != null) {
                    hdcEvent.nextMonthEvent();
                } else {
                    nextMonth();
                }
            } else// 月份栏
            {
                if (hdcEvent != null) {
                    hdcEvent.TitleMonthClickEvent();
                }
            }
        }

        if (y > (dsf.monthHeight + dsf.weekHeight))// 选择日期
        {
            // Converts the touch to a 1-based column and row, then to a 0-based slot: with
            // 100-pixel cells, x 150 gives column 2, and y 250 below the week row gives row 3, so
            // the slot is 2 + 14 − 1 = 15.
            int px = (int) (Math.floor(x / dsf.cellWidth) + 1);
            int py = (int) (Math.floor((y - (dsf.monthHeight + dsf.weekHeight))
                    / new Float(dsf.cellHeight)) + 1);
            downIndex = px + (py - 1) * 7 - 1;
            // A slot outside the shown month, before day 1 or after the last day, only clears the
            // press.
            if (!(downIndex >= curStartIndex && downIndex < curEndIndex)) {
                isPree = false;
            } else {
                calendar.setTime(curDate);// 当前日期
                // Builds the pressed date from curDate's month plus the slot's day, then reports
                // it.
                calendar.set(Calendar.DAY_OF_MONTH, date[downIndex]);
                isPree = true;
                if (hdcEvent != null) {
                    hdcEvent.MonthClickEvent(calendar.getTime());
                }
            }
        }
        invalidate();
    }

    private void moveMonth(float x, float y) {
        // A move counts as a swipe once it is more than 50 pixels sideways and larger sideways
        // than vertically. Right sets previous month and left sets next month, and the last
        // qualifying move wins.
        if (x > oldx && Math.abs(oldy - y) < Math.abs(oldx - x)
                && Math.abs(oldx - x) > 50)// right
            moveflag = 1;
        if (x < oldx && Math.abs(oldy - y) < Math.abs(oldx - x)
                && Math.abs(oldx - x) > 50)// left
            moveflag = 2;
    }

    /**
     * Steps curDate back one month; Calendar.add keeps the day if it exists and otherwise clamps
     * it, so day 31 becomes 30 in a 30-day month. It does not invalidate, so callers outside the
     * touch path must redraw.
     */
    public Date preMonth() {
        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, -1);
        curDate = calendar.getTime();
        calculateDate();

        return curDate;
    }

    /**
     * Mirrors preMonth one month forward, with the same day clamping and no redraw.
     */
    public Date nextMonth() {
        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, 1);
        curDate = calendar.getTime();
        calculateDate();

        return curDate;
    }


}
