/*
 * Shows a three-step progress tracker (受理, 装表, 归档) built from a JSON string passed in the "json"
 * extra. onCreate first draws every step, its icon and its connector line as not reached, then
 * walks the tacheList array and marks one step as reached per entry, chosen by that entry's
 * processStatus. A JSON error shows a message dialog, and any step already marked stays marked.
 * Both the back key and the header's left button start MainFunctionActivity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.function.MainFunctionActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProgressDisplayNewActivity extends HeaderFooterActivity {
	private TextView step1,step2,step3,date1,date2,date3;
	private ImageView step1Pic,step2Pic,step3Pic,line1,line2;
	private String jsonStr;
	
	protected String activityNameString = "业务进度";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Resizes the layout for the keyboard and keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.app_progress_display_new);
        
        setActivityHeaderTitle(activityNameString);
		// The right header button is hidden, so the left button and the back key are the only ways
		// off this screen.
		getHeaderRightButton().setVisibility(View.GONE);
		getHeaderLeftButton().setOnClickListener(onclick);
		
		step1 = (TextView) findViewById(R.id.progress_step1);
		step2 = (TextView) findViewById(R.id.progress_step2);
		step3 = (TextView) findViewById(R.id.progress_step3);
		date1 = (TextView) findViewById(R.id.progress_date1);
		date2 = (TextView) findViewById(R.id.progress_date2);
		date3 = (TextView) findViewById(R.id.progress_date3);
		
		step1Pic = (ImageView) findViewById(R.id.progress_step1Pic);
		step2Pic = (ImageView) findViewById(R.id.progress_step2Pic);
		step3Pic = (ImageView) findViewById(R.id.progress_step3Pic);
		line1 = (ImageView) findViewById(R.id.progress_line1);
		line2 = (ImageView) findViewById(R.id.progress_line2);
		
		step1.setText("业务受理");
		step2.setText("装表");
		step3.setText("归档");
		
		// Every step starts in the not-reached state, so a step with no matching tacheList entry
		// keeps these item1 and _1 images.
		step1.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_step_item1));
		step2.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_step_item1));
		step3.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_step_item1));
		
		step1Pic.setImageResource(R.drawable.progress_step1_1);
		step2Pic.setImageResource(R.drawable.progress_step2_1);
		step3Pic.setImageResource(R.drawable.progress_step3_1);
		
		// Expects a "json" string extra holding an object with a "tacheList" array.
		Bundle bundle = this.getIntent().getExtras();
        jsonStr = bundle.getString("json");
        JSONObject jsonObj;
        JSONArray tacheList;
		try {
			jsonObj = new JSONObject(jsonStr);
			// getJSONArray throws JSONException when the key is missing or is not an array, and
			// control then goes to the catch block.
			tacheList = jsonObj.getJSONArray("tacheList");
			
			if(tacheList != null){
				// Entries are applied in order. If two entries share a status, the later time is
				// the one left in the date field. Example: statuses "01" then "03" mark step 1 and
				// step 3, while step 2 and line1 stay in the not-reached state.
				for (int i = 0; i < tacheList.length(); i++) {
					JSONObject temp = tacheList.getJSONObject(i);
					// fails the parse when the entry has no name
					temp.getString("tacheName");
					// getString throws for a missing key. Entries handled before the failing one
					// keep their changes.
					String time = temp.getString("taskCommitTime");
					String status = temp.getString("processStatus");
					// Statuses are compared as exact strings, so "01" selects step 1 and "02"
					// selects step 2. Any other value, such as "1" or "03", goes to step 3.
					if (status.equals("01")){
						step1Pic.setImageResource(R.drawable.progress_step1_2);
						step1.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_step_item2));
						date1.setText(time);
					}else if(status.equals("02")){
						step2Pic.setImageResource(R.drawable.progress_step2_2);
						step2.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_step_item2));
						date2.setText(time);
						line1.setImageResource(R.drawable.progress_line);
					}else{
						step3Pic.setImageResource(R.drawable.progress_step3_2);
						step3.setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_step_item2));
						date3.setText(time);
						line2.setImageResource(R.drawable.progress_line);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MessageBox.showMessageDialog(this, activityNameString,
					"抱歉，与服务器传输数据时发生错误，请您稍后重试。");
		}
	}
	
	/**
	 * The base onKeyDown is not called. Back opens MainFunctionActivity without finishing this
	 * activity and returns true to consume the key. Every other key returns false, which reports
	 * it as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean used = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AppProgressDisplayNewActivity.this, MainFunctionActivity.class);
			AppProgressDisplayNewActivity.this.startActivity(intent);
			used = true;
		}
		return used;
	}
	
	/**
	 * Hides the soft keyboard for the clicked view's window, then goes to the same screen as the
	 * back key.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			Intent intent = new Intent(AppProgressDisplayNewActivity.this, MainFunctionActivity.class);
			AppProgressDisplayNewActivity.this.startActivity(intent);
		}
	};
}
