/*
 * Collects an area code from a spinner and an application flow number from a text field, checks
 * both, and posts them as parallel name and value arrays to the "queryReuploadInfo" service. When
 * the JSON reply holds an "info" object, the area code, flow number and the whole JSON text are
 * passed on to ModifyApplyDataDetailActivity. Otherwise a message dialog is shown. The header's
 * left button and the back key both start MainFunctionActivity rather than finishing this screen.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *    重新上传资料页面类
 *
 */
public class ModifyApplyDataActivity extends HeaderFooterActivity {
	
	/**
	 * 区域级下拉列表
	 */
	private GDMASpinner citySpinner;
	
	/**
	 * 申请流水号
	 */
	private EditText appNoEditText;
	
	/**
	 * 下一步按钮
	 */
	private Button button;
	
	/**
	 * 申请流水号
	 */
	private String appFlowNo = "";
	
	/**
	 * Written by the click handler just before the request, so the response handler, which runs
	 * later, can forward the same values.
	 */
	private String areaCode = "";
	protected String activityNameString = "资料重新上传";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard stays closed when the screen opens, and the layout resizes when it does
		// open.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.modify_apply_data);
		// When no user view is stored, the spinner is left without a preselected area.
		UserView uv = ((GDMAApplication) this.getApplication()).getUserView();
		// header
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.GONE);
		getHeaderLeftButton().setOnClickListener(onclick);
		
		citySpinner = (GDMASpinner) findViewById(R.id.citySelectDrop);
		registePersistenView("NewBusinessCityDropList", citySpinner);
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.addPleaseChooseDrop();
		citySpinner.setKey(cityitems);
		if (uv != null) {
			citySpinner.setSelectedCode(uv.getAreaCode());
		}
		
		appNoEditText = (EditText) findViewById(R.id.app_no_new);
		button = (Button) findViewById(R.id.nextStep);
		button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// With no adapter set there is no item to read, so this check must come before the
				// getSelectedItem cast below.
				if (citySpinner.getAdapter() == null) {
					MessageBox.showMessageDialog(ModifyApplyDataActivity.this,
							activityNameString, "请选择区域。");
					return;
				}
				// A selected code of "9999" is rejected with the same prompt as a missing adapter.
				if (((GDMASpinner.CodeValue) citySpinner.getSelectedItem())
						.getCode().equals("9999")) {
					MessageBox.showMessageDialog(ModifyApplyDataActivity.this,
							activityNameString, "请选择区域。");
					return;
				}
				// The text is trimmed, so a field holding only spaces counts as empty.
				if (appNoEditText.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(ModifyApplyDataActivity.this,
							activityNameString, "请填写申请流水号。");
					return;
				}
				areaCode = ((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode();
				appFlowNo = appNoEditText.getText().toString().trim();
				// The names and values are matched by position: "areaCode" goes with areaCode and
				// "appFlowNo" with appFlowNo.
				String[] name = {"areaCode","appFlowNo"};
				String[] values = {areaCode,appFlowNo};
				HttpServiceHandler handler = new HttpServiceHandler(ModifyApplyDataActivity.this){
					@Override
					public boolean handlerJSONResponse(JSONObject json,
							HttpResponse response) {
						// Only the presence of an "info" object is tested. Its contents are not
						// read here, because the detail screen receives the full JSON as a string.
						try {
							json.getJSONObject("info");
						} catch (JSONException e) {
							MessageBox.showMessageDialog(ModifyApplyDataActivity.this, activityNameString,"此申请流水号没有需要重新上传的信息。");
							return false;
						}
						Intent intent = new Intent(ModifyApplyDataActivity.this,ModifyApplyDataDetailActivity.class);
						intent.putExtra("areaCode", areaCode);
						intent.putExtra("appFlowNo", appFlowNo);
						intent.putExtra("json", json.toString());
						startActivity(intent);
						return true;
					}
				};
				try {
					// Only an encoding failure while sending is caught here. Replies are handled
					// by the handler above.
					HttpService.getInstance().callService(ModifyApplyDataActivity.this, "queryReuploadInfo", name, values, handler);
				} catch (UnsupportedEncodingException e) {
					MessageBox.showMessageDialog(ModifyApplyDataActivity.this, activityNameString, "抱歉，与服务器传输数据时发生错误，请您稍后重试。");
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean isConsume = false;
		// The switch reads the event's key code rather than the keyCode parameter. Any key other
		// than back returns false, leaving the event unconsumed.
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(ModifyApplyDataActivity.this,MainFunctionActivity.class);
			startActivity(intent);
			isConsume = true;
			break;
		}
		return isConsume;
	}
	protected View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden before navigating, so it does not stay open over the next
			// screen.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			Intent intent = new Intent(ModifyApplyDataActivity.this, MainFunctionActivity.class);
			startActivity(intent);
		}
	};
}
