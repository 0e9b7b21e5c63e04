/*
 * Lets a logged-in user see and change how their electronic bill is delivered: by email, by SMS
 * number and by SMS type. On creation it builds the form, fills the customer code from the
 * application's UserView and sends a "checkBillStatu" request. onCheckResponse then either fills
 * and enables the form or clears and disables it, setting checkMessage and callOpenFlag as it
 * goes. The submit listener validates the input and sends "billManage", and onModifyServiceRes
 * reports the outcome. checkFlag and callModifyFlag mark requests in flight, and only the response
 * handlers clear them.
 */
package com.highsoft.gzmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.UserView;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.function.MainFunctionActivity;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 变更电子账单
 */
public class BillModifyActivity extends DetailListActivity {

	/**
	 * 短信类型显示名称
	 */
	private static final String[] tipValues = { "未设置", "普通短信", "长短信" };

	/**
	 * 短信类型编码
	 */
	private static final String[] tipCodes = { "N", "P", "L" };

	/**
	 * 当前Activity名字
	 */
	protected String activityNameString = "变更电子账单";

	/**
	 * 主内容样式
	 */
	private LinearLayout content;

	/**
	 * tipValues and tipCodes are parallel arrays, so a spinner position maps straight to a code;
	 * for example, position 2 ("长短信") yields "L".
	 */
	private EditText userNoEditText, billStateEditText, billMailEditText,
	phoneNumEditText;

	private Button ButtonSubmit;

	private Spinner newsTypeSpinner;

	/**
	 * 状态查询进行中标示
	 */
	private boolean checkFlag;

	/**
	 * 判断当前业务是否开通
	 */
	private boolean callOpenFlag = false;

	/**
	 * 变更请求进行中标示
	 */
	private boolean callModifyFlag = false;

	private GDMAApplication application;

	private JSONObject hasData;

	/**
	 * Result of the status check: "1" opened, "0" not opened, "2" server error, "3" re-login
	 * needed; submit proceeds only on "1".
	 */
	private String checkMessage;

	/**
	 * Records which request was issued last: "1" for the status check, "2" for the modify call.
	 */
	private String callServiceNo;

	protected View.OnClickListener onclick = new View.OnClickListener() {

		public void onClick(View v) {
			// The soft keyboard is hidden before leaving so it does not stay over the next screen.
			InputMethodManager imm = (InputMethodManager) v.getContext()
			.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			Intent intent = new Intent(BillModifyActivity.this, MainFunctionActivity.class);
			startActivity(intent);

		}

	};

	private boolean billChange;
	/**
	 * 电子账单状态请求返回
	 */
	private JSONObject bi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When checkLogin fails, no view is bound and no request is sent.
		if (checkLogin()) {
			this.setActivityHeaderTitle(activityNameString);
			getHeaderRightButton().setVisibility(View.VISIBLE);
			getHeaderRightButton().setBackgroundResource(R.drawable.open_state);
			this.getHeaderLeftButton().setOnClickListener(onclick);

			content = (LinearLayout) addViewById(R.layout.bill_modify);

			userNoEditText = (EditText) content.findViewById(R.id.user_no);
			billStateEditText = (EditText) content.findViewById(R.id.bill_state);
			billMailEditText = (EditText) content.findViewById(R.id.bill_mail);
			phoneNumEditText = (EditText) content.findViewById(R.id.phone_num);
			ButtonSubmit = (Button) content.findViewById(R.id.button1);
			ButtonSubmit.setOnClickListener(new SubmitListener());

			newsTypeSpinner = (Spinner) findViewById(R.id.bill_modify_type);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinner, R.id.text1, tipValues);
			adapter.setDropDownViewResource(R.layout.spinner_item);

			newsTypeSpinner.setAdapter(adapter);

