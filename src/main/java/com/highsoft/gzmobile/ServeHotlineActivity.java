/*
 * Shows the service hotline screen and opens the phone dialer with a fixed number when the hotline
 * row is touched.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ServeHotlineActivity extends HeaderFooterActivity {
	
	protected String activityNameString = "服务热线";
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only the down event opens the dialer and is consumed; ACTION_DIAL fills in the
			// number without placing the call, and other events return false.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
	            Intent i;
	            String inputStr = "95598";
				
				i = new Intent(Intent.ACTION_DIAL, 
						Uri.parse("tel:" + inputStr));
				startActivity(i);
				return true;
			}
			return false;
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_hot_line);
		setActivityHeaderTitle(activityNameString);
		LinearLayout v = (LinearLayout) findViewById(R.id.server_hotline);
		v.setOnTouchListener(touchListener);
	}
}
