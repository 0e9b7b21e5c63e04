/*
 * Custom view that draws one month as a grid and records appointment half-days. onDraw lays out
 * the title, the weekday row and the day cells from month and firstOffset; a touch-up becomes a
 * click, and clickAt maps the point back onto the same grid to change the month or open the
 * morning/afternoon dialog. select keeps selectedDate sorted with one entry per day, and onDraw
 * reads each entry's flags back to mark its cell.
 */
package com.highsoft.gzmobile.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.highsoft.gzmobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 预约时间日历：显示一个月的日期，点击某天后在弹出框（layout/time_select）中选择上午、下午。
 * 选择结果保存在selectedDate中，每项为日期文字"yyyy年MM月dd日"（11个字符）加上午标志、下午标志，
 * 标志"1"为选中、"0"为未选，如"2013年05月06日01"为该日下午；上午下午都不选时删除该项。
 * 各项按日期先后排列。今天以前的日期不能选。
 * 布局：第一行为标题，左右两端各一格宽为上月、下月按钮；第二行为星期（周日开始）；下面6行每行7天。
 */
public class CalendarView extends View {

    /** 点击日期并确认上午下午后回调 */
    public interface OnItemClickListener {
        void OnItemClick(Date date);
    }

    /** 已选的日期及上午下午标志 */
    public ArrayList<String> selectedDate = new ArrayList<String>();

    /**
     * Sunday comes first, matching firstOffset, which counts from Calendar.SUNDAY.
     */
    private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
    /**
     * Six rows fit any month: at most six leading blanks plus 31 days is 37 cells, fewer than 42.
     */
    private static final int ROWS = 6;

    private OnItemClickListener onItemClickListener;
    /**
     * Entries are found by prefix with this text, so the pattern must match the one used to build
     * the entries.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
    /** 当前显示月份的1日 */
    private Calendar month;
    /** 今天0点 */
    private Calendar today;

    private float titleHeight;
    private float weekHeight;
    private float cellHeight;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bgPaint = new Paint();

    /** 抬起时的触点，performClick中处理 */
    private float touchX = -1, touchY = -1;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Heights are in dp scaled by density, while text sizes use scaledDensity so they follow
        // the user's font size.
        float density = getResources().getDisplayMetrics().density;
        titleHeight = 44 * density;
        weekHeight = 28 * density;
        cellHeight = 44 * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        markPaint.setColor(Color.WHITE);

