/*
 * Shows the logged-in user's account record and lets the user change only the phone and mail
 * fields. When checkLogin passes, onCreate finds the views, locks them, and calls init, which
 * sends a "query" call to the "userModifyInfo" service; handler fills the fields from the reply's
 * "cimCustomer" object. Unlock enables phone, mail and the commit button, recovery re-runs init,
 * and commit validates both fields and sends an "update" call that updataHandler processes. Both
 * handlers treat result "98" and "97" as login problems, clearing the application's cached
 * UserView and, on confirmation, calling reLogin.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.FormatCommon;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountQueryActivity extends DetailListActivity{
	
	private EditText usernoEditText;
	private EditText usernameEditText;
	private EditText contactEditText;
	private EditText touchtelEditText;
	private EditText phoneEditText;
	private EditText smsEditText;
	private EditText mailEditText;
	private EditText addressEditText;
	private EditText zipcodeEditText;
	
	private Button unlockButton;   //解锁
	private Button recoveryButton; //恢复
	private Button commitButton;   //提交

	private String tel3;
	
	//用电档案的名字
	protected String activityNameString = "用电档案";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkLogin fails, nothing below runs, so every view field stays null and no request
		// is sent.
		if (this.checkLogin()) {
			//添加布局
			LinearLayout content = (LinearLayout) addViewById(R.layout.account_query);
			
			//设置标题
			setActivityHeaderTitle(activityNameString);
			
			//设置返回按钮不同的效果，重写父类的onclick效果
			this.getHeaderLeftButton().setOnClickListener(onclick);
			
			//定义变量名称
			usernoEditText = (EditText) content.findViewById(R.id.account_userno);
			usernameEditText = (EditText) content.findViewById(R.id.account_username);
			contactEditText = (EditText) content.findViewById(R.id.account_contact);
			touchtelEditText = (EditText) content.findViewById(R.id.account_touchtel);
			phoneEditText = (EditText) content.findViewById(R.id.account_phone);
			smsEditText = (EditText) content.findViewById(R.id.account_sms);
			mailEditText = (EditText) content.findViewById(R.id.account_mail);
			addressEditText = (EditText) content.findViewById(R.id.account_address);
			zipcodeEditText = (EditText) content.findViewById(R.id.account_zipcode);
			
			unlockButton = (Button) content.findViewById(R.id.account_unlock);
			recoveryButton = (Button) content.findViewById(R.id.account_recovery);
			commitButton = (Button) content.findViewById(R.id.account_commit);
			
			//注册事件监听
			unlockButton.setOnClickListener(unlockListener);
			recoveryButton.setOnClickListener(recoveryListener);
			commitButton.setOnClickListener(commitListener);
			
			//默认均为不可用状态
			usernoEditText.setEnabled(false);
			usernameEditText.setEnabled(false);
			contactEditText.setEnabled(false);
			touchtelEditText.setEnabled(false);
			smsEditText.setEnabled(false);
			addressEditText.setEnabled(false);
			zipcodeEditText.setEnabled(false);
			
			//请求后台，获取用户资料
			init();
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the back key is consumed. Other keys return false without reaching the parent's
		// onKeyDown, so the parent's key handling never runs here.
		boolean returnValue = false;
		
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			
			this.finish();
			
			returnValue = true;
			
		}
		// 不执行父类点击事件
        return returnValue;
	}
	
	/*重写onclick，有不同效果*/
	protected View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			//关闭输入法
			InputMethodManager imm = (InputMethodManager) v.getContext()
		            .getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden with the clicked view's window token before the activity
			// finishes.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			AccountQueryActivity.this.finish();
		}
	};
	
	/**
	 * Handles the reply to the "query" call that init sends, and returns true only when the record
	 * was read and shown.
	 */
	private HttpServiceHandler handler = new HttpServiceHandler() {
		
		@Override
		protected void init() {
			// Binds the handler to this activity as its context.
			setContext(AccountQueryActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonObject, HttpResponse response) {
			
			boolean returnValue = false;
			String result = Util.getJsonValue(jsonObject, "result");
			
			// Result "0" is success, and the fields are filled from the nested "cimCustomer"
			// object.
			if (result.equals("0")) {
				
				JSONObject cicCustomer;
				try {
					// If the object is absent, the user gets the same network-error dialog as for
					// an empty result, and the fields are left unchanged.
					cicCustomer = jsonObject.getJSONObject("cimCustomer");
				} catch (JSONException e) {
					MessageBox.showMessageDialog(AccountQueryActivity.this, 
							activityNameString,
							"抱歉，网络状况不好，请稍后重试。");
					return false;
				}
				
				// userNo and the two name values go through FormatCommon before display. The other
				// values are shown as received.
				usernoEditText.setText(FormatCommon.formatRight(Util.getJsonValue(cicCustomer, "userNo"),2));
				usernameEditText.setText(FormatCommon.formatUserName(Util.getJsonValue(cicCustomer, "userName")));
				contactEditText.setText(FormatCommon.formatUserName(Util.getJsonValue(cicCustomer, "inTouch")));
				touchtelEditText.setText(Util.getJsonValue(cicCustomer, "tel"));
				phoneEditText.setText(Util.getJsonValue(cicCustomer, "tel2"));
				smsEditText.setText(Util.getJsonValue(cicCustomer, "dfTel"));
				mailEditText.setText(Util.getJsonValue(cicCustomer, "emailAddress"));
				addressEditText.setText(Util.getJsonValue(cicCustomer, "lawAddress"));
				zipcodeEditText.setText(Util.getJsonValue(cicCustomer, "postcode"));
				// "tel3" is only kept, not shown in a field.
				tel3 = Util.getJsonValue(cicCustomer, "tel3");
				
				returnValue = true;
			
			}else if ("98".equals(result)) {

				// "98" means the login has expired. Pressing OK clears the cached UserView and
				// then calls reLogin.
				MessageBox.showMessageDialog(AccountQueryActivity.this, activityNameString,
						"登录已失效，请您重新登录。", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										((GDMAApplication) (AccountQueryActivity.this.getApplication())).setUserView(null);
										// 重新登录
										reLogin();
									}
								});

			} else if ("97".equals(result)) {

				// "97" means the account is logged in elsewhere. Both buttons clear the cached
				// UserView, but only OK calls reLogin.
				MessageBox.showConfirmDialog(AccountQueryActivity.this, activityNameString,
						"您的账号已在别处登录，是否强制登录？",
						new MessageBox.ConfirmDialogListener() {

							@Override
							public void onOK(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication) (AccountQueryActivity.this.getApplication())).setUserView(null);
								// 重新登录
								reLogin();
							}

							@Override
							public void onCancel(DialogInterface dialog, int which) { 
								((GDMAApplication) (AccountQueryActivity.this.getApplication())).setUserView(null);
								dialog.cancel();
							}
						});

			} else if ("".equals(result)) {
				// An empty result shows a network message and keeps whatever the fields already
				// held.
				MessageBox.showMessageDialog(AccountQueryActivity.this, activityNameString,"抱歉，网络状况不好，请稍后重试。");
			} else {
				
				// Any other code empties all nine fields and shows the server's "msg" text.
				usernoEditText.setText("");
				usernameEditText.setText("");
				contactEditText.setText("");
				touchtelEditText.setText("");
				phoneEditText.setText("");
				smsEditText.setText("");
				mailEditText.setText("");
				addressEditText.setText("");
				zipcodeEditText.setText("");
				
				String msg = Util.getJsonValue(jsonObject, "msg");
				MessageBox.showMessageDialog(AccountQueryActivity.this, activityNameString, msg);
			}
			return returnValue;
		}
	};
	
	/**
	 * Sends the query and then locks editing at once, without waiting for the reply. A successful
	 * reply overwrites any unsaved edits, so recovery uses this method to restore the stored
	 * values.
	 */
	private void init(){
		String key[] = { "method" };
		String value[] = { "query" };
		
		//调用后台，查询用户资料
		try {
			HttpService.getInstance().callService(this,
					"userModifyInfo", key, value, handler);
		} catch (UnsupportedEncodingException e) {
			// If the request cannot be encoded, no reply arrives, and the fields keep their
			// current text.
			MessageBox.showMessageDialog(this, activityNameString, "抱歉，网络服务出错，请您稍后重试。");
		}
		
		//锁定电话和邮件的编辑
		setEnabled(false);
	}
	
	/**
	 * 设置成是否可编辑
	 * @param enabled true可编辑，false不可编辑
	 */
	private void setEnabled(boolean enabled){
		
		// Only these three controls are toggled, so the other fields stay disabled from onCreate
		// onward.
		phoneEditText.setEnabled(enabled);
		mailEditText.setEnabled(enabled);
		commitButton.setEnabled(enabled);
		
	}
	
	/**
	 * 解锁
	 */
	private android.view.View.OnClickListener unlockListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Enables phone, mail and commit. The other fields stay locked.
			setEnabled(true);
		}
	};
	
	/**
	 * 恢复
	 */
	private android.view.View.OnClickListener recoveryListener = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Re-queries the server and relocks editing, which discards the user's edits once a
			// successful reply arrives.
			init();
		}
	};

	private View.OnClickListener commitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Both validators always run, so two bad fields show two dialogs. Each returns "" on
			// failure; for example, an empty phone gives value1 "", and no request is sent.
			String value1 = checkPhone();
			String value2 = checkMail();

			if(!value1.equals("") && !value2.equals("")){
			
				//调用提交方法
				String key[] = { "method", "newTel2", "newEmail"};
				// The phone field is sent as "newTel2" and the mail field as "newEmail".
				String value[] = { "update", value1, value2};
				
				try {
					HttpService.getInstance().callService(AccountQueryActivity.this,
							"userModifyInfo", key, value, updataHandler);
				} catch (UnsupportedEncodingException e) {
				}
			
			}
			
		}
	};
	
	/**
	 * 修改信息验证上传
	 */
	protected HttpServiceHandler updataHandler = new HttpServiceHandler() {

		// Handles the reply to the "update" call, with the same context binding as the query
		// handler.
		@Override
		protected void init() {
			setContext(AccountQueryActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject jsonObject,
				HttpResponse response) {
			
			boolean returnValue = false;
			String result = Util.getJsonValue(jsonObject, "result");
			String msg = Util.getJsonValue(jsonObject, "msg");
			
			// Checks result against "98" in the same way as the query handler's login-expired
			// branch.
			if (result.equals("98")) {

				MessageBox.showMessageDialog(AccountQueryActivity.this, activityNameString,
						"登录已失效，请您重新登录。", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										((GDMAApplication) (AccountQueryActivity.this.getApplication())).setUserView(null);
										// 重新登录
										reLogin();
									}
								});

			} else if ("97".equals(result)) {

				MessageBox.showConfirmDialog(AccountQueryActivity.this,
						activityNameString, "您的账号已在别处登录，是否强制登录？",
						new MessageBox.ConfirmDialogListener() {

							@Override
							public void onOK(DialogInterface dialog, int which) {
								dialog.cancel();
								((GDMAApplication) (AccountQueryActivity.this.getApplication())).setUserView(null);
								// 重新登录
								reLogin();
							}

							@Override
							public void onCancel(DialogInterface dialog,
									int which) {
								((GDMAApplication) (AccountQueryActivity.this.getApplication())).setUserView(null);
								dialog.cancel();
							}
						});

			} else if ("0".equals(result)) {

				// On success, the server's message is shown before the reply is parsed. If
				// "cimCustomer" is missing, the method returns false with editing still unlocked
				// and the cache untouched.
				MessageBox.showMessageDialog(AccountQueryActivity.this, activityNameString,
						msg);
				
				//更新缓存的用户信息
				JSONObject cicCustomer;
				try {
					cicCustomer = jsonObject.getJSONObject("cimCustomer");
				} catch (JSONException e) {
					return false;
				}
				
				// The application-wide cached user takes the new phone and email from the reply's
				// "tel2" and "emailAddress", not from the text that was sent.
				UserView uv = ((GDMAApplication) AccountQueryActivity.this.getApplication()).getUserView();
				uv.setTelephone(Util.getJsonValue(cicCustomer, "tel2"));
				uv.setEmail(Util.getJsonValue(cicCustomer, "emailAddress"));
				
				//重新锁定编辑
				setEnabled(false);
				
				returnValue = true;
				
			} else if ("".equals(result)) {
				MessageBox.showMessageDialog(AccountQueryActivity.this, activityNameString,"抱歉，网络状况不好，请稍后重试。");
			} else {
				// On a failure code, editing stays unlocked, so the user can correct the values
				// and commit again.
				MessageBox.showMessageDialog(AccountQueryActivity.this, activityNameString,
						msg);
			}

			return returnValue;

		}
	};
	
	/**
	 * 验证联系人
	 * 返回可用的联系人
	 */
	protected String checkContact(){
		
		// Each check method returns the field text, or "" after showing a dialog, so "" is the
		// failure signal for callers. Here, an 11-character contact fails the over-10 length
		// check.
		String value = contactEditText.getText().toString();
		
		if(value.equals("")){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入联系人。");
			value = "";
			
		}else if(value.length() > 10){
			
			MessageBox.showMessageDialog(this, activityNameString, "联系人字数为10个字以内");
			value = "";
			
		}

		return value;
	}
	
	/**
	 * 验证联系电话
	 */
	protected String checkTouchtel(){
		
		// Accepts whatever FormCheck.checkIsPhoneOrTel accepts. An empty field gets its own prompt
		// before the format check runs.
		String value = touchtelEditText.getText().toString();
		
		if(value.equals("")){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入联系电话。");
			value = "";
			
		}else if(!FormCheck.checkIsPhoneOrTel(value)){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入正确的联系电话，手机、固定电话（0000-0000000）均可。");
			value = "";
			
		}

		return value;
	}
	
	/**
	 * 验证手机号码
	 */
	protected String checkPhone(){
		
		// This is the same check used for the contact number, with a message that asks for an
		// 11-digit mobile number.
		String value = phoneEditText.getText().toString();
		
		if(value.equals("")){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入手机号码。");
			value = "";
			
		}else if(!FormCheck.checkIsPhoneOrTel(value)){
			
			MessageBox.showMessageDialog(this, activityNameString, "您输入的手机号码有误，请您重新输入11位手机号码。");
			value = "";
			
		}

		return value;
	}
	
	/**
	 * 验证短信通知号码
	 */
	protected String checkSms(){
		
		// Follows the same empty-then-format steps as checkPhone.
		String value = smsEditText.getText().toString();
		
		if(value.equals("")){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入短信号码。");
			value = "";
			
		}else if(!FormCheck.checkIsPhoneOrTel(value)){
			
			MessageBox.showMessageDialog(this, activityNameString, "您输入的短信通知号码有误，请您重新输入11位短信通知号码。");
			value = "";
			
		}

		return value;
	}
	
	/**
	 * 验证邮箱地址
	 */
	protected String checkMail(){
		
		// The format check is delegated to FormCheck.checkEmailByValue.
		String value = mailEditText.getText().toString();
		
		if(value.equals("")){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入邮箱地址。");
			value = "";
			
		}else if(!FormCheck.checkEmailByValue(value)){
			
			MessageBox.showMessageDialog(this, activityNameString, "您输入的邮箱地址有误，请输入正确的邮箱地址。");
			value = "";
			
		}

		return value;
	}
	
	/**
	 * 验证派单地址
	 */
	protected String checkAddress(){
		
		// Only emptiness is checked, so any non-empty address passes.
		String value = addressEditText.getText().toString();
		
		if(value.equals("")){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入派单地址。");
			value = "";
			
		}

		return value;
	}
	
	/**
	 * 验证邮政编号
	 */
	protected String checkZipcode(){
		
		// The format check is delegated to FormCheck.checkPostCodeByValue.
		String value = zipcodeEditText.getText().toString();
		
		if(value.equals("")){
			
			MessageBox.showMessageDialog(this, activityNameString, "请输入邮政编码（6位数字）。");
			value = "";
			
		}else if(!FormCheck.checkPostCodeByValue(value)){
			
			MessageBox.showMessageDialog(this, activityNameString, "您输入的邮政编码有误，请输入正确的邮政编码（6位数字）。");
			value = "";
			
		}

		return value;
	}
}
