/*
 * Lets the user pick an area and enter an application flow number, then asks the server for that
 * application's progress. The submit button checks both inputs and posts them as areaCode and
 * appFlowNo to the "peopleAppQuery" service through HttpService. The response handler passes the
 * whole JSON reply as a string extra to AppProgressDisplayNewActivity when tacheList has entries,
 * and shows a message otherwise. The header left button and the Back key both open
 * MainFunctionActivity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppProgressQueryNewActivity extends HeaderFooterActivity {
	
	private Button button;
	private GDMASpinner citySpinner;
	private EditText appNo;
	private String v_areaCode, v_appNo;
	/**
	 * Used as the header title and as the title of most message dialogs.
	 */
	protected String activityNameString = "业务进度";
	
	
	/**
	 * Hides the soft keyboard before leaving, so it is not left open over the next screen.
	 */
	protected View.OnClickListener onclick  = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
			Intent intent= new Intent(AppProgressQueryNewActivity.this, MainFunctionActivity.class);
			AppProgressQueryNewActivity.this.startActivity(intent);}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//不自动弹出键盘
		this.setContentView(R.layout.app_progress_query_new);
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.GONE);
		getHeaderLeftButton().setOnClickListener(onclick);

		UserView uv = ((GDMAApplication) this.getApplication()).getUserView();		
		
		citySpinner = (GDMASpinner) findViewById(R.id.citySelectDrop);
		registePersistenView("NewBusinessCityDropList",citySpinner);
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		// The please-choose entry is added before the key is set, so it sits ahead of the area
		// items.
		citySpinner.addPleaseChooseDrop();
		citySpinner.setKey(cityitems);
		// With no logged-in user view, the spinner keeps its default selection.
		if (uv != null){
			citySpinner.setSelectedCode(uv.getAreaCode());
		}	
		
		appNo = (EditText)findViewById(R.id.app_no_new);
		button = (Button)findViewById(R.id.nextStep);
		button.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// A spinner with no adapter has no items to pick from, so this is reported the
				// same as no area chosen.
				if (citySpinner.getAdapter() == null){
        			MessageBox.showMessageDialog(AppProgressQueryNewActivity.this,activityNameString,"请选择区域。");
        		}else if (((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode().equals("9999")){
        			MessageBox.showMessageDialog(AppProgressQueryNewActivity.this,activityNameString,"请选择区域。");
				}else if (appNo.getText().toString().trim().equals("")){			
        			MessageBox
					.showMessageDialog(AppProgressQueryNewActivity.this,
							activityNameString, "请填写申请流水号。");				
				}else{
					// Inputs are read only after all checks pass, and trimmed, so "  A1 " is sent
					// as "A1".
					v_areaCode = ((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode();
					v_appNo = appNo.getText().toString().trim();
					
					// Names and values are parallel arrays, so their orders must match.
					String[] name = {"areaCode","appFlowNo"};
					String[] values = {v_areaCode,v_appNo};		
					

					// 调用服务
					HttpServiceHandler handler = new HttpServiceHandler(AppProgressQueryNewActivity.this) {
						@Override
						public boolean handlerJSONResponse(JSONObject json,HttpResponse response) {
							try {
								// getJSONArray throws when the key is missing, so that case goes
								// to the catch block, not to the empty check.
								JSONArray tacheList = json.getJSONArray("tacheList");
								if (tacheList==null || tacheList.length()==0){
									MessageBox.showMessageDialog(AppProgressQueryNewActivity.this,activityNameString, "没有该申请流水号的进度信息。");
								}else{
									Intent intent = new Intent(AppProgressQueryNewActivity.this, AppProgressDisplayNewActivity.class);
									intent.putExtra("json", json.toString());	
	
									AppProgressQueryNewActivity.this.startActivity(intent);
								}
							} catch (JSONException e) {
								// Unlike the other dialogs, this one is titled with the activity
								// title.
								MessageBox.showMessageDialog(AppProgressQueryNewActivity.this,AppProgressQueryNewActivity.this.getTitle().toString(),
										"未取到相关业务进度信息或获取返回信息失败。");
							}
							// Returns true on every path, including after a parse error.
							return true;
						}
					};
					// An encoding error while building the request is reported here, and no
					// request is made.
					try {
						HttpService.getInstance().callService(AppProgressQueryNewActivity.this,"peopleAppQuery", name, values,handler);
						
					} catch (UnsupportedEncodingException e) {
						MessageBox.showMessageDialog(AppProgressQueryNewActivity.this,activityNameString, "抱歉，与服务器传输数据时发生错误，请您稍后重试。");
					}	
				}

			}			
		});	

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// Back opens MainFunctionActivity instead of finishing this screen. Other keys return
		// false without calling super.onKeyDown.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainFunctionActivity.class);

			startActivity(intent);
			ret=true;
		}else{
			ret= false;
		}
		return ret;
	}	
}
