/*
 * Runs the short new-power-connection request form. Two linked spinners pick a region and a
 * sub-district, four text fields take the contact person, phone, address and request details, and
 * the header right button submits the form. onCreate finds the views and gives each spinner a
 * ParamKey type code. restoreStateLogon can prefill the form from a UserView. rightBtnClick checks
 * the inputs in a fixed order and stops at the first failure with a dialog; if all pass, it sends
 * seven named fields through HttpService, with handler receiving the JSON reply. The back key and
 * the left header button both open MainFunctionActivity.
 */
package com.highsoft.gzmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 新装用电
 */
public class NewBusinessAppActivity extends HeaderFooterActivity {
	/**
	 * Used as the header title and as the title of every message dialog this screen shows.
	 */
	protected String activityNameString = "新装用电";
	private GDMASpinner citySpinner;// 区域
	private GDMASpinner areaSubSpinner;// 所属区县
	private EditText contactPersonEditText;// 联系人
	private EditText contactPhoneEditText;// 手机
	private EditText contactAddrEditText;// 联系地址
	private EditText requestInfoEditText;// 电力申请说明
	/**
	 * Set only in restoreStateLogon and sent as "userNo". It stays null if that method has not run
	 * before submitting.
	 */
	private String userCode;// 用戶編號
	private UserView userView;
	
