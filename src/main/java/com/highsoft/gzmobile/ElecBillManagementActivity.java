/*
 * Shows a three-button menu screen that routes to the bill view, to card payment, or to an
 * external payment app. onCreate inflates the layout, sets the header title and back handler,
 * sizes the three buttons with identical arguments and attaches one click listener to each. The
 * third button hands two package names to startAppByPackageName. That method launches the launcher
 * activity of the first installed package and falls back to the in-app AlipayActivity when none
 * can be resolved.
 */
package com.highsoft.gzmobile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.highsoft.gzmobile.common.Util;

import java.util.List;

/**
 * 功能：电费管理
 */
public class ElecBillManagementActivity extends HeaderFooterActivity {
	
	private Button billButton;
	private Button cardButton;
	private Button onlinePayButton;
	/**
	 * Header title text, read once in onCreate when the header is set up.
	 */
	protected String activityNameString = "电费服务";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elec_bill_manage);
		setActivityHeaderTitle(activityNameString);
		getHeaderLeftButton().setOnClickListener(onclick);
		billButton = (Button)findViewById(R.id.bill_pay);
		cardButton = (Button)findViewById(R.id.card_pay);
		onlinePayButton = (Button)findViewById(R.id.bill_cal);
		
		// One width and height pair is shared by all three buttons so they come out the same size;
		// Util.convertHeightToFitSize defines what each argument means.
		int menuWidth = 144;
		int menuHeight = 144;
		Util.convertHeightToFitSize(this, billButton, 3, 54, menuWidth, menuHeight);
		Util.convertHeightToFitSize(this, cardButton, 3, 54, menuWidth, menuHeight);
		Util.convertHeightToFitSize(this, onlinePayButton, 3, 54, menuWidth, menuHeight);

		billButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(ElecBillManagementActivity.this,OpenMyBillActivity.class);									
				startActivity(intent);
			}
		});
		
		cardButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(ElecBillManagementActivity.this,CardPayActivity.class);									
				startActivity(intent);
			}
		});
		onlinePayButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				// Order matters: index 0 is tried first, and index 1 only when the first package
				// is not installed.
				String[] packagenames = new String[2];
				packagenames[0] = "com.eg.android.AlipayGphone";
				packagenames[1] = "com.alipay.android.client.pad";
				
				startAppByPackageName(packagenames);
			}
		});
	}
	 /**
	  * Header back handler. As a field initializer it already exists when onCreate attaches it. It
	  * hides the soft keyboard using the clicked view's window token, then finishes this screen.
	  */
	 protected View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)  
				v.getContext().getSystemService(  
				Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				ElecBillManagementActivity.this.finish();
			}
	    	
	    };
	    /**
	     * Back finishes the screen like the header button, but skips the keyboard step. Every
	     * other key returns false, which reports it unhandled without calling the superclass.
	     */
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				ElecBillManagementActivity.this.finish();				
				return true;
			}
			return false;
		}
	    // Launches the first installed Alipay app, falling back to the built-in AlipayActivity
	    private void startAppByPackageName(String[] packagenames){
			// getPackageInfo throws NameNotFoundException for a package that is not installed. The
			// catch leaves pi null, and that null drives the fallback chain below. packagenames
			// must hold at least two entries.
			PackageInfo pi = null;
			try {
				pi= getPackageManager().getPackageInfo(packagenames[0], 0);
			} catch (PackageManager.NameNotFoundException e) {			
				e.printStackTrace();
			}
			if(pi == null)
			{
				try {
					pi= getPackageManager().getPackageInfo(packagenames[1], 0);
				} catch (PackageManager.NameNotFoundException e) {			
					e.printStackTrace();
				}
			}
			if(pi == null)
			{
				startAlipayActivity();

			}
			else
			{
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pi.packageName);
				
				// Looks up the package's launcher activities and uses the first one found. An
				// installed package that has none still ends in the in-app fallback.
				List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
				ResolveInfo ri = null;
				if (apps != null && apps.iterator() != null && apps.iterator().hasNext()) {
					ri = apps.iterator().next();
				}
				if(ri==null)
				{
					startAlipayActivity();
				}
				else
				{
					String packageName = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;
		 			
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// NEW_TASK together with RESET_TASK_IF_NEEDED starts the other app in its own
					// task, or brings its existing task forward reset to its root activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					ComponentName cn = new ComponentName(packageName, className);	 
					intent.setComponent(cn);
					startActivity(intent);
				}
			}
		}
	    private void startAlipayActivity() {
			Intent intent = new Intent(ElecBillManagementActivity.this,AlipayActivity.class);	
			startActivity(intent);
		}
}
