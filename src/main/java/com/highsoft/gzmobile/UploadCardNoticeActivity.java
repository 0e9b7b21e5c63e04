/*
 * Shows the ID document upload notice from its layout, under a fixed header title.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;

public class UploadCardNoticeActivity extends DetailListActivity
{

	protected String activityNameString = "证件上传须知";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.card_notice);

		setActivityHeaderTitle(activityNameString);
	}
}
