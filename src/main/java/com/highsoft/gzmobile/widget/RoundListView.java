/*
 * A list view that, on each touch-down, chooses a selector drawable by where the touched row sits,
 * so the pressed highlight can match a rounded first, middle, last or only row. The caller passes
 * four drawable resource ids through setRoundFragments. Until an array of exactly four is set,
 * touches leave the selector unchanged. The superclass always decides the interception result.
 */
package com.highsoft.gzmobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

public class RoundListView extends ListView
{
    /**
     * Selector resource ids by index: 0 for the first row, 1 for the last row, 2 for a middle row
     * and 3 for a one-row list.
     */
    private int[] roundFragments;
    
    /**
     * 获取 roundFragments
     */
    public int[] getRoundFragments()
    {
        return roundFragments;
    }

    /**
     * 设置 roundFragments
     */
    public void setRoundFragments(int[] selected)
    {
        this.roundFragments = selected;
    }

    public RoundListView(Context context)
    {
        super(context);
    }
    
    public RoundListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (roundFragments == null || roundFragments.length != 4)
                    break;
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Maps the touch point to an adapter position. A touch outside any row gives
                // INVALID_POSITION and keeps the current selector.
                int position = pointToPosition(x, y);
                if (position == AdapterView.INVALID_POSITION)
                    break;
                else
                {
                    // 根据条目位置（首、中、尾、唯一）选择对应的圆角背景
                    if (position == 0)
                    {
                        // Row 0 is also the last row only in a one-item list. With getCount() 1
                        // the code picks index 3, and with getCount() 5 it picks index 0.
                        if (position == (getCount() - 1))
                        {
                            setSelector(roundFragments[3]);
                        }
                        else
                        {
                            setSelector(roundFragments[0]);
                        }
                    }
                    else
                    {
                        // In a 5-item list, positions 1 to 3 take index 2 and position 4 takes
                        // index 1.
                        if (position < (getCount() - 1))
                            setSelector(roundFragments[2]);
                        else
                            setSelector(roundFragments[1]);
                    }
                }
                break;
        }
        // Runs after any selector change and returns the superclass result, so this override adds
        // no interception of its own.
        return super.onInterceptTouchEvent(ev);
    }
}
