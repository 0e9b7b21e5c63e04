/*
 * RelativeLayout that closes the soft keyboard whenever a touch passes through it, including
 * touches aimed at children, and watches its own height to tell when the keyboard has shrunk it.
 * When that happens it clears the background of the child with id footer; nothing here sets that
 * background back when the layout grows again.
 */
package com.highsoft.gzmobile.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.highsoft.gzmobile.R;

/**
 * 解决Android软件盘弹出修改组件的大小的问题
 */
public class GDMARelativeLayout extends RelativeLayout {
    private WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    private DisplayMetrics metric  = new DisplayMetrics();
    /**
     * Smallest positive gap seen so far between screen height and layout height, taken as the gap
     * without a keyboard; starts at the full screen height.
     */
    private int distance;

    //获取Activity高度
    public GDMARelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager.getDefaultDisplay().getMetrics(metric);
        distance=this.metric.heightPixels;
    }

    //点击空白处隐藏软键盘和默认弹出的软件盘
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        InputMethodManager imm = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w,int h, int oldw, int oldh){
        windowManager.getDefaultDisplay().getMetrics(metric);
        int value = metric.heightPixels - h;
        // Example: screen 1920 and first size 1860 give gap 60, so distance becomes 60; a later
        // size 1100 gives gap 820, which leaves distance at 60, and 1100 < 1860 counts as keyboard
        // shown.
        if(value>0 && value<distance){
            distance=value;
        }
        if(h < metric.heightPixels-distance){//减去软键盘的高度
            View viewFooter = findViewById(R.id.footer);
            if(viewFooter!=null){
                viewFooter.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
