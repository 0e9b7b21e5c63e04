/*
 * Runs the energy-saving service application screen, where the user picks an area and sub-area,
 * gives contact details and a request text, and sends it to the "energyApplication" service.
 * onCreate binds the views and links the sub-area spinner to the area spinner. restoreStateLogon
 * fills the form from the logged-in UserView and keeps both the real and the displayed name and
 * address. rightBtnClick checks the fields in a fixed order, stopping at the first failure with a
 * dialog, then posts two parallel arrays. An anonymous handler then acts on the server's result
 * code. validateForm repeats the same checks but returns a boolean.
 */
package com.highsoft.gzmobile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class EnergyServiceActivity extends DetailListActivity{
	/**
	 * Used both as the header title and as the title of every dialog this screen shows.
	 */
	protected String activityNameString="节能服务申请";
	
	private GDMASpinner citySpinner;
	private GDMASpinner businessSpinner;
	private EditText contactPersonEditText;
	private EditText contactPhoneEditText;
	private EditText contactMailEditText;
	private EditText contactAddrEditText;
	private EditText postCodeEditText;
	private EditText requestInfoEditText;
	
	/**
	 * Each real value is kept next to the text shown in its field; on submit, a field still equal
	 * to its shown text is swapped back to the real value. Until restoreStateLogon runs these are
	 * null, so equals() never matches and the typed text is sent as is.
	 */
	private String realName ;
	private String hideName;
	private String realAddress ;
	private String hideAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// When checkLogin fails, the layout and all view fields are left unset, so nothing below
		// may assume they exist.
		if(!checkLogin())
			return;
		
		setContentView(R.layout.energy_service);
		setActivityHeaderTitle(activityNameString);
		
		this.getHeaderRightButton().setVisibility(View.VISIBLE);
		getHeaderRightButton()
				.setBackgroundResource(R.drawable.confirm_state);
		citySpinner=(GDMASpinner) findViewById(R.id.es_city);
		businessSpinner=(GDMASpinner) findViewById(R.id.es_region);
		
		//添加地区下拉框默认选中的的恢复功能
		registePersistenView("EnergyServiceActivity_AREACODE",citySpinner);
		registePersistenView("EnergyServiceActivity_SUBAREACODE",businessSpinner);
		
		// The area spinner lists entries of type CSG_AREA, with a please-choose entry added first.
		ParamKey citykey=new ParamKey();
		citykey.setTypeCode("CSG_AREA");
		citySpinner.addPleaseChooseDrop();
		citySpinner.setKey(citykey);
		
		ParamKey businesskey=new ParamKey();
		businesskey.setTypeCode("AREA_SUB");
		// The sub-area key carries one filter name, areaCode; together with setSubSpinner below,
		// the area spinner drives which AREA_SUB entries are offered.
		List<String> businessfilterName=new ArrayList<String>();
		businessfilterName.add("areaCode");
		businesskey.setFilterName(businessfilterName);
		businessSpinner.addPleaseChooseDrop();
		businessSpinner.setKey(businesskey);
		
		citySpinner.setSubSpinner(businessSpinner);
		
		contactPersonEditText=(EditText) findViewById(R.id.es_contact);
		contactPhoneEditText=(EditText) findViewById(R.id.es_phone);
		contactMailEditText=(EditText) findViewById(R.id.es_email);
		contactAddrEditText=(EditText) findViewById(R.id.es_jxaddress);
		postCodeEditText=(EditText) findViewById(R.id.es_code);
		requestInfoEditText=(EditText) findViewById(R.id.es_info);
	}
	
	@Override
	protected void restoreStateLogon(UserView uv) {
		// Selects the area and sub-area saved in the user's profile.
		citySpinner.setSelectedCode(uv.getAreaCode());
		businessSpinner.setSelectedCode(uv.getAreaSubCode());
		
		realName = uv.getInTouch();
		// The field shows the FormatCommon.formatUserName form of the name, not the raw value, and
		// hideName records exactly what was shown so a later comparison can tell if the user
		// edited it.
		hideName = FormatCommon.formatUserName(realName);
		contactPersonEditText.setText(hideName);
		
		contactPhoneEditText.setText(uv.getTelephone());
		
		realAddress=uv.getAddress();
		// Same display/real pairing as the name, using FormatCommon.formatRight with 6.
		hideAddress = FormatCommon.formatRight(realAddress,6);
		contactAddrEditText.setText(hideAddress);
		
		contactMailEditText.setText(uv.getEmail());
		
		// The request text is cleared on each restore rather than kept from the profile.
		requestInfoEditText.setText("");
		
	}
	
	@Override
	public void rightBtnClick(View srcView) 
	{ 
		// Both selections are cast to GDMASpinner.CodeValue, so the adapters must hold that type.
		super.rightBtnClick(srcView);
		// The please-choose code "9999" is rejected below as "no area selected".
		String cityVal=((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode();
		String businessVal=((GDMASpinner.CodeValue)businessSpinner.getSelectedItem()).getCode();
		String nameVal=contactPersonEditText.getText().toString();
		String phoneVal=contactPhoneEditText.getText().toString();
		String mailVal=contactMailEditText.getText().toString();
		String addressVal=contactAddrEditText.getText().toString();
		String codeVal=postCodeEditText.getText().toString();
		String infoVal=requestInfoEditText.getText().toString();
		
		// Checks run top to bottom and only the first failure is reported; for example, with area
		// "9999" the user sees the area message even if every other field is empty.
		if(cityVal.equals("9999")){
			MessageBox.showMessageDialog(this, activityNameString,
					"请您选择所属区域。");
		}else if(businessVal.equals("9999")){
			MessageBox.showMessageDialog(this, activityNameString,
					"请您选择所属区县。");
		}else if(nameVal.equals("")){
			MessageBox.showMessageDialog(this, activityNameString,
					"请您输入联系人。");
		}else if(Util.getWideLength(nameVal)>4){
			MessageBox.showMessageDialog(this, activityNameString,
					"您输入的联系人名字过长，请如实填写。");
		}else{
			if(nameVal.equals(hideName)){
				nameVal=realName;
			}
			
			// Phone is required: unlike email and postcode, an empty value is not exempt from the
			// format check.
			if(!FormCheck.checkIsPhoneOrTel(phoneVal)){
				MessageBox.showMessageDialog(this, activityNameString,
						"请输入正确的联系电话，手机、固定电话（0000-0000000）均可。");
			}else if(!mailVal.equals("") && !FormCheck.checkEmailByValue(mailVal)){
				MessageBox.showMessageDialog(this, activityNameString,
						"您输入的邮箱地址有误，请输入正确的邮箱地址。");
			}else if(Util.getWideLength(addressVal)>100){
				MessageBox.showMessageDialog(this, activityNameString,
						"您输入的邮寄地址过长（100字以内），请如实填写。");
			}else{
				// As with the name, the 100 limit above was applied to the shown address, not to
				// realAddress.
				if(addressVal.equals(hideAddress)){
					addressVal=realAddress;
				}
				//判断邮政编码
				if(!codeVal.equals("") && !FormCheck.checkPostCodeByValue(codeVal)){
					MessageBox.showMessageDialog(this, activityNameString,
							"您输入的邮政编码址有误，请输入正确的邮政编码。");
				}else if(infoVal.trim().equals("")){
					MessageBox.showMessageDialog(this, activityNameString,
							"请您输入申请说明。");
				}else if(Util.getWideLength(infoVal)<10){
					MessageBox.showMessageDialog(this, activityNameString,
							"申请说明不能少于10个汉字内容，请重新填写。");
				}else if(Util.getWideLength(infoVal)>500){
					MessageBox.showMessageDialog(this, activityNameString,
							"申请说明不能多于500个汉字内容，请重新填写。");
				}else{
					
					//请求service参数列表
					String[] name={
							"applyContent",
							"customName",
							"areaCode",
							"areaSub",
							"certType",
							"certNo",
							"contactPerson",
							"contactTel",
							"email",
							"contactAddress",
							"postAddress",
							"postCode"};
					// Values match the name array by position, so both arrays must keep the same
					// length and order; customName, certType, certNo and contactAddress go out
					// empty, and the entered address is sent as postAddress.
					String[] values={
							infoVal,
							"",
							cityVal,
							businessVal,
							"",
							"",
							nameVal,
							phoneVal,
							mailVal,
							"",
							addressVal,
							codeVal};
					
					HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
						
						@Override
						protected void init() {
							// Binds the handler to this activity so its dialogs and lifecycle
							// calls have a context.
							setContext(EnergyServiceActivity.this);
						}
						
						@Override
						public boolean handlerJSONResponse(JSONObject json,
								HttpResponse httpReponse) {
							// Stays false for every result except "0".
							boolean isReturn = false;
							String result = Util.getJsonValue(json, "result");
							String msg = Util.getJsonValue(json, "msg");
							// Success shows the server's msg, and confirming it closes this
							// screen.
							if ("0".equals(result)) { 
								MessageBox.showMessageDialog(EnergyServiceActivity.this, activityNameString, msg,
										new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int whichButton) 
								            { 
								            	dialog.cancel();
								            	EnergyServiceActivity.this.finish();
								            }
								});	
								isReturn = true;
							}else if ("98".equals(result)) {
								// Result "98" drops the stored user view before asking the user to
								// log in again.
								MessageBox.showMessageDialog(EnergyServiceActivity.this, activityNameString, "登录已失效，请您重新登录。",
										new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int whichButton) 
								            { 
								            	dialog.cancel();
								            	((GDMAApplication) EnergyServiceActivity.this.getApplication()).setUserView(null);
								            	EnergyServiceActivity.this.reLogin();
								            }
								});																	
							} else if ("97".equals(result)) {
								// Result "97" clears the stored user view whether the user
								// confirms or cancels, but only confirming leads to reLogin.
								MessageBox.showConfirmDialog(EnergyServiceActivity.this, activityNameString, "您的账号已在别处登录，是否强制登录？", new MessageBox.ConfirmDialogListener(){
									@Override
									public void onOK(DialogInterface dialog,
											int which) {
										dialog.cancel();
										((GDMAApplication) EnergyServiceActivity.this.getApplication()).setUserView(null);
										EnergyServiceActivity.this.reLogin();
									}
									@Override
									public void onCancel(DialogInterface dialog,
											int which) {
										((GDMAApplication) EnergyServiceActivity.this.getApplication()).setUserView(null);
										dialog.cancel();
									}
									});
							}
							else if("".equals(result))
							{
								// An empty result code is reported as a network problem instead of
								// showing msg.
								MessageBox.showMessageDialog(EnergyServiceActivity.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");					
							} 
							else {
								// Any other code shows the server's own msg and leaves the form
								// open for another try.
								MessageBox.showMessageDialog(EnergyServiceActivity.this, activityNameString, msg);				
								
							}
							return isReturn;
						}
						
						@Override
						public void onHttpServiceError(Exception e) {
							// Errors get only the base handler's default behaviour; no extra
							// message is added here.
							super.onHttpServiceError(e);
						}
					};

					
					try {
						// The call is made with this activity, the service name, both arrays and
						// the handler above.
						HttpService.getInstance().callService(
								this, "energyApplication", name, values, onServiceResponse);	
					} catch (UnsupportedEncodingException e1) {
					}		
				}
			}
		}
		
	} 
	
	/**
	 * Runs the same ordered checks as rightBtnClick with the same dialogs, returning false at the
	 * first failure and true only when all pass.
	 */
	private boolean validateForm(){
		String cityVal=((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode();
		String businessVal=((GDMASpinner.CodeValue)businessSpinner.getSelectedItem()).getCode();
		String nameVal=contactPersonEditText.getText().toString();
		String phoneVal=contactPhoneEditText.getText().toString();
		String mailVal=contactMailEditText.getText().toString();
		String addressVal=contactAddrEditText.getText().toString();
		String codeVal=postCodeEditText.getText().toString();
		String infoVal=requestInfoEditText.getText().toString();
		if(cityVal.equals("9999")){
			MessageBox.showMessageDialog(this, activityNameString,
					"请您选择所属区域。");
			return false;
		}else if(businessVal.equals("9999")){
			MessageBox.showMessageDialog(this, activityNameString,
					"请您选择所属区县。");
			return false;
		}else if(nameVal.equals("")){
			MessageBox.showMessageDialog(this, activityNameString,
					"请您输入联系人。");
			return false;
		}else if(Util.getWideLength(nameVal)>4){
			MessageBox.showMessageDialog(this, activityNameString,
					"您输入的联系人名字过长，请如实填写。");
			return false;
		}else{
			// These value swaps change only local variables and do not affect the returned result.
			if(nameVal.equals(hideName)){
				nameVal=realName;
			}
			
			if(!FormCheck.checkIsPhoneOrTel(phoneVal)){
				MessageBox.showMessageDialog(this, activityNameString,
						"请输入正确的联系电话，手机、固定电话（0000-0000000）均可。");
				return false;
			}else if(!mailVal.equals("") && !FormCheck.checkEmailByValue(mailVal)){
				MessageBox.showMessageDialog(this, activityNameString,
						"您输入的邮箱地址有误，请输入正确的邮箱地址。");
				return false;
			}else if(Util.getWideLength(addressVal)>100){
				MessageBox.showMessageDialog(this, activityNameString,
						"您输入的邮寄地址过长（100字以内），请如实填写。");
				return false;
			}else{
				if(mailVal.equals(hideAddress)){
					addressVal=realAddress;
				}
				//判断邮政编码
				if(!codeVal.equals("") && !FormCheck.checkPostCodeByValue(codeVal)){
					MessageBox.showMessageDialog(this, activityNameString,
							"您输入的邮政编码址有误，请输入正确的邮政编码。");
					return false;
				}else if(infoVal.trim().equals("")){
					MessageBox.showMessageDialog(this, activityNameString,
							"请您输入申请说明。");
					return false;
				}else if(Util.getWideLength(infoVal)<10){
					MessageBox.showMessageDialog(this, activityNameString,
							"申请说明不能少于10个汉字内容，请重新填写。");
					return false;
				}else if(Util.getWideLength(infoVal)>500){
					MessageBox.showMessageDialog(this, activityNameString,
							"申请说明不能多于500个汉字内容，请重新填写。");
					return false;
				}else{
					// Reached only when the area and sub-area are chosen, the name is given, the
					// phone is valid, the optional email and postcode are valid or empty, and the
					// request text is within bounds.
					return true;
				}
			}
		}
	}	
	
}
