/*
 * Detail screen that shows the home_new_app_notice layout and sets its header title to its own
 * activityNameString.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;

@SuppressWarnings("deprecation")
public class HomeNewAppNoticeActivity extends DetailListActivity {
	
	protected String activityNameString = "家庭用电申请";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_new_app_notice);
		this.setActivityHeaderTitle(activityNameString);
	}
}
