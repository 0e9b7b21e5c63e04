/*
 * Month-and-year picker that keeps the DatePickerDialog contract but replaces its content with a
 * layout of year and month fields and plus and minus buttons. The dialog keeps its own year and
 * 0-based month; the buttons, updateDate and state restore change them and refresh the title. The
 * positive button reports them to the callback as the first day of that month. The title shows
 * year and month in the yyyy年MM月 pattern.
 */
package com.highsoft.gzmobile.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.highsoft.gzmobile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择自定义组件
 */
public class MonthPickerDialog extends DatePickerDialog {
    /**
     * Date
     */
    static final int DAY = 1;

    /**
     * Bundle keys under which onSaveInstanceState stores the year and month for
     * onRestoreInstanceState.
     */
    private static final String YEAR = "year";
    private static final String MONTH = "month";

    /**
     * When a button steps past an end, the year wraps within 1900 to 2100 and the displayed month
     * within 1 to 12.
     */
    private static final int MINYEAR = 1900;
    private static final int MAXYEAR = 2100;
    private static final int MINMONTH = 1;
    private static final int MAXMONTH = 12;

    private int year;
    private int month;


    private EditText yearEditText;
    private EditText monthEditText;


    private Button yearAddButton;
    private Button yearMinusButton;

    private Button monthAddButton;
    private Button monthMinusButton;


    private final DateFormat mTitleDateFormat;
    /**
     * Kept here because the onClick override skips the parent's click handling and must call the
     * listener itself.
     */
    private DatePickerDialog.OnDateSetListener callBack;

    enum OperatorType {
        ADD,
        MINUS
    }

    public MonthPickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
                             int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        this.callBack = callBack;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.date_dialog, null);
        // setView replaces the DatePicker content, so the inflated layout must provide all six ids
        // looked up below.
        setView(dialogView);
        this.yearAddButton = (Button) dialogView.findViewById(R.id.yearAddButton);
        this.yearEditText = (EditText) dialogView.findViewById(R.id.yearEditText);
        this.yearMinusButton = (Button) dialogView.findViewById(R.id.yearMinusButton);

        this.monthAddButton = (Button) dialogView.findViewById(R.id.monthAddButton);
        this.monthEditText = (EditText) dialogView.findViewById(R.id.monthEditText);
        this.monthMinusButton = (Button) dialogView.findViewById(R.id.monthMinusButton);

        DateButtonListener yearAddButtonListener = new DateButtonListener(Calendar.YEAR, OperatorType.ADD);
        DateButtonListener yearMinusButtonListener = new DateButtonListener(Calendar.YEAR, OperatorType.MINUS);

        DateButtonListener monthAddButtonListener = new DateButtonListener(Calendar.MONTH, OperatorType.ADD);
        DateButtonListener monthMinusButtonListener = new DateButtonListener(Calendar.MONTH, OperatorType.MINUS);

        this.yearAddButton.setOnClickListener(yearAddButtonListener);
        this.yearMinusButton.setOnClickListener(yearMinusButtonListener);

        this.monthAddButton.setOnClickListener(monthAddButtonListener);
        this.monthMinusButton.setOnClickListener(monthMinusButtonListener);

        mTitleDateFormat = new SimpleDateFormat("yyyy年MM月");
        this.year = year;
        this.month = monthOfYear;
        this.yearEditText.setText(Integer.toString(year));
        // The field shows the month 1-based while this.month stays 0-based.
        this.monthEditText.setText(Integer.toString(month + 1));

        updateTitle();
    }


    private void updateTitle() {
        // Date counts years from 1900; the day is fixed at 1 because the title shows only year and
        // month.
        Date date = new Date(year - 1900, month, 1);
        this.setTitle(mTitleDateFormat.format(date));
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Reports the stored year and 0-based month with day 1 and no DatePicker, only for the
        // positive button.
        if (callBack != null && which == BUTTON_POSITIVE) {
            callBack.onDateSet(null, year, month, 1);
        }
    }

    @Override
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        this.yearEditText.setText(Integer.toString(year));
        this.monthEditText.setText(Integer.toString(monthOfYear + 1));
        this.year = year;
        this.month = monthOfYear;
        updateTitle();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        super.onDateChanged(view, year, monthOfYear, dayOfMonth);
        // Day set to 1 so the title follows only the given year and month; the time of day stays
        // from now but the pattern does not show it.
        Calendar dateToShow = Calendar.getInstance(Locale.CHINA);
        dateToShow.set(year, monthOfYear, 1);
        this.setTitle(mTitleDateFormat.format(dateToShow.getTime()));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Added next to the parent's state so onRestoreInstanceState can bring back this dialog's
        // own year and month.
        state.putInt(YEAR, this.year);
        state.putInt(MONTH, this.month);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);

        this.year = year;
        this.month = month;

        updateTitle();
    }

    class DateButtonListener implements View.OnClickListener {
        private int field;
        private OperatorType operator;

        public DateButtonListener(int field, OperatorType operator) {
            this.field = field;
            this.operator = operator;
        }

        @Override
        public void onClick(View view) {
            int value;
            if (this.operator == OperatorType.ADD) {
                value = 1;
            } else {
                value = -1;
            }
            if (this.field == Calendar.YEAR) {
                // Year example: 2100 plus one wraps to 1900 and 1900 minus one wraps to 2100; the
                // month is left unchanged.
                int valueTmp = year + value;
                if (valueTmp > MAXYEAR) {
                    valueTmp = MINYEAR;
                }
                if (valueTmp < MINYEAR) {
                    valueTmp = MAXYEAR;
                }
                year = valueTmp;
                yearEditText.setText(Integer.toString(valueTmp));
            } else {
                // Works in displayed months: a stored December is 11, so adding gives 12 + 1 = 13,
                // which wraps to 1 and stores 0; the year does not change when the month wraps.
                int valueTmp = (month + DAY) + value;
                if (valueTmp > MAXMONTH) {
                    valueTmp = MINMONTH;
                }
                if (valueTmp < MINMONTH) {
                    valueTmp = MAXMONTH;
                }
                month = valueTmp - DAY;
                monthEditText.setText(Integer.toString(valueTmp));
            }
            updateTitle();
        }
    }
    @Override
    public void onStop() {
        //不调用父类实现
    }


}
