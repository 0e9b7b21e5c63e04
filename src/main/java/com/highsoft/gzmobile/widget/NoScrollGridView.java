/*
 * GridView that either scrolls itself or, with the flag off, measures to the height of all its
 * rows so that an enclosing scroll view does the scrolling.
 */
package com.highsoft.gzmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可放在ScrollView中的GridView：不带滚动条时按全部内容的高度测量，由外层ScrollView滚动。
 */
public class NoScrollGridView extends GridView {

    /** true：普通GridView，自己滚动；false：展开到全部高度，不显示滚动条 */
    private boolean haveScrollbar = true;

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否有滚动条
     * @param haveScrollbar false时按全部内容高度测量
     */
    public void setHaveScrollbar(boolean haveScrollbar) {
        this.haveScrollbar = haveScrollbar;
        setVerticalScrollBarEnabled(haveScrollbar);
        // A new layout pass is needed so that onMeasure runs again in the new mode.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (haveScrollbar) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // AT_MOST加最大高度，GridView会把所有行都算进高度
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            // The shift by 2 keeps the size inside the 30 bits a MeasureSpec holds for size;
            // Integer.MAX_VALUE itself would spill into the mode bits.
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
