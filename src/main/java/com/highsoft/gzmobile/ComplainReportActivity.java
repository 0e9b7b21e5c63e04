/*
 * Collects a complaint or report and submits it. onCreate binds a city spinner linked to a
 * supply-office spinner, the contact fields and a captcha image, and the Next button validates the
 * form step by step before calling the "complainReport" service. For a logged-in user,
 * restoreStateLogon pre-fills the spinners and contact data, showing a masked name while keeping
 * the real one for submission. The response handler branches on the "result" code: success returns
 * to MainFunctionActivity, "98" (and "97" once confirmed) clears the stored user and calls
 * reLogin, and other codes show a message.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 投诉举报
 */
public class ComplainReportActivity extends HeaderFooterActivity {
	protected String activityNameString = "投诉举报";
	private Button button;
	private GDMASpinner citySpinner, subSpinner;
	private EditText contantName, contantPhone, applyInfo, checkCode;
	
	private CheckCodeImage imageView;
	
	/**
	 * hideName is the masked form shown in the name field and realName is the value behind it;
	 * both stay null until restoreStateLogon runs.
	 */
	private String hideName, realName;
	
	/**
	 * 页面返回按钮事件
	 */
	protected View.OnClickListener onclick = new View.OnClickListener(){
		public void onClick(View v) {
			//关闭软键盘响应
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			
			finish();
		}
	};
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏虚拟键盘，并随键盘调整布局大小
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		//隐藏activity调用改布局时的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complain_report_info);
		//设置标题栏文本内容
		setActivityHeaderTitle(activityNameString);
		//初始化页面标题栏按钮事件
		initHeader();	
		
		citySpinner = (GDMASpinner) this.findViewById(R.id.citySelectDrop);
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.addPleaseChooseDrop();
		citySpinner.setKey(cityitems);
		
		//供电所下拉值设置
		subSpinner = (GDMASpinner) this.findViewById(R.id.subSelectDrop);
		ParamKey subitems = new ParamKey();
		subitems.setTypeCode("BUSINESS_PLACE_INFO");
		List<String> businessfilterName = new ArrayList<String>();
		businessfilterName.add("protBusiCode");
		businessfilterName.add("protBusiCode");
		businessfilterName.add("areaCode");
		List<String> businessfilterValue = new ArrayList<String>();
		businessfilterValue.add("2");
		businessfilterValue.add("3");
		List<String> businessfilterOperate = new ArrayList<String>();
		businessfilterOperate.add("or");
		businessfilterOperate.add("and");
		
		subitems.setFilterName(businessfilterName);
		subitems.setFilterValue(businessfilterValue);
		subitems.setFilterOperator(businessfilterOperate);
		subSpinner.addPleaseChooseDrop();
		subSpinner.setKey(subitems);
		//地市select控件和营业所select控件建立关联关系
		citySpinner.setSubSpinner(subSpinner);
	    
		//页面初始化内容设置
		contantName = (EditText)findViewById(R.id.contant_name);
		contantPhone = (EditText)findViewById(R.id.contant_phone);
		applyInfo = (EditText)findViewById(R.id.apply_info);
		checkCode = (EditText)findViewById(R.id.check_code_new);
		imageView = (CheckCodeImage)findViewById(R.id.check_img);
		// Draws a captcha at start; the Next handler later compares the typed code with
		// imageView.getCode().
		imageView.refresh();
		
		button = (Button)findViewById(R.id.nextStep);
		
		/**
		 * "下一步"按钮点击事件
		 */
		button.setOnClickListener(new View.OnClickListener(){
			// The checks run in a fixed order, and each failure shows one message and returns. The
			// request is sent only when every check passes, and the user sees just the first
			// problem.
			public void onClick(View view){
				GDMASpinner.CodeValue code;
				String citySelectDropVal="", subSelectDropVal="";
				
				code = (GDMASpinner.CodeValue)citySpinner.getSelectedItem();
				citySelectDropVal = code.getCode();
				//"9999"为"请选择"项的代码
				if (citySpinner.getAdapter() == null || citySelectDropVal.equals("9999")) {
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"请选择区域。");
					return;
				}
				
				code = (GDMASpinner.CodeValue)subSpinner.getSelectedItem();
				subSelectDropVal = code.getCode();
				if (subSpinner.getAdapter() == null || subSelectDropVal.equals("9999")) {
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"请选择供电区域。");
					return;
				}
				
				String contantNameStr = contantName.getText().toString().trim();
				if(contantNameStr.equals("")){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"请填写联系人。");
					return;
				}
				
