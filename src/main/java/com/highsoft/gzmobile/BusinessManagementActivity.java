/*
 * Menu screen whose buttons open the new-application and change-application screens. The header
 * left button and the back key both start MainFunctionActivity rather than finishing this
 * activity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;

public class BusinessManagementActivity extends HeaderFooterActivity{
	private Button newButton;
	private Button changeButton;
	private Button cardButton;
	/**
	 * Initialized before onCreate runs, so setActivityHeaderTitle receives it.
	 */
	protected String activityNameString ="业务办理";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_manage);
		setActivityHeaderTitle(activityNameString);
		
		getHeaderLeftButton().setOnClickListener(onclick);
		
		newButton = (Button) this.findViewById(R.id.new_apply);
		changeButton = (Button) this.findViewById(R.id.apply_change);
		cardButton = (Button) this.findViewById(R.id.card_pay);
		// All three buttons are sized with identical arguments, so they stay the same height.
		Util.convertHeightToFitSize(this, newButton, 3, 54, 144, 144);
		Util.convertHeightToFitSize(this, changeButton, 3, 54, 144, 144);
		Util.convertHeightToFitSize(this, cardButton, 3, 54, 144, 144);
		newButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(BusinessManagementActivity.this,
						NewBusinessAppTypeActivity.class);
				startActivity(intent);
				
			}
		});
		changeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusinessManagementActivity.this,
						BusinessApplicationActivity.class);
				startActivity(intent);
				
			}
		});
	}

	/**
	 * Hides the soft keyboard for the clicked view's window, then starts the main function screen
	 * without calling finish.
	 */
	protected View.OnClickListener onclick =new View.OnClickListener() {

		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent intent = new Intent(BusinessManagementActivity.this, MainFunctionActivity.class);
			startActivity(intent);
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true, which consumes the key so the default back handling does not run.
		// Every other key returns false.
		boolean ret=false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent(this, MainFunctionActivity.class);
			startActivity(intent);
			ret= true;
		} else {
		}
		return ret;
	}

}
