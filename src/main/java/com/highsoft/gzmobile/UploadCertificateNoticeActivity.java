/*
 * Shows the property document upload notice layout under a fixed header title.
 */
package com.highsoft.gzmobile;

import android.os.Bundle;

public class UploadCertificateNoticeActivity extends DetailListActivity
{
	protected String activityNameString = "产权材料上传须知";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.certificate_notice);

		setActivityHeaderTitle(activityNameString);
	}

}
