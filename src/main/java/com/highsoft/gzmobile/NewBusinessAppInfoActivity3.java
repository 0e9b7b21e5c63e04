/*
 * Collects a new electricity-connection application, checks it on the device, and submits it to a
 * remote service. onCreate fills the type spinner, binds the form fields, reads the city from the
 * launching intent and draws a fresh check-code image. The next-step button runs a chain of checks
 * that stops at the first failure; only when every check passes does it send parallel name and
 * value arrays through HttpService, with onServiceResponse as the callback. That handler turns the
 * returned result code into a dialog: success leads to MainFunctionActivity, while codes 98 and 97
 * clear the stored user and call reLogin. The back key and the header back button both finish the
 * activity.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.MessageBox.ConfirmDialogListener;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.CheckCodeImage;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class NewBusinessAppInfoActivity3  extends HeaderFooterActivity {

	/**
	 * Title given to every message and confirm dialog this screen shows.
	 */
	protected String activityNameString = "新装用电";
	
	private EditText userName;
	private EditText cardNo;
	private EditText applyLevel;
	private EditText userAddr;
	private EditText contantName;
	private EditText contantAddr;
	private EditText contantPhone;
	private EditText contantEmail;
	private EditText applyInfo;
	private EditText checkCode;
	private CheckCodeImage imageView;
	private CheckBox isRead;
	private Button button;
	private LinearLayout applyLayout;
	
	private TextView newAppNotice;
	
	/**
	 * Holds "1" or "2" and is sent as apply_type; it stays null until the spinner listener has run
	 * at least once.
	 */
	private String applyType; 
	
	
	/**
	 * Area code taken from the launching intent's "city" extra and sent unchanged as areaCode.
	 */
	private String citySelectDropVal;
	
	/**
	 * Array order must match the switch in onItemSelected: index 0 maps to apply type "1" and
	 * index 1 maps to "2".
	 */
	private static final String[] types = {
		"低压居民用电", "中高压用电"
	};
	
	private Spinner typeSpinner;
	private ArrayAdapter<String> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, and lets the window resize when
		// the keyboard appears so the form stays reachable.
		getWindow().setSoftInputMode(
				 WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
				 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Android requires window features to be requested before setContentView, so this call
		// cannot move below it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_business_app_info3);
		// initHeader looks up header buttons in the inflated layout, so it must run after
		// setContentView.
		this.initHeader();
		
		
		
		typeSpinner = (Spinner) findViewById(R.id.newAppTypeDrop);
		
		adapter = new ArrayAdapter<String>(this,
		        android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the second type shows the capacity row; for the first type the row is
				// hidden, but its text is still read and sent as apply_capa.
				switch (position) {
				case 0:
					applyType = "1";
					applyLayout.setVisibility(View.GONE);
					break;
				case 1:
					applyType = "2";
					applyLayout.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		this.userName = (EditText)findViewById(R.id.user_name_new);
		this.cardNo = (EditText)findViewById(R.id.card_no);
		this.applyLevel = (EditText)findViewById(R.id.apply_level);
		this.userAddr = (EditText)findViewById(R.id.user_addr);
		this.contantName = (EditText)findViewById(R.id.contant_name);
		this.contantAddr = (EditText)findViewById(R.id.contant_addr);
		this.contantPhone = (EditText)findViewById(R.id.contant_phone);
		this.contantEmail = (EditText)findViewById(R.id.contant_email);
		this.applyInfo = (EditText)findViewById(R.id.apply_info);
		this.checkCode = (EditText)findViewById(R.id.check_code_new);
		this.applyLayout = (LinearLayout)findViewById(R.id.apply_level_layout);
		
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and the chained getString would then throw.
		this.citySelectDropVal = this.getIntent().getExtras().getString("city");
		
		imageView = (CheckCodeImage) findViewById(R.id.check_img);
		// Generates the code that getCode() later returns for comparison with the user's input.
		imageView.refresh();
		
		isRead = (CheckBox)findViewById(R.id.isRead);
		newAppNotice =(TextView)findViewById(R.id.newAppNotice);
		newAppNotice.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(NewBusinessAppInfoActivity3.this, HomeNewAppNoticeActivity.class);
				startActivity(intent);
			}
		});
		button = (Button)findViewById(R.id.nextStep);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Checks run in a fixed order and only the first failure is reported, so nothing
				// is sent until all pass. The customer name is measured with Util.getWideLength,
				// the contact name with plain length; both limits are 10. The card number, address
				// and email are only checked for being non-empty, and the capacity field is not
				// checked at all.
				if (userName.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写客户名称。");
					
				} else if (Util.getWideLength(userName.getText().toString().trim()) > 10) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "客户名称字数为10个字以内。");
				} else if (cardNo.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写证件号码。");
				} else if (userAddr.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写完整用电地址。");
					
				} else if (contantName.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写联系人。");
				} else if (contantName.getText().toString().trim().length() > 10) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "姓名字数为10个字以内。");
					
				} else if (contantAddr.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写联系人地址。");
				} else if (contantPhone.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写联系人电话。");
				} else if (!FormCheck.checkIsPhone(contantPhone.getText().toString().trim())) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
				} else if (contantEmail.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写联系人邮箱。");
				} else if(applyInfo.getText().toString().trim().length() < 10){
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "申请内容不能少于10个汉字，请重新填写。");
				} else if (applyInfo.getText().toString().trim().length() > 500) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "申请内容不能多于500个汉字，请重新填写。");
				} else if (checkCode.getText().toString().trim().equals("")) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请填写验证码。");
				} else if (!checkCode.getText().toString().trim().equals(imageView.getCode())) {
					checkCode.setText("");
					imageView.refresh();
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "验证码不正确。");
					
				} else if (!isRead.isChecked()) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "请先阅读《居民网上用电申请须知》。");
				}else {
					String userNameStr = userName.getText().toString().trim();
					String cardNoStr = cardNo.getText().toString().trim();
					String userAddrStr = userAddr.getText().toString().trim();
					String contantNameStr = contantName.getText().toString().trim();
					String contantAddrStr = contantAddr.getText().toString().trim();
					String contantPhoneStr = contantPhone.getText().toString().trim();
					String contantEmailStr = contantEmail.getText().toString().trim();
					String applyInfoStr = applyInfo.getText().toString().trim();
					String checkCodeStr = checkCode.getText().toString().trim();
					String applyLevelStr = applyLevel.getText().toString().trim();
					// The two arrays are paired by position, 12 entries each, so index i of the
					// names labels index i of the values; add or remove a field in both arrays at
					// the same index.
					String[] parameterNames = new String[]{"areaCode","userName","certNum","address","inTouch","contactAddress","tel","email","remark","checkCode","apply_capa", "apply_type"};
			    	String[] parameterValues = new String[]{citySelectDropVal,userNameStr,cardNoStr,userAddrStr,contantNameStr,contantAddrStr,contantPhoneStr,contantEmailStr,applyInfoStr,checkCodeStr,applyLevelStr,applyType};
					try {
			    		// The server's reply is delivered to onServiceResponse; an
			    		// UnsupportedEncodingException from building the request shows the
			    		// network-error dialog instead.
			    		HttpService.getInstance().callService(NewBusinessAppInfoActivity3.this, "newBusinessApp", parameterNames, parameterValues, onServiceResponse);
			    	} catch (UnsupportedEncodingException e) {
			    		MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
			    	}
				}
			}
		});
	}
	
	/**
	 * Created as an instance field, so it exists before onCreate runs; init gives it this activity
	 * as its context for dialogs.
	 */
	private HttpServiceHandler onServiceResponse = new HttpServiceHandler(){

		@Override
		protected void init() {
			this.setContext(NewBusinessAppInfoActivity3.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject json, HttpResponse httpResponse) {
			
			boolean result = false;
			// An empty code is handled by its own branch below and shows the poor-network message.
			String resultCode = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
				// On success the server's msg is shown; pressing the button opens
				// MainFunctionActivity without finishing this screen.
				if("0".equals(resultCode)){
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, msg, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Intent intent = new Intent(NewBusinessAppInfoActivity3.this, MainFunctionActivity.class);
							startActivity(intent);
						}
					});
					result = true;
				} else if("98".equals(resultCode)) {
					// Code 98 means the session has expired: the stored user is cleared before
					// reLogin so no old session data remains.
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "登录已失效，请您重新登录。", 
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								
								//清空userView
								((GDMAApplication)NewBusinessAppInfoActivity3.this.getApplication()).setUserView(null);	
								
								reLogin();
							}
						});
				} else if ("97".equals(resultCode)) {
					// Code 97 asks whether to force a login; OK clears the user and logs in again
					// the same way as code 98, while Cancel only closes the dialog.
					MessageBox.showConfirmDialog(NewBusinessAppInfoActivity3.this, activityNameString, "您的账号已在别处登录，是否强制登录？", new ConfirmDialogListener() {
						
						@Override
						public void onOK(DialogInterface dialog, int which) {
							dialog.cancel();
							
							//清空userView
							((GDMAApplication)NewBusinessAppInfoActivity3.this.getApplication()).setUserView(null);
							reLogin();
						}
						
						@Override
						public void onCancel(DialogInterface dialog, int which) {
							dialog.cancel();				
						}
					});
				} else if("".equals(resultCode)) {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, "抱歉，网络状况不好，请稍后重试。");
				}else {
					MessageBox.showMessageDialog(NewBusinessAppInfoActivity3.this, activityNameString, msg);
					result = true;
				}
			return result;
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the back key is consumed, by closing the screen; other keys return false and the
		// superclass method is never called.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			this.finish();
			result = true;
		} 
		return result;
	}
	
	/**
	 * Hides the keyboard for the clicked view's window and then closes the screen, the same steps
	 * the header back button performs.
	 */
	protected OnClickListener onclick = new  OnClickListener(){
		public void onClick(View view) {
			InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			NewBusinessAppInfoActivity3.this.finish();
		};
	};

	/**
	 * Sets up the shared header: the left button works as back and hides the keyboard first, and
	 * the right button is hidden.
	 */
	protected void initHeader() {
		ImageButton headerLeftButton = (ImageButton)this.findViewById(R.id.headerLeftButton);
		headerLeftButton.setBackgroundResource(R.drawable.back_state);
		headerLeftButton.setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				NewBusinessAppInfoActivity3.this.finish();
			};
		});

		ImageButton headerRightButton = (ImageButton)this.findViewById(R.id.headerRightButton);
		headerRightButton.setVisibility(View.GONE);
	}

}
