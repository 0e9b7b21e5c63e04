/*
 * Recovers a password in two server round trips. The get-code button checks the phone number and
 * asks getTelMessage to send a verification code, and onGetCheckNoSuccess reports the reply. The
 * confirm button first requests a challenge; challengeMaker then reads the form, checks it,
 * encrypts the new password with that challenge and calls findPassword, whose reply
 * onServiceResponse handles by going to the login screen or clearing fields. The type spinner only
 * changes the account field's label, which also appears in the empty-account message.
 */
package com.highsoft.gzmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.highsoft.gzmobile.common.FormCheck;
import com.highsoft.gzmobile.common.MessageBox;
import com.highsoft.gzmobile.common.ParamKey;
import com.highsoft.gzmobile.common.PasswordHelper;
import com.highsoft.gzmobile.common.Util;
import com.highsoft.gzmobile.http.HttpService;
import com.highsoft.gzmobile.http.HttpServiceHandler;
import com.highsoft.gzmobile.widget.GDMASpinner;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class RegetPasswordActivity extends DetailListActivity {
	protected String activityNameString = "密码找回";
	private LinearLayout content;
	private TextView showTextView;
	private EditText accountNoEditText, phoneNoEditText, checkCodeEditText,
			newPasswdEditText, newPasswdEditText2;
	private Button getCodeButton, confirmButton;
	private Spinner typeSpinner;
	private LinearLayout cityLayout;
	private GDMASpinner citySpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityHeaderTitle(activityNameString);
		content = (LinearLayout) addViewById(R.layout.reget_password);
		typeSpinner = (Spinner) content.findViewById(R.id.reget_type);
		// The city spinner is looked up on the activity, not on content, and gets its ParamKey
		// before any confirm reads its selection.
		createActivityRows();
		accountNoEditText = (EditText) content.findViewById(R.id.reget_account_no);
		phoneNoEditText = (EditText) content.findViewById(R.id.reget_phone_no);
		checkCodeEditText = (EditText) content.findViewById(R.id.check_code);
		getCodeButton = (Button) content.findViewById(R.id.get_code);
		confirmButton = (Button) content.findViewById(R.id.reget_confirm);
		newPasswdEditText = (EditText) content.findViewById(R.id.new_passwd);
		newPasswdEditText2 = (EditText) content.findViewById(R.id.new_passwd_conf);
		showTextView = (TextView) content.findViewById(R.id.reget_show_text);

		typeSpinner.setOnItemSelectedListener(typeSelectListener);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner, R.id.text1, getResources().getStringArray(
						R.array.reg_type));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		typeSpinner.setAdapter(adapter);
		
		confirmButton.setOnClickListener(confirmListener);
		getCodeButton.setOnClickListener(getCodeListener);
		// Sets the label for type 0 right away, before any selection callback arrives.
		showRowsByType(0);
	}

	private AdapterView.OnItemSelectedListener typeSelectListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			showRowsByType(position);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	private View.OnClickListener getCodeListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only an empty trimmed value is caught here; the format check follows.
			String phone = phoneNoEditText.getText().toString().trim();
			if (phone == null || "".equals(phone)) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this,
						activityNameString, "请输入手机号码。");
				return;
			}
			// 校验手机号码合法性
			if (!FormCheck.checkIsPhone(phone.trim())) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this,
						activityNameString,
						"您输入的手机号码有误，请您重新输入11位手机号码。");
				return;
			}

			// The trimmed phone goes out with the fixed smType "03", and the reply is handled by
			// onGetCheckNoSuccess.
			String[] params = { "telphone", "smType" };
			String[] values = { phone.trim(), "03" };
			try {
				HttpService.getInstance().callService(RegetPasswordActivity.this,
						"getTelMessage", params, values, onGetCheckNoSuccess);
			} catch (UnsupportedEncodingException e) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this,
						activityNameString, "抱歉，操作失败，请稍后重试。");
				return;
			}
		}
	};
	
	protected HttpServiceHandler onGetCheckNoSuccess = new HttpServiceHandler() {
		public boolean handlerJSONResponse(JSONObject json, HttpResponse httpResponse) {
			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			boolean ok = false;
			// 服务器成功的返回标志为"0"，其他为不成功
			if ("0".equals(result)) {
				result = "已将验证码发送到您的手机，请注意查收。";
				ok = true;
			} else {
				// An empty result gets a generic network message; any other code shows the
				// server's msg.
				if ("".equals(result)) {
					result = "网络状况不好，请稍后再试。";
				} else {
					result = msg;
				}
				ok = false;
			}
			if (!ok) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString, result);
				return false;
			}
			MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString, result);
			return true;
		}
		protected void init() {
			setContext(RegetPasswordActivity.this);
		}
	};

	private View.OnClickListener confirmListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Confirm only fetches a challenge; the form is read and checked when the reply
			// reaches challengeMaker, so each click gets a new challenge.
			try {
				HttpService.getInstance().callService(RegetPasswordActivity.this,
						"challengeMaker", challengeMaker);
			} catch (UnsupportedEncodingException e) {
			}
		}

	};

	private HttpServiceHandler challengeMaker = new HttpServiceHandler() {

		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse httpResponse) {
			String challengeCode;
			try {
				// Without changeCode in the reply an error dialog is shown, and the form is
				// neither checked nor sent.
				challengeCode = json.getString("changeCode");
			} catch (JSONException e) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this,
						activityNameString, "抱歉，网络服务出错，请您稍后重试。");
				return true;
			}

			boolean ok = false;
			// The label text starts the empty-account message, e.g. "客户编号不能为空。" while type 0 is
			// selected.
			String message = showTextView.getText().toString();
			String accountNo = accountNoEditText.getText().toString();
			String phoneNo = phoneNoEditText.getText().toString();
			String checkCode = checkCodeEditText.getText().toString();
			String newPasswd = newPasswdEditText.getText().toString();
			String newPasswd2 = newPasswdEditText2.getText().toString();
			int regType = typeSpinner.getSelectedItemPosition();

			// Checks run in field order and only the first failure is shown; ok becomes true only
			// when every field is filled and both passwords match.
			if (accountNo.equals("")) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString,
						message + "不能为空。");
			} else if (phoneNo.equals("")) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString,
						"手机号码不能为空。");
			} else if (checkCode.equals("")) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString,
						"手机验证码不能为空。");
			} else if (newPasswd.equals("")) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString,
						"新密码不能为空。");
			} else if (newPasswd2.equals("")) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString,
						"确认密码不能为空。");
			} else if (!newPasswd.equals(newPasswd2)) {
				MessageBox.showMessageDialog(RegetPasswordActivity.this, activityNameString,
						"两次密码不一致，请重新输入。");
			} else {
				ok = true;
			}

			if (ok) {
				// The new password is encrypted with the challenge from this same reply before it
				// is sent.
				newPasswd = PasswordHelper.aes128(newPasswd, challengeCode);

				String[] name = { "typeCode", "areaCode", "accountNo",
						"validateCode", "telephone", "password" };
				String[] values = {
						Integer.toString(regType),
						((GDMASpinner.CodeValue)citySpinner.getSelectedItem()).getCode(),
						accountNo, checkCode, phoneNo, newPasswd };
				try {
					HttpService.getInstance().callService(RegetPasswordActivity.this,
							"findPassword", name, values, onServiceResponse);
				} catch (UnsupportedEncodingException e) {
					MessageBox.showMessageDialog(RegetPasswordActivity.this,
							activityNameString, "抱歉，与服务器传输数据时发生错误，请您稍后重试。");
					return true;
				}
			}

			return ok;
		}

		protected void init() {
			setContext(RegetPasswordActivity.this);
		}
	};

	protected HttpServiceHandler onServiceResponse = new HttpServiceHandler() {
		public boolean handlerJSONResponse(JSONObject json,
				HttpResponse httpResponse) {
			String result = Util.getJsonValue(json, "result");
			String msg = Util.getJsonValue(json, "msg");
			
			// msg is toasted whatever the result; on "0" the login screen is started, otherwise
			// the account number and check code are cleared and msg is shown again in a dialog.
			Toast.makeText(RegetPasswordActivity.this, msg, Toast.LENGTH_SHORT).show(); 

			// 服务器成功的返回标志为"0"，其他为不成功
			if ("0".equals(result)) {
				Intent intent = new Intent(RegetPasswordActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				accountNoEditText.setText("");
				checkCodeEditText.setText("");
				MessageBox.showMessageDialog(RegetPasswordActivity.this,
						activityNameString, msg);
				return true;
			}

			return true;
		}

		protected void init() {
			setContext(RegetPasswordActivity.this);
		}
	};

	/**
	 * Only changes the account field's label; positions other than 0 to 2 keep the previous label.
	 */
	private void showRowsByType(int type) {
		switch (type) {
			case 0: {
				showTextView.setText("客户编号");
				break;
			}
			case 1: {
				showTextView.setText("客户昵称");
				break;
			}
			case 2: {
				showTextView.setText("手机号码");
				break;
			}
		}
	}
	private void createActivityRows() {
		// Gets a ParamKey with type code CSG_AREA, which createActivityRows sets before the form
		// is used.
		citySpinner = (GDMASpinner) findViewById(R.id.area);
		ParamKey cityitems = new ParamKey();
		cityitems.setTypeCode("CSG_AREA");
		citySpinner.setKey(cityitems);
	}
}
