/*
 * Shows the logged-in user's e-bill subscription and lets them open it. initData asks the
 * checkBillStatu service for the current state. onCheckServiceResponse then either fills and locks
 * the form from the returned record (lockFormPage) or fills it from the user profile
 * (unlockFormPage). The submit listener validates email, phone and SMS type, then calls billManage
 * through handler; on success it sets the application's bill-change flag and runs initData again
 * to reload. checkFlag, checkMessage and callOpenFlag are shared by both handlers and the submit
 * listener, and stop submits that come too early or are repeated.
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

/***
 * 电子账单开通信息维护界面
 */
public class BillServiceInfoActivity extends DetailListActivity {

	// 短信通知方式
	private static final String[] tipValues = { "未设置", "普通短信", "长短信" };
	/**
	 * Codes sent as smartMessageType, matched by index to tipValues: spinner position 2 ("长短信")
	 * maps to "L", and position 0 maps to "N", which submit treats as no SMS type chosen.
	 */
	private static final String[] tipCodes = { "N", "P", "L" };
	protected String activityNameString = "开通电子账单";
	private EditText userNoEditText;// 户号
	private EditText billStateEditText;
	private EditText billMailEditText;// 电子邮箱
	private EditText phoneNumEditText;// 手机号码
	// 新闻方式Spinner
	private Spinner newsTypeSpinner;// 新闻方式
	
	private Button submitButton;
	// 查询服务是否已返回结果
	private boolean checkFlag;

	/**
	 * Result code of the last status query: "0" not opened or no record, "1" already opened, "2"
	 * service error, "3" session expired, "4" request failed; submit only acts on "1".
	 */
	private String checkMessage;
	private JSONObject billInfo;
	/** 是否重复提交 */
	private boolean callOpenFlag = false;

	/**
	 * Set to "1" by initData before each status query; the query error handler only reports a
	 * failure when it equals "1".
	 */
	private String callId;
	/**
	 * First dzzdInfo record from the last query; initData clears it before each new query.
	 */
	private JSONObject hasData;

	private LinearLayout content;

	/**
	 * Assigned in checkFormChange, so initData must have run before the handlers, lockFormPage or
	 * unlockFormPage read it.
	 */
	private GDMAApplication application;

