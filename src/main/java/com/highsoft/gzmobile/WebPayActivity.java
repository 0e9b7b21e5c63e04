/*
 * Shows the online payment screen by adding the web_pay layout to the parent's content area under
 * a fixed header title.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;
import android.widget.LinearLayout;

public class WebPayActivity extends DetailListActivity
{
	private LinearLayout	content;

	protected String	activityNameString	= "网上支付";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setActivityHeaderTitle(activityNameString);
		
		content = (LinearLayout) this.addViewById(R.layout.web_pay);
		
	}

}
