/*
 * Base screen for detail pages that stack views vertically in the R.id.content layout of
 * detail_list. Subclasses call addView or addViewById after onCreate has set mainLayout. addLine
 * adds a separator strip to any LinearLayout.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.common.DensityUtil;

public class DetailListActivity extends HeaderFooterActivity {

	protected LinearLayout mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_list);
		// Filled by onCreate; addView and addViewById fail with a null layout if called before it
		// runs.
		mainLayout = (LinearLayout)findViewById(R.id.content);		
	}
	
	/**
	 * 添加一个view到mainLayout中
	 */
	protected final void addView(View view)
	{
		mainLayout.addView(view);		
	}	
	
	protected final View addViewById(int id)
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);			
		// Inflating with a null parent means the layout params on the XML root are not used. The
		// view takes the defaults of the LinearLayout it is added to.
		View view = inflater.inflate(id, null);
		mainLayout.addView(view);
		return view;		
	}	
	
	
	public void addLine(LinearLayout ll) {		
		LinearLayout lineview = new LinearLayout(ll.getContext());		
		// Full width and 10dip tall; DensityUtil converts the dip value to pixels for the current
		// screen.
		lineview.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(ll.getContext(),10)));
		// An opaque colour made from the hex parts D5, D6 and D7.
		lineview.setBackgroundColor(Color.argb(255, Integer.parseInt("D5", 16),
				Integer.parseInt("D6",16), Integer.parseInt("D7",16)));
		ll.addView(lineview);
	}
}
