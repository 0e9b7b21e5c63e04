/*
 * Shows the project approval upload notice from its layout, under a fixed header title.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;

public class UploadApproveNoticeActivity extends DetailListActivity
{
	protected String activityNameString = "项目批文上传须知";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.approve_notice);

		setActivityHeaderTitle(activityNameString);
	}

}
