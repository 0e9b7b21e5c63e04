/*
 * Layout for a power cut with no explanatory text; it only keeps its context, cast to
 * DetailListActivity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

//停电却无文字说明
public class BlackoutNoMsgLinearLayout extends LinearLayout{
	private DetailListActivity context;
	public BlackoutNoMsgLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=(DetailListActivity)context;
	}
	
}