				// The limit counts characters, so a ten-character Chinese name passes and an
				// eleven-character one fails.
				if(contantNameStr.length()>10){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"姓名字数为10个字以内。");
					return;
				}
				// If the masked name was left untouched, the real name is sent instead. Before
				// restoreStateLogon runs, hideName is null and equals(null) is false, so the typed
				// name is kept.
				if(contantNameStr.equals(hideName)) contantNameStr = realName;
				
				if(contantPhone.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"请填写联系人电话。");
					return;
				}
				
				if(!FormCheck.checkIsPhone(contantPhone.getText().toString().trim())){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"您输入的手机号码有误，请您重新输入11位手机号码。");
					return;
				}
				
				// The trimmed text must be 10 to 500 characters long; for example, "  too short  "
				// trims to 9 characters and is rejected.
				if(applyInfo.getText().toString().trim().length()<10){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"举报内容不能少于10个汉字，请重新填写。");
					return;
				}
				
				if(applyInfo.getText().toString().trim().length()>500){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"举报内容不能多于500个汉字，请重新填写。");
					return;
				}
				
				if(checkCode.getText().toString().trim().equals("")){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"请填写验证码。");
					return;
				}
				
				// A wrong code clears the input and draws a new image, so the same code cannot be
				// tried again.
				if(!checkCode.getText().toString().trim().equals(imageView.getCode())){
					checkCode.setText("");
					imageView.refresh();
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"验证码不正确。");
					return;
				}
				
				String contantPhoneStr = contantPhone.getText().toString().trim();
				String applyInfoStr = applyInfo.getText().toString().trim();
				String checkCodeStr = checkCode.getText().toString().trim();
				
				// params and values are paired by index, so the two arrays must keep the same
				// order and length.
				String[] params=new String[] { "areaCode",   "areaSub",   "contactPerson",  "contactTel",  "applyContent",  "checkCode" };
				String[] values=new String[] { citySelectDropVal, subSelectDropVal, contantNameStr, contantPhoneStr, applyInfoStr,  checkCodeStr};
				
				try{
					HttpService.getInstance().callService(ComplainReportActivity.this,"complainReport",params,values,onServiceResponse);  
				}catch(UnsupportedEncodingException e){
					MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"抱歉，网络服务出错，请您稍后重试。");
				}
			}
		});
	}
	
	/**
	 * 初始化已登录用户信息
	 */
	@Override
	protected void restoreStateLogon(UserView uv) {
		// Selects the user's area and supply area by code. The name field then gets the masked
		// name, while realName keeps the original for the swap done on submit.
		citySpinner.setSelectedCode(uv.getAreaCode());
		subSpinner.setSelectedCode(uv.getAreaSubBc());
		
		//填充客户名称
		realName = uv.getInTouch();
		hideName = FormatCommon.formatUserName(realName);
		contantName.setText(hideName);
		
		//填充客户电话
		contantPhone.setText(uv.getTelephone());
	}

	/**
	 * HTTP调用响应处理方法
	 */
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler(){

		@Override
		protected void init() {
			//HTTP调用出错时的响应页面
			setContext(ComplainReportActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse response) {
			// Returns true for success and for any non-empty code not matched below, and false for
			// "98", "97" and an empty result.
			boolean bool = false;
			String result = Util.getJsonValue(json,"result");
			String msg = Util.getJsonValue(json,"msg");
			// On success the server's msg is shown, and the main screen opens only when the dialog
			// button is pressed.
			if("0".equals(result)){
				MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,msg,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						//返回主页面
						Intent intent = new Intent(ComplainReportActivity.this,MainFunctionActivity.class);
				    	ComplainReportActivity.this.startActivity(intent);
					}
				});
				bool = true;
			}else if("98".equals(result)){
				MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"登录已失效，请您重新登录。",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						//将用户信息清空
						((GDMAApplication)ComplainReportActivity.this.getApplication()).setUserView(null);
						//跳转到登录界面
						ComplainReportActivity.this.reLogin();
					}
				});
			}else if("97".equals(result)){
				// Account in use elsewhere: confirming clears the stored user and calls reLogin,
				// while cancelling only closes the dialog and leaves the form as it is.
				MessageBox.showConfirmDialog(ComplainReportActivity.this,activityNameString,"您的账号已在别处登录，是否强制登录？",new MessageBox.ConfirmDialogListener(){
					@Override
					public void onOK(DialogInterface dialog, int which) {
						dialog.cancel();
						//将用户信息清空
						((GDMAApplication)ComplainReportActivity.this.getApplication()).setUserView(null);
						//跳转到登录界面
						ComplainReportActivity.this.reLogin();
					}

					@Override
					public void onCancel(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			}else if("".equals(result)){
				MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,"抱歉，网络状况不好，请稍后重试。");
			}else{
				MessageBox.showMessageDialog(ComplainReportActivity.this,activityNameString,msg);
				bool = true;
			}
			return bool;
		}
		
	};
	
	/**
	 * 物理键返回键响应处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// Back closes this screen rather than opening the main one. Other keys return false
		// without calling super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
		    bool = true;
		}
		return bool;
	}
	
	/**
	 * 页面标题栏点击事件处理
	 */
	protected void initHeader(){
		// Sets the left header button's own listener, which hides the keyboard and finishes, and
		// hides the right home button.
		ImageButton headerLeftButton = (ImageButton)findViewById(R.id.headerLeftButton);
		headerLeftButton.setBackgroundResource(R.drawable.back_state);
		headerLeftButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//关闭软键盘响应
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				
				finish();
			}
	    });
		
	    //去掉header的首页按钮
		ImageButton headerRightButton = (ImageButton)findViewById(R.id.headerRightButton);
		headerRightButton.setVisibility(View.GONE);
	}
}
