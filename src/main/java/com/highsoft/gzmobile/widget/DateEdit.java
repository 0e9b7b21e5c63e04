/*
 * EditText that holds a single Date chosen from a popup rather than typed. The format attribute
 * fixes day or month mode once at construction. onTouch opens a DatePickerDialog or
 * MonthPickerDialog seeded from the stored date, and both report through dateListener into
 * setDate, which stores the date and shows it as text. getQueryDate formats the same stored date
 * with a query pattern.
 */
package com.highsoft.gzmobile.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.highsoft.gzmobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期组件
 */
public class DateEdit extends EditText implements View.OnTouchListener{

    /**
     * The three arrays are indexed by formatIndex: index 0 is day mode and index 1 is month mode.
     */
    final static String[] ATTRFORMATS = {"yyyyMMdd","yyyyMM"};
    final static String[] TEXTFORMATS = {"yyyy-MM-dd","yyyy年MM月"};
    final static String[] QUERYFORMATS = {"yyyy-MM-dd","yyyy/MM"};

    public DateEdit(Context context) {
        this(context, null);
    }

    public DateEdit(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    /**
     * 构造方法
     * @param context
     * @param attrs
     * @param defStyle
     */
    public DateEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(this);

        TypedArray a =
                context.obtainStyledAttributes(attrs,   R.styleable.DateEdit);

        String format = a.getString(R.styleable.DateEdit_format);
        a.recycle();
        // A missing attribute or the day pattern selects day mode; any other string, not only the
        // month pattern, selects month mode.
        if(format == null || format.equals(ATTRFORMATS[0])){
            this.formatIndex = 0;
        }else{
            this.formatIndex = 1;
        }
    }

    private final DatePickerDialog.OnDateSetListener dateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Date counts years from 1900 and takes the 0-based month the picker passes,
                    // giving local midnight; in month mode MonthPickerDialog passes day 1, so the
                    // stored date is the first of the month.
                    Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
                    setDate(date);
                }
            };
    /**
     * 日期
     */
    private Date date = new Date();

    /**
     * 获取查询日期
     * @return
     */
    public String getQueryDate(){
        // Day mode gives yyyy-MM-dd and month mode yyyy/MM, which differs from the displayed month
        // text pattern.
        SimpleDateFormat df = new SimpleDateFormat(QUERYFORMATS[formatIndex]);
        return df.format(this.date);
    }
    public String getQueryDate(String format){
        // The caller's pattern goes straight to SimpleDateFormat, which throws
        // IllegalArgumentException for an invalid pattern.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(this.date);
    }
    public Date getDate(){
        return this.date;
    }
    public void setDate(Date date){
        this.date = date;
        SimpleDateFormat df = new SimpleDateFormat(TEXTFORMATS[formatIndex]);
        String dateString =  df.format(date);
        setText(dateString);
    }

    /**
     * 格式
     */
    private int formatIndex;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reacting only to ACTION_DOWN opens one dialog per gesture; returning false lets EditText
        // still handle the touch itself.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            hideKeyboard(v);
            if(formatIndex == 0){
                //天
                DatePickerDialog pickerDialog = new DatePickerDialog(getContext(), dateListener,
                        date.getYear() + 1900, date.getMonth(), date.getDate());
                pickerDialog.show();
            }else{
                //月
                MonthPickerDialog pickerDialog = new MonthPickerDialog(getContext(), dateListener,
                        date.getYear() + 1900, date.getMonth(), date.getDate());
                pickerDialog.show();
            }

        }
        return false;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }
}