	/**
	 * Header back button: hides the soft keyboard for the tapped view, then starts the main
	 * function screen instead of finishing this one.
	 */
	protected View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// 得到InputMethodManager的实例，关闭软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Intent intent = new Intent(BillServiceInfoActivity.this, MainFunctionActivity.class);
			startActivity(intent);
		}
	};

	// 查询服务响应
	private HttpServiceHandler onCheckServiceResponse = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(BillServiceInfoActivity.this);

		}

		@Override
		public boolean handlerJSONResponse(JSONObject data, HttpResponse response) {
			// Clears the in-progress flag and marks the query as answered before any branch, so
			// submit is unblocked even when an error dialog follows; clearing the bill-change flag
			// stops checkFormChange from forcing another reload.
			callOpenFlag = false;
			checkFlag = true;
			application.setBillChange(false);
			String errorMsg = Util.getJsonValue(data, "error");
			if (!errorMsg.equals("")) {
				checkMessage = "2";// 查询服务调用失败
				MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
						errorMsg);
			} else {
				String statu = Util.getJsonValue(data, "statu");
				// statu "100" means the session is invalid; the form is left as it is and the user
				// is sent to log in again.
				if (statu.equals("100")) {
					checkMessage = "3";// 当前登录用户已无效，请重新登录。
					reLogin();
					return true;
				}
				String alertMsg = Util.getJsonValue(data, "alertMsg");
				// alertMsg "100" is treated as a success marker and is not shown.
				if (!alertMsg.equals("") && !alertMsg.equals("100")) {
					MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
							alertMsg);
				}
				JSONArray arr = null;
				// A missing or non-array dzzdInfo is handled as not opened, so the form is filled
				// from the user profile.
				try {
					arr = data.getJSONArray("dzzdInfo");
				} catch (JSONException e) {
					checkMessage = "0";
					unlockFormPage();
					return true;
				}
				String hasflag = Util.getJsonValue(data, "hasFlag");
				// 如果调用成功，判断是否已经开通电子账单
				if (arr == null || arr.length() == 0 || !hasflag.equals("1")) {// 未开通电子账单
					checkMessage = "0";
					unlockFormPage();
					return true;
				} else {// 已经开通电子账单
					checkMessage = "1";
					hasData = arr.optJSONObject(0);
					lockFormPage(arr.optJSONObject(0));
				}
			}
			return true;
		}

		@Override
		public void onHttpServiceError(Exception e) {
			// Unlike a JSON response, a transport error leaves checkFlag false, so submit keeps
			// saying the information has not been fetched until a later query answers.
			callOpenFlag = false;
			// initData is the only place that sets callId, always to "1", so this branch runs for
			// every failed status query.
			if (callId != null && callId.equals("1")) {
				checkMessage = "4";// 查询服务调用失败。
				MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
						"抱歉，未能成功获取您的电子账单信息，请稍后重试或致电95598咨询。");
				return;
			}

		}
	};

	// 短信提交服务响应
	protected HttpServiceHandler handler = new HttpServiceHandler() {

		@Override
		protected void init() {
			setContext(BillServiceInfoActivity.this);

		}

		@Override
		public boolean handlerJSONResponse(JSONObject data, HttpResponse response) {

			// Allows submitting again once the billManage call answers, whatever the outcome.
			callOpenFlag = false;
			String error = Util.getJsonValue(data, "error");
			if (!"".equals(error)) {
				MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
						error);
				return false;
			} else {
				String openFlag = Util.getJsonValue(data, "openFlag");
				String altMsg = Util.getJsonValue(data, "alertMsg");
				// Either openFlag "1" or alertMsg "100" counts as success.
				if ("1".equals(openFlag) || "100".equals(altMsg)) {
					MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
							"业务办理成功，若您不需要此项服务，可通过营业厅、95598服务热线等渠道办理取消服务。");
					// With the bill-change flag set, checkFormChange returns true, so initData
					// queries again and the form shows the newly opened state; the query response
					// then clears the flag.
					application.setBillChange(true);
					initData();
				} else {
					MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
							"抱歉，操作失败，请稍后重试或致电95598服务热线咨询。");
				}
				return true;
			}

		}

		@Override
		public void onHttpServiceError(Exception e) {
			callOpenFlag = false;
			MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
					"抱歉，操作失败，请稍后重试或致电95598服务热线咨询。");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops setup when not logged in, leaving the views and application unset.
		if (!checkLogin())// 判断是否登录
			return;

		setActivityHeaderTitle(activityNameString);
		// 增加“修改”
		getHeaderRightButton().setVisibility(View.VISIBLE);
		getHeaderRightButton().setBackgroundResource(R.drawable.modify_state);
		// 点击返回按钮回到主页面
		getHeaderLeftButton().setOnClickListener(onclick);

		content = (LinearLayout) addViewById(R.layout.bill_service_info);

		// 得到各个View
		userNoEditText = (EditText) content.findViewById(R.id.user_no);
		billStateEditText = (EditText) content.findViewById(R.id.bill_state);
		billMailEditText = (EditText) content.findViewById(R.id.bill_mail);
		phoneNumEditText = (EditText) content.findViewById(R.id.phone_num);
		submitButton = (Button) content.findViewById(R.id.open_submit);
		submitButton.setOnClickListener(new submitBtnClick());

		newsTypeSpinner = (Spinner) findViewById(R.id.bill_type);
		
		// Spinner entries come from tipValues; their positions line up with tipCodes, which submit
		// and lockFormPage rely on.
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner,
				R.id.text1, tipValues);
		adapter1.setDropDownViewResource(R.layout.spinner_item);
		newsTypeSpinner.setAdapter(adapter1);

		// On a fresh form the user-number field is empty, so checkFormChange returns true and the
		// first status query is sent.
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key press opens the main function screen and is consumed; other keys return
		// false without reaching the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainFunctionActivity.class);
			startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

	private void initData() {
		// Skips the query when the form already shows the current user and nothing has changed;
		// otherwise it resets hasData, checkFlag and checkMessage so submit waits for the new
		// answer.
		if (checkFormChange()) {
			String userno = application.getUserView().getUserCode();
			hasData = null;
			checkFlag = false;
			callId = "1";
			checkMessage = "0";
			String[] param = { "userNo" };
			String[] value = { userno };

			try {
				// Marks a call as in progress; the response handlers clear it, and so does the
				// catch below if the parameters cannot be encoded.
				callOpenFlag = true;
				HttpService.getInstance().callService(BillServiceInfoActivity.this, "checkBillStatu",
						param, value, onCheckServiceResponse);

			} catch (UnsupportedEncodingException e) {
				callOpenFlag = false;
				MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
						"抱歉，与服务器传输数据时发生错误，请您稍后重试。");
			}
		}
	}

	// 检测表单上的数据与当前用户信息是否相符
	private boolean checkFormChange() {
		// Also caches the application object that the handlers and form methods use.
		application = (GDMAApplication) getApplication();
		UserView userview = application.getUserView();
		boolean billchange = application.isBillChange();
		// 已加载过电子账单信息且有修改的，需重新加载数据
		String userno = userNoEditText.getText().toString();
		// Reloads when a submit changed the bill, when the form is still empty, or when it shows a
		// different user code, e.g. after switching accounts.
		if (billchange || userno.equals("") || !userno.equals(userview.getUserCode())) {
			return true;
		}
		return false;
	}

	@Override
	public void rightBtnClick(View srcView) {
		super.rightBtnClick(srcView);
		Intent intent = new Intent(BillServiceInfoActivity.this, BillModifyActivity.class);
		startActivity(intent);
	}

	protected void lockFormPage(JSONObject billinfo) {
		UserView userview = application.getUserView();
		if (userview != null) {
			// A null record falls back to the profile defaults.
			if (billinfo == null) {
				unlockFormPage();
			} else {
				userNoEditText.setText(userview.getUserCode());
				this.billInfo = billinfo == null ? hasData : billinfo;
				String billstate = Util.getJsonValue(billInfo, "dzzdStat");// 电子账单办理状态
				String email = Util.getJsonValue(billInfo, "email");// 电子邮箱
				String smartNo = Util.getJsonValue(billInfo, "telNo");// 短信电话号码
				String smartTp = Util.getJsonValue(billInfo, "smType");// 短信方式

				// An empty dzzdStat still shows the opened label; this method is only called from
				// the query handler's opened branch.
				if ("".equals(billstate))
					billStateEditText.setText("已开通电子账单");
				else
					billStateEditText.setText(billstate);

				// If there is any contact detail, the email, phone and SMS type are shown
				// read-only; with neither email nor phone, the profile values are used instead.
				if (!"".equals(email) || !"".equals(smartNo)) {
					billMailEditText.setText(email);
					phoneNumEditText.setText(smartNo);
					// Selects the position whose code matches smType, e.g. "P" selects index 1
					// ("普通短信"); with no match the selection stays as it was.
					for (int i = 0; i < newsTypeSpinner.getCount(); i++) {
						String type = tipCodes[i];
						if (type.equals(smartTp)) {
							newsTypeSpinner.setSelection(i);
							break;
						}
					}
					newsTypeSpinner.setEnabled(false);
					billMailEditText.setEnabled(false);
					phoneNumEditText.setEnabled(false);
				} else {
					unlockFormPage();
				}
			}
		}

	}

	protected void unlockFormPage() {
		// Fills the form from the logged-in user's profile and marks the bill as not opened; the
		// enabled state of the fields is not changed here.
		UserView userview = application.getUserView();
		if (userview != null) {

			userNoEditText.setText(userview.getUserCode());
			billStateEditText.setText("未开通电子账单");
			billMailEditText.setText(userview.getEmail());
			phoneNumEditText.setText(userview.getTelephone());
		}
	}

	// 被监听的View事件
	private class submitBtnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 获取表格数据
			String userNo = userNoEditText.getText().toString();
			String billState = billStateEditText.getText().toString();;
			String bilMail = billMailEditText.getText().toString();
			String phoneNum = phoneNumEditText.getText().toString();
			// Maps the selected position to its code; the spinner and tipCodes both have three
			// entries.
			String newsType = tipCodes[newsTypeSpinner.getSelectedItemPosition()];
			// Checks run in this order: query answered, not already opened, no billManage call
			// pending, then field validation.
			if (!checkFlag) {// 判断查询服务是否调用完成。
				MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
						"抱歉，尚未获取当前用户相关电子账单信息，请稍后。。。");
			} else if (checkMessage.equals("1")) {// 判断电子账单是否已经开通。
				MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
						"您的账单已经开通过了，请不要重复开通。");
			} else {
				// After the query has answered, this flag is only true while a billManage call is
				// pending, so a second tap is refused.
				if (callOpenFlag) {
					MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
							"您申请的开通电子账单服务正在处理中，请耐心等待。");
					return;
				}
				// 判断电子邮箱信息是否填写、填写内容是否正确
				if (bilMail != null && !"".equals(bilMail)
						&& !FormCheck.checkEmailByValue(bilMail)) {
					MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
							"您输入的邮箱地址有误，请输入正确的邮箱地址。");
					return;
				}
				// 判断手机号码是否填写、填写内容是否正确
				else if (phoneNum != null && !"".equals(phoneNum)) {
					// A non-empty phone must have exactly 11 characters, pass FormCheck.isPhone
					// and have an SMS type other than "N".
					if (phoneNum.length() != 11) {
						MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
								"请输入11位短信号码。");
						return;
					}
					if (!FormCheck.isPhone(phoneNum)) {
						MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
								"您输入的手机号码有误，请您重新输入11位手机号码。");
						return;
					}
					// 判断是否选择了新闻方式

					if (newsType.equals("N")) {
						MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
								"请选择短信类型。");
						return;
					}
				}
				// 判断邮箱和电话号码字段至少具有其中之一
				else if ((bilMail == null || "".equals(bilMail))
						&& (phoneNum == null || "".equals(phoneNum))) {
					// Reached when the phone is empty; it only stops if the email is empty too, so
					// a valid email alone is enough to submit.
					MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
							"您没有输入电子邮箱或短信号码");
					return;
				}
				// Sends the displayed state text and the SMS code along with the contact fields;
				// when only an email is given, the code sent is whatever is selected, e.g. "N".
				String[] name1 = { "userCode", "billState", "billEmail", "smartMessageNum",
						"smartMessageType" };
				String[] value1 = { userNo, billState, bilMail, phoneNum, newsType };
				try {
					// Set before the call so further taps are refused until handler answers or
					// encoding fails.
					callOpenFlag = true;
					HttpService.getInstance().callService(BillServiceInfoActivity.this,
							"billManage", name1, value1, handler);
				} catch (UnsupportedEncodingException e) {
					callOpenFlag = false;
					MessageBox.showMessageDialog(BillServiceInfoActivity.this, activityNameString,
							"抱歉，与服务器传输数据时发生错误，请您稍后重试。");
				}
			}
		}
	}

}