			// Must run after the views are bound, because it writes the customer code that
			// checkBillState then reads from userNoEditText.
			initData();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always goes to the main function screen and consumes the event; other keys return
		// false without calling the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainFunctionActivity.class);
			startActivity(intent);
			return true;
		}

		return false;
	}

	private void initData() {
		application = (GDMAApplication)getApplication();

		UserView userview = application.getUserView();

		userNoEditText.setText(userview.getUserCode());

		billChange = application.isBillChange();

		checkFlag = false;
		checkBillState();
		
		
	}

	/**
	 * Only the false branch acts; re-enabling is done by the explicit setEnabled calls in
	 * lockFormPage before it calls this with true.
	 */
	private void showModifyControl(boolean show) {
		if (!show) {
			billMailEditText.setEnabled(false);
			phoneNumEditText.setEnabled(false);
			newsTypeSpinner.setEnabled(false);
		}
	}

	@Override
	public void rightBtnClick(View srcView) {
		super.rightBtnClick(srcView);
		
		Intent intent = new Intent(this, BillServiceInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * 提交按钮绑定事件
	 */
	final class SubmitListener implements View.OnClickListener {

		public void onClick(View v) {
			// Clicks are ignored silently unless the status check found an opened bill with a
			// contact and no modify request is pending.
			if (callOpenFlag && !callModifyFlag) {
				if (checkFlag) {
					MessageBox.showMessageDialog(BillModifyActivity.this,
							activityNameString, "抱歉，尚未获取当前用户相关电子账单信息，请稍后。。。");
					return;
				}
				// 判断当前用户是否开通电子帐单业务
				else if (!checkMessage.equals("1")) {
					MessageBox.showMessageDialog(BillModifyActivity.this, activityNameString, "该用户尚未开通电子账单服务，请开通后再进行变更。");
				} else {
					String userNoVal = userNoEditText.getText().toString();
					String billMailVal = billMailEditText.getText().toString();

					String phoneNumVal = phoneNumEditText.getText().toString();

					// 短信类型
					String newsTypeVal = tipCodes[newsTypeSpinner.getSelectedItemPosition()];

					// An empty customer code re-enables the field for input; a present one is
					// frozen so it cannot change after submit.
					if (userNoVal == null || "".equals(userNoVal)) {
						MessageBox.showMessageDialog(BillModifyActivity.this,
								activityNameString, "请输入客户编号。");
						userNoEditText.setEnabled(true);
						return;
					} else {
						userNoEditText.setEnabled(false);
					}

					// The email is optional and is validated only when it is non-empty. The check
					// below still requires either an email or a phone number.
					if (billMailVal != null && !"".equals(billMailVal)) {
						if (!FormCheck.checkEmailByValue(billMailVal)) {
							MessageBox.showMessageDialog(
									BillModifyActivity.this, activityNameString,
									"您输入的邮箱地址有误，请输入正确的邮箱地址。");
							return;
						}
					}

					// Phone checks run in order: length first (for example, "1380013800" has 10
					// digits and gets the 11-digit prompt), then the format check, and only then
					// must an SMS type other than "N" be selected.
					if (phoneNumVal != null && !"".equals(phoneNumVal)) {
						if (phoneNumVal.length() != 11) {
							MessageBox.showMessageDialog(
									BillModifyActivity.this,
									activityNameString, "请输入11位短信号码。");
							return;
						}
						
						if (!FormCheck.isPhone(phoneNumVal)) {
							MessageBox
							.showMessageDialog(BillModifyActivity.this,
									activityNameString,
									"您输入的手机号码有误，请您重新输入11位手机号码。");
							return;
						}
						
						if (newsTypeVal.equals("N")) {
							MessageBox.showMessageDialog(
									BillModifyActivity.this,
									activityNameString, "请选择短信类型。");
							return;
						}
					}
					// At least one contact is required; an email alone is sent with the phone
					// number empty and whatever type code is selected.
					if ((billMailVal != null && !"".equals(billMailVal))
							|| (phoneNumVal != null && !"".equals(phoneNumVal))) {
						// 变更电子账单
						String[] name = { "userCode", "billEmail",
						"smartMessageNum", "smartMessageType" };
						String[] values = { userNoVal, billMailVal,
								phoneNumVal, newsTypeVal };
						
						  try {
							HttpService.getInstance().callService(BillModifyActivity.this,
									"billManage", name, values,
									onModifyServiceRes);
						} catch (UnsupportedEncodingException e) {
						}
						  
						// Set after the call so repeated clicks are blocked until
						// onModifyServiceRes or onHttpServiceError clears callModifyFlag.
						callServiceNo = "2";
						callModifyFlag = true;
					} else {
						MessageBox.showMessageDialog(BillModifyActivity.this,
								activityNameString, "您没有输入电子邮箱或短信号码");
					}
				}
			}	
		}
	}

	/**
	 * 判断当前账号是否已开通电子账单
	 */
	private void checkBillState() {
		// If a check is already in flight, no second request is sent; only callServiceNo is reset.
		if (checkFlag) {
			callServiceNo = "1";
			return;
		}
		callServiceNo = "1";
		checkFlag = true;
		String userNo = userNoEditText.getText().toString();
		String[] name = { "userNo" };
		String[] values = { userNo };
		try {

			HttpService.getInstance().callService(this, "checkBillStatu",
					name, values, onCheckResponse);
		} catch (UnsupportedEncodingException e) {
			MessageBox.showMessageDialog(this, activityNameString,
					"抱歉，与服务器传输数据时发生错误，请您稍后重试。");
		}
	}
	
	/**
	 * 处理电子账单状态相应数据
	 */
	private HttpServiceHandler onCheckResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(BillModifyActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject data, HttpResponse response) {
			// Cleared first so the submit listener stops showing the "still loading" message on
			// every return path below.
			checkFlag = false;
			String error = Util.getJsonValue(data, "error");

			if (!error.equals("")) {
				checkMessage = "2";
				MessageBox.showMessageDialog(BillModifyActivity.this, activityNameString,
						error);
				// 返回异常信息
				return true;
			}

			String statu = Util.getJsonValue(data, "statu");

			// Status "100" means the session is no longer valid, so the user is sent to log in
			// again and the form is left as it is.
			if (statu.equals("100")) {
				// 需要重新登录
				checkMessage = "3";
				reLogin();
				return true;
			}

			String alertMsg = Util.getJsonValue(data, "alertMsg");

			// A non-empty alertMsg other than "100" is only shown; processing goes on and the form
			// is still filled or cleared.
			if (!alertMsg.equals("") && !alertMsg.equals("100")) {
				// 提示消息
				MessageBox.showMessageDialog(BillModifyActivity.this, activityNameString,
						alertMsg);

			}

			JSONArray dzzdInfos;

			try {
				dzzdInfos = data.getJSONArray("dzzdInfo");
			} catch (JSONException e) {
				checkMessage = "0";
				unlockFormPage();
				return true;
			}

			String hasFlag = Util.getJsonValue(data, "hasFlag");

			// The account counts as opened only when hasFlag is "1" and the array holds at least
			// one entry; only the first entry is used.
			if (dzzdInfos == null || dzzdInfos.length() == 0
					|| !hasFlag.equals("1")) {
				checkMessage = "0";
				unlockFormPage();
				return true;
			}

			// 开通电子账单状态
			checkMessage = "1";
			hasData = dzzdInfos.optJSONObject(0);

			lockFormPage(dzzdInfos.optJSONObject(0));
			return true;
		}

		// If there is no user view, it returns without touching the form or the flags.
		private void lockFormPage(JSONObject dzzdInfo) {
			UserView userView = application.getUserView();
			if (userView == null)
				return;
			if(dzzdInfo == null)
			{
				unlockFormPage();
				return;
			}
			userNoEditText.setText(userView.getUserCode());
			
			bi = dzzdInfo == null ? hasData : dzzdInfo;

			String billstate = Util.getJsonValue(bi, "dzzdStat");
			String email = Util.getJsonValue(bi, "email");
			String smartNo = Util.getJsonValue(bi, "telNo");
			String smartTp = Util.getJsonValue(bi, "smType");

			// An empty dzzdStat falls back to a fixed "opened" label instead of leaving the field
			// blank.
			if ("".equals(billstate)) {
				billStateEditText.setText("已开通电子账单");
			} else {
				billStateEditText.setText(billstate);
			}

			// An opened bill with neither email nor SMS number is treated like a closed one, so
			// callOpenFlag stays false and submit is blocked.
			if ("".equals(email) && "".equals(smartNo)) {
				unlockFormPage();
				return;
			}

			callOpenFlag = true;

			billMailEditText.setText(email);
			phoneNumEditText.setText(smartNo);

			// The loop is bounded by the spinner count, which equals the length of tipCodes. An
			// unknown smType leaves the current selection unchanged.
			for (int i = 0; i < newsTypeSpinner.getCount(); i++) {
				String type = tipCodes[i];
				if (type.equals(smartTp)) {
					newsTypeSpinner.setSelection(i);
					break;
				}
			}

			newsTypeSpinner.setEnabled(true);
			billMailEditText.setEnabled(true);
			phoneNumEditText.setEnabled(true);

			showModifyControl(true);
		}

		// Resets the form to the not-opened state and clears callOpenFlag, which disables
		// submitting.
		private void unlockFormPage() {
			hasData = null;
			callOpenFlag = false;
			billStateEditText.setText("未开通电子账单");
			billMailEditText.setText("");
			phoneNumEditText.setText("");
			showModifyControl(false);
		}
		
	};
	
	protected HttpServiceHandler onModifyServiceRes = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(BillModifyActivity.this);
		}

		@Override
		public boolean handlerJSONResponse(JSONObject data,
				HttpResponse response) {
			// Cleared before any other step so a new submit is possible whatever the response
			// holds.
			callModifyFlag = false;

			String errorString = Util.getJsonValue(data, "error");

			// A server error is shown and false is returned. Every other response returns true
			// after its message.
			if (!"".equals(errorString)) {
				MessageBox.showMessageDialog(BillModifyActivity.this,
						activityNameString, errorString);
			} else {
				String openFlag = Util.getJsonValue(data, "openFlag");
				String alertMsg = Util.getJsonValue(data, "alertMsg");
				// Success is accepted either when openFlag is "1" or when alertMsg is "100"; any
				// other response gets the generic failure text.
				if ("1".equals(openFlag) || "100".equals(alertMsg)) {
					// 业务变更成功
					MessageBox.showMessageDialog(BillModifyActivity.this,
							activityNameString, "业务办理成功，若您不需要此项服务，可通过营业厅、95598服务热线等渠道办理取消服务。");
				} else {
					MessageBox.showMessageDialog(BillModifyActivity.this,
							activityNameString, "抱歉，操作失败，请稍后重试或致电95598服务热线咨询。");
				}

				return true;
			}

			return false;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			// A transport failure also clears the pending flag, so the user can submit again.
			callModifyFlag = false;
			MessageBox.showMessageDialog(BillModifyActivity.this,
					activityNameString, "抱歉，操作失败，请稍后重试或致电95598服务热线咨询。");
		}

	};
}
