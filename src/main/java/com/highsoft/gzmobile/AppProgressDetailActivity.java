/*
 * Shows the details of one business application by copying string extras from the launching intent
 * into the form fields of the app_progress_detail layout. onCreate sets the header title, inflates
 * the layout through the parent's addViewById, binds every field, and only then calls createView,
 * which reads the extras and writes them into those fields.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class AppProgressDetailActivity extends DetailListActivity {

	private EditText appDateEditText, applyContentEditText, resContentEditText,
			appNoEditText, appTelEditText, appStatusEditText,
			appinTouchEditText, appTypeEditText, appNoPreEditText, netAppNoEditText;
	private String appType;
	private String mAppSeqNo;
	private LinearLayout appNoPreLayout, appNoLayout;

	/**
	 * Passed to setActivityHeaderTitle in onCreate as the screen's title.
	 */
	protected String activityNameString = "业务详情";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setActivityHeaderTitle(activityNameString);
		View view = addViewById(R.layout.app_progress_detail);
		
		// The launching intent is read once here and handed to createView, so the extras all come
		// from the intent that started this activity.
		Intent intent = getIntent();
		appNoPreEditText = (EditText)view.findViewById(R.id.appNoPre);
		netAppNoEditText = (EditText)view.findViewById(R.id.netAppNo);
		
		appNoEditText = (EditText) view.findViewById(R.id.appNo);
		appDateEditText = (EditText) view.findViewById(R.id.appDate);
		applyContentEditText = (EditText) view
				.findViewById(R.id.applyContent);
		resContentEditText = (EditText) view
				.findViewById(R.id.resContent);
		appStatusEditText = (EditText) view.findViewById(R.id.appStatus);
		appTelEditText = (EditText) view.findViewById(R.id.tel);
		appinTouchEditText = (EditText) view.findViewById(R.id.inTouch);
		appTypeEditText = (EditText) view.findViewById(R.id.appType);
		appNoPreLayout = (LinearLayout)view.findViewById(R.id.appNoPreLinearLayout);
		appNoLayout = (LinearLayout)view.findViewById(R.id.appNoLinearLayout);
		
		// Must stay after all the findViewById calls above, because createView writes into these
		// fields and would hit null references if it ran first.
		createView(intent);
		
	}
	
	/**
	 * getStringExtra returns null for any key the caller did not supply. Some extra keys differ
	 * from the field names: "appContent" fills applyContentEditText and "resContent" fills
	 * resContentEditText.
	 */
	private void createView(Intent intent) {
		String appDate = intent.getStringExtra("appDate");
		String inTouch = intent.getStringExtra("inTouch");
		String appStatus = intent.getStringExtra("appStatus");
		String appNo = intent.getStringExtra("appNo");
		String tel = intent.getStringExtra("tel");
		String appType = intent.getStringExtra("appType");
		String appInfo =intent.getStringExtra("appContent");
		String appRely = intent.getStringExtra("resContent");
		
		String appNoPre = intent.getStringExtra("appNoPre");
		appNoPreEditText.setText(appNoPre);

		appDateEditText.setText(appDate);
		appStatusEditText.setText(appStatus);
		appNoEditText.setText(appNo);
		appTelEditText.setText(tel);
		appinTouchEditText.setText(inTouch);
		appTypeEditText.setText(appType);
		applyContentEditText.setText(appInfo);
		resContentEditText.setText(appRely);
	}

}
