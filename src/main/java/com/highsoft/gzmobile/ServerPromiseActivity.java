/*
 * Shows the service promise page by putting a WebShowInfo on its own intent that names the
 * serverPromise service, its noticeType parameter and the title and content fields.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;

import com.highsoft.gzmobile.common.WebShowInfo;

/**
 * 显示服务承诺界面
 */
public class ServerPromiseActivity extends ServerPromiseViewActivity {
	protected String activityNameString = "服务承诺";

	protected void onCreate(Bundle savedInstanceState) {
		String[] names = {"noticeType"};
		String[] values = {"MH02"};

		WebShowInfo info = new WebShowInfo("服务承诺","serverPromise",
						names,values,"promiseTitle",null,"promiseContext");
		
		Intent intent = getIntent();
		intent.putExtra("WebShowInfo", info);
		
		// Must run after putExtra so the parent's onCreate finds the WebShowInfo.
		super.onCreate(savedInstanceState);
	}
}
