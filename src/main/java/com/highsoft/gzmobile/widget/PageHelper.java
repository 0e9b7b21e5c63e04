/*
 * Drives a pair of previous/next paging buttons. The constructor attaches click handlers to both
 * views, and each click moves pageNo by one, updates which buttons are enabled and reports the new
 * page and the page size to the PageListener. Both handlers call the listener directly, so
 * setPageListener has to be called before any button is clicked. setPage should be called after
 * data loads so that pageCount is known and the next button's state matches it.
 */
package com.highsoft.gzmobile.widget;

import android.view.View;

/**
 * 分页按钮帮助类
 * 
 */
public class PageHelper
{
    /**
     * 上一页按钮
     */
    private View pageUpView;
    /**
     * 下一页按钮
     */
    private View pageDownView;
    
    /**
     * 当前页码，初始为第一页
     */
    private int pageNo;
    
    /**
     * 每页记录数
     */
    private int pageSize;
    
    /**
     * 总页数
     */
    private int pageCount;
    
    private PageListener pageListener;
    
    /**
     * Steps back one page and disables itself on reaching page 1, so page 2 becomes 1 and the
     * button turns off. It leaves the next button's enabled state unchanged.
     */
    private View.OnClickListener pageUpListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            pageNo--;
            if (pageNo == 1)
                v.setEnabled(false);
            else
                v.setEnabled(true);
            pageListener.page(pageNo, pageSize);
        }
    };
    
    /**
     * Steps forward one page, enables previous-page and disables itself on reaching pageCount.
     * For example, page 2 of 3 becomes 3 and the button turns off.
     */
    private View.OnClickListener pageDownListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            pageNo++;
            pageUpView.setEnabled(true);
            if (pageNo == pageCount)
                v.setEnabled(false);
            else
                v.setEnabled(true);
            pageListener.page(pageNo, pageSize);
        }
    };
    
    /**
     * Callback that receives the page number after a click, together with the current page size,
     * so the caller can load that page.
     */
    public interface PageListener
    {
        public void page(int pageNo, int pageSize);
    }
    
    /**
     * Starts on page 1 with a page count of 0, with previous-page disabled.
     */
    private PageHelper(View pageUpView, View pageDownView)
    {
        this.pageUpView = pageUpView;
        this.pageDownView = pageDownView;
        this.pageUpView.setEnabled(false);
        this.pageUpView.setOnClickListener(pageUpListener);
        this.pageDownView.setOnClickListener(pageDownListener);
        pageNo = 1;
        pageCount = 0;
    }
    
    /**
     * The private two-view constructor runs first, so the buttons are wired and start on page 1
     * before the page size is stored.
     */
    public PageHelper(View pageUpView, View pageDownView, int pageSize)
    {
        this(pageUpView, pageDownView);
        setPageSize(pageSize);
    }
    
    public int getPageSize()
    {
        return this.pageSize;
    }
    
    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }
    
    public int getPageNo()
    {
        return this.pageNo;
    }
    
    /**
     * 设置当前页码和总页数，并更新下一页按钮状态
     * 
     * @param pageNo
     *            当前页码
     * @param pageCount
     *            总页数
     */
    public void setPage(int pageNo, int pageCount)
    {
        
        this.pageCount = pageCount;
        this.pageNo = pageNo;
        // Only equality is tested. With pageCount 3, setPage(3, 3) disables next while setPage(2,
        // 3) enables it. The previous button is left as it was.
        if (pageNo == pageCount)
            this.pageDownView.setEnabled(false);
        else
            this.pageDownView.setEnabled(true);
    }
    
    public void setPageListener(PageListener pageListener)
    {
        this.pageListener = pageListener;
    }
}