	/**
	 * Left header button: it hides the soft keyboard for the clicked view's window before opening
	 * MainFunctionActivity. This activity is not finished here.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			Intent intent = new Intent(NewBusinessAppActivity.this, MainFunctionActivity.class);
			startActivity(intent);
		}
	};

	// 联系人 电话 地址 申请说明  已填入个人资料中有些填
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //解决进入页面默认弹出软键盘
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE|LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.new_business_app);
		setActivityHeaderTitle(activityNameString);
		getHeaderRightButton().setVisibility(View.VISIBLE);
		getHeaderRightButton().setBackgroundResource(R.drawable.confirm_state);
		getHeaderLeftButton().setOnClickListener(onclick);
        //创建所属区域、区县
		citySpinner = (GDMASpinner) findViewById(R.id.citySelectDrop);
		areaSubSpinner = (GDMASpinner) findViewById(R.id.businessSelectDrop);
		
		registePersistenView("NewBusinessSubArea", areaSubSpinner);
		registePersistenView("NewBusinessCityDropList", citySpinner);
		
		//刷选区域
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.addPleaseChooseDrop();
		citySpinner.setKey(cityitems);
        //刷选区县
		areaSubSpinner.addPleaseChooseDrop();
		ParamKey businessitems=new ParamKey();
		businessitems.setTypeCode("AREA_SUB");
		List<String> businessfilterName=new ArrayList<String>();
		businessfilterName.add("areaCode");
		businessitems.setFilterName(businessfilterName);
		areaSubSpinner.setKey(businessitems);
		
		//参数搭线
		citySpinner.setSubSpinner(areaSubSpinner);
		
		//联系人 手机 联系地址 申请说明
		contactPersonEditText = (EditText) findViewById(R.id.chaBus_contact);
		contactPhoneEditText = (EditText) findViewById(R.id.contactPhone);
		contactAddrEditText = (EditText) findViewById(R.id.contactAddress);
		requestInfoEditText = (EditText) findViewById(R.id.requestInfo);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Back is consumed by returning true and opens MainFunctionActivity instead of the default
	    // back behaviour. Every other key returns false without calling super.
	    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	    	Intent intent = new Intent(NewBusinessAppActivity.this, MainFunctionActivity.class);
			startActivity(intent);
			return true;
	 }
	    return false; 
	}
	
	/**
	 * 恢复用户当前登录信息。包括联系人地址，电话
	 */
	protected void restoreStateLogon(UserView uv) {
		// Prefills the region, the sub-district and the three contact fields from the UserView. It
		// always clears the request description and keeps the user code for submission.
		citySpinner.setSelectedCode(uv.getAreaCode());
		areaSubSpinner.setSelectedCode(uv.getAreaSubCode());
        contactAddrEditText.setText(uv.getAddress());
        contactPersonEditText.setText(uv.getInTouch());
        contactPhoneEditText.setText(uv.getTelephone());
        requestInfoEditText.setText("");
        userCode=uv.getUserCode();
        
	}
	/**
	 * Callback that HttpService is given in rightBtnClick. Its return value is true only on the
	 * success branch.
	 */
	protected HttpServiceHandler handler = new HttpServiceHandler() {
		protected void init() {
			// Binds the handler to this activity so that dialogs it shows have a window context.
			this.setContext(NewBusinessAppActivity.this);
		}
		@Override
		public boolean handlerJSONResponse(JSONObject obj, HttpResponse response){
			boolean handled = false;
			String result = Util.getJsonValue(obj, "result");
			String msg = Util.getJsonValue(obj, "msg");
			// A result of "0" is success. The dialog's OK button finishes the activity, and
			// because the dialog is cancelable it can also be dismissed without closing the
			// screen.
			if("0".equals(result)){
				//弹出受理成功提示框，确定后关闭页面
				AlertDialog.Builder builder = new AlertDialog.Builder(NewBusinessAppActivity.this);
				builder.setTitle("受理成功");
				builder.setMessage(msg);
				builder.setCancelable(true);

				builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						NewBusinessAppActivity.this.finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				handled = true;
			}else{
				// An empty result string gets a generic network-problem message. Any other non-"0"
				// result shows the server's msg text as it is.
				if("".equals(result)){
					MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
					
				}else{
					MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, msg);
					
				}
			}
			return handled;
		}
	};
	//点击 新装（确认） 按钮：校验输入后提交申请
	@Override
	public void rightBtnClick(View srcView){
		super.rightBtnClick(srcView);
		// The adapter checks run first because the casts below read getSelectedItem from each
		// spinner.
		if(citySpinner.getAdapter() == null) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "请选择区域。");
			return;
		}
		if(areaSubSpinner.getAdapter() == null) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "请选择所属区县。");
			return;
		}
		String citySelectDropVal ;
		String areaSubSelectDropVal;
		citySelectDropVal = ((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode();
		areaSubSelectDropVal =((GDMASpinner.CodeValue) areaSubSpinner.getSelectedItem()).getCode();
		
		//提交数据判断
		if(citySelectDropVal.equals("9999")) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "请选择区域。");
			return;
		}
		if(areaSubSelectDropVal.equals("9999")) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "请选择所属区县。");
			return;
		}
		
		String contactPersonVal = contactPersonEditText.getText().toString();
		String contactPhoneVal = contactPhoneEditText.getText().toString();
		String contactAddressVal = contactAddrEditText.getText().toString();
		String requestInfoVal = requestInfoEditText.getText().toString();
		
		// Checks run in this order: contact present, contact at most 10 by Util.getWideLength,
		// phone format, address at most 100, description present, then description from 10 to 500.
		// The first failure shows its message and returns. For example, a description whose wide
		// length is 8 fails the lower-bound check.
		if(contactPersonVal==null||"".equals(contactPersonVal.trim())) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "请输入联系人。");
			return;
		}else if (Util.getWideLength(contactPersonVal)>10) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "联系人字数为10个字以内。");
			return;
		}else if (!(FormCheck.checkIsPhoneOrTel(contactPhoneVal))) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "请输入正确的联系电话，手机、固定电话（0000-0000000）均可。");
			return;
		}else if (Util.getWideLength(contactAddressVal)>100) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "联系地址字数为100个字以内。");
			return;
		}else if (requestInfoVal==null||"".equals(requestInfoVal.trim())) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "请输入申请说明（10-500字），方便了解您的需求。");
			return;
		}else if (Util.getWideLength(requestInfoVal)<10) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "申请说明为10-500字，请您重新填写。");
			return;
		}else if (Util.getWideLength(requestInfoVal)>500) {
			MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "申请说明为10-500字，请您重新填写。");
			return;
		}else {
			// The name and value arrays are paired by index: inTouch gets the contact, tel the
			// phone, detail the description, areaCode and areaSubCode the spinner codes, address
			// the address, and userNo the user code. Reordering one array without the other sends
			// values under the wrong names.
			String[] name={"inTouch","tel","detail","areaCode","areaSubCode","address","userNo"}; 
		    String[] values={contactPersonVal,contactPhoneVal,requestInfoVal,
		    		citySelectDropVal,areaSubSelectDropVal,contactAddressVal,userCode};
			try {
				// The call runs the "LowNewBusinessApp" service. An UnsupportedEncodingException
				// while building the request shows a transfer-error dialog, and no retry is made.
				HttpService.getInstance().callService(this, "LowNewBusinessApp", name, values, handler);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(NewBusinessAppActivity.this, activityNameString, "抱歉，与服务器传输数据时发生错误，请您稍后重试。");
			}
		}
	}

}