        // today is cleared to midnight, so before(today) rejects only earlier days and not today
        // itself; month starts as the 1st of this month.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        month = (Calendar) today.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        setClickable(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Width follows the parent, or seven cells when unconstrained; height is title plus weekday
     * row plus six rows, 44+28+6*44 = 336 dp, then adjusted by resolveSize.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (cellHeight * 7);
        }
        int height = (int) (titleHeight + weekHeight + cellHeight * ROWS);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /** 本月1日前空出的格数 */
    private int firstOffset() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the offset is 0 to 6; a month that
        // starts on a Wednesday gives 3.
        return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private Calendar dayOf(int day) {
        // Cloned so that month itself is not moved.
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    /** 该日已选项，没有时返回null */
    private String entryOf(String dateText) {
        // Linear search by date prefix; select keeps at most one entry per date.
        for (String ds : selectedDate) {
            if (ds.startsWith(dateText)) {
                return ds;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        // ascent is negative, so subtracting this half-sum moves the baseline down and centers the
        // text on the given y.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;

        // 标题：上月 年月 下月
        textPaint.setColor(Color.BLACK);
        float titleY = titleHeight / 2 - textOffset;
        canvas.drawText(monthFormat.format(month.getTime()), getWidth() / 2f, titleY, textPaint);
        // month is the 1st at midnight and today is midnight, so the previous arrow is drawn only
        // for months after the current one, the same test clickAt uses.
        if (month.after(today)) {
            canvas.drawText("<", cellWidth / 2, titleY, textPaint);
        }
        canvas.drawText(">", getWidth() - cellWidth / 2, titleY, textPaint);

        // 星期
        textPaint.setColor(Color.DKGRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * i + cellWidth / 2, titleHeight + weekHeight / 2 - textOffset, textPaint);
        }

        int offset = firstOffset();
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++) {
            // The cell index counts from the first grid cell: with offset 3, day 10 is index 12,
            // column 5, row 1.
            int index = offset + day - 1;
            float left = cellWidth * (index % 7);
            float top = titleHeight + weekHeight + cellHeight * (index / 7);
            Calendar c = dayOf(day);
            String entry = entryOf(dateFormat.format(c.getTime()));
            if (entry != null) {
                bgPaint.setColor(0xFF3A8EE6);
                canvas.drawRect(left + 2, top + 2, left + cellWidth - 2, top + cellHeight - 2, bgPaint);
                textPaint.setColor(Color.WHITE);
                // The flags at 11 and 12 become the small marks, so "01" shows only the afternoon
                // mark; the day number is then drawn in white over the blue box.
                String mark = (entry.charAt(11) != '0' ? "上" : "") + (entry.charAt(12) != '0' ? "下" : "");
                canvas.drawText(mark, left + cellWidth / 2, top + cellHeight - 4, markPaint);
            } else if (c.before(today)) {
                // Earlier days are drawn grey, matching clickAt, which ignores them.
                textPaint.setColor(Color.LTGRAY);
            } else {
                textPaint.setColor(Color.BLACK);
            }
            canvas.drawText(String.valueOf(day), left + cellWidth / 2, top + cellHeight / 2 - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        // Claiming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        case MotionEvent.ACTION_DOWN:
            return true;
        case MotionEvent.ACTION_UP:
            // The up position is stored for performClick, which also runs View's click-listener
            // and accessibility path.
            touchX = event.getX();
            touchY = event.getY();
            performClick();
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // Only a touch sets the coordinates, so a performClick from anywhere else leaves them at
        // -1 and opens nothing; they are reset afterwards so a later call does not reuse an old
        // point.
        if (touchX >= 0 && touchY >= 0) {
            clickAt(touchX, touchY);
            touchX = -1;
            touchY = -1;
            handled = true;
        }
        return handled;
    }

    /** 处理一次点击：标题两端翻月，日期格弹出上午下午选择 */
    private void clickAt(float x, float y) {
        float cellWidth = getWidth() / 7f;
        // Points below the six rows or past the right edge are ignored.
        if (x >= getWidth() || y >= titleHeight + weekHeight + cellHeight * ROWS) {
            return;
        }
        if (y < titleHeight) {
            // The left and right ends of the title, each one cell wide, step the month; stepping
            // back is refused for the current month, so no past month can be shown.
            if (x < cellWidth && month.after(today)) {
                month.add(Calendar.MONTH, -1);
                invalidate();
            } else if (x >= getWidth() - cellWidth) {
                month.add(Calendar.MONTH, 1);
                invalidate();
            }
            return;
        }
        if (y < titleHeight + weekHeight) {
            return;
        }
        // The inverse of the drawing layout: row from y, column from x, then day = index - offset
        // + 1. Example: offset 3 and a tap in row 1, column 5 give index 12 and day 10; blank
        // cells give a day outside 1..max and are ignored.
        int index = (int) ((y - titleHeight - weekHeight) / cellHeight) * 7 + (int) (x / cellWidth);
        int day = index - firstOffset() + 1;
        if (day < 1 || day > month.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return;
        }
        Calendar c = dayOf(day);
        // Past days cannot be chosen; today can.
        if (c.before(today)) {
            return;
        }
        showTimeSelect(c.getTime());
    }

    /** 弹出上午、下午选择框，确认后记录并回调 */
    private void showTimeSelect(final Date date) {
        final String dateText = dateFormat.format(date);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.time_select, null);
        final CheckBox morning = (CheckBox) view.findViewById(R.id.morning);
        final CheckBox afternoon = (CheckBox) view.findViewById(R.id.afternoon);
        String entry = entryOf(dateText);
        // The boxes start from the day's existing entry, so reopening a day shows its current
        // choice.
        morning.setChecked(entry != null && entry.charAt(11) != '0');
        afternoon.setChecked(entry != null && entry.charAt(12) != '0');

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(dateText).setView(view).create();
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The entry is updated before the redraw and the listener call, so both see the
                // new state; the listener is called even when both boxes were cleared.
                select(dateText, morning.isChecked(), afternoon.isChecked());
                invalidate();
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClick(date);
                }
            }
        });
        dialog.show();
    }

    /** 记录该日的上午下午选择，都不选时删除该日 */
    private void select(String dateText, boolean am, boolean pm) {
        // Removing the old entry first keeps a single entry per day.
        String old = entryOf(dateText);
        if (old != null) {
            selectedDate.remove(old);
        }
        if (!am && !pm) {
            return;
        }
        // Example: morning only gives the date text followed by "10".
        String entry = dateText + (am ? "1" : "0") + (pm ? "1" : "0");
        int i = 0;
        // Fixed-width digits make string order equal to date order, so this scan inserts the entry
        // in date order.
        while (i < selectedDate.size() && selectedDate.get(i).compareTo(entry) < 0) {
            i++;
        }
        selectedDate.add(i, entry);
    }
}
