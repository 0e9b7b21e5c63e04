/*
 * Shows a three-button payment menu: bank payment, an external payment app, and card payment.
 * onCreate sets up the header and sizes and wires the buttons. The middle button passes two
 * package names to startAppByPackageName, which opens the launcher activity of the first installed
 * one and otherwise falls back to the in-app AlipayActivity. Both the header back button and the
 * hardware back key open MainFunctionActivity instead of finishing this screen.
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
import com.highsoft.gzmobile.function.MainFunctionActivity;

import java.util.List;

/**
 * 功能：网上缴费
 */
public class ElecBillPayActivity extends HeaderFooterActivity {
	
	private Button bankButton;
	private Button lineButton;
	private Button cardButton;
	
	protected String activityNameString = "网上缴费";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elec_bill_pay);
		setActivityHeaderTitle(activityNameString);
		getHeaderLeftButton().setOnClickListener(onclick);
		bankButton = (Button)findViewById(R.id.bank_pay);
		lineButton = (Button)findViewById(R.id.line_pay);
		cardButton = (Button)findViewById(R.id.card_pay);
		
		// One width and height pair is shared by all three buttons so they come out the same size;
		// Util.convertHeightToFitSize defines what each argument means.
		int menuWidth = 144;
		int menuHeight= 144;
		Util.convertHeightToFitSize(this, bankButton, 3, 54, menuWidth, menuHeight);
		Util.convertHeightToFitSize(this, lineButton, 3, 54, menuWidth, menuHeight);
		Util.convertHeightToFitSize(this, cardButton, 3, 54, menuWidth, menuHeight);

		bankButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(ElecBillPayActivity.this,BankPayActivity.class);									
				startActivity(intent);
			}
		});
		
		lineButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				
				// Order matters: index 0 is tried first, and index 1 only when the first package
				// is not installed.
				String[] packagenames = new String[2];
		               packagenames[0] = "com.eg.android.AlipayGphone";
		               packagenames[1] = "com.alipay.android.client.pad";
		  
		               startAppByPackageName(packagenames);
			}
		});
		
		cardButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(ElecBillPayActivity.this,CardPayActivity.class);									
				startActivity(intent);
			}
		});
	}
	 /**
	  * Header handler. It hides the soft keyboard using the clicked view's window token, then
	  * starts MainFunctionActivity as a new screen; this activity is not finished here.
	  */
	 protected View.OnClickListener onclick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager)  
				v.getContext().getSystemService(  
				Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    		Intent intent =new Intent(ElecBillPayActivity.this, MainFunctionActivity.class);
	    		startActivity(intent);
			}
	    	
	    };
	    /**
	     * Back opens MainFunctionActivity and consumes the event by returning true. Other keys
	     * return false without reaching the superclass.
	     */
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	boolean isEvent = false;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Intent intent =new Intent(ElecBillPayActivity.this, MainFunctionActivity.class);
				startActivity(intent);
				
				isEvent = true;				
				
			}
			return isEvent;
		}
	    // Launches the first installed Alipay app, falling back to the built-in AlipayActivity
	    private void startAppByPackageName(String[] packagenames){
	         // getPackageInfo throws NameNotFoundException for a package that is not installed.
	         // The catch leaves pi null, and that null decides whether the second name is tried
	         // and whether the in-app fallback runs. packagenames must hold at least two entries.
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
	                  
	                   // Unlike the similar launch in ElecBillManagementActivity, this intent sets
	                   // no task flags and names its target through an explicit ComponentName.
	                   Intent intent = new Intent(Intent.ACTION_MAIN);
	                   intent.addCategory(Intent.CATEGORY_LAUNCHER);
	                  
	                   ComponentName cn = new ComponentName(packageName, className);    
	                   intent.setComponent(cn);
	                   startActivity(intent);
	            }
	        }
	 }
	    /**
	     * Fallback screen used when neither package is installed or the installed package has no
	     * launcher activity.
	     */
	    private void startAlipayActivity() {
	           Intent intent = new Intent(ElecBillPayActivity.this,AlipayActivity.class);    
	           startActivity(intent);
	    }
}
